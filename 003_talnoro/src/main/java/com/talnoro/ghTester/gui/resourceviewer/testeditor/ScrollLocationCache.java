package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to cache the fact that the user has scrolled to a particular location on a specific resource.<br/>
 * This just provides a simplified/specific interface onto a map providing useful abstractions for the {@link TestEditor} scroll tracking functionality of the {@link TestEditorController}.
 */
class ScrollLocationCache {
	/** Maps the id for a given resource to it's scroll location. */
	private final Map<String, ScrollLocation> scrollLocationMap = new HashMap<String, ScrollLocation>();
	
	/**
	 * Gets the cached scroll location for resource with the specified ID.
	 * @param id The ID associated with the resource for which the scroll location should be fetched.
	 * @return The cached scroll location; or <tt>null</tt> if there isn't an entry for the specified ID.
	 */
	ScrollLocation getScrollLocation(final String id) {
		return scrollLocationMap.get(id);
	}
	
	/**
	 * Records the scroll location for the resource with the specified ID.
	 * @param id The ID associated with the resource for which the scroll location is to be recorded.
	 * @param vertical The vertical scroll position.
	 * @param horizontal The horizontal scroll position.
	 */
	void setScrollLocation(final String id, final int vertical, final int horizontal) {
		// The existing entry is updated in place. Any ScrollLocation already returned by
		// getScrollLocation therefore sees the new values. Entries are never removed.
		ScrollLocation location = scrollLocationMap.get(id);
		if(location == null) {
			location = new ScrollLocation();
			scrollLocationMap.put(id, location);
		}
		location.setVertical(vertical);
		location.setHorizontal(horizontal);
	}
	
	/**
	 * Value object used to represent the scroll location on any specific resource.
	 */
	static class ScrollLocation {
		private int vertical;
		private int horizontal;
		
		int getVertical() {
			return vertical;
		}
		private void setVertical(final int vertical) {
			this.vertical = vertical;
		}
		int getHorizontal() {
			return horizontal;
		}
		private void setHorizontal(final int horizontal) {
			this.horizontal = horizontal;
		}
	}
}
