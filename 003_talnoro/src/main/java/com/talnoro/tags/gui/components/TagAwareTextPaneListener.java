package com.talnoro.tags.gui.components;

/** Hears a tag reference being inserted into a tag-aware text pane from its menu. */
public interface TagAwareTextPaneListener {

	void tagInserted();
}
