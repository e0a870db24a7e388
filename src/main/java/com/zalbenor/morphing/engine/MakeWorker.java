/*
 * Background thread for MorphMakeEngine. A kMsgMakeMorph message, posted with the engine's
 * MakeState, makes it call encodeFrames, so encoding runs off the caller's thread.
 */
package com.zalbenor.morphing.engine;

import java.io.IOException;

class MakeWorker extends MessageThread {
	final MorphMakeEngine engine;

	MakeWorker(MorphMakeEngine morphMakeEngine) {
		super();
		engine = morphMakeEngine;
	}

	@Override
	public void handle(int msgType, Payload data) throws InterruptedException, IOException {
		MorphMakeEngine.MakeState state = (MorphMakeEngine.MakeState)data;
		MorphMakeEngine.WorkType type = MorphMakeEngine.WorkType.values()[msgType];
				switch(type)
				{
				case kMsgMakeMorph:			engine.encodeFrames(state);			break;
				}
	}
	
}
