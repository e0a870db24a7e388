/*
 * Holds the editing state for two images, a begin image and an end image, each drawn on its own
 * surface, plus one list of mapping points that pair a position in the begin image with a position
 * in the end image. Each image's BitmapParameter stores a scale, a drawn size, a top-left view
 * offset and a source rectangle; the fit, zoom and pan methods update these, and every
 * screen-to-image conversion and point hit test reads them. The draw methods lock each surface's
 * canvas, paint the background, the image and a border, then post the canvas, synchronized on the
 * engine. Render requests post WorkType ordinals to the worker that startRenderThread creates, so
 * it must run before any requestRender call. activeHolder chooses which image dragPoint edits and
 * which gets the yellow border.
 */
package com.zalbenor.morphing.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;

import java.io.Serializable;
import java.util.Vector;

public class MorphEditEngine {
	
	/**
	 * Stays null until startRenderThread creates the worker and goes back to null in
	 * stopRenderThread; the requestRender methods post to it without checking.
	 */
	protected MessageThread renderThread = null;
	
	public Context getContext() {
		return context;
	}

	/**
	 * Selects which image is being edited: dragPoint moves source or target coordinates by it, and
	 * the draw methods give the matching surface its active border.
	 */
	public enum ActiveHolder {
		NONE,
		BEGIN,
		END
	};
	/**
	 * Sent as ordinal(), so reordering these constants changes the integer codes the worker
	 * receives.
	 */
	public enum WorkType {
		kMsgRender,
		kMsgRenderControl,
		kMsgRenderClipBox,
		kMsgRenderClipBitmap,
	};
	/**
	 * One instance, renderer, is reused as the payload of every posted request.
	 */
	protected class MorphRenderer extends MessageThread.Payload {
		public boolean running = false;
	}
	
	protected MorphRenderer renderer = new MorphRenderer();
	
	/**
	 * Per-image geometry: after a fit or zoom, viewWidth/viewHeight equal the source size times
	 * scale, truncated, and offsetX/offsetY may go negative when the drawn image is larger than
	 * the view. bitmap and surfaceHolder are transient, so serialization keeps only the geometry
	 * and the name.
	 */
	public static class BitmapParameter implements Serializable {
		
		public transient Bitmap bitmap = null;
		public transient SurfaceHolder surfaceHolder = null;
		
		/**
		 * View pixels per image pixel; at 2.0 a 100-pixel-wide source spans 200 view pixels.
		 */
		public double scale = 1.0;
		/**
		 * Source rectangle in bitmap pixels; loadImage sets it to the whole bitmap,
		 * resetSourceRects trims both images to a common size and scrollSourceRect moves it.
		 */
		public int srcX;// source clipping
		public int srcY;
		public int srcWidth;
		public int srcHeight;
		/**
		 * Starting at 1 keeps the divisions by viewWidth and viewHeight in zoomParameter finite
		 * before any image is loaded or fitted.
		 */
		public int viewWidth = 1; // drawn width
		public int viewHeight = 1;
		public int offsetX = 0;
		public int offsetY = 0;  // top left position in the view
		
		public String imageName = null;
		
	}
	
	protected ActiveHolder activeHolder = ActiveHolder.NONE;
	protected Context context = null;

	protected BitmapParameter beginParameter = new BitmapParameter();
	protected BitmapParameter endParameter = new BitmapParameter();
	/**
	 * Shared by both images: each point's source is in begin-image pixels and its target in
	 * end-image pixels. getPoints returns this same vector and setPoints stores the caller's
	 * vector itself.
	 */
	protected Vector<MappingPoint> points = new Vector<MappingPoint>();
	
	
	public MorphEditEngine(Context context) {
		this.context = context;
	}
	
	/**
	 * Inverse of imageToScreenX, with no clamping: with offsetX 40 and scale 2, a touch at x 140
	 * maps to (140-40)/2 = 50.
	 */
	protected double screenToImageX(BitmapParameter bp, float x) {
		return (x-bp.offsetX)/bp.scale;
	}
	protected double screenToImageY(BitmapParameter bp, float y) {
		return (y-bp.offsetY)/bp.scale;
	}

	/**
	 * Image x 50 with scale 2 and offsetX 40 draws at 50*2+40 = 140 view pixels.
	 */
	protected float imageToScreenX(BitmapParameter bp, double imageX) {
		return (float)(imageX*bp.scale+bp.offsetX);
	}
	protected float imageToScreenY(BitmapParameter bp, double imageY) {
		return (float)(imageY*bp.scale+bp.offsetY);
	}
	
