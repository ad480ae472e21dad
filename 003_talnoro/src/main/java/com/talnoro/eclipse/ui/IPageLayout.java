package com.talnoro.eclipse.ui;

/**
 * What a perspective factory lays out: the views of the perspective, each docked on a side of
 * the window (or in its centre), in an order within that side, with its share of the width and
 * height, minimised or not, and whether it is the active one; and whether the editors' workspace
 * area shows.
 */
public interface IPageLayout {

	int TOP = 1;
	int BOTTOM = 2;
	int RIGHT = 4;
	int LEFT = 8;
	int CENTER = 16;

	/**
	 * @param side one of {@link #TOP}, {@link #BOTTOM}, {@link #RIGHT}, {@link #LEFT}, {@link #CENTER}
	 * @param order the place within the side; views of the same order share it as tabs
	 * @param width the share of the window's width (0 to 1), or a negative value for the default
	 * @param height the share of the side's height (0 to 1), or a negative value for all of it
	 */
	void addView(String viewId, int side, int order, boolean minimised, float width, float height, boolean active);

	/** The views take the workspace: no editor area. */
	void enableViewWorkspaceMode();

	/** The editors take the workspace, with the views around them. */
	void enableEditorWorkspaceMode();

	void setShowWorkspaceArea(boolean show);
}
