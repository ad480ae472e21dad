package com.talnoro.ghTester.mvp;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the presenters of the model-view-presenter screens. A presenter exposes its state as
 * JavaBean properties and tells the views that are bound to it when one changes.
 */
public abstract class AbstractPresenter {

	private final PropertyChangeSupport m_support = new PropertyChangeSupport(this);

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_support.addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_support.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_support.removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Tells the listeners of the property, and those of all properties, that it changed. Nothing is
	 * sent when both values are equal and not null.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		m_support.firePropertyChange(propertyName, oldValue, newValue);
	}
}
