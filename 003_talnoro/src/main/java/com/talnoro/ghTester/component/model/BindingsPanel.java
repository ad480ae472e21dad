package com.talnoro.ghTester.component.model;

import com.talnoro.a3.messagetype.MessageTypeComboBox;
import com.talnoro.ghTester.schema.wizard.SchemaFilterParameter;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * A panel that edits transport bindings for an operation. Its state is saved into and restored
 * from MEP properties, keyed by MEP type.
 */
public interface BindingsPanel {

	/**
	 * <p>Gets the {@code PropertyChangeListener} mechanism for listening to changes in this panel.</p>
	 * <p>Implementers of this interface should use this mechanism to fire different types of events
	 * and call pertinent methods.</p>
	 * @return this bindings panel as a property change listener
	 */
	PropertyChangeListener asPropertyChangeListener();
	
	/**
	 * Dispose of this panel.
	 */
	void dispose();

	/**
	 * Gets the ID of the transport this panel is representing.
	 * @return the ID of the transport this panel is representing.
	 */
	String getTransportID();
	
	/**
	 * Persists the state of this bindings panel to the specified properties.
	 * @param type
	 * @param properties
	 */
	void saveState(MEPType type, EditableMEPProperties properties);

	/**
	 * Restores the state of this bindings panel from the given properties.
	 * @param type
	 * @param properties
	 */
	void restoreState(MEPType type, MEPProperties properties);

	/**
	 * Get the GUI component for this panel.
	 * @return the GUI component for this panel 
	 */
	JComponent getJComponent();
	
	/**
	 * The in and out sides each have their own compile type and message type selector.
	 */
	SchemaFilterParameter getInCompileType();
	SchemaFilterParameter getOutCompileType();
	
	MessageTypeComboBox getInMessageType();
    MessageTypeComboBox getOutMessageType();

}