	/**
	 * Scales by densityDpi over the 160 dpi baseline and truncates: 2 dp on a 480 dpi screen gives
	 * 2*480/160 = 6 px.
	 */
	public int dpToPx(double dp)
	{
	    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
	    return (int) (dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}
	
	/**
	 * With a null point, builds a new pair from both clamped screen positions and appends it.
	 * Otherwise each coordinate is replaced only when its screen value is non-negative, so a
	 * caller passes a negative value to leave that coordinate as it is. If the begin bitmap is not
	 * loaded, nothing changes and the argument is returned unchanged, so a null point stays null
	 * and nothing is added.
	 */
	public MappingPoint updatePoint(float beginX, float beginY, float endX, float endY, MappingPoint point) {
		if (beginParameter.bitmap != null && endParameter != null) {
			double actualBeginX = clampImageX(beginParameter, beginX);
			double actualBeginY = clampImageY(beginParameter, beginY);
			double actualEndX = clampImageX(endParameter, endX);
			double actualEndY = clampImageY(endParameter, endY);

			if (point == null) {
				point = new MappingPoint(actualBeginX, actualBeginY,
						actualEndX, actualEndY);
				points.add(point);
			} else {
				if (beginX >= 0)
					point.source.x = actualBeginX;
				if (beginY >= 0)
					point.source.y = actualBeginY;
				if (endX >= 0)
					point.target.x = actualEndX;
				if (endY >= 0)
					point.target.y = actualEndY;
			}
		}
		return point;
	}

	/**
	 * Converts to image space, then pins the result to [0, srcWidth-1]: with srcWidth 300, scale 1
	 * and offset 0, x -5 gives 0 and x 320 gives 299. The bound is the source rectangle's width,
	 * not the bitmap's.
	 */
	protected double clampImageX(BitmapParameter bp, float x) {
		double imageX;
		imageX = screenToImageX(bp, x);
			   
		if (imageX < 0) {
			imageX = 0;
		} else	if (imageX >= bp.srcWidth) {
			imageX = bp.srcWidth-1;
		} 
		
		return imageX;
	}
	
	protected double clampImageY(BitmapParameter bp, float y) {
		double imageY;
		imageY = screenToImageY(bp, y);
			   
		if (imageY < 0) {
			imageY = 0;
		} else	if (imageY >= bp.srcHeight) {
			imageY = bp.srcHeight-1;
		} 
		
		return imageY;
	}
	
	/**
	 * With dist > 0, returns the first point in list order whose target lies inside a square of
	 * half-side dist view pixels (dist/scale image pixels; dist 20 at scale 2 gives 10), which
	 * need not be the nearest. With dist <= 0, returns the nearest target by squared distance, and
	 * null only when the list is empty.
	 */
	public MappingPoint findEndPoint(float x, float y, int dist) {
		MappingPoint p = null;
		double imageX;
		double imageY;

		imageX = screenToImageX(endParameter, x);
		imageY = screenToImageY(endParameter, y);

		if (dist > 0) {
			double dd = dist/endParameter.scale;
			for (int i = 0; i < points.size(); ++i) {
				MappingPoint check = points.elementAt(i);
				if (Math.abs(check.target.x-imageX) < dd &&
					Math.abs(check.target.y-imageY) < dd) {
					return check;
				}
			}
		} else {
			double minDist = -1;
			for (int i = 0; i < points.size(); ++i) {
				MappingPoint check = points.elementAt(i);
				double newDist = (check.target.x-imageX)*(check.target.x-imageX) + 
						(check.target.y-imageY)*(check.target.y-imageY);
				// The null test seeds minDist with the first point; the strict comparison keeps
				// the earlier point on ties.
				if (p == null || minDist > newDist) {
					p = check;
					minDist = newDist;
				}
			}
		}
		return p;
	}
	
	/**
	 * Same two search modes as findEndPoint, matched against source coordinates in begin-image
	 * space.
	 */
	public MappingPoint findBeginPoint(float x, float y, int dist) {
		MappingPoint p = null;
		double imageX;
		double imageY;

		imageX = screenToImageX(beginParameter, x);
		imageY = screenToImageY(beginParameter, y);

		if (dist > 0) {
			double dd = dist/beginParameter.scale;
			for (int i = 0; i < points.size(); ++i) {
				MappingPoint check = points.elementAt(i);
				if (Math.abs(check.source.x-imageX) < dd &&
					Math.abs(check.source.y-imageY) < dd) {
					return check;
				}
			}
		} else {
			double minDist = -1;
			for (int i = 0; i < points.size(); ++i) {
				MappingPoint check = points.elementAt(i);
				double newDist = (check.source.x-imageX)*(check.source.x-imageX) + 
						(check.source.y-imageY)*(check.source.y-imageY);
				if (p == null || minDist > newDist) {
					p = check;
					minDist = newDist;
				}
			}
		}
		return p;
	}
	
	/**
	 * Vector.remove(Object) drops only the first element equal to the argument, by MappingPoint's
	 * own equality.
	 */
	public void removePoint(MappingPoint point) {
		points.remove(point);
	}
	
	public void clearPoints() {
		points.clear();
	}
	
	public void setPoints(Vector<MappingPoint> points) {
		this.points = points;
	}

	/**
	 * Synchronized, so it holds the same monitor as the draw methods while it moves the source
	 * rectangle.
	 */
	public synchronized void scrollBeginSource(float dx, float dy) {
		scrollSourceRect(beginParameter, dx, dy);
	}
	public void panBeginParameter(float dx, float dy, float width, float height) {
		panParameter(dx, dy, beginParameter, width, height);
	}
	public void zoomBeginParameter(float sf, float pivotX, float pivotY, float viewWidth, float viewHeight) {
		zoomParameter(sf, pivotX, pivotY, beginParameter, viewWidth, viewHeight);
	}

	/**
	 * sf multiplies the current scale, and viewWidth/viewHeight are the view's size. When the new
	 * drawn size would be smaller than the view in both dimensions, sf is replaced by the factor
	 * that fits the current drawn size to the view. Example: drawn 400x300, view 800x800, sf 0.5
	 * would give 200x150, so sf becomes min(800/400, 800/300) = 2 and the result is 800x600.
	 */
	public void zoomParameter(float sf, float pivotX, float pivotY, BitmapParameter bp, float viewWidth, float viewHeight) {
		// don't shrink below the size that fits the view
		if (bp.viewWidth*sf < viewWidth && bp.viewHeight*sf < viewHeight) {
			sf = Math.min(viewWidth/bp.viewWidth, viewHeight/bp.viewHeight); // for full-view scale
		}
		
		// keep pivot point on the same point
		float rx = (pivotX-bp.offsetX);
		float ry = (pivotY-bp.offsetY);
		
		bp.scale = bp.scale*sf;
		// Example: offsetX 0, pivot 100, sf 2 gives offsetX 100-100*2 = -100, so the image pixel
		// that was under x 100 is still under it.
		bp.offsetX = (int)(pivotX-rx*sf);
		bp.offsetY = (int)(pivotY-ry*sf);
		// The drawn size is recomputed from the source size, not from the bitmap's, and truncated
		// to whole pixels.
		bp.viewWidth = (int)(bp.srcWidth*bp.scale);
		bp.viewHeight = (int)(bp.srcHeight*bp.scale);

		clampOffset(bp, viewWidth, viewHeight);
	}

	/**
	 * Each delta is truncated to int before it is added, so a 0.8-pixel move changes nothing.
	 */
	public void panParameter(float dx, float dy, BitmapParameter bp, float viewWidth, float viewHeight) {
		bp.offsetX += (int)dx;
		bp.offsetY += (int)dy;
		
		clampOffset(bp, viewWidth, viewHeight);
	}
	
	/**
	 * dx and dy are added straight to image coordinates with no division by scale, so callers pass
	 * image-pixel deltas. The moved coordinate is pinned to [0, size-1] of the active image's
	 * source rectangle; with NONE the point is left unchanged.
	 */
	public void dragPoint(float dx, float dy, MappingPoint point) {
		if (point == null)
			return;

		switch (activeHolder) {
		case BEGIN:
			point.source.x += dx;
			point.source.y += dy;

			if (point.source.x < 0)
				point.source.x = 0;
			else if (point.source.x >= beginParameter.srcWidth)
				point.source.x = beginParameter.srcWidth-1;
			if (point.source.y < 0)
				point.source.y = 0;
			else if (point.source.y >= beginParameter.srcHeight)
				point.source.y = beginParameter.srcHeight-1;
			break;
		case END:
			point.target.x += dx;
			point.target.y += dy;

			if (point.target.x < 0)
				point.target.x = 0;
			else if (point.target.x >= endParameter.srcWidth)
				point.target.x = endParameter.srcWidth-1;
			if (point.target.y < 0)
				point.target.y = 0;
			else if (point.target.y >= endParameter.srcHeight)
				point.target.y = endParameter.srcHeight-1;
			break;
		default:
			break;
		}
	}

	/**
	 * Fits the whole begin bitmap, not its source rectangle.
	 */
	public void fitBeginToView(int viewWidth, int viewHeight) {
		fitBitmapToView(viewWidth, viewHeight, beginParameter);
	}
	/**
	 * Compares aspect ratios by cross-multiplying. Example: a 400x200 source in a 300x300 view
	 * gives 400*300 > 300*200, so it is width-limited: scale 0.75, drawn 300x150, offset (0, 75).
	 */
	protected void fitSourceToView(int viewWidth, int viewHeight, BitmapParameter bp) {
		if (bp.bitmap == null)
			return;
		
		// scale the source rect to fit the view, centered
		if (bp.srcWidth*viewHeight > viewWidth*bp.srcHeight) {
			bp.scale = viewWidth*1.0/bp.srcWidth;
		} else {
			bp.scale = viewHeight*1.0/bp.srcHeight;
		}
		
		bp.viewWidth = (int)(bp.srcWidth*bp.scale);
		bp.viewHeight = (int)(bp.srcHeight*bp.scale);
		
		bp.offsetX = viewWidth/2-bp.viewWidth/2;
		bp.offsetY = viewHeight/2-bp.viewHeight/2;
	}
	

	public Bitmap getBeginBitmap() {
		return beginParameter.bitmap;
	}

	/**
	 * Resets the geometry to scale 1, offset 0 and a source of the whole bitmap; the point list is
	 * left as it is.
	 */
	public void setBeginImage(Bitmap image, String imagename) {
		loadImage(beginParameter, image, imagename);
	}
	protected void drawBackground(Canvas canvas, Rect rect) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	    paint.setStyle(Paint.Style.FILL);								
	    paint.setColor(Color.BLACK);

	    canvas.drawRect(rect, paint);
	}
	/**
	 * Draws the whole bitmap at the offset, ignoring the source rectangle and r, and rescales a
	 * copy each call whenever the bitmap's size differs from the drawn size. A null canvas, as
	 * lockCanvas can return, is skipped.
	 */
	public void drawImage(Canvas canvas, Rect r, BitmapParameter bp) {
		if (canvas == null)	
			return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	    paint.setStyle(Paint.Style.FILL);								
	    paint.setColor(Color.BLACK);
		
		Bitmap bitmap = bp.bitmap;
		
		if (bitmap.getWidth() != bp.viewWidth  ||
				bitmap.getHeight() != bp.viewHeight)
			bitmap = Bitmap.createScaledBitmap(
					bp.bitmap, bp.viewWidth, bp.viewHeight, false);
		
		canvas.drawBitmap(bitmap, bp.offsetX, bp.offsetY, paint);
	}
	
