/*
 * Incremental triangulation over integer vertices that removes triangles whose circumcircle
 * contains a new point. It starts from a quadrilateral split into two triangles. insertPoint
 * deletes every triangle whose circumcircle holds the new point, collects the boundary edges of
 * the hole, and joins each one to the new vertex. A shared edge list counts the triangles on each
 * interior edge, and the four outer edges are marked -1 so they are never dropped. findTriangle
 * and containsPoint lazily copy the vectors into arrays, and insertPoint clears these copies.
 */
package com.zalbenor.morphing.utils;

import java.util.Vector;

/**
 * 三角剖分
 */
public class Triangulation {
	
	public static class Vertex {
		public int x,y,index;
		public Vertex(){}
		public Vertex(int _x,int _y,int _index){
			x = _x;
			y = _y;
			index = _index;
		}
	}
	
	public static class Edge {
		/**
		 * count is 1 or 2 for interior edges, giving the number of triangles using the edge, and
		 * -1 for the four outer edges. Edges are matched by (from, to), which relies on each
		 * triangle's vertex indices being in ascending order.
		 */
		public int from,to,count;
		public Edge(){}
		public Edge(int _from,int _to,int _count){
			from = _from;
			to = _to;
			count = _count;
		}
	}
	
	public static class Circumcircle {
		public double centerX;
		public double centerY;
		public double radius;
	}
	
	public static class Triangle {
		public int[] vertexIndices;
		public Edge[] edges;
		public Circumcircle circle;
		public Triangle(){
			vertexIndices = new int[3];
			edges = new Edge[3];
			circle = new Circumcircle();
		}
	}
	
	protected Vector<Vertex> vertices;
	protected Vector<Edge> edges;
	protected Vector<Triangle> triangles;
	
	/**
	 * Lazily built array copies of triangles and vertices. insertPoint resets them whenever the
	 * vectors change.
	 */
	protected Triangle[] triangleArray = null;
	protected Vertex[] vertexArray = null;
	
	/**
	 * 创建三角剖分
	 * @param v1
	 * @param v2
	 * @param v3
	 * @param v4
	 */
	public Triangulation(Vertex v1,Vertex v2,Vertex v3,Vertex v4){
		vertices = new Vector<Vertex>();
		edges = new Vector<Edge>();
		triangles = new Vector<Triangle>();
		
		vertices.addElement(v1);
		vertices.addElement(v2);
		vertices.addElement(v3);
		vertices.addElement(v4);
		
		Edge e1 = new Edge(0,1,-1);
		Edge e2 = new Edge(1,2,-1);
		Edge e3 = new Edge(0,3,-1);
		Edge e4 = new Edge(2,3,-1);
		edges.addElement(e1);
		edges.addElement(e2);
		edges.addElement(e3);
		edges.addElement(e4);
		
		// Diagonal 0-2 is inserted with count 1 by the first triangle and reaches 2 with the
		// second. Every other edge matches an outer edge and stays -1.
		addTriangle(0,1,2);
		addTriangle(0,2,3);
	}
	
	/**
	 * 根据索引获取顶点
	 * @param index
	 * @return
	 */
	public Vertex getVertex(int index){
		return vertices.elementAt(index);
	}
	
	/**
	 * 查找到包含点 x,y 的三角形
	 * @param x
	 * @param y
	 * @return
	 */
	public Triangle findTriangle(int x,int y){
		// Returns the first triangle in list order that contains the point. A point on a shared
		// edge goes to the earlier triangle, and the method returns null if no triangle contains
		// the point.
		if(triangleArray == null){
			triangleArray = new Triangle[getTriangles().size()];
			getTriangles().toArray(triangleArray);
		}
				
		for(int i=0;i<triangleArray.length;++i){
			Triangle t = triangleArray[i];
			
			if(containsPoint(t, x, y))
				return t;
		}
		
		return null;
	}
	
	public Vector<Triangle> getTriangles(){
		return triangles;
	}
	
