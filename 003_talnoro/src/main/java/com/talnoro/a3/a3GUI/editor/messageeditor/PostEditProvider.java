package com.talnoro.a3.a3GUI.editor.messageeditor;

/**
 * Gives a message editor the {@link PostEditProcessor} for the message it shows.
 */
public interface PostEditProvider {

	/** Gives {@link PostEditProcessor#NONE}. */
	PostEditProvider NONE = new PostEditProvider() {
		public PostEditProcessor createPostEditProcessor(MessageModel model) {
			return PostEditProcessor.NONE;
		}
	};

	PostEditProcessor createPostEditProcessor(MessageModel model);
}