	/**
	 * Strokes a 2 dp yellow frame around the surface, and only for the active image.
	 */
	protected void drawBorder(Canvas canvas, Rect r, boolean isActive) {
		if (isActive) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			paint.setStyle(Paint.Style.STROKE);   
		    paint.setStrokeWidth(dpToPx(2));
		    paint.setColor(Color.YELLOW);
		    canvas.drawRect(r, paint);
		}
	}
	/**
	 * A null holder makes the draw methods skip this image.
	 */
	public synchronized void setBeginSurface(SurfaceHolder sh) {
		beginParameter.surfaceHolder = sh;
	}

	public void setActiveHolder(ActiveHolder activeHolder) {
		this.activeHolder = activeHolder;
	}

	public void setBeginParameter(BitmapParameter bp) {
		beginParameter = bp;
	}

	
	/**
	 * fsx and fsy are the view size. On each axis, an image that starts left of the view edge but
	 * leaves a gap at the right is pulled right: flush with the right edge if it is wider than the
	 * view, otherwise to 0. An image that starts right of 0 and overruns the right edge goes to 0
	 * if it is wider, otherwise flush right. Example: view 800, drawn 1000, offset -300 puts the
	 * right edge at 700, so the offset becomes -200. A smaller image that touches neither edge,
	 * such as 300 wide at offset 100 in 800, stays where it is.
	 */
	protected void clampOffset(BitmapParameter bp, float fsx, float fsy) {
		// pull the image back so it doesn't run off one edge while leaving space at the other
		if (bp.offsetX < 0 &&
				bp.offsetX+bp.viewWidth < fsx) {
			if (bp.viewWidth > fsx) {
				bp.offsetX = (int) (fsx - bp.viewWidth);
			} else {
				bp.offsetX = 0;
			}
		} else if (bp.offsetX > 0 &&
				bp.offsetX+bp.viewWidth > fsx) {
			if (bp.viewWidth > fsx)
				bp.offsetX = 0;
			else
				bp.offsetX = (int) (fsx - bp.viewWidth);
		}		
		if (bp.offsetY < 0 &&
				bp.offsetY+bp.viewHeight < fsy) {
			if (bp.viewHeight > fsy) {
				bp.offsetY = (int) (fsy - bp.viewHeight);
			} else {
				bp.offsetY = 0;
			}
		} else if (bp.offsetY > 0 &&
				bp.offsetY+bp.viewHeight > fsy) {
			if (bp.viewHeight > fsy)
				bp.offsetY = 0;
			else
				bp.offsetY = (int) (fsy - bp.viewHeight);
		}		
	}
	/**
	 * image must be non-null, since its size is read here; every geometry field is reset to show
	 * the whole bitmap at scale 1.
	 */
	protected void loadImage(BitmapParameter bp, Bitmap image, String imagename) {
		bp.bitmap = image;
		bp.imageName = imagename;
		bp.scale = 1.0;
		bp.offsetX = 0;
		bp.offsetY = 0;
		bp.srcX = 0;
		bp.srcY = 0;
		bp.srcWidth = bp.bitmap.getWidth();
		bp.srcHeight = bp.bitmap.getHeight();
		bp.viewWidth = bp.bitmap.getWidth();
		bp.viewHeight = bp.bitmap.getHeight();
	}
	
	/**
	 * Draws begin then end, each on its own surface, using the source-rectangle crop.
	 */
	public synchronized void drawBoth(MorphRenderer renderer) {
		this.drawParameter(renderer, beginParameter, activeHolder == ActiveHolder.BEGIN);
		this.drawParameter(renderer, endParameter, activeHolder == ActiveHolder.END);
	}
	
	/**
	 * The background goes first and the border last, so the border stays on top of the image;
	 * unlockCanvasAndPost shows the frame.
	 */
	protected synchronized void drawParameter(MorphRenderer renderer, BitmapParameter bp, boolean isActive) {
		if (bp.bitmap == null || bp.surfaceHolder == null)
			return;
		
		Canvas canvas = bp.surfaceHolder.lockCanvas();
		Rect r = bp.surfaceHolder.getSurfaceFrame();

		drawBackground(canvas, r);
		
		drawImageScaled(canvas, r, bp);

		drawBorder(canvas, r, isActive);
		
		bp.surfaceHolder.unlockCanvasAndPost(canvas);
	}

	public BitmapParameter getBeginParameter() {
		return beginParameter;
	}
	/**
	 * Fits the begin image's source rectangle, not the whole bitmap.
	 */
	public void fitBeginBitmapToView(int viewWidth, int viewHeight) {
		fitSourceToView(viewWidth, viewHeight, beginParameter);
	}
	/**
	 * Same fit as fitSourceToView, but sized from the full bitmap's dimensions instead of the
	 * source rectangle's.
	 */
	protected void fitBitmapToView(int viewWidth, int viewHeight, BitmapParameter bp) {
		if (bp.bitmap == null)
			return;

		// scale the whole bitmap to fit the view, centered
		if (bp.bitmap.getWidth()*viewHeight > bp.bitmap.getHeight()*viewWidth) {
			bp.scale = viewWidth*1.0/bp.bitmap.getWidth();
		} else {
			bp.scale = viewHeight*1.0/bp.bitmap.getHeight();
		}
		
		bp.viewWidth = (int)(bp.bitmap.getWidth()*bp.scale);
		bp.viewHeight = (int)(bp.bitmap.getHeight()*bp.scale);
		
		bp.offsetX = viewWidth/2-bp.viewWidth/2;
		bp.offsetY = viewHeight/2-bp.viewHeight/2;
	}
	

	public Bitmap getEndBitmap() {
		return endParameter.bitmap;
	}

	public void setEndImage(Bitmap image, String imagename) {
		loadImage(endParameter, image, imagename);
	}

	public void fitEndToView(int viewWidth, int viewHeight) {
		fitSourceToView(viewWidth, viewHeight, endParameter);
	}
	public void fitEndBitmapToView(int viewWidth, int viewHeight) {
		fitBitmapToView(viewWidth, viewHeight, endParameter);
	}
	public void panEndParameter(float dx, float dy, float width, float height) {
		panParameter(dx, dy, endParameter, width, height);
	}
	public void zoomEndParameter(float sf, float pivotX, float pivotY, float viewWidth, float viewHeight) {
		zoomParameter(sf, pivotX, pivotY, endParameter, viewWidth, viewHeight);
	}
	public synchronized void scrollEndSource(float dx, float dy) {
		scrollSourceRect(endParameter, dx, dy);
	}
	/**
	 * Turns a view-pixel delta into image pixels (dx 30 at scale 2 moves srcX by 15). The compound
	 * assignment narrows the sum back to int, truncating toward zero. The lower bound is applied
	 * before the upper one, so when srcWidth is no larger than the bitmap, as loadImage and
	 * resetSourceRects leave it, srcX ends in [0, width-srcWidth].
	 */
	protected void scrollSourceRect(BitmapParameter bp, float dx, float dy) {
		if (bp.bitmap == null)
			return;
		
		bp.srcX += dx/bp.scale;
		bp.srcY += dy/bp.scale;
		
		if (bp.srcX < 0)
			bp.srcX = 0;
		
		if (bp.srcX+bp.srcWidth > bp.bitmap.getWidth())
			bp.srcX = bp.bitmap.getWidth()-bp.srcWidth;

		if (bp.srcY < 0)
			bp.srcY = 0;
		
		if (bp.srcY+bp.srcHeight > bp.bitmap.getHeight())
			bp.srcY = bp.bitmap.getHeight()-bp.srcHeight;
	}
	public synchronized void drawBothWithOverlay(MorphRenderer renderer) {
		this.drawParameterWithOverlay(renderer, beginParameter, activeHolder == ActiveHolder.BEGIN);
		this.drawParameterWithOverlay(renderer, endParameter, activeHolder == ActiveHolder.END);
	}
	/**
	 * Maps the source rectangle to view coordinates: offsetX 10, srcX 50 and scale 0.5 put its
	 * left edge at 35. After the whole image is drawn, four bands (full-width top and bottom, then
	 * left and right between them, so none overlap) darken everything outside the rectangle, and a
	 * 1 dp red outline marks it.
	 */
	protected synchronized void drawParameterWithOverlay(MorphRenderer renderer, BitmapParameter bp, boolean isActive) {
		if (bp.bitmap == null || bp.surfaceHolder == null)
			return;
		
		Canvas canvas = bp.surfaceHolder.lockCanvas();
		Rect r = bp.surfaceHolder.getSurfaceFrame();

		float srcRect_left = bp.offsetX+(float)(bp.srcX*bp.scale);
		float srcRect_top = bp.offsetY+(float)(bp.srcY*bp.scale);
		float srcRect_right = bp.offsetX+(float)((bp.srcX+bp.srcWidth)*bp.scale);
		float srcRect_bottom = bp.offsetY+(float)((bp.srcY+bp.srcHeight)*bp.scale);
		
		drawBackground(canvas, r);
		
		drawImage(canvas, r, bp);
		
		// show image and red selection
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		// Alpha 128 of 255 makes the bands about half transparent.
		paint.setAlpha(128);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, r.width(), srcRect_top, paint);
		canvas.drawRect(0, srcRect_bottom, r.width(), r.height(), paint);
		canvas.drawRect(0, srcRect_top, srcRect_left, srcRect_bottom, paint);
		canvas.drawRect(srcRect_right, srcRect_top, r.width(), srcRect_bottom, paint);
		paint.setStrokeWidth(dpToPx(1));
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(srcRect_left, srcRect_top, srcRect_right, srcRect_bottom, paint);
		drawBorder(canvas, r, isActive);
		
		bp.surfaceHolder.unlockCanvasAndPost(canvas);
	}
	/**
	 * Crops the source rectangle out of the bitmap, then draws the crop at the offset, rescaled to
	 * the drawn size when the two differ. If the drawn size fits inside the surface frame, the
	 * whole crop is scaled. Otherwise only the visible part is cut and scaled.
	 */
	public void drawImageScaled(Canvas canvas, Rect r, BitmapParameter bp) {
		if (canvas == null)	
			return;
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
	    paint.setStyle(Paint.Style.FILL);								
	    paint.setColor(Color.BLACK);
		
		Bitmap bitmap = Bitmap.createBitmap(bp.bitmap, bp.srcX, bp.srcY, 
				bp.srcWidth, bp.srcHeight);

		// srcX and Y never < 0
		int viewX = bp.offsetX;
		int viewY = bp.offsetY;

		//May need to be scaled to view
		if (bitmap.getWidth() != bp.viewWidth  ||
				bitmap.getHeight() != bp.viewHeight) {
			if (bp.viewWidth <= r.width() &&
					bp.viewHeight <= r.height())
				bitmap = Bitmap.createScaledBitmap(					
						bitmap, bp.viewWidth, bp.viewHeight, 
						false);
			
			else {
				// zoom too big for current screen
				// pan about offsets and pick the correct section of the bitmap to scale

				double srcRectX = 0;
				double srcRectY = 0;
				double srcRectW = bp.srcWidth;
				double srcRectH = bp.srcHeight;
				
				// A negative offset means the image starts off-screen: drawing begins at 0 and the
				// crop skips -offset/scale image pixels. Example: scale 2, offsetX -100, frame 500
				// wide, drawn 800 wide gives srcRectX 50 and srcRectW 250, scaled back to 500.
				if (viewX < 0) {
					viewX = 0;
					srcRectX = -bp.offsetX/bp.scale;
				} 
				if (viewY < 0) { 
					viewY = 0;
					srcRectY = -bp.offsetY/bp.scale;
				} 
				if (bp.viewWidth > r.width())
					srcRectW = r.width()/bp.scale;
				if (bp.viewHeight > r.height())
					srcRectH = r.height()/bp.scale;
				
				bitmap = Bitmap.createBitmap(bitmap, (int)srcRectX, (int)srcRectY, 
						(int)srcRectW, (int)srcRectH);
				bitmap = Bitmap.createScaledBitmap(					
						bitmap, 
						(int)(srcRectW*bp.scale), 
						(int)(srcRectH*bp.scale), 								
						false);
			}
		}
		
		canvas.drawBitmap(bitmap, viewX, viewY, paint);
	}
	
	/**
	 * Same steps as drawParameter, but draws the whole bitmap through drawImage instead of the
	 * source crop.
	 */
	protected synchronized void drawParameterPlain(MorphRenderer renderer, BitmapParameter bp, boolean isActive) {
		if (bp.bitmap == null || bp.surfaceHolder == null)
			return;
		
		Canvas canvas = bp.surfaceHolder.lockCanvas();
		Rect r = bp.surfaceHolder.getSurfaceFrame();

		drawBackground(canvas, r);
		
		drawImage(canvas, r, bp);

		drawBorder(canvas, r, isActive);
		
		bp.surfaceHolder.unlockCanvasAndPost(canvas);
	}

	
	public synchronized void drawBothPlain(MorphRenderer renderer) {
		this.drawParameterPlain(renderer, beginParameter, activeHolder == ActiveHolder.BEGIN);
		this.drawParameterPlain(renderer, endParameter, activeHolder == ActiveHolder.END);
	}

	public BitmapParameter getEndParameter() {
		return endParameter;
	}
	
	public void setEndParameter(BitmapParameter ep) {
		endParameter = ep;
	}

	public Vector<MappingPoint> getPoints() {
		return points;
	}
	
	/**
	 * Creates the worker only once, so repeated calls keep the existing one, and the method always
	 * returns true.
	 */
	public boolean startRenderThread() throws InterruptedException {
		if (renderThread == null) {
			renderThread = new EditWorker(this);
		}
		
		return true;
	}
	
	/**
	 * Clearing the field after shutdown lets a later startRenderThread create a new worker.
	 */
	public void stopRenderThread() throws InterruptedException {
		if (renderThread != null) {														
			renderThread.shutdown();
			renderThread = null;
		}
	}

	/**
	 * Posts the kMsgRender code with the shared renderer payload; renderThread must already exist.
	 */
	public void requestRender() throws InterruptedException {
		renderThread.post(WorkType.kMsgRender.ordinal(), renderer, false);
	}
	public void requestRenderClipBox() throws InterruptedException {
		renderThread.post(WorkType.kMsgRenderClipBox.ordinal(), renderer, false);
	}
	public void requestRenderControl() throws InterruptedException {
		renderThread.post(WorkType.kMsgRenderControl.ordinal(), renderer, false);
	}
	public synchronized void setEndSurface(SurfaceHolder sh) {
		endParameter.surfaceHolder = sh;
	}
	/**
	 * For each surface that is set and whose canvas locks, draws the background, the cropped image
	 * if it is loaded, then each point as a 3 dp dot: red at its source on the begin surface,
	 * green at its target on the end surface. The active border goes on last.
	 */
	public synchronized void drawPoints(MorphRenderer renderer) {
		if (beginParameter.surfaceHolder != null) {
			Canvas canvas = beginParameter.surfaceHolder.lockCanvas();
			Rect r = beginParameter.surfaceHolder.getSurfaceFrame();
			Paint paint;

			if (canvas != null) {
				drawBackground(canvas, r);
				
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.RED);
				paint.setStrokeWidth(dpToPx(1));

				if (beginParameter.bitmap != null)
					drawImageScaled(canvas, r, beginParameter);
				
				
				for (int i = 0; i < points.size(); ++i) {
					MappingPoint p = points.elementAt(i);
					
					canvas.drawCircle(imageToScreenX(beginParameter, p.source.x),
							imageToScreenY(beginParameter, p.source.y),
							dpToPx(3), 
							paint);
					// Fixed points get an extra 5 dp ring; the style goes back to FILL so the next
					// point's dot is filled.
					if (p.fixed) {
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawCircle(imageToScreenX(beginParameter, p.source.x),
								imageToScreenY(beginParameter, p.source.y),
								dpToPx(5), 
								paint);
						paint.setStyle(Paint.Style.FILL);
					}
					
				}
				drawBorder(canvas, r, activeHolder == ActiveHolder.BEGIN);
				beginParameter.surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
			
		if (endParameter.surfaceHolder != null) {
			Canvas canvas = endParameter.surfaceHolder.lockCanvas();
			Rect r = endParameter.surfaceHolder.getSurfaceFrame();
			Paint paint;
			
			if (canvas != null) {
				drawBackground(canvas, r);
				
				paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.GREEN);
				paint.setStrokeWidth(dpToPx(1));

				if (endParameter.bitmap != null)
					drawImageScaled(canvas, r, endParameter);
				
				for (int i = 0; i < points.size(); ++i) {
					MappingPoint p = points.elementAt(i);
					
					canvas.drawCircle(imageToScreenX(endParameter, p.target.x),
							imageToScreenY(endParameter, p.target.y),
							dpToPx(3), 
							paint);
					
					if (p.fixed) {
						paint.setStyle(Paint.Style.STROKE);
						canvas.drawCircle(imageToScreenX(endParameter, p.target.x),
								imageToScreenY(endParameter, p.target.y),
								dpToPx(5), 
								paint);
						paint.setStyle(Paint.Style.FILL);
					}
				}
				drawBorder(canvas, r, activeHolder == ActiveHolder.END);
				endParameter.surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Acts only when both images are loaded: it sets both source rectangles to the top-left region
	 * of the size common to both bitmaps, so the two rectangles match. Example: 800x600 and
	 * 640x720 both become 640x600 at (0, 0). Scale and offsets are not changed, so a fit usually
	 * follows.
	 */
	public synchronized void resetSourceRects() {
		if (beginParameter.bitmap != null && endParameter.bitmap != null) {
			int beginWidth = beginParameter.bitmap.getWidth();
			int beginHeight = beginParameter.bitmap.getHeight();
			int endWidth = endParameter.bitmap.getWidth();
			int endHeight = endParameter.bitmap.getHeight();
			
			int minWidth = Math.min(beginWidth, endWidth);
			int minHeight = Math.min(beginHeight, endHeight);

			beginParameter.srcX = 0;
			beginParameter.srcY = 0;
			beginParameter.srcWidth = minWidth;
			beginParameter.srcHeight = minHeight;

			endParameter.srcX = 0;
			endParameter.srcY = 0;
			endParameter.srcWidth = minWidth;
			endParameter.srcHeight = minHeight;
		}
	}
}
