package com.talnoro.lang;

import java.beans.PropertyChangeListener;

/**
 * Something whose changes can be listened to, as with java.beans.PropertyChangeSupport.
 */
public interface PropertyChangeProducer {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
