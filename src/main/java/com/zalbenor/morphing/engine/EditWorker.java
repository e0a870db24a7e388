/*
 * Runs edit-drawing requests on a thread of their own. Each message names a MorphEditEngine work
 * type and carries a MorphRenderer, and handle calls the matching engine drawing method.
 */
package com.zalbenor.morphing.engine;

class EditWorker extends MessageThread {
	final MorphEditEngine engine;

	EditWorker(MorphEditEngine morphEngine) {
		super();
		engine = morphEngine;
	}

	@Override
	public void handle(int msgType, Payload data) throws InterruptedException {
		MorphEditEngine.MorphRenderer md = (MorphEditEngine.MorphRenderer) data;
		// msgType must be an ordinal of MorphEditEngine.WorkType, because values() maps it back to
		// the constant.
		MorphEditEngine.WorkType type = MorphEditEngine.WorkType.values()[msgType];
		
		switch(type) {
		case kMsgRender:			engine.drawBothPlain(md);				break;
		case kMsgRenderControl:		engine.drawPoints(md);					break;
		case kMsgRenderClipBox:		engine.drawBothWithOverlay(md);			break;
		case kMsgRenderClipBitmap:	engine.drawBoth(md);					break;
		default:
			break;
		}
	}
	
}
