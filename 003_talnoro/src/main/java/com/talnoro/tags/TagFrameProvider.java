package com.talnoro.tags;

/** Shows the tags of an editor's store in a window of their own. */
public interface TagFrameProvider {

	/** Shows the window; with toFront it is also brought in front of the others. */
	void showFrame(boolean toFront);

	void dispose();
}
