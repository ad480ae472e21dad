/*
 * Binds the subscribe message editor's controls to a subscribe action definition. When the config
 * tab is saved, it writes the transport ID, the formatter, the header settings, and any edited
 * timeout values into the definition, then lets the parent class write its own state. It also
 * supplies a consumer pane for the chosen transport and an editable transport/formatter panel.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.message.importer.ImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.messageactioneditor.MessageDefinitionProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.TagSupport;

public class SubscribeMessageActionEditor<T extends SubscribeActionDefinitionProperties> extends AbstractSubscribeMessageActionEditor<T>{

	public SubscribeMessageActionEditor(Project project, TagDataStore tagDataStore, TagFrameProvider editor, String parentResourceID, MessageDefinitionProvider<T> messageDefProvider, ImportTarget importTarget)
	{
		super(project, tagDataStore, editor, parentResourceID, messageDefProvider, importTarget);
	}

	@Override
	public void writeConfigTabState(T messageDef)
	{
		messageDef.setTransportID(getTransportAndFormatterComponent().getTransportID());
		messageDef.setFormatter(getTransportAndFormatterComponent().getFormatter());
		
		// A new config is built on each write, so the definition gets only what the header panel
		// saves now.
		SimpleXMLConfig conf = new SimpleXMLConfig();
		getHeaderSettingsPanel().saveState(conf);
		
		messageDef.setSubscriberConfig(conf);
		// Timeout and tolerance are written only when the panel reports an edit, so an untouched
		// field leaves the definition's existing value as it was.
		if (getTimeoutPanel().hasTimeoutChanged()) {
			messageDef.setTimeout(getTimeoutPanel().getTimeout());
		}
		if (getTimeoutPanel().hasTimeoutToleranceChanged()) {
			messageDef.setTimeoutTolerance(getTimeoutPanel().getTimeoutTolerance());
		}
		
		// The parent write runs after the subscriber-specific fields have been set on the
		// definition.
		super.writeConfigTabState(messageDef);
	}
	
	
	@Override
	public String getHeaderPaneTitle() {
		return GHMessages.SubscribeMessageActionEditor_subscriberConguration;
	}
	@Override
	public A3GUIPane createPane(A3GUIFactory factory, Transport transport, TagSupport tagSupport) {
		// Subscribers get the factory's consumer pane rather than any other pane kind.
		return factory.getConsumerPane(transport, tagSupport);
	}
	@Override
	public TransportAndFormatterProvider createTransportAndFormatterProvider() {
		return new EditableTransportAndFormatterPanel(getProject(), null, getReferenceResourceID(), getImportTarget());
	}

	

}
