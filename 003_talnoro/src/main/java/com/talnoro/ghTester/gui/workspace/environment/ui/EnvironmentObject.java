package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;

/**
 * An internal object that stores various attributes of an 
 * environment. This includes: <br><br>
 * 
 * 		the ID of the environment <br>
 * 		the name of the environment <br>
 * 		the environment resource <br>
 * 		the visibility of the environment <br>
 * 		whether or not the environment is in use <br>
 * 		whether or not the environment is the default one <br>
 * 		the state of the environment (ERROR, UNMODIFIED, MODIFIED, ADDED, DELETED) <br>
 * 		any potential new name (if it exists)
 * 
 */
public class EnvironmentObject implements Comparable<EnvironmentObject> {

	/**
	 * State codes for an environment. Only DELETED makes isSetForRemoval() return true.
	 */
	public final static int ERROR = -1;
	public final static int UNMODIFIED = 0;
	public final static int MODIFIED = 1;
	public final static int ADDED = 2;
	public final static int DELETED = 3;
	
	/**
	 * The default environment sorts first, and the rest sort by name, ignoring case. Two defaults
	 * compare as equal. The table model relies on this order, so the default ends up at row 0.
	 */
	@Override
    public int compareTo(final EnvironmentObject o) {
    	if (o.isDefault() && isDefault()) {
            return 0;
        }
		if (isDefault()) {
		    return -1;
		}
		if (o.isDefault()) {
		    return 1;
		}
		
		return this.getName().compareToIgnoreCase(o.getName());
    }
	
	private final String m_id;
	private final String m_name;
	
	
	private final EnvironmentEditableResource m_resource;
	
	private String m_newNameBuffer;
	
	private boolean m_isVisible;
	private int m_state;
	/**
	 * Fixed at construction. The five-argument constructor always creates a non-default
	 * environment.
	 */
	private final boolean m_isDefault;
	private boolean m_isInUse;
	
	public EnvironmentObject(String id, String name, EnvironmentEditableResource resource, int state, boolean isVisible, boolean isDefault) {
	    m_id = id;
	    m_name = name;
	    m_resource = resource;
	    m_state = state;
	    m_isVisible = isVisible;
	    m_isDefault = isDefault;
	}
	
	public EnvironmentObject(String id, String name, EnvironmentEditableResource resource, int state, boolean isVisible) {
		this(id, name, resource, state, isVisible, false);
	}
	
	public String getNewNameBuffer() {
		return m_newNameBuffer;
	}
	
	public void setNewNameBuffer(String newNameBuffer) {
		m_newNameBuffer = newNameBuffer;
	}
	
	/**
	 * 
	 * @return the env ID
	 */
	public String getId() {
		return m_id;
	}
	
	public String getName() {
		return m_name;
	}
	
	public EnvironmentEditableResource getResource() {
		return m_resource;
	}
	
	public void setVisible(boolean isVisible) {
		m_isVisible = isVisible;
	}
	
	public boolean isVisible() {
		return m_isVisible;
	}
	
	public void setState(int state) {
		m_state = state;
	}
	
	public int getState() {
		return m_state;
	}
	
	public void setInUse(boolean isInUse) {
		m_isInUse = isInUse;
	}
	
	public boolean isInUse() {
		return m_isInUse;
	}
	
	public boolean isDefault() {
		return m_isDefault;
	}
	
	/**
	 * True only for DELETED. Callers use it to grey out rows and to block visibility edits.
	 */
	public boolean isSetForRemoval() {
		if (m_state == DELETED) {
			return true;
		}
		
		return false;
	}
}
