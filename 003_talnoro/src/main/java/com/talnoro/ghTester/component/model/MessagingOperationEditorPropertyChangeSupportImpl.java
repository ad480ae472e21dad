/*
 * Implements the editor's change notifications over one java.beans.PropertyChangeSupport, mapping
 * each kind of change to its own named property so listeners hear only their kind. The useInput
 * flag picks the invoke or the stub transport ID property, for both adding listeners and firing.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.messagetype.MessageType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MessagingOperationEditorPropertyChangeSupportImpl implements
		MessagingOperationEditorPropertyChangeSupport {

	private static final String DIRTY_PROPERTY_NAME = "panelupdated";

	private static final String MEP_TYPE_PROPERTY_CHANGED = "mep.type.property.changed";

	private static final String SCHEMA_PROPERTY_CHANGED = "schema.property.changed";

	/**
	 * Public names of the two transport ID properties, one for the stub side and one for the
	 * invoke side.
	 */
	public static final String STUB_TRANSPORT_ID_SELECTED = "stub.bindings.transport.ID";

	public static final String INVOKE_TRANSPORT_ID_SELECTED = "invoke.bindings.transport.ID";

	private static final String INVOKE_MESSAGE_TYPE_SELECTED = "invoke.message.type";

	private final PropertyChangeSupport self;

	public MessagingOperationEditorPropertyChangeSupportImpl(Object source) {
		// The given object is reported as the source of every event.
		this.self = new PropertyChangeSupport(source);
	}

	@Override
	public void addDirtyPropertyChangeListener(PropertyChangeListener l) {
		this.self.addPropertyChangeListener(DIRTY_PROPERTY_NAME, l);
	}

	@Override
	public void fireDirtyPropertyChange() {
		// PropertyChangeSupport drops events whose old and new values are equal and non-null;
		// false to true always differs, so every dirty listener is notified.
		this.self.firePropertyChange(DIRTY_PROPERTY_NAME, false, true);
	}

	@Override
	public void addTransportIdChangeListener(PropertyChangeListener l, boolean useInput) {
		this.self.addPropertyChangeListener(useInput ? INVOKE_TRANSPORT_ID_SELECTED : STUB_TRANSPORT_ID_SELECTED, l);
	}

	@Override
	public void fireTransportIdChanged(String oldTransportID,
			String newTransportID, boolean useInput) {
		// Firing equal non-null transport IDs notifies no one, while null on either side always
		// notifies.
		this.self.firePropertyChange(useInput ? INVOKE_TRANSPORT_ID_SELECTED : STUB_TRANSPORT_ID_SELECTED, oldTransportID, newTransportID);
	}

	@Override
	public void fireMessageTypeChanged(MessageType oldType, MessageType newType) {
		this.self.firePropertyChange(INVOKE_MESSAGE_TYPE_SELECTED, oldType, newType);
	}

	@Override
	public void addMessageTypeChangeListener(PropertyChangeListener l) {
		this.self.addPropertyChangeListener(INVOKE_MESSAGE_TYPE_SELECTED, l);
	}

	@Override
	public void addMepTypePropertyChangeListener(PropertyChangeListener l) {
		this.self.addPropertyChangeListener(MEP_TYPE_PROPERTY_CHANGED, l);
	}

	@Override
	public void fireMepTypeChanged(MEPType oldMEPType, MEPType newMepType) {
		this.self.firePropertyChange(MEP_TYPE_PROPERTY_CHANGED, oldMEPType, newMepType);
	}

	@Override
	public void addSchemaPropertyChangeListener(PropertyChangeListener l) {
		this.self.addPropertyChangeListener(SCHEMA_PROPERTY_CHANGED, l);
	}

	@Override
	public void fireSchemaChanged(String rootID, String newSchema) {
		// The root ID travels as the event's old value and the new schema as its new value, so
		// listeners must read them that way. Equal non-null strings are dropped like any other
		// equal pair.
		this.self.firePropertyChange(SCHEMA_PROPERTY_CHANGED, rootID, newSchema);
	}
}
