/*
 * Implements the change support interface by forwarding every call unchanged to the object
 * returned from delegate(), so a subclass overrides only the calls it wants to alter. Because
 * delegate() is invoked on each call and not cached, the target can change between calls.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.messagetype.MessageType;

import java.beans.PropertyChangeListener;

public abstract class ForwardingMessagingOperationEditorPropertyChangeSupport implements MessagingOperationEditorPropertyChangeSupport {
	/**
	 * Called by every forwarding method, so returning null makes each of them fail with a
	 * NullPointerException.
	 */
	protected abstract MessagingOperationEditorPropertyChangeSupport delegate();

	@Override
	public void addDirtyPropertyChangeListener(PropertyChangeListener l) {
		delegate().addDirtyPropertyChangeListener(l);
	}
	
	@Override
	public void fireDirtyPropertyChange() {
		delegate().fireDirtyPropertyChange();
	}

	@Override
	public void addTransportIdChangeListener(PropertyChangeListener l, boolean invoke) {
		delegate().addTransportIdChangeListener(l, invoke);
	}

	@Override
	public void fireTransportIdChanged(String oldTransportId, String newTransportId, boolean invoke) {
		delegate().fireTransportIdChanged(oldTransportId, newTransportId, invoke);
	}

	@Override
	public void addMepTypePropertyChangeListener(PropertyChangeListener l) {
		delegate().addMepTypePropertyChangeListener(l);
	}

	@Override
	public void fireMepTypeChanged(MEPType oldMEPType, MEPType newMepType) {
		delegate().fireMepTypeChanged(oldMEPType, newMepType);
	}

	@Override
	public void addSchemaPropertyChangeListener(PropertyChangeListener l) {
		delegate().addSchemaPropertyChangeListener(l);
	}

	@Override
	public void fireSchemaChanged(String oldSchema, String newSchema) {
		delegate().fireSchemaChanged(oldSchema, newSchema);
		
	}

	@Override
	public void fireMessageTypeChanged(MessageType oldType, MessageType newType) {	
		delegate().fireMessageTypeChanged(oldType, newType);
	}

	@Override
	public void addMessageTypeChangeListener(PropertyChangeListener l) {
		delegate().addMessageTypeChangeListener(l);
		
	}
}
