/*
 * Lets the user pick a project file in a file chooser and returns a connection profile for the
 * folder holding it. The chooser starts in the default project parent directory and shows only
 * project files and directories. Cancelling returns null. A ProjectException shows its own message
 * in an error dialog, any other exception is formatted into a generic could-not-open message, and
 * in both cases the method then returns null, so callers must handle null either way.
 */
package com.talnoro.ghTester.project.connection;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.scm.ConnectionProfile;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.swing.ui.GHOptionPane;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Helper class that lets the user choose a project file and returns its connection profile.
 */

public class BrowseConnectionProfile {

	/**
	 * @return a connection profile for a chosen project file.
	 */
	public static ConnectionProfile getConnectionProfile(Component parent) {
		try {

	        JFileChooser chooser = new GHFileChooser();
	        chooser.setFileFilter(new FileFilter() {
	            @Override
	            public boolean accept(File f) {
	                // Accepting everything that is not a regular file keeps directories visible,
	                // so the user can navigate into folders.
	                if (ProjectDefinition.isProjectFile(f) || !f.isFile()) {
	                    return true;
	                }
	                return false;
	            }

	            @Override
	            public String getDescription() {
	                return GHMessages.BrowseConnectionProfile_ritProject;
	            }
	        });
	        chooser.setCurrentDirectory(Projects.getDefaultProjectParentDirectory());

	        if ( chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
	            return null;
	        }

	        // The profile is built from the project file's parent directory, not from the file
	        // itself.
	        return ConnectionProfile.forPath(new File(chooser.getSelectedFile().getParent()));
		} catch (ProjectException exception) {
            new GHOptionPane(exception.getMessage(), JOptionPane.ERROR_MESSAGE).createDialog( GHMessages.BrowseConnectionProfile_failedToOpenProj ).setVisible(true);
		} catch (Exception exception) {
		    new GHOptionPane(MessageFormat.format(GHMessages.BrowseConnectionProfile_projCouldNotBeOpened, exception.toString()), JOptionPane.ERROR_MESSAGE).createDialog(GHMessages.BrowseConnectionProfile_failedToOpenProj ).setVisible(true);
		}
		// Reached only after one of the error dialogs above has been shown.
		return null;
	}

}