	/**
	 * 点是否在三角形内
	 * @param t
	 * @param x
	 * @param y
	 * @return
	 */
	protected boolean containsPoint(Triangle t,int x,int y){
		if(vertexArray == null){
			vertexArray = new Vertex[vertices.size()];
			vertices.toArray(vertexArray);
		}
		
		Vertex[] v = new Vertex[3];
		v[0] = vertexArray[t.vertexIndices[0]];
		v[1] = vertexArray[t.vertexIndices[1]];
		v[2] = vertexArray[t.vertexIndices[2]];
		
		// Bounding-box tests reject far points before any cross products are computed.
		if(x < v[0].x && x < v[1].x && x < v[2].x)
			return false;
		if(x > v[0].x && x > v[1].x && x > v[2].x)
			return false;		
		if(y < v[0].y && y < v[1].y && y < v[2].y)
			return false;
		if(y > v[0].y && y > v[1].y && y > v[2].y)
			return false;
		
		// Products are computed in long so large coordinates cannot overflow int.
		long[] side = new long[v.length];		
		for(int i=0;i<v.length;++i){
			long x1,x2,y1,y2;
			
			if(i==v.length-1){
				x1 = v[i].x - x;
				y1 = v[i].y - y;
				x2 = v[0].x - x;
				y2 = v[0].y - y;
			}
			else {
				x1 = v[i].x - x;
				y1 = v[i].y - y;
				x2 = v[i+1].x - x;
				y2 = v[i+1].y - y;
			}
			
			// The sign of the cross product tells which side of edge i the point is on. Consecutive
			// sides are compared, and the first with the last after the loop, so a zero middle side
			// cannot hide opposite outer ones. A zero product never rejects, so points on an edge
			// count as inside.
			side[i] = x1 * y2 - x2 * y1;
			
			if(i > 0 && (side[i] * side[i-1]) < 0){
				return false;
			}
		}
		return side[0] * side[v.length-1] >= 0;
	}
	
	/**
	 * 删除三角形
	 * @param triangleIndex
	 * @param edges
	 */
	protected void removeTriangle(int triangleIndex,Vector<Edge> edges){
		// Edge records are shared objects. Count 2 drops to 1 and the edge becomes a hole
		// boundary. An outer edge (-1) is also a boundary. Count 1 means the neighbour across the
		// edge was already removed in this insertion, so the edge lies inside the hole and is
		// dropped from both lists.
		Triangle t = triangles.elementAt(triangleIndex);
		
		for(int j=0;j<3;++j){
			for(int i=0;i<this.edges.size();++i){
				if(this.edges.elementAt(i).from == t.edges[j].from && this.edges.elementAt(i).to == t.edges[j].to){
					if(this.edges.elementAt(i).count == 2){
						this.edges.elementAt(i).count = 1;
						edges.addElement(this.edges.elementAt(i));
					}
					else if(this.edges.elementAt(i).count == -1)
						edges.addElement(this.edges.elementAt(i));
					else if(this.edges.elementAt(i).count == 1){
						for(int k=0;k<edges.size();++k){
							if(edges.elementAt(k).from == this.edges.elementAt(i).from && edges.elementAt(k).to == this.edges.elementAt(i).to){
								edges.remove(k);
								break;
							}
						}
						
						this.edges.remove(i);
					}
					
					break;
				}
			}
		}
		
		// Removing by index shifts later triangles down by one, which insertPoint compensates for.
		triangles.remove(triangleIndex);
	}
	
	/**
	 * 计算外切圆
	 * @param pCircle
	 * @param p1
	 * @param p2
	 * @param p3
	 */
	protected void computeCircumcircle(Circumcircle pCircle,int p1,int p2,int p3){
		Vertex v1 = vertices.elementAt(p1);
		Vertex v2 = vertices.elementAt(p2);
		Vertex v3 = vertices.elementAt(p3);
				
		double x1 = v1.x, y1 = v1.y;
		double x2 = v2.x, y2 = v2.y;
		double x3 = v3.x, y3 = v3.y;

		// Intersects two perpendicular bisectors. Collinear vertices make the denominators zero.
		double xc = ( (y2-y1)*(y3*y3-y1*y1+x3*x3-x1*x1) - (y3-y1)*(y2*y2-y1*y1+x2*x2-x1*x1) ) / (2*(x3-x1)*(y2-y1) - 2*(x2-x1)*(y3-y1));
		double yc = ( (x2-x1)*(x3*x3-x1*x1+y3*y3-y1*y1) - (x3-x1)*(x2*x2-x1*x1+y2*y2-y1*y1) ) / (2*(y3-y1)*(x2-x1) - 2*(y2-y1)*(x3-x1));

		pCircle.centerX = xc;
		pCircle.centerY = yc;
		pCircle.radius = Math.sqrt((x1-xc)*(x1-xc)+(y1-yc)*(y1-yc));
	}
	
