/*
 * Background thread for MorphEngine. Each message's int is read as a MorphEngine.WorkType ordinal
 * and its payload as a RenderState, and handle dispatches to the render, render-next or precompute
 * step.
 */
package com.zalbenor.morphing.engine;

import java.io.IOException;

class RenderWorker extends MessageThread {
	final MorphEngine engine;

	RenderWorker(MorphEngine morphEngine) {
		super();
		engine = morphEngine;
	}

	@Override
	public void handle(int msgType, Payload data) throws InterruptedException, IOException {
		MorphEngine.RenderState state = (MorphEngine.RenderState)data;
		MorphEngine.WorkType type = MorphEngine.WorkType.values()[msgType];
		switch(type) {
		case kMsgRenderMorph:		engine.renderMorph(state);			break;
		case kMsgRenderNextMorph:	engine.renderNextFrame(state);		break;
		case kMsgPreptreatMorph:	engine.preptreatFrame(state);		break;
		default:
			break;
		}
	}
	
}
