/*
 * Turns a location chosen by the user into an editable resource. A file chooser or a caller
 * supplies a path. An Internet shortcut (.url) path is first replaced by the target it names. The
 * path is then offered to each registered recogniser in turn, and the first one that accepts it
 * builds the resource. When none accepts it, the user sees an error dialog and the caller gets
 * null.
 */
package com.talnoro.ghTester.architectureschool.ui.wizard;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.JOptionPane;

public class WizardUtils {
    /**
     * Walks the recognition types in the manager's order and skips types that do not support the
     * wizard, so when two recognisers accept the same string the earlier type wins. Returns null
     * with no message when no type matches.
     */
    public static EditableResource getResourceConfiguredFromASourceString(Project project, String sourceString) {
        EditableResourceManager instance = EditableResourceManager.getInstance();
        for (String type: instance.getRecognitionTypes()) {
            if (instance.isTypeSupportingWizard(type)) {
                EditableResourceLocationRecognition resourceRecognier = instance.getConfigRecogniser(type);
                if (resourceRecognier.isSupportedLocation(sourceString)) {
                    return resourceRecognier.buildResource(project, sourceString);
                }
            }
        }
        return null;
    }


    /**
     * Shows a chooser that accepts files or directories, centred on the workbench frame.
     * Cancelling, or approving with nothing selected, returns null without a message. Otherwise
     * the absolute path goes to the path overload, with the config panel as the parent of any
     * error dialog.
     */
    public static EditableResource resourceChooser(IWorkbenchWindow workBenchWindow, GHTesterWorkspace workSpace, EditableResourceConfigPanel configPanel) {
        EditableResource resource = null;
        GHFileChooser chooser = new GHFileChooser();
        chooser.setFileSelectionMode(GHFileChooser.FILES_AND_DIRECTORIES);
        GeneralGUIUtils.centreOnParent(chooser, workBenchWindow.getFrame());
        if (chooser.showOpenDialog(workBenchWindow.getFrame()) == GHFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) {
            return resourceChooser(workSpace, chooser.getSelectedFile().getAbsolutePath(), configPanel);
        }

        return resource;
    }

    /**
     * A null or blank path returns null with no dialog, because the whole lookup is skipped.
     */
    public static EditableResource resourceChooser(GHTesterWorkspace workspace, String path, Component parent) {
        EditableResource resource = null;
        if (path != null && !path.trim().isEmpty()) {
            // The extension check ignores case, so "Link.URL" is also treated as a shortcut.
            if (path.toLowerCase().endsWith(".url")) {

                try {
                    BufferedReader reader  = new BufferedReader(new FileReader(path));
                    // Read from the input stream using readLine
                    try {
                        // The first "URL=" line wins. For the lines "[InternetShortcut]" and
                        // "URL=abc" the path becomes "abc". With no such line the path stays the
                        // shortcut file's own path, which is then offered to the recognisers.
                        String strLine;

                        // Read in lines until there are none left
                        while ((strLine = reader.readLine()) != null) {
                            // If the line begins with "URL=", keep
                            // everything after the equals sign
                            // as the path and break out of the loop
                            if (strLine.startsWith("URL=")) {

                                //Trim the "URL=" prefix
                                path = strLine.substring(4);
                                break;
                            }
                        }
                    } finally {
                        //Close the input stream
                        reader.close();
                    }
                } catch (Exception e) {
                    // Unreadable shortcut: carry on with the path as given
                }
            }

            // The recognisers build the resource against the project of the given workspace.
            resource =  getResourceConfiguredFromASourceString(workspace.getProject(), path);

            // The error dialog appears only after a non-blank path fails to match, and it is shown
            // over the given parent component.
            if ( resource == null ){
                JOptionPane.showMessageDialog(parent, GHMessages.WizardUtils_thePathDoesNotPoint2,GHMessages.WizardUtils_locationErr, JOptionPane.ERROR_MESSAGE);
            }
        }
        return resource;
    }

}
