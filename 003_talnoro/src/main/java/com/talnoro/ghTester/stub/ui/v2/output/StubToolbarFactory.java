/*
 * Toolbar factory for stub message editors. It keeps LinkedToolbarFactory's constructor arguments,
 * but its toolbar keeps no internal state, has no right-hand buttons and skips context set-up.
 */
package com.talnoro.ghTester.stub.ui.v2.output;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbar;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.message.importer.LinkedStateListener;
import com.talnoro.ghTester.resources.gui.messageactioneditor.LinkedToolbarFactory;
import com.talnoro.user.ConfigurationStore;
import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.List;

public class StubToolbarFactory  extends LinkedToolbarFactory{

	public StubToolbarFactory(final ImportTarget importTarget,
			final LinkedStateListener linkedStateListener,
			final ConfigurationStore userConfiguration,
			final Predicate<MessageFieldNode> nodeCyclingPredicate) {
		super(importTarget, linkedStateListener, userConfiguration, nodeCyclingPredicate);
	}
	@Override
	protected MessageEditorToolbar createToolbar() {
		// The anonymous toolbar always reports the same constant as its state, and
		// restoreInternalState does nothing with its argument.
		return new MessageEditorToolbar() {
			@Override
			public String serialiseInternalState() {
				return "";
			}

			@Override
			public void restoreInternalState(final String internalState) {
			}
		};
	}
	
	@Override
	protected List<MessageEditorToolbarButton> createRightToolbarButtons(final MessageEditorPanel editor) {
		// No buttons appear on the right side; emptyList is immutable.
		return Collections.emptyList();
	}
	
	@Override
	protected void initialiseContext(final MessageEditorPanel editor, final MessageEditorToolbar toolbar) {
	};
	
}
