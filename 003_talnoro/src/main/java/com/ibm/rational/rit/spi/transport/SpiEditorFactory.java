package com.ibm.rational.rit.spi.transport;

import com.ibm.rational.rit.spi.transport.preferences.PropertiesEditor;
import com.ibm.rational.rit.spi.transport.preferences.TagFieldEditorFactory;

/** The editors of a transport plug-in: its settings and the headers of each kind of message. */
public interface SpiEditorFactory {

	PropertiesEditor createTransportEditor(TagFieldEditorFactory fields);

	PropertiesEditor createSendRequestEditor(TagFieldEditorFactory fields);

	PropertiesEditor createReceiveReplyEditor(TagFieldEditorFactory fields);

	PropertiesEditor createRecieveRequestEditor(TagFieldEditorFactory fields);

	PropertiesEditor createSendReplyEditor(TagFieldEditorFactory fields);

	PropertiesEditor createPublishEditor(TagFieldEditorFactory fields);

	PropertiesEditor createSubscribeEditor(TagFieldEditorFactory fields);
}
