/*
 * Plays and precomputes a morph between a source and a target bitmap on a RenderWorker thread.
 * Callers set the bitmaps and mapping points, fit and crop them, and call startWorker. A reset
 * method then posts a fresh RenderState, and each step handles the frame at state.frameIndex; the
 * stepping methods repost the same state for the next index. preptreatFrame stores warped frames
 * in ImageCache, renderNextFrame and renderMorph draw frames on the SurfaceHolder, and the
 * listener hears of progress and completion.
 */
package com.zalbenor.morphing.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;
import com.zalbenor.morphing.utils.ImageCache;
import com.zalbenor.morphing.utils.ImageMorpher;

import java.io.IOException;
import java.util.Vector;

public class MorphEngine {
	/**
	 * RenderWorker maps a message's int back to a constant by ordinal, so the order of these
	 * constants is part of the message format.
	 */
	public enum WorkType
	{
		kMsgRenderMorph,
		kMsgRenderNextMorph,
		kMsgPreptreatMorph;
	}
	
	public interface MorphEngineListener
	{
		void onDone();
		void		onProgress(int cur, int max);
		void		onFrameReady();
	}
	
	protected MessageThread worker = null;
	/**
	 * Each reset starts a new state object, so a step still queued from an earlier run goes on with
	 * its own state and does not advance the new run's.
	 */
	protected RenderState state = new RenderState();

	protected SurfaceHolder surfaceHolder = null;
	protected Context context = null;
	protected MorphEngineListener listener;
	protected MorphEditEngine.BitmapParameter sourceParam = new MorphEditEngine.BitmapParameter();
	protected MorphEditEngine.BitmapParameter targetParam = new MorphEditEngine.BitmapParameter();
	protected Vector<MappingPoint> mappingPoints = new Vector<>();
	
	/**
	 * Counter and flags for one run; the same object is reposted from step to step, so its fields
	 * carry over between frames.
	 */
	protected class RenderState extends MessageThread.Payload {
		public long frameIndex = 0;
		public boolean cancelled = false;
		public boolean finished = false;
	}

	public MorphEngine(Context c) {
		context = c;
	}

	public void resetRenderNext() throws InterruptedException {
		state = new RenderState();
		worker.post( WorkType.kMsgRenderNextMorph.ordinal(), state, false );
	}
	
	/**
	 * Shrinks each bitmap larger than width by height, keeping its aspect ratio, and scales that
	 * side of every mapping point by the same factor; both bitmaps are then cropped to multiples
	 * of 8.
	 */
	public void fitToSize(int width, int height) {
		if ((sourceParam.srcWidth > width) || (sourceParam.srcHeight > height)) {
			int w = sourceParam.srcWidth;
			int h = sourceParam.srcHeight;
			// Example: a 1000x500 source in a 400x400 box gives 400000 > 200000, so h =
			// 500*400/1000 = 200, w = 400, and source points scale by 0.4.
			if (w * height > h * width){	
				h = h * width / w;
				w = width;
			} else {
				w = w * height / h;
				h = height;
			}
			
			double scale = w * 1.0 / sourceParam.srcWidth;
			sourceParam.bitmap = Bitmap.createScaledBitmap(sourceParam.bitmap, w, h, false);
			sourceParam.srcWidth = w;
			sourceParam.srcHeight = h;
			for(MappingPoint p : mappingPoints) {
				p.source.x *= scale;		p.source.y *= scale;
			}
		}
		cropToBlockSize (sourceParam);
		if ((targetParam.srcWidth > width) || (targetParam.srcHeight > height)) {
			int w = targetParam.srcWidth;
			int h = targetParam.srcHeight;
			if (w * height > h * width){	
				h = h * width / w;
				w = width;
			} else {
				w = w * height / h;
				h = height;
			}
			double scale = w * 1.0 / targetParam.srcWidth;
			targetParam.bitmap = Bitmap.createScaledBitmap(targetParam.bitmap, w, h, false);
			targetParam.srcWidth = w;
			targetParam.srcHeight = h;
			for(MappingPoint p : mappingPoints) {
				p.target.x *= scale;		p.target.y *= scale;
			}
		}
		cropToBlockSize (targetParam);
	}

