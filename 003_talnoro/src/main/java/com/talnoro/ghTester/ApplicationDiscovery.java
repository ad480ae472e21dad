package com.talnoro.ghTester;

import org.eclipse.equinox.app.IApplication;
import com.talnoro.ghTester.gui.workspace.GHTesterGUIApplication;

/**
 * Looks up the application to run for a given application ID.
 */
public class ApplicationDiscovery {

	/**
	 * Returns null for a null ID or for any ID other than the GUI application's.
	 */
	public static IApplication getApplication(String applicationID) {
		if (applicationID == null) {
			return null;
		}
		if (applicationID.equals("ghtesterUI")) { //$NON-NLS-1$
			return new GHTesterGUIApplication();
		} 
		
		return null;
	}

}
