/*
 * Subscribe-action editor for receive requests: it keeps SubscribeMessageActionEditor's behaviour
 * except that it asks the GUI factory for a receive-request pane, uses its own header title and
 * reports an inbound interaction.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.MessagingInteraction;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinition;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

public class ReceiveRequestMessageActionEditor extends SubscribeMessageActionEditor {

	public ReceiveRequestMessageActionEditor(Project project, TagDataStore tagDS,
			TagFrameProvider tagFrameProvider, String parentResourceID, MessageDefinitionProvider<MessageDefinition> messageDefProvider, ImportTarget target) {
		super(project, tagDS, tagFrameProvider, parentResourceID, messageDefProvider, target);
	}
	

	/**
	 * The pane comes from the factory's receive-request method for the given transport and tag
	 * support.
	 */
	@Override
	public A3GUIPane createPane(A3GUIFactory factory, Transport transport, TagSupport ts) {
		return factory.getReceiveRequestPanel(transport, ts);
	}

	@Override
	public String getHeaderPaneTitle() {
		return GHMessages.ReceiveRequestMessageActionEditor_receiveReq;
	}

	/**
	 * INBOUND is the messaging direction reported for this editor.
	 */
	@Override
	protected MessagingInteraction getInteractionType() {
		return MessagingInteraction.INBOUND;
	}

}