 	/**
 	 * Clears the surface to black and draws the frame scaled to fit and centred; being
 	 * synchronized with setSurfaceHolder, the holder cannot change mid-draw.
 	 */
 	public synchronized void drawFrame(Bitmap output) {
		if (surfaceHolder != null) {
			Canvas c = surfaceHolder.lockCanvas();
			Rect frame = surfaceHolder.getSurfaceFrame();
			if (c != null) {
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setStyle(Paint.Style.FILL);
				p.setColor(Color.BLACK);
				c.drawRect(frame, p);
				double scale;
				// The tighter side sets the scale: a 400x300 frame on an 800x800 surface has
				// 320000 > 240000, so scale = 2, giving 800x600 drawn at y offset 100.
				if (output.getWidth() * frame.height() > frame.width() * output.getHeight()) {
					scale = frame.width() * 1.0 / output.getWidth();
				} else {
					scale = frame.height() * 1.0 / output.getHeight();
				}
				Bitmap output2 = Bitmap.createScaledBitmap(output, (int)(output.getWidth() * scale), (int)(output.getHeight() * scale), false);
				c.drawBitmap(output2, frame.centerX() - output2.getWidth() / 2, frame.centerY() - output2.getHeight() / 2, p);
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

 	public synchronized void setSurfaceHolder(SurfaceHolder s) {
		surfaceHolder = s;
	}

 	// Crops the bitmap so that both sides are multiples of 8
 	protected void cropToBlockSize(MorphEditEngine.BitmapParameter destParam) {
		// Integer division floors, so 403x203 becomes 400x200; an aligned bitmap is left as is.
		int w = destParam.srcWidth / 8 * 8;
		int h = destParam.srcHeight / 8 * 8;
		if ((w != destParam.srcWidth) || (h != destParam.srcHeight)) {
			destParam.bitmap = Bitmap.createBitmap(destParam.bitmap, 0, 0, w, h);
			destParam.srcWidth = w;
			destParam.srcHeight = h;
		}
	}

 	public void setListener(MorphEngineListener listener) {
 		this.listener = listener;
 	}
 	
 	/**
 	 * Warps the frame at frameIndex, caches it under that index, then queues the next. One run
 	 * covers indices 0 to 100, and onProgress reports the share of its 101 frames done, in percent.
 	 */
 	public void preptreatFrame(RenderState md) throws InterruptedException, IOException {
		if (sourceParam.bitmap == null) {
			return;
		}
		
		// Index 0 gives ratio 0 and index 100 gives 1; higher indices clamp to 1.
		double ratio = (md.frameIndex) * 0.01;
		if (ratio > 1.0) {
			ratio = 1.0;
		}
		Bitmap output = ImageMorpher.warpImage(sourceParam.bitmap, targetParam.bitmap, mappingPoints, ratio);
		ImageCache.getInstance().saveBitmap(md.frameIndex, output);

		md.frameIndex++;
		if (listener != null) {
			// After index 0 the count is 1, reporting 1*100/101 = 0; after index 100 it is 101,
			// reporting 100.
			listener.onProgress((int)(md.frameIndex * 100 / 101), 100);
		}
		// One frame per message, so messages queued meanwhile run between frames.
		if (md.frameIndex <= 100 && md.finished == false) {
			worker.post( WorkType.kMsgPreptreatMorph.ordinal(), md, false );
		} else {
			md.finished = true;
		}
		if (md.finished) {
			if (listener != null) {
				listener.onDone();
			}
		}
	}
 	
 	public void setMappingPoints(Vector<MappingPoint> p) {
		mappingPoints = p;
	}

 	public void stopWorker() throws InterruptedException {
		if (worker != null) {
			worker.shutdown();
			worker = null;
		}
	}

 	public void setSourceParam(MorphEditEngine.BitmapParameter sourceParam) {
 		this.sourceParam = sourceParam;
 	}
 	
 	/**
 	 * Draws the cached frame at frameIndex, or the source bitmap on a miss, and advances without
 	 * reposting, so each kMsgRenderMorph message shows one frame.
 	 */
 	public void renderMorph(RenderState md) throws InterruptedException {
		if (sourceParam.bitmap == null) {
			return;
		}
		
		Bitmap output = ImageCache.getInstance().loadBitmap(md.frameIndex);
		if (output == null) {
			output = sourceParam.bitmap;
		}
		drawFrame(output);
		
		md.frameIndex++;
	}
	
 	/**
 	 * Cuts each bitmap to its src rectangle and resets the origin to 0; both bitmaps must be set,
 	 * since their sizes are read.
 	 */
 	public void cropBitmaps() {
 		if (sourceParam.srcX != 0 || sourceParam.srcY != 0
 				|| sourceParam.srcWidth != sourceParam.bitmap.getWidth()
 				|| sourceParam.srcHeight != sourceParam.bitmap.getHeight()) {
 			sourceParam.bitmap = Bitmap.createBitmap(sourceParam.bitmap, sourceParam.srcX, sourceParam.srcY, sourceParam.srcWidth, sourceParam.srcHeight);
 			sourceParam.srcX = 0;
 			sourceParam.srcY = 0;
 		}

 		if (targetParam.srcX != 0 || targetParam.srcY != 0
 				|| targetParam.srcWidth != targetParam.bitmap.getWidth()
 				|| targetParam.srcHeight != targetParam.bitmap.getHeight()) {
 			targetParam.bitmap = Bitmap.createBitmap(targetParam.bitmap, targetParam.srcX, targetParam.srcY, targetParam.srcWidth, targetParam.srcHeight);
 			targetParam.srcX = 0;
 			targetParam.srcY = 0;
 		}
	}

 	public void setTargetParam(MorphEditEngine.BitmapParameter targetParam) {
 		this.targetParam = targetParam;
 	}

	/**
	 * Draws instead of caching: a cached frame is used when present, and a warp is computed only
	 * on a miss.
	 */
	public void renderNextFrame(RenderState md) throws InterruptedException {
		if (sourceParam.bitmap == null) {
			return;
		}
		
		double ratio = (md.frameIndex) * 0.01;
		Bitmap output;
		if (ratio > 1.0)
			ratio = 1.0;
		
		output = ImageCache.getInstance().loadBitmap(md.frameIndex);
		if (output == null) {
			output = ImageMorpher.warpImage(sourceParam.bitmap, targetParam.bitmap, mappingPoints, ratio);
		}

		drawFrame(output);

		md.frameIndex++;
		// Stops after index 100 or once finished or cancelled; onFrameReady fires only when it
		// stops uncancelled.
		if (md.frameIndex > 100 || md.finished || md.cancelled ) {
			if (!md.cancelled) {
				md.finished = true;
			}
		} else {
			worker.post( WorkType.kMsgRenderNextMorph.ordinal(), md, false );
		}
		if (md.finished) {
			if (listener != null && !md.cancelled)
				listener.onFrameReady();
		}
	}
	
	/**
	 * Creates the worker at most once; the MessageThread constructor starts its thread. Always
	 * returns true.
	 */
	public boolean startWorker() throws InterruptedException, IOException {
		if (worker == null) {
			worker = new RenderWorker(this);
		}
		return true;
	}

	public void resetPreptreat() throws InterruptedException {
		state = new RenderState();
		worker.post( WorkType.kMsgPreptreatMorph.ordinal(), state, false );
	}

	public void resetRender() throws InterruptedException {
		state = new RenderState();
		worker.post( WorkType.kMsgRenderMorph.ordinal(), state, false );
 	}

}
