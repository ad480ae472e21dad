package com.talnoro.ghTester.gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ResourceProperty {
	private String m_name;
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private Object m_value = null;
	private Object m_oldValue = null;
	
	/**
	 * Set the new value for the property and notify any listeners of the change
	 * @param value The new property value
	 */
	public void setValue(Object value){
		// Both values go to the listeners. PropertyChangeSupport sends no event when old and new
		// are equal and non-null.
		m_oldValue = m_value;
		m_value = value;
		firePropertyChange(m_oldValue, m_value);
	}
	
	/**
	 * @return The current property value
	 */
	public Object getValue(){
		return m_value;
	}
	
	/**
	 * This method informs observers that the value of the property has changed
	 * @param oldValue The previous value of the property
	 * @param newValue The new value of the property
	 * @see PropertyChangeSupport#firePropertyChange
	 */
	protected void firePropertyChange(Object oldValue, Object newValue) {
		listeners.firePropertyChange(getName(), oldValue, newValue);
	}
	
	/**
	 * @return The name of the property
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @param name The name that change events carry
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * @param listener Told of each change of the value
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}


}
