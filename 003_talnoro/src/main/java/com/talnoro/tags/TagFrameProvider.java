package com.talnoro.tags;

/** Shows the tags of an editor's store in a window of their own. */
public interface TagFrameProvider {

	/**
	 * Shows the window; with toFront (the user asks for it) it is also brought in front of the others. Without (an
	 * editor opens) it shows only where the preference Workspace.showTagDataWithEditor asks for it.
	 */
	void showFrame(boolean toFront);

	void dispose();
}
