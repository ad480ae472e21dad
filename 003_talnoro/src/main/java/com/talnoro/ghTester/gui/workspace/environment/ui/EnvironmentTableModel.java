package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.ghTester.nls.GHMessages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding EnvironmentObjects in sorted order: the default environment first, then the
 * rest by name, ignoring case. Column 0 holds the visibility flag (Boolean) and column 1 the
 * environment ID, which the table's renderer turns into a name. Only visibility is editable
 * through the table. The model also tracks the single in-use environment and notifies listeners
 * registered for that property.
 */
public class EnvironmentTableModel extends AbstractTableModel {
	
	private final static String IN_USE_ENVIRONMENT_PROPERTY = "inUseEnvironmentChange";
	
	private final List<EnvironmentObject> m_environments;
    /**
     * Listeners for in-use changes are registered under IN_USE_ENVIRONMENT_PROPERTY.
     */
    PropertyChangeSupport m_propChangeSupport = new PropertyChangeSupport(this);
	
	public EnvironmentTableModel() {
		m_environments = new ArrayList<EnvironmentObject>();
	}
	
	protected List<EnvironmentObject> getModel() {
		return m_environments;
	}
	
	@Override
    public String getColumnName(int column) {
        return (column == 0) ? GHMessages.EnvironmentTableModel_visible : GHMessages.EnvironmentTableModel_name;
    }
	
	@Override
    public Class<?> getColumnClass(int columnIndex) {
        return (columnIndex == 0) ? Boolean.class : String.class;
    }
	
	@Override
    public int getColumnCount() {
        return 2;
    }
	
	@Override
    public int getRowCount() {
		return m_environments.size();
    }

	@Override
    public Object getValueAt(int rowIndex, int columnIndex) {
		EnvironmentObject environmentObject = m_environments.get(rowIndex);
    	if (columnIndex == 0) {
    		return environmentObject.isVisible();
    	}
    	else {
    		// Returns the ID, not the name; renderers look the environment up again by this ID.
    		return environmentObject.getId();
		}
    }
    
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
    	// Only the visibility column is written. For other columns, AbstractTableModel.setValueAt
    	// does nothing.
    	if (columnIndex == 0) {
	    	( m_environments.get(rowIndex)).setVisible(((Boolean) value).booleanValue());
    	}
    	else {
    		super.setValueAt(value, rowIndex, columnIndex);
    	}
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The name column and row 0 (the default environment after sorting) are never editable,
        // nor are environments that are deleted or in use.
        if (columnIndex != 0 || rowIndex == 0) {
            return false;
        }
        
        EnvironmentObject env = m_environments.get(rowIndex);
        if (env.isSetForRemoval() || env.isInUse()) {
        	return false;
        }
        
        return true;
    }
    
    /**
     * Re-sorts after each add, then finds the new row. EnvironmentObject does not override equals,
     * so indexOf matches by identity. Adding "b" to [default, a, c] gives index 2, and the insert
     * event for that single row shifts c to 3.
     */
    public void addEnvironment(EnvironmentObject environment) {
    	m_environments.add(environment);
    	Collections.sort(m_environments);		
		int index = m_environments.indexOf(environment);
		fireTableRowsInserted(index, index);
    }
    
    /**
     * Linear search by ID. It returns null when no ID matches, including for a null id.
     */
    public EnvironmentObject getEnvironment(String id) {
    	for (EnvironmentObject env : m_environments) {
    		if (env.getId().equals(id)) {
    			return env;
    		}
    	}
    	
    	return null;
    }
    
    public EnvironmentObject getEnvironment(int row) {
    	return m_environments.get(row);
    }
    
    public void changeEnvironmentState(String envID, int newState) {
    	// The ID must be present, because getEnvironment returns null for an unknown ID.
    	getEnvironment(envID).setState(newState);
    }
    
    /**
     * Marks only the matching environment as in use and clears every other one; an unknown id
     * leaves none in use. With an old value of null, PropertyChangeSupport fires even when the id
     * has not changed.
     */
    public void setInUseEnvironment(String id) {
    	for (EnvironmentObject env : m_environments) {
    		env.setInUse(env.getId().equals(id));
    	}
    	m_propChangeSupport.firePropertyChange(IN_USE_ENVIRONMENT_PROPERTY, null, id);
    }
    
    /**
     * Returns the first in-use environment, or null when none is.
     */
    public String getInUseEnvironmentID() {
    	for (EnvironmentObject env : m_environments) {
    		if (env.isInUse()) {
    			return env.getId();
    		}
    	}
    	return null;
    }
    
   /**
    * Returns the list position of the first environment with this ID, or -1 if none matches.
    */
   public int indexOf(String id) {
    	for (EnvironmentObject env : m_environments) {
    		if (env.getId().equals(id)) {
    			return m_environments.indexOf(env);
    		}
    	}
    	return -1;
    }
   
    public int indexOf(EnvironmentObject environment) {
    	return m_environments.indexOf(environment);
    }
   
    public void addInUseEnvironmentChangeListener(PropertyChangeListener l) {
    	m_propChangeSupport.addPropertyChangeListener(IN_USE_ENVIRONMENT_PROPERTY, l);
    }
}
