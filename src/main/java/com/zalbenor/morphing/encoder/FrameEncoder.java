package com.zalbenor.morphing.encoder;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;

import java.io.IOException;

/**
 * Converts Bitmap frames to NV12 and hands them to MediaWriter. The YUV buffer takes its size from
 * the first frame after startRecording.
 */
public class FrameEncoder {
	
	private EncodeConfig config = new EncodeConfig();
	private boolean recording = false;
	private String outputPath = null;
	private MediaWriter writer = new MediaWriter();
	
	private Bitmap frameBitmap = null;
	private int	frameCount = 0;
	private byte[] yuvBuffer = null;
	
	/* Converts one RGB pixel to Y, U and V with fixed-point 
	 * arithmetic and stores them at the given indices.
	 */
	private void RGB2YUV(int red, int green, int blue, int yIndex, int uIndex, int vIndex, byte[] yuv) {
		// The weights sum to 256, so white gives y = 255 and pure red gives y = 76.
		int y = ((red * 77) + (green * 151) + (blue * 28)) >> 8; //256
		int u = ((blue - y) * 0x7e >> 8) + 0x80; //0.5
		int v = ((red - y) * 0xe1 >> 8) + 0x80; //0.879
		
		// Clamping is needed because pure red gives v = (255-76)*225/256+128 = 285, which is
		// stored as 255.
		if (u > 255) u = 255; else if (u < 0) u = 0;
		if (v > 255) v = 255; else if (v < 0) v = 0;
		yuv[yIndex] = (byte)y;
		yuv[uIndex] = (byte) u;
		yuv[vIndex] = (byte)v;
	}
	
	/* Writes one pixel into an NV12 buffer: the Y plane 
	 * followed by interleaved U/V samples shared by 
	 * each 2x2 block of pixels.
	 */
	private void convertToYUV420SemiPlanar(int argb, int stride, int height, int x, int y, byte[] yuv) {
		int yIndex = y * stride + x;
		final int uvPlaneOffset = stride * height;
		// All four pixels of a 2x2 block write the same U/V pair, so the last one converted sets
		// it. For a 4x4 frame, pixel (3,1) puts Y at 7, U at 16+2=18 and V at 19.
		final int NV12OffsetExtra = y / 2 * stride + x / 2 * 2;
		
		final int red = (argb >> 16) & 0xff;
		final int green = (argb >> 8) & 0xff;
		final int blue = argb & 0xff;
		
		RGB2YUV(red, green, blue, yIndex, uvPlaneOffset + NV12OffsetExtra, uvPlaneOffset + NV12OffsetExtra + 1, yuv);
	}
	
	private void convertRow(int[] rowData, int y, int stride, int height, int format, byte[] yuv_dest) {
		int x;
		// rowData must hold at least stride entries.
		for (x = 0; x < stride; x++) {
			final int c = rowData[x];
			convertToYUV420SemiPlanar(c, stride, height, x, y, yuv_dest);
		}
	}
	
	/**
	 * Queues end of stream so that the encoder hands out the frames it still holds, then closes
	 * the file.
	 */
	public void	stopRecording() throws InterruptedException {
		if (recording)
			writer.writeFrame(new byte[0], 0);
		recording = false;
		writer.release();
	}
	
	public void	encodeFrame(Bitmap frame, long timeStamp) {
		if (frame == null)
			return;
		
		// The buffer is allocated only once, so later frames must match the first frame's size. A
		// 640x480 frame needs 460800 bytes.
		if (yuvBuffer == null) {
			yuvBuffer = new byte[frame.getWidth() * frame.getHeight() * 3 / 2];
		}
		
		int[] colors = new int[frame.getWidth()];
		for (int i = 0; i < frame.getHeight(); i++) {
			frame.getPixels(colors, 0, frame.getWidth(), 0, i, frame.getWidth(), 1);
			convertRow(colors, i, frame.getWidth(), frame.getHeight(), frame.getWidth(), yuvBuffer);
		}
		
		writer.writeFrame(yuvBuffer, timeStamp);
	}
	
	public boolean startRecording(String outputpath, long durationUs, int width, int height, int frameRate) {	
		config.width = width;
		config.height = height;
		config.colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
		config.frameRate = frameRate;
		config.durationUs = durationUs;
		config.rotation = 0; //Rotation of 0, 90. 180 or 270 degress
		config.stride = width; // Stride == width
		// This rounds down to a multiple of 8 and gives an inclusive last index, so width 1004
		// gives 999.
		config.cropRight = width / 8 * 8 - 1;
		config.cropBottom = height / 8 * 8 - 1;
		config.cropTop = 0;
		config.cropLeft = 0;
		config.startTimeUs = durationUs;
		
		recording = false;
		frameCount = 0;
		// Cleared so the first frame of this recording sizes a new buffer.
		yuvBuffer = null;
		
		try {
			if (writer.startMuxing(outputpath, config))
				recording = true;
		} catch(IOException e) {
			// The encoder may have started before the file failed to open.
			writer.release();
		}
		
		return recording;
	}
	
	
}
