/*
 * Builds one frame of a morph between two images of the same size. Each control point moves from
 * its source position toward its target position by morphRatio. Those interpolated positions and
 * the four image corners are triangulated with Triangulation. At every node of a grid made from
 * the distinct interpolated x and y values, the containing triangle gives an affine estimate of
 * the matching source-image and target-image positions. Each grid cell is then scanned pixel by
 * pixel: positions are interpolated bilinearly between the cell's four nodes, and the colours read
 * from both images are blended by morphRatio.
 */
package com.zalbenor.morphing.utils;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * 图像变形类
 */
public class ImageMorpher {

	/**
	 * A position paired with a scalar value. Three of these define the plane used by
	 * interpolateValue.
	 */
	public static class SamplePoint {
		public double x,y;
		public double value;
		
		public SamplePoint(double _x,double _y,double _v){
			x = _x;
			y = _y;
			value = _v;
		}
	}
	
    /**
     * 使用重心插值,利用插值平面来根据已知三点来计算目标点的插值的函数
     * @param samplePoints
     * @param x
     * @param y
     * @return
     */
    public static double interpolateValue(SamplePoint[] samplePoints,double x ,double y){
        // Fits the plane through the three (x, y, value) points and evaluates it at (x, y).
        // Collinear points make the denominator zero. Example: (0,0,0), (1,0,1), (0,1,0) give
        // a=-1, b=0 and denominator -1, so at x=0.5 the result is 0.5.
        double x1 = samplePoints[0].x; 
        double y1 = samplePoints[0].y;  
        double w1 = samplePoints[0].value;  
        double x2 = samplePoints[1].x;  
        double y2 = samplePoints[1].y;  
        double w2 = samplePoints[1].value;  
        double x3 = samplePoints[2].x;  
        double y3 = samplePoints[2].y;  
        double w3 = samplePoints[2].value;  
        // a and b are the negated x and y components of the cross product of the two edge vectors
        // in (x, y, value) space.
        double a = -( (y3-y1)*(w2-w1) - (w3-w1)*(y2-y1) );  
        double b = -( (w3-w1)*(x2-x1) - (w2-w1)*(x3-x1) );  
        
        return (a*(x-x1) + b*(y-y1)) / ( (x3-x1)*(y2-y1) - (y3-y1)*(x2-x1) ) + w1;	
    }
    
