package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.resourceviewer.testdata.simpledatasource.SimpleDataSourceEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.AddSchemaFilesMonitorable;
import com.talnoro.ghTester.schema.SearchSchemaFilesMonitorable;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.schema.SchemaType;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Asks users for a directory/file to add schemas from, checks the existence of the
 * schema files and then adds them to the library.
 */
public class SchemaFileSelector {

    private final Component  m_parent;
    private final Project    m_project;
    private final Collection<SchemaType> m_schemaSourceTypes;
	/**
	 * Built on first use by X_getRecognisorSet and never rebuilt, so changes made later to the
	 * schema type collection passed in are not seen.
	 */
	private Set<EditableResourceLocationRecognition> m_recognisors;

	/**
	 * Create an instance of this class
	 * @param parent The parent component - used for dialog display purposes.
	 * @param project The project being used
	 * @param schemaSourceTypes A collection of the Schema source types that are permitted to be imported.
	 */
    public SchemaFileSelector(Component parent,  Project project, Collection<SchemaType> schemaSourceTypes) {
        this.m_parent = parent;
        this.m_project = project;
        this.m_schemaSourceTypes = schemaSourceTypes;
    }

    /**
     * Adds the given schema sources into the project
     *
     * @param selectedFiles
     *            the schema files to add
     * @return the set of new schemas. Null if no files were given, the user
     *         declined the import or loading failed.
     */
    /*package*/ SchemaSourceDefinition[] addSchemas(File[] selectedFiles) {
    	// Null means the chooser was cancelled or a drop gave no files; either way the result is
    	// null and no prompt is shown.
    	if ( selectedFiles != null ) {
	        // A failed search gives an empty collection. An empty collection passes the
	        // confirmation and still reaches the add step.
	        Collection<File> schemaFiles = X_getSchemaFiles( selectedFiles );
	        // The search has to run first, because the number of files found decides whether the
	        // user is asked at all.
	        if(X_getUserConfirmation(selectedFiles, schemaFiles) == JOptionPane.OK_OPTION ) {
	            return X_addSchemaFiles(m_project, schemaFiles);
	        }
    	}
    	return null;
    }

    /**
     * Checks whether any recognisors exist for the permitted schema types.
     *
	 * @return true if there are recognisors available
	 */
	boolean hasRecognisors() {
		// This call builds the cached recognisor set if it doesn't exist yet. Types without a
		// config recogniser add nothing, so the set can be empty.
		if (X_getRecognisorSet().size() > 0) {
			return true;
		}
		return false;
	}

    /**
     * Prompts the user for a schema file to import.
     *
     * @return the chosen schema. Null if the user cancelled or the chosen file
     *         was invalid.
     */
    public SchemaSourceDefinition[] askForSchema() {
        return addSchemas( X_selectFile() );
    }

    /**
     * @return the file to create the schema from
     */
    private File[] X_selectFile() {
        GHFileChooser fileChooser = new GHFileChooser();
        fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );

        // Only one file or directory can be chosen. It is wrapped in a one-element array so the
        // chooser and drag-and-drop share addSchemas.
        if( fileChooser.showOpenDialog( this.m_parent ) == JFileChooser.APPROVE_OPTION ) {
            return new File[]{ fileChooser.getSelectedFile() };
        }

        return null;
    }

    /**
     * @return OK If the user accepted the dialog, CANCEL otherwise
     */
    private int X_getUserConfirmation(File[] selectedFiles, Collection<File> schemaFiles) {
        int ret = JOptionPane.OK_OPTION;
        // Only more than 100 files trigger a prompt. With 100 or fewer, OK_OPTION is returned
        // without asking.
        if (schemaFiles.size() > 100) {
            String suffix = "";
            // A single selection is named in the message, while several selections get the generic
            // directories wording.
            if( selectedFiles.length == 1 ) {
                suffix = MessageFormat.format(GHMessages.SchemaFileSelector_selectedFilesDirectory, selectedFiles[0].getName() );
            } else {
                suffix = GHMessages.SchemaFileSelector_sourceDirectories;
            }

            String message = MessageFormat.format(
                GHMessages.SchemaFileSelector_importSchemaFilesConfirmMessage, schemaFiles.size(), suffix );
            ret = GeneralGUIUtils.showConfirm( message, GHMessages.SchemaFileSelector_importSchemas, m_parent );
        }

        return ret;
    }

    private Set<EditableResourceLocationRecognition> X_getRecognisorSet() {
    	if ( m_recognisors == null ) {
            m_recognisors = new HashSet<EditableResourceLocationRecognition>();
    		// Types with no config recogniser are skipped and leave no entry.
    		for( SchemaType schemaSourceType : m_schemaSourceTypes) {
                EditableResourceLocationRecognition r = EditableResourceManagerUtils.getConfigRecogniserOfSchemaSourceType( schemaSourceType );
                if( r != null ) {
                    m_recognisors.add( r );
                }
            }
    	}

    	return m_recognisors;
    }

    private Collection<File> X_getSchemaFiles(File[] selectedFiles) {
        // A HashSet keeps one entry per path, even if the same file is found through more than one
        // selection.
        final Collection<File> results = new HashSet<File>();
        final SearchSchemaFilesMonitorable monitorable = new SearchSchemaFilesMonitorable(results, selectedFiles, X_getRecognisorSet());
        final ProgressDialog dialog = new ProgressDialog(m_parent, new JobInfo(
                GHMessages.SchemaFileSelector_searchingDirectories, GHMessages.SchemaFileSelector_searchingForSchemaFilesInfo,
            GeneralGUIUtils.getIcon(SimpleDataSourceEditor.ICON_PATH)));

        dialog.setDelay(800, 800);
        dialog.invokeAndWait(monitorable);
        // On a failed search, anything already collected in results is dropped.
        if (!monitorable.getResult().isOK()) {
            return Collections.emptySet();
        }
        // The monitorable fills this set; it is read only after invokeAndWait returns.
        return results;
    }

    private SchemaSourceDefinition[] X_addSchemaFiles(final Project project,
        final Collection<File> schemaFiles) {

        final AddSchemaFilesMonitorable monitorable = new AddSchemaFilesMonitorable(project,  X_getRecognisorSet(), schemaFiles, m_parent);
        final ProgressDialog dialog = new ProgressDialog(m_parent, new JobInfo(
            GHMessages.SchemaFileSelector_loadingSchemas,
            GHMessages.SchemaFileSelector_loadingTheSchemaFiles,
            GeneralGUIUtils.getIcon(SimpleDataSourceEditor.ICON_PATH)));

        dialog.setDelay(800, 800);
        dialog.invokeAndWait(monitorable);

        // A failed load returns null, the same result as a declined import.
        if (!monitorable.getResult().isOK()) {
            return null;
        }
        return monitorable.getSchemaSourceDefinitions();
    }
}
