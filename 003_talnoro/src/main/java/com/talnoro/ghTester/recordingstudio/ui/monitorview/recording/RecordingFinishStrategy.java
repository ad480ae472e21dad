/*
 * Common entry for the strategies that start a recording and decide how it ends.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.recording;

public interface RecordingFinishStrategy {

	public void execute();
	
}
