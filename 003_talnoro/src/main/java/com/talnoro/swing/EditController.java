package com.talnoro.swing;

/**
 * A controller for dealing with editing.
 */
public interface EditController {
	/**
	 * Determines if the controlled component is currently editing.
	 * @return <code>true</code> if a cell is currently being edited, 
	 * <code>false</code> otherwise.
	 */
	boolean isEditing();

	/**
	 * Causes the controlled component finish editing (save any data which was
	 * being edited).
	 * 
	 * @return <code>true</code> if editing was successfully stopped (any 
	 * data which was being edited is saved), <code>false</code> if editing 
	 * cannot be stopped.
	 */
	boolean stopEditing();
	
	/**
	 * Causes the controlled component to stop editing without saving any data.
	 */
	void cancelEditing();
}
