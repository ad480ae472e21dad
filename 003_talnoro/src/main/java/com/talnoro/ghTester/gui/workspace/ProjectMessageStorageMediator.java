package com.talnoro.ghTester.gui.workspace;

import com.talnoro.ghTester.gui.DialogTagSupport;
import com.talnoro.ghTester.gui.MessageStorageMediator;
import com.talnoro.ghTester.gui.project.ProjectSavePane;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IResource;

/**
 * An implementation of the MessageStorage mediator for applications running
 * in a project context.
 * 
 * 
 */
public class ProjectMessageStorageMediator implements MessageStorageMediator {
	private final Project m_project;

	private final Component m_parent;

	/**
	 * Create an instance.
	 * @param project the required project instance.
	 */
	public ProjectMessageStorageMediator(final Project project, Component component) {
		m_parent = component;
		m_project = project;
	}
	
	@Override
	public OutputStream doExport(String[][] optionFilters) {

		final File file;
		OutputStream ret = null;

		file = X_exportToFile(optionFilters, GHMessages.ProjectMessageStorageMediator_export);

		if (file != null) {
			try {
				ret = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				// An unopenable file surfaces as an unchecked exception rather than null.
				throw new RuntimeException(e);
			}
		}

		return ret;
	}

	@Override
	public InputStream doImport(String[][] optionFilters) {
    	final File file;

    	InputStream ret = null;

    	file = X_importFile(optionFilters);

    	if (file != null) {
    		try {
				ret = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
    	}

    	return ret;
    }
    
	/**
	 * With no container, the bare name is returned. A folder at project-relative path a/b with
	 * name x.y gives a/b/x.y.
	 */
	private String X_getProjectRelativePath(IResource container, String name) {
		if (container !=null) {
			return container.getProjectRelativePath().append(name).toString();
		} else {
			return name;
		}
    }

	@Override
	public String getCanonicalPath(ResourceStorageDescriptor rsd) {
		// The descriptor's parent must be an IResource or null, otherwise the cast throws
		// ClassCastException.
		final IResource folder = (IResource) rsd.getParent();
		final String newResourceName = rsd.getFullName();
		final String fullPath = X_getProjectRelativePath(folder, newResourceName);

		return fullPath;
	}
    public ResourceStorageDescriptor showSaveAsDialog(String[][] optionFilters, String[] def) {
        // Same as the three-argument form, with no dialog tag support.
        return showSaveAsDialog( optionFilters, def, null );
    }

    /**
     * @param dts set the desired project save pane position.
     * @return the descriptor of the desired location, where <code>null</code>
     * denotes that the operation was cancelled.
     */
    @Override
    public ResourceStorageDescriptor showSaveAsDialog(String[][] optionFilters, String[] def, DialogTagSupport dts) {
		final ProjectSavePane pane;
		pane = new ProjectSavePane(m_project);
		
		final int option = 
			pane.showDialog(m_parent, GHMessages.ProjectMessageStorageMediator_saveAs, optionFilters, null, dts, false);
		
		ResourceStorageDescriptor ret = null;
		// Any answer other than OK, including closing the dialog, yields null.
		if (option == JOptionPane.OK_OPTION) {
			ret = new ResourceStorageDescriptor(pane.getFolder(), pane.getName(), pane.getSelectedExtension());
		}
		
		return ret;
    }

    /**
     * Display a file chooser dialog allowing selection of a file. Allows for filtering
     * on the available extensions.
     * @param optionFilters the file type filters offered by the chooser.
     * @return the selected file, or <code>null</code> if none was selected.
     */
    private File X_importFile(String[][] optionFilters) {

    	final GHFileChooser chooser;
    	
    	chooser = new GHFileChooser();
    	chooser.setTypeOptionFilters(optionFilters);

    	// center on the parent.
    	GeneralGUIUtils.centreOnParent(chooser, m_parent);

    	final int option = chooser.showDialog(m_parent, GHMessages.ProjectMessageStorageMediator_import);
    	
    	if (option == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null) { 
    		return chooser.getSelectedFile();
    	} else {
    		return null;
    	}
    }

    /**
     * Prompts the user for a save location and creates the selected file
     * if it does not already exist.
     * 
     * @param optionFilters
     *            the file type filters offered by the chooser.
     * @param title
     *            the title to use for the file chooser dialog.
     */
    private File X_exportToFile(String[][] optionFilters, String title) {

        final GHFileChooser           chooser;
        final File          file;

        chooser = new GHFileChooser();
        chooser.setTypeOptionFilters(optionFilters);

        // center on the parent.
        GeneralGUIUtils.centreOnParent(chooser, m_parent);
        if (chooser.showDialog( m_parent, title ) == JFileChooser.APPROVE_OPTION) {
        	file = chooser.getSelectedFile();
        } else {
        	return null;
        }

        // don't want to overwrite an existing file.
        if (!file.exists()) {
            // the file isn't there we need to create it.
            try {
                // createNewFile returns false if the file appeared after the exists() check, and
                // that case is reported as an error.
                if (!file.createNewFile()) {
                    throw new RuntimeException(GHMessages.ProjectMessageStorageMediator_couldNotCreate + file.getPath());
                }
            } catch(IOException e) {
                throw new RuntimeException(e);
            }
        }
        return file;
    }
}
