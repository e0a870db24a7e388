/*
 * Holds the encoding parameters as public fields with read accessors; MediaWriter.configureCodec
 * reads them to build the encoder's MediaFormat, including stride, color format and the crop
 * rectangle.
 */
package com.zalbenor.morphing.encoder;

public class EncodeConfig {
	public int width;
	public int height;
	public int colorFormat;
	public int frameRate;
	public long durationUs;
	public int rotation;
	/**
	 * Passed to the encoder as KEY_STRIDE, the distance in bytes between the starts of consecutive
	 * rows.
	 */
	public int stride;
	public int cropRight;
	public int cropBottom;
	public int cropTop;
	public int cropLeft;
	public long startTimeUs;
	
	public int getCropBottom() {
		return cropBottom;
	}
	
	public int getCropLeft() {
		return cropLeft;
	}
	
	public int getCropRight() {
		return cropRight;
	}
	
	public int getCropTop() {
		return cropTop;
	}
	
	public int getRotation() {
		return rotation;
	}
	
	public int getStride() {
		return stride;
	}
	
	public int getColorFormat() {
		return colorFormat;
	}
	
	public long getDurationUs() {
		return durationUs;
	}
	
	public int getFrameRate() {
		return frameRate;
	}
	
	public int getHeight() {
		return height;
	}
	
	public int getWidth() {
		return width;
	}
}