	/**
	 * 点是否在圆内
	 * @param x
	 * @param y
	 * @param t
	 * @return
	 */
	protected boolean isInCircle(double x,double y,Triangle t){
		Circumcircle c = t.circle;
		double cx = c.centerX, cy = c.centerY;
		
		// A point exactly on the circle counts as inside.
		double dist = Math.sqrt((cx-x) * (cx-x) + (cy-y) * (cy-y));
		if(dist > t.circle.radius)
			return false;
		
		return true;
	}
	
	/**
	 * 插入一个点
	 * @param x
	 * @param y
	 * @param index
	 * @return
	 */
	public boolean insertPoint(int x,int y,int index){		
		//将点插入三角剖分,如果点已经在三角形中，更新该三角剖分
		Vector<Edge> newEdges = new Vector<Edge>();
		
		Vertex p = new Vertex(x, y, index);
		// The vertex is appended first, so its position in vertices is size-1 when the new
		// triangles are built.
		vertices.addElement(p);
		
		Vector<Integer> triangleToDeleteIndices = new Vector<Integer>();
		
		int sz = triangles.size();
		triangleArray = null;
		vertexArray = null;
		
		//看新增的点是哪个三角形的外切圆内
		for(int i=0;i<sz;++i){
			Triangle t = triangles.elementAt(i);
			if(isInCircle(x, y, t)){
				triangleToDeleteIndices.addElement(i);
			}
		}
		
		for(int i=0;i<triangleToDeleteIndices.size();++i){
			int triangle = triangleToDeleteIndices.elementAt(i);
			removeTriangle(triangle,newEdges);
			// Compensates for the shift caused by the removal just made. Example: pending indices
			// [2, 5] become [2, 4] after triangle 2 is removed.
			for(int j=i+1;j<triangleToDeleteIndices.size();++j){
				int t = triangleToDeleteIndices.elementAt(j);
				t -= 1;
				triangleToDeleteIndices.set(j, t);
			}
		}
		
		// The new vertex has the largest index. Putting it last keeps each triangle's indices
		// ascending, as the edge matching in addTriangle requires.
		int size = vertices.size();
		//连接新的点
		for(int i=0;i<newEdges.size();++i){
			Edge e = newEdges.elementAt(i);
			if(size-1 < e.from){
				addTriangle(size-1,e.from,e.to);
			}
			else if(size-1 > e.from && size-1 < e.to){
				addTriangle(e.from,size-1,e.to);
			}
			else {
				addTriangle(e.from,e.to,size-1);
			}
		}
				
		// Always returns true.
		return true;
	}
	
	/**
	 * 添加三角形
	 * @param p1
	 * @param p2
	 * @param p3
	 */
	protected void addTriangle(int p1,int p2,int p3){
		Triangle t = new Triangle();
		
		// The circumcircle is computed once and stored, so isInCircle needs no recomputation.
		computeCircumcircle(t.circle,p1,p2,p3);
		
		t.vertexIndices[0] = p1;
		t.vertexIndices[1] = p2;
		t.vertexIndices[2] = p3;
		
		t.edges[0] = new Edge(p1,p2,1);
		t.edges[1] = new Edge(p2,p3,1);
		t.edges[2] = new Edge(p1,p3,1);
		
		triangles.addElement(t);
				
		int size = edges.size();//new edges will be inserted into edges but need only to compare with old existing edges
		for(int j=0;j<3;++j){
			boolean bInsert = true;
			for(int i=0;i<size;++i){
				// An edge pair seen from a second triangle increments the existing record. A
				// matching outer edge keeps -1 and is never duplicated.
				if(t.edges[j].from == edges.elementAt(i).from && t.edges[j].to == edges.elementAt(i).to && edges.elementAt(i).count != -1){
					edges.elementAt(i).count += 1;
					bInsert = false;
					break;
				}
				else if(t.edges[j].from == edges.elementAt(i).from && t.edges[j].to == edges.elementAt(i).to && edges.elementAt(i).count == -1){
					bInsert = false;
					break;
				}
			}
			if(bInsert){
				edges.addElement(t.edges[j]);
			}
		}
	}
}
