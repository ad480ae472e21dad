package com.talnoro.ghTester.gui.workspace;

/**
 * An interface that provides a way for listeners to be notified when the user chooses
 * an option in the Workspace chooser frame.
 */
public interface WorkspaceChooserListener {
	
	/**
	 * Performs the appropriate action for the selected item.
	 * 
	 * @param action The type of action the user chose.
	 * @param target The object this event relates to, or null if there is none.
	 */
	public void action(WorkspaceChooser.WorkspaceAction action, Object target);


}
