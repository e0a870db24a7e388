/*
 * Encodes the frames stored in ImageCache into a recording through FrameEncoder. startEncoding
 * opens the recording and starts a MakeWorker. requestMake posts the single shared MakeState, and
 * the worker runs encodeFrames. stop shuts the worker down before closing the encoder, and
 * requestMake posts nothing until startEncoding has made the worker.
 */
package com.zalbenor.morphing.engine;

import android.graphics.Bitmap;

import com.zalbenor.morphing.encoder.FrameEncoder;
import com.zalbenor.morphing.utils.ComplexUtil.MappingPoint;
import com.zalbenor.morphing.utils.ImageCache;

import java.io.IOException;
import java.util.Vector;

public class MorphMakeEngine {
	public interface MorphMakeListener
	{
		void onDone();
		void onProgress(int cur, int max);
	}

	protected MessageThread worker = null;
	/**
	 * Every make request reuses this one object, so done stays true after the first pass.
	 */
	protected MakeState state = new MakeState();
	
	protected MorphEditEngine.BitmapParameter sourceParam = new MorphEditEngine.BitmapParameter();
	protected MorphEditEngine.BitmapParameter targetParam = new MorphEditEngine.BitmapParameter();
	protected MorphMakeListener listener = null;
	protected Vector<MappingPoint> mappingPoints = new Vector<>();
	protected FrameEncoder encoder = new FrameEncoder();
	
	public enum WorkType
	{
		kMsgMakeMorph;
	}

	protected class MakeState extends MessageThread.Payload {
		public boolean done = false;
	}

	public void setMappingPoints(Vector<MappingPoint> pts) {
		mappingPoints = pts;
	}

	/**
	 * The encoder is opened before the worker exists, so any make request finds recording already
	 * started. If recording cannot start, this throws and no worker is made.
	 */
	public boolean startEncoding(String path, int width, int height) throws InterruptedException, IOException {
		if (!encoder.startRecording( path,
				333333L,
				width, height,
				30
				))
			throw new IOException("Cannot record to " + path);
		if (worker == null) {
			worker = new MakeWorker(this);
		}
		return true;
	}

	/**
	 * The worker finishes its pending make requests before the encoder stops. Also works with no
	 * worker; only the encoder is stopped then.
	 */
	public void stop() throws InterruptedException {
		if (worker != null) {
			worker.shutdown();
			worker = null;
		}
		encoder.stopRecording();
	}

	/**
	 * Same fit as MorphEngine.fitToSize: each oversized bitmap shrinks with its aspect ratio kept,
	 * and its mapping-point side scales by the same factor. Sides are not cropped to multiples of
	 * 8 here.
	 */
	public void fitToSize(int width, int height) {
		if ((sourceParam.srcWidth > width) || (sourceParam.srcHeight > height)) {
			int w = sourceParam.srcWidth;
			int h = sourceParam.srcHeight;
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
	}

	public void setSourceParam(MorphEditEngine.BitmapParameter p) {
		sourceParam = p;
	}
	
	public MorphMakeEngine() {
	}

	/**
	 * Encodes cached frames 0 to 99 in order and skips indices with nothing cached. Progress is
	 * reported after each index, so the last report is 99 of 100 before onDone.
	 */
	public void encodeFrames(MakeState state) throws InterruptedException {
		for(int i=0; i<100; i++) {
			Bitmap output = ImageCache.getInstance().loadBitmap(i);
			if (output != null) {
				// The timestamp grows by 33333 per index, so index 3 is stamped 99999 even if
				// earlier indices were skipped.
				encoder.encodeFrame(output,	33333 * i);
			}
			if (listener != null) {
				listener.onProgress(i, 100);
			}
		}
		state.done = true;
		if (state.done) {
			if (listener != null)
				listener.onDone();
		}
	}

	public void setListener(MorphMakeListener l) {
		listener = l;
	}

	public MorphEditEngine.BitmapParameter getSourceParam() {
		return sourceParam;
	}

	public void setTargetParam(MorphEditEngine.BitmapParameter p) {
		targetParam = p;
	}

	/**
	 * Does nothing without a worker, that is, before startEncoding or after stop.
	 */
	public void requestMake() throws InterruptedException {
		if (worker != null) {
			worker.post(WorkType.kMsgMakeMorph.ordinal(), state, false);
		}
	}

	/**
	 * Cuts each bitmap to its src rectangle and resets srcX and srcY to 0; both bitmaps must be
	 * set.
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
}