    /**
     * 图像变形
     * @param bmSource
     * @param bmTarget
     * @param mappingPoints
     * @param morphRatio
     * @return
     */
    public static Bitmap warpImage(Bitmap bmSource,Bitmap bmTarget,Vector<ComplexUtil.MappingPoint> mappingPoints,double morphRatio){
    	//检查目标图像  	
		if(bmTarget != null && (bmSource.getWidth() != bmTarget.getWidth() || bmSource.getHeight() != bmTarget.getHeight()))
			return null;
		
		// Source and target are already known to share this size when a target is given. Without
		// a target, the source's own pixels are blended at the target positions.
		final int width = bmSource.getWidth();
		final int height = bmSource.getHeight();
		
		//生成三角剖分，四个顶点预先加入,保证任何中间点都能找到邻域三角形
		Triangulation tri = new Triangulation(new Triangulation.Vertex(0,0,0),new Triangulation.Vertex(width,0,1),new Triangulation.Vertex(width,height,2),new Triangulation.Vertex(0,height,3));
		// Slots 0-3 hold the corners, which map to themselves. Caller points follow from slot 4.
		// The index passed to insertPoint equals the slot, so Vertex.index leads back to the
		// MappingPoint.
		ComplexUtil.MappingPoint[] allPoints = new ComplexUtil.MappingPoint[mappingPoints.size()+4];
		
		//可以按顺序获取索引
		TreeSet<Integer> xCoords = new TreeSet<Integer>();
		TreeSet<Integer> yCoords = new TreeSet<Integer>();
		 
		allPoints[0] = new ComplexUtil.MappingPoint(0, 0, 0, 0);
		allPoints[1] = new ComplexUtil.MappingPoint(width, 0, width, 0);
		allPoints[2] = new ComplexUtil.MappingPoint(width, height, width, height);
		allPoints[3] = new ComplexUtil.MappingPoint(0, height, 0, height);
		// Sorted sets drop duplicate coordinates and iterate in ascending order, so the grid lines
		// are distinct and run from 0 to the image edge.
		xCoords.add(0);
		xCoords.add(width);
		yCoords.add(0);
		yCoords.add(height);
		
		//将图像控制点加入到三角剖分中,并同时加入到坐标集合中
		for(int i=0;i<mappingPoints.size();++i){
			allPoints[i+4] = mappingPoints.elementAt(i);

			//计算中间索引点
			int x = (int)(allPoints[i+4].source.x + (allPoints[i+4].target.x-allPoints[i+4].source.x) * morphRatio);
			int y = (int)(allPoints[i+4].source.y + (allPoints[i+4].target.y-allPoints[i+4].source.y) * morphRatio);
			
			// Positions are truncated to int before insertion. Example: source.x=10, target.x=30
			// and morphRatio 0.25 give 15.
			tri.insertPoint(x, y, i+4);
			
			xCoords.add(x);
			yCoords.add(y);
		}
		
		ComplexUtil.MappingPoint[] trianglePoints = new ComplexUtil.MappingPoint[3];
		SamplePoint[] samplePoints = new SamplePoint[3];

		//坐标点映射数组，分别映射到源图像和目标图像
		ComplexUtil.MappingPoint[][] mappingPointsX = new ComplexUtil.MappingPoint[xCoords.size()][yCoords.size()];
		ComplexUtil.MappingPoint[][] mappingPointsY = new ComplexUtil.MappingPoint[xCoords.size()][yCoords.size()];
		
		int u=0,v=0;
		Iterator<Integer> iterYCoords = yCoords.iterator();
		
		//遍历Y坐标集合
		while(iterYCoords.hasNext()){
			Integer y = iterYCoords.next();
			Iterator<Integer> iterXCoords = xCoords.iterator();
			
			//遍历x坐标集合
			while(iterXCoords.hasNext()){
				Integer x = iterXCoords.next();
				
				//找到该点所在的三角形
				Triangulation.Triangle tri2 = tri.findTriangle(x, y);			
				
				//计算该点在源图片对应坐标
				//找到该三角形对应的三个控制点
				trianglePoints[0] = allPoints[tri.getVertex(tri2.vertexIndices[0]).index];
				trianglePoints[1] = allPoints[tri.getVertex(tri2.vertexIndices[1]).index];
				trianglePoints[2] = allPoints[tri.getVertex(tri2.vertexIndices[2]).index];
				
				//按morphRatio调整三个控制点的位置
				for(int i=0;i<trianglePoints.length;++i){
					ComplexUtil.MappingPoint p = trianglePoints[i];
					// The triangle's vertices are placed at their interpolated positions. The
					// value starts as source.x and is swapped before each later call, so one
					// triangle yields four affine maps.
					samplePoints[i] = new SamplePoint(p.source.x+(p.target.x-p.source.x)*morphRatio, p.source.y+(p.target.y-p.source.y)*morphRatio, p.source.x);
				}
				
				//计算x1值,此处计算一次
				double x1 = interpolateValue(samplePoints, x,y);				
				// Clamping keeps every mapped coordinate a valid pixel index, in the range 0 to
				// width-1 or height-1.
				if(x1 < 0) x1 = 0;
				else if(x1 >= width) x1 = width-1;
				for(int i=0;i<trianglePoints.length;++i){
					samplePoints[i].value = trianglePoints[i].source.y;
				}
				//计算y1值
				double y1 = interpolateValue(samplePoints, x,y);				
				if(y1 < 0) y1 = 0;
				else if(y1 >= height) y1 = height-1;
				for(int i=0;i<trianglePoints.length;++i){
					samplePoints[i].value = trianglePoints[i].target.x;
				}
				//计算x2值
				double x2 = interpolateValue(samplePoints, x,y);				
				if(x2 < 0) x2 = 0;
				else if(x2 >= width) x2 = width-1;
				for(int i=0;i<trianglePoints.length;++i){
					samplePoints[i].value = trianglePoints[i].target.y;
				}
				//计算y2值
				double y2 = interpolateValue(samplePoints, x,y);				
				if(y2 < 0) y2 = 0;
				else if(y2 >= height) y2 = height-1;

				// u follows x and v follows y. mappingPointsX maps each grid node to a
				// source-image position, and mappingPointsY maps it to a target-image position.
				mappingPointsX[u][v] = new ComplexUtil.MappingPoint(x,y,x1,y1);
				mappingPointsY[u][v] = new ComplexUtil.MappingPoint(x,y,x2,y2);
				++u;
			}
			
			v++;
			u = 0;
		}
		
		// Pixel arrays are row-major, so the pixel at (x, y) is at index x + y*width.
		final int size = width * height;
		int[] srcPixels = new int[size];
		int[] dstPixels = new int[size];
		int[] newPixels = new int[size];
		bmSource.getPixels(srcPixels, 0, width, 0, 0, width, height);
		(bmTarget != null ? bmTarget : bmSource).getPixels(dstPixels, 0, width, 0, 0, width, height);
		
		// Each cell lies between consecutive grid lines. The pixel loops are half-open, so
		// neighbouring cells never write the same pixel, and the lines at width and height fall
		// outside the image.
		for(int i=0;i<yCoords.size()-1;++i){
			for(int j=0;j<xCoords.size()-1;++j){
				//扫描四个顶点构造的平面中的点
				for(int sy = (int)(mappingPointsX[j][i].source.y);sy<mappingPointsX[j][i+1].source.y;++sy){
					for(int sx = (int)(mappingPointsX[j][i].source.x);sx<mappingPointsX[j+1][i].source.x;++sx){
						//映射成源图像的点
						ComplexUtil.Complex z1 = bilinearMap(mappingPointsX, j, i, sx, sy);
						//映射成目标图像的点
						ComplexUtil.Complex z2 = bilinearMap(mappingPointsY, j, i, sx, sy);
						
						// The mapped coordinates were clamped at the grid nodes, and bilinear
						// interpolation stays within their range, so the indices stay inside the
						// arrays.
						int argb1 = srcPixels[((int)z1.x) + ((int)z1.y)*width];
						int argb2 = dstPixels[((int)z2.x) + ((int)z2.y)*width];
																	
			    		final double invRatio = 1.0 - morphRatio;
			    		
			    		// Each 8-bit channel is blended linearly. Example: 100 and 200 at
			    		// morphRatio 0.25 give 125. Channels are repacked in the bit positions
			    		// they were read from, and alpha is forced to 0xFF.
			    		int r = (int)(((argb1 & 0xFF) * invRatio + (argb2 & 0xFF) * morphRatio));
			    		int g = (int)(((argb1 & 0xFF00) >> 8) * invRatio + ((argb2 & 0xFF00) >> 8) * morphRatio);
			    		int b = (int)(((argb1 & 0xFF0000) >> 16) * invRatio + ((argb2 & 0xFF0000) >> 16) * morphRatio);
			    		
			    		if(r > 255) r = 255;
			    		if(g > 255) g = 255;
			    		if(b > 255) b = 255;
				    				                       
			    		//填入新图像中
			    		newPixels[sx + sy*width] = 0xFF000000 | (b << 16) | (g << 8) | (r);
					}
				}		
			}
		}
		
		//生成新图像
		return Bitmap.createBitmap(newPixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 扫描中每个点在最终图像中的对应点计算，根据四角插值计算出来一点的对应点
     * @param _bBoxs
     * @param _xi
     * @param _yi
     * @param _xo
     * @param _yo
     * @return
     */
	public static ComplexUtil.Complex bilinearMap(ComplexUtil.MappingPoint[][] _bBoxs, int _xi, int _yi,double _xo, double _yo){
		// Cell (_xi, _yi) spans grid nodes _xi to _xi+1 and _yi to _yi+1. fx0/fx1 and fy0/fy1 are
		// linear weights along each axis; for example, x0=0, x1=10 and _xo=3 give fx1=0.3 and
		// fx0=0.7. The weights then blend the target coordinates of the four corners. Grid lines
		// are distinct, so no denominator is zero.
		ComplexUtil.Complex point = new ComplexUtil.Complex();
		
		double x0,x1,y0,y1;
		double xm0,xm1,ym0,ym1;
		double fx0,fx1,fy0,fy1;
		
		x0 = _bBoxs[_xi][_yi].source.x;
		x1 = _bBoxs[_xi+1][_yi].source.x;
		y0 = _bBoxs[_xi][_yi].source.y;
		y1 = _bBoxs[_xi][_yi+1].source.y;
		
		xm0 = _bBoxs[_xi][_yi].target.x;
		xm1 = _bBoxs[_xi+1][_yi].target.x;
		ym0 = _bBoxs[_xi][_yi+1].target.x;
		ym1 = _bBoxs[_xi+1][_yi+1].target.x;
		
		//四角的插值权重
		fx1 = (_xo-x0)/(x1-x0);
		fx0 = (_xo-x1)/(x0-x1);
		fy1 = (_yo-y0)/(y1-y0);
		fy0 = (_yo-y1)/(y0-y1);
		// xm0/xm1 come from row _yi and take weight fy0. ym0/ym1 come from row _yi+1 and take
		// weight fy1.
		point.x = (ym1*fx1 + ym0*fx0) * fy1 + (xm1*fx1 + xm0*fx0) * fy0;
		
		xm0 = _bBoxs[_xi][_yi].target.y;
		xm1 = _bBoxs[_xi+1][_yi].target.y;
		ym0 = _bBoxs[_xi][_yi+1].target.y;
		ym1 = _bBoxs[_xi+1][_yi+1].target.y;
		point.y = fy1 * (fx1*ym1 + fx0*ym0) + fy0 * (xm1*fx1 + xm0*fx0);
		
		return point;
	}
}
