/*
 * Holds a fixed list of perspective IDs and one view ID used for editing; the single-ID
 * constructor wraps its argument in a one-element list.
 */
package com.talnoro.ghTester.gui;

import java.util.Collections;
import java.util.List;

public class DefaultEditStrategy implements EditStrategy {
	private final List<String> perspectiveIds;
	private final String viewId;

	public DefaultEditStrategy(final String perspectiveID, final String viewID) {
		this(Collections.singletonList(perspectiveID), viewID);
	}

	public DefaultEditStrategy(final List<String> perspectiveIds, final String viewId) {
		this.perspectiveIds = perspectiveIds;
		this.viewId = viewId;
	}

	@Override
	public List<String> getEditPerspectiveIds() {
		return perspectiveIds;
	}

	@Override
	public String getEditingViewID() {
		return viewId;
	}

}
