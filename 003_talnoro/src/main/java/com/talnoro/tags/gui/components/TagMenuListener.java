package com.talnoro.tags.gui.components;

/** Hears the tag the user picks from a tag menu. */
public interface TagMenuListener {

	void tagSelected(String tagName);

	/**
	 * Hears a tag the menu offers with reference characters of its own (such as a tag resolved
	 * when the expression runs); nothing by default.
	 */
	default void dynamicTagSelected(final String tagName, final String startReferenceCharacters, final String endReferenceCharacters) {
	}
}
