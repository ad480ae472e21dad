package com.talnoro.a3.a3GUI.messageeditortoolbar;

import java.util.List;

import com.talnoro.a3.a3GUI.MessageEditorPanel;

/**
 * Builds the toolbar of a message editor panel from the left and right buttons of the concrete
 * factory.
 */
public abstract class MessageEditorToolbarFactory {

	public final MessageEditorToolbar createToolbar(MessageEditorPanel editor) {
		final MessageEditorToolbar toolbar = createToolbar();
		final ToolbarButtonContext context = new ToolbarButtonContext(editor, toolbar);
		final List<MessageEditorToolbarButton> left = createLeftToolbarButtons(editor);
		final List<MessageEditorToolbarButton> right = createRightToolbarButtons(editor);
		for (final MessageEditorToolbarButton b : left) {
			toolbar.addLeft(b.getComponent(context));
		}
		for (final MessageEditorToolbarButton b : right) {
			toolbar.addRight(b.getComponent(context));
		}
		for (final MessageEditorToolbarButton b : left) {
			b.initFromContext(context);
		}
		for (final MessageEditorToolbarButton b : right) {
			b.initFromContext(context);
		}
		initialiseContext(editor, toolbar);
		return toolbar;
	}

	protected MessageEditorToolbar createToolbar() {
		return new MessageEditorToolbar();
	}

	/**
	 * @return a list the caller may change
	 */
	protected abstract List<MessageEditorToolbarButton> createLeftToolbarButtons(MessageEditorPanel editor);

	protected abstract List<MessageEditorToolbarButton> createRightToolbarButtons(MessageEditorPanel editor);

	/**
	 * Runs once the toolbar is complete.
	 */
	protected void initialiseContext(MessageEditorPanel editor, MessageEditorToolbar toolbar) {
	}
}
