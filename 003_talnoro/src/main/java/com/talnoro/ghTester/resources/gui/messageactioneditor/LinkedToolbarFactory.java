/*
 * Toolbar factory that adds an import button in front of the standard left-hand buttons. It
 * forwards changes to the import link on that button to a LinkedStateListener.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageEditorPanel;
import com.talnoro.a3.a3GUI.StandardToolbarFactory;
import com.talnoro.a3.a3GUI.messageeditortoolbar.MessageEditorToolbarButton;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.message.importer.ImportComponent;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.message.importer.LinkedStateListener;
import com.talnoro.user.ConfigurationStore;
import com.google.common.base.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class LinkedToolbarFactory extends StandardToolbarFactory {

	private final ImportTarget importTarget;
	private final LinkedStateListener listener;

	public LinkedToolbarFactory(final ImportTarget importTarget, final LinkedStateListener listener, final ConfigurationStore userConfiguration, final Predicate<MessageFieldNode> nodeCyclingPredicate) {
		super(userConfiguration, nodeCyclingPredicate);
		this.importTarget = importTarget;
		this.listener = listener;
	}

	@Override
	protected List<MessageEditorToolbarButton> createLeftToolbarButtons(final MessageEditorPanel editor) {
		List<MessageEditorToolbarButton> buttons = super.createLeftToolbarButtons(editor);

		// Each call makes a new import button for the same target, so every editor gets its own
		// button and listener.
		MessageEditorToolbarButton button = ImportComponent.createToolbarComponent(importTarget);
		button.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// Only property names found in LINK_PROPERTIES reach the listener, and other
				// property changes on the button are ignored.
				if(isLinkProperty(evt)) {
					listener.linkedStateChanged();
				}
			}
		});
		// Index 0 puts the import button before every button the superclass made.
		buttons.add(0, button);
		return buttons;
	}

	private boolean isLinkProperty(final PropertyChangeEvent evt) {
		return ImportComponent.LINK_PROPERTIES.contains(evt.getPropertyName());
	}
}
