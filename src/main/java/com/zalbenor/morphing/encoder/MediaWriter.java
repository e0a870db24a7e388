/*
 * Encodes raw frames with an AVC MediaCodec and writes the output to an MP4 file through
 * MediaMuxer. startMuxing must run first, since it stores the config, starts the encoder and opens
 * the muxer. Each writeFrame call queues one frame and drains the ready output into the muxer, and
 * an empty array queues end of stream. Sample writes wait on the muxer's monitor until trackCount
 * tracks are added and the muxer starts, and release frees the encoders and the muxer.
 */
package com.zalbenor.morphing.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MediaWriter {
	
	protected MediaMuxer	muxer;
	protected class Track {
	     public MediaCodec codec;       // must be released
	     public MediaFormat format;
	     public int trackIndex;         // dest track in MediaMuxer
	     public boolean endOfStream;    // encoder reported end of stream
	     
	     Track() {
	    	 codec = null;
	    	 format = null;
	    	 trackIndex = -1;
	    	 endOfStream = false;
	     }
	 };
	 
	 protected Track	videoTrack;
	 protected Track	secondTrack;
	 /**
	  * Counts tracks added to the muxer, plus one more once the muxer starts; with trackCount 1,
	  * adding the video track makes it 1, starting makes it 2, and 2 > 1 marks the muxer as
	  * running.
	  */
	 protected int		startedTracks;
	 /**
	  * Number of tracks that must be added before the muxer starts; startMuxing sets it to 1.
	  */
	 protected int      trackCount;
	 
	 protected EncodeConfig config = null;
	 
	 public MediaWriter() {
		 muxer = null;
		 videoTrack = new Track();
		 secondTrack = new Track();
		 trackCount = 2;
		 config = null;
	 }
	 
	 public void release() {
		 if (videoTrack.codec != null) {
			 videoTrack.codec.stop();
			 videoTrack.codec.release();
			 videoTrack.codec = null;
		 }
		 
		 if (secondTrack.codec != null) {
			 secondTrack.codec.stop();
			 secondTrack.codec.release();
			 secondTrack.codec = null;
		 }
		 
		 if (muxer != null) {
			 // A muxer that never started cannot be stopped, only released.
			 if (startedTracks > trackCount)
				 muxer.stop();
			 muxer.release();
			 muxer = null;
		 }
		 
		 // Resetting the count makes the next session wait again for its muxer to start.
		 startedTracks = 0;
	 }
	 
	 void pumpEncoder(Track track, byte[] data, long timeStamp) {
		if (track.codec == null)
			return;

		/* Feed the data into the encoder; empty data signals end of stream */
		int inputInfo = track.codec.dequeueInputBuffer(-1);
		if (inputInfo >= 0) {
			ByteBuffer buffer = track.codec.getInputBuffer(inputInfo);
			((Buffer) buffer).clear();
			int sampleSize = 0;
			// An empty array is the end-of-stream signal: a zero-size buffer is queued with
			// timestamp 0 and the END_OF_STREAM flag.
			if (data.length > 0) {
				buffer.put(data, 0, data.length);
				sampleSize = data.length;
			} else {
				sampleSize = 0;
				timeStamp = 0;
			}
			
			track.codec.queueInputBuffer(inputInfo, 0, sampleSize, timeStamp, sampleSize > 0 ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);	
		}

		MediaCodec.BufferInfo bufferEncodeInfo = new MediaCodec.BufferInfo();
		// With a zero timeout, the loop drains whatever output is ready and leaves at
		// INFO_TRY_AGAIN_LATER; after end of stream it goes on until the encoder reports the end.
		int outputInfo = track.codec.dequeueOutputBuffer(bufferEncodeInfo, 0);
		
		while (true) { 
			if (outputInfo >= 0) { /* This buffer is fully encoded and ready */
				if ((bufferEncodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					track.endOfStream = true;
				}

				if (bufferEncodeInfo.size != 0) {
					ByteBuffer encodedData = track.codec.getOutputBuffer(outputInfo);
					// Codec config buffers are not written as samples; the muxer gets that data
					// from the format passed to addTrack.
					if ((bufferEncodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
						synchronized (muxer) {
							/* Wait MediaMuxer is ready */
							while (startedTracks <= trackCount) {
								try {
									muxer.wait();
								} catch (InterruptedException e) {

								}
							}
							
							muxer.writeSampleData(track.trackIndex, encodedData, bufferEncodeInfo);
						}
					}
				}
				
				// Every dequeued output buffer goes back to the encoder, whether it was written or
				// not, so it can be reused.
				track.codec.releaseOutputBuffer(outputInfo, false);
			} else if (outputInfo == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				Log.v("MediaWriter", "output buffers changed");
			} else if (outputInfo == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = track.codec.getOutputFormat();
				synchronized (muxer) {
					// The format change arrives before the first encoded sample, so the track is
					// added with the encoder's real output format.
					track.trackIndex = muxer.addTrack(format);
					++startedTracks;
					if (track.trackIndex < 0) {
						Log.v("MediaWriter", "addTrack:" + track.trackIndex);
					}
					
					// Starting the muxer pushes startedTracks past trackCount, and notify wakes a
					// writer waiting in the sample loop.
					if (startedTracks >= trackCount) {
						muxer.start();
						++startedTracks;
						muxer.notify();
					}
				}
				
				Log.v("MediaWriter", "format changed to:" + format.toString());
			} else if (outputInfo == MediaCodec.INFO_TRY_AGAIN_LATER) {
				Log.v("MediaWriter", "no output buffer right now");
				// For a normal frame, no ready output ends the call; after end of stream data is
				// empty, so polling goes on until the END_OF_STREAM buffer arrives.
				if (data.length > 0 || track.endOfStream)
					break;
			}else {
				Log.v("MediaWriter", "unexpected info code: " + outputInfo);
				break;
			}
				
			outputInfo = track.codec.dequeueOutputBuffer(bufferEncodeInfo, 0);
		}
	 }
	 
	 public void writeFrame(byte[] data, long timeStamp) {
		 pumpEncoder(videoTrack, data, timeStamp);
	 }
	 
	 protected boolean configureCodec(Track track) throws IOException {
		 MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
		 	config.getWidth(), config.getHeight());
		 format.setLong(MediaFormat.KEY_DURATION, config.getDurationUs());
		 format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
		 format.setInteger(MediaFormat.KEY_ROTATION, config.getRotation());
		 format.setInteger(MediaFormat.KEY_STRIDE, config.getStride());
		 format.setInteger(MediaFormat.KEY_COLOR_FORMAT, config.getColorFormat());
		 format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
		 // Bit rate scales with the pixel count: 640x480 gives 640*480*5 = 1,536,000 bits per
		 // second.
		 format.setInteger(MediaFormat.KEY_BIT_RATE, config.getWidth()*config.getHeight()*5);
		 
		 format.setInteger("crop-left", config.getCropLeft());
		 format.setInteger("crop-right", config.getCropRight());
		 format.setInteger("crop-top", config.getCropTop());
		 format.setInteger("crop-bottom", config.getCropBottom());		 
		 
		 track.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		 track.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		 track.codec.start();
		 
		 return true;
	 }
	 
	 public boolean startMuxing(String outputPath, EncodeConfig config) throws IOException {
		 this.config = config;
		 // The encoder starts before the muxer is created, so if the MediaMuxer constructor
		 // throws, the running codec still has to be freed with release.
		 configureCodec(videoTrack);
		 muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		 trackCount = 1;
		 return true;
	 }
	 
}
