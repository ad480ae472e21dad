/*
 * Holds a data model name that can be changed, saves it to and restores it from a Config under one
 * key, and notifies registered listeners each time setName runs. restoreState assigns the field
 * directly, so a restore fires no change event.
 */
package com.talnoro.ghTester.datamodel.runtime;

import com.talnoro.config.Config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class DataModelRef implements DataModelNameProvider {
	private final PropertyChangeSupport propertyChangeSupport =new PropertyChangeSupport(this);
	
	public final static String DATA_MODEL_NAME_CONFIG="dataModelName";
	public final static String DATA_MODEL_NAME_PROPERTY="dataModelName";
	
	private String name;
	
	public DataModelRef() {
		
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void restoreState(Config config) {
		name=config.getString(DATA_MODEL_NAME_CONFIG);
	}
	
	public void saveState(Config config) {
		config.set(DATA_MODEL_NAME_CONFIG, name);
	}
	
	public void setName(String name) {
		String old=this.name;
		this.name=name;
		// PropertyChangeSupport skips the event when the old and new names are equal and non-null,
		// so setting the same name again notifies no one.
		propertyChangeSupport.firePropertyChange(DATA_MODEL_NAME_PROPERTY, old, name);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}
}
