/*
 * Contract for the change notifications that the messaging operation editor's panels share. Each
 * kind of change (dirty state, transport ID, schema, pattern and message type) has a fire method
 * and a matching listener registration. The transport ID methods take a useInput flag choosing
 * between two transport properties.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.messagetype.MessageType;

import java.beans.PropertyChangeListener;

public interface MessagingOperationEditorPropertyChangeSupport {

	void addDirtyPropertyChangeListener(PropertyChangeListener l);

	void fireDirtyPropertyChange();

	/**
	 * Adds a listener notified when the transport id changes
	 */
	void addTransportIdChangeListener(PropertyChangeListener l, boolean useInput);

	void fireTransportIdChanged(String oldTransportID, String newTransportID, boolean useInput);

	/**
	 * Adds a listener notified when the schema changes
	 */
	void addSchemaPropertyChangeListener(PropertyChangeListener l);

	void fireSchemaChanged(String rootID, String newSchema);

	void addMepTypePropertyChangeListener(PropertyChangeListener l);

	void fireMepTypeChanged(MEPType oldMEPType, MEPType newMepType);

	void fireMessageTypeChanged(MessageType oldType, MessageType newType);

	void addMessageTypeChangeListener(PropertyChangeListener l);
}
