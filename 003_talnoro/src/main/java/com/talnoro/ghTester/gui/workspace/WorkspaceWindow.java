package com.talnoro.ghTester.gui.workspace;

import com.talnoro.utils.throwable.GHException;

import java.awt.Dimension;
import java.awt.Point;

/**
 * An interface that provides a list of behaviour that needs to be supported by all frames
 * that want to be displayed in the workbench MDI section.
 */
public interface WorkspaceWindow {

	/**
	 * If there is anything that needs to be cleaned up in terms of resources and existence
	 * then here would be the place to do it.
	 */
	void closeWindow();
	
	/**
	 * @return True means that this window is persisted with the workspace.
	 */
	boolean isWindowWorkspacePersistent();

	/**
	 * @return True means that we wish this resource to be serialised when the appication
	 * is closing. The assumption is that when we are ready to save, we should have a sane GUI
	 * ready and waiting to do with us what it will.
	 */
	boolean isContentsSerialisable();
	
	/**
	 * Gets the controlling resource path.
	 * @return the resource being displayed.
	 */
	String getResourcePath();
	
	/**
	 * @return True means that we have unsaved changes to our contents, and that
	 * an attempt to store them is expected, and will cause changes to save.
	 */
	boolean hasChanged();
		
	/**
	 * @return True means that the resource can be saved based on its current contents,
	 * without causing it to risk exceptions. This may be false even when the window's
	 * data has been modified, because the user has edited it in a certain way, but this
	 * way it would cause errors if the save was committed.
	 */
	boolean canSave();
	
	/**
	 * Stores the window's contents in its resource file.
	 * @throws GHException if the save could not be accomplished reliably.
	 */
	void saveResource() throws GHException;	
	
	/**
	 * Gives us the reported location specified by the workbench window manager.
	 * @return As specified
	 */
	Point getWindowLocation();
	
	/**
	 * Gives us the reported size specified by the workbench window manager.
	 * @return As specified
	 */
	Dimension getWindowSize();
}
