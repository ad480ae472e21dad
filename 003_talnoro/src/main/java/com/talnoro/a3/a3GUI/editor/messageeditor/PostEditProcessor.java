package com.talnoro.a3.a3GUI.editor.messageeditor;

import java.awt.Component;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.tags.TagDataStore;

/**
 * Runs after a field editor has written its changes to a node, for the work that the change
 * brings (refreshing views, re-applying a schema).
 */
public abstract class PostEditProcessor {

	/** Does nothing after an edit. */
	public static final PostEditProcessor NONE = new PostEditProcessor() {
		@Override
		public void visit(Component parent, MessageFieldNode node, TagDataStore dataStore) {
		}
	};

	public abstract void visit(Component parent, MessageFieldNode node, TagDataStore dataStore);
}
