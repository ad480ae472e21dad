package com.talnoro.tags.gui.components;

/** Hears the tag the user picks from a tag menu. */
public interface TagMenuListener {

	void tagSelected(String tagName);
}
