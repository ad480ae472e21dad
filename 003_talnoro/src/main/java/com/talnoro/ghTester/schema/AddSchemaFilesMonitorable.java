/*
 * Runs as an Eclipse job that imports each given file into the project's application model under
 * the logical root. For each file it keeps the schema recognisors that accept the file's absolute
 * path. A single match is used directly; otherwise a panel asks the user to choose one, with the
 * previous choice offered as the default. X_doAdd builds and adds each resource and collects the
 * schema source definitions, which getSchemaSourceDefinitions returns once run has finished. The
 * schema library is told to ignore the selection of every added resource except the final file's.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.schema.gui.SchemaSourceDefinition;
import com.talnoro.ghTester.schema.ui.SchemaFileExtensionPanel;
import com.talnoro.ghTester.schema.ui.SchemaLibraryUpdateHandler;

import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A Job which consumes a collection of files for import into an Application Model
 * directly into the Logical Resources Folder.
 */
public class AddSchemaFilesMonitorable extends Job {

	private final Project m_project;
	private final Collection<File> m_schemaFiles;
	private final Set<EditableResourceLocationRecognition> m_recognisors;
	/**
	 * Filled only by X_doAdd while run executes, and read afterwards through
	 * getSchemaSourceDefinitions.
	 */
	private final Collection<SchemaSourceDefinition> m_schemaSourceDefinitions = new HashSet<SchemaSourceDefinition>();
	private final Component m_parent;

	public AddSchemaFilesMonitorable(Project project, Set<EditableResourceLocationRecognition> recognisors, Collection<File> schemaFiles, Component parent) {
		super("Add Schema Files");
		m_project = project;
		m_recognisors = recognisors;
		m_schemaFiles = schemaFiles;
		m_parent = parent;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Adding Schema Files", m_schemaFiles.size());
		try {
			// An empty collection only shows this warning. The loop below then does nothing, and
			// the job still returns OK.
			if(m_schemaFiles.size() == 0) {
				JOptionPane.showMessageDialog(m_parent, GHMessages.AddSchemaFilesMonitorable_fileNotSupportedSchemaType, GHMessages.AddSchemaFilesMonitorable_fileExtensionNotRecognized, JOptionPane.WARNING_MESSAGE);
			}
			int index = 0;
			// Holds the display name chosen in the previous dialog and is passed to the next panel
			// as its default. It stays empty until the user first picks a recognisor.
			String lastSelected = "";
			for (File file : m_schemaFiles) {
				if (monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				String filePath = file.getAbsolutePath();
				Collection<SchemaSourceDefinitionLocationRecognition> possibleRecognisors = new HashSet<SchemaSourceDefinitionLocationRecognition>();
				for (EditableResourceLocationRecognition r : m_recognisors) {
					if (r.isSupportedLocation(filePath) && r instanceof SchemaSourceDefinitionLocationRecognition) {
						possibleRecognisors.add((SchemaSourceDefinitionLocationRecognition) r);
					}
				}
				// Exactly one match skips the dialog. Zero or several matches open the panel; with
				// no candidates, the loop below adds nothing.
				if (possibleRecognisors.size() == 1) {
					X_doAdd(possibleRecognisors.iterator().next(), filePath, isLastFile(index));
				} else {
					SchemaFileExtensionPanel dialogue = new SchemaFileExtensionPanel(m_parent, GHMessages.AddSchemaFilesMonitorable_addSchemaPanelTitle, SchemaFileExtensionPanel.OK_CANCEL, possibleRecognisors, file.getName(), m_project, lastSelected);
					dialogue.setVisible(true);
					if (!dialogue.wasCancelled()) {
						for (SchemaSourceDefinitionLocationRecognition reco : possibleRecognisors) {
							// Matching is by display name, so every candidate whose name equals
							// the chosen one is added.
							if (reco.getDisplayName().equals(dialogue.getSelectedRecognisorName())) {
								lastSelected = dialogue.getSelectedRecognisorName();
								X_doAdd(reco, filePath, isLastFile(index));
							}
						}
					}else if(!isLastFile(index)) {
						// Reached only when the user cancels the dialog for the final file. The
						// schema library is then asked to select the last added resource instead.
						SchemaLibraryUpdateHandler.getInstance().selectLastAdded();
					}
				}
				monitor.worked(1);
				index++;
			}
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

		
	/**
	 * Returns true for every index except the final one. With three files, indices 0 and 1 give
	 * true and 2 gives false. The result is passed to X_doAdd as ignoreSelection.
	 */
	private boolean isLastFile(int index) {
		if(index != m_schemaFiles.size()-1) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * @param ignoreSelection if true the next selection the schema library will be ignored. If false then the next selection will
	 * be the newly created Schema Source Definition.
	 */
	private void X_doAdd(EditableResourceLocationRecognition recognition, String filePath, boolean ignoreSelection) {
		// If the recognisor builds no resource (null), the file is skipped without any message.
		EditableResource resource = recognition.buildResource(m_project, filePath);
		if (resource != null) {
			try {
				if (ignoreSelection) {
					// Registered before addItem, so that, per the parameter rule above, the next
					// schema library selection is ignored.
					SchemaLibraryUpdateHandler.getInstance().ignoreSelection(resource.getID());
				}
				m_project.getApplicationModel().addItem(ApplicationModelRoot.LOGICAL.getRootID(), EditableResourceUtils.getDisplayDescription(resource), resource);
				if (resource instanceof SchemaSourceDefinition) {
					m_schemaSourceDefinitions.add((SchemaSourceDefinition) resource);
				}
			} catch (ApplicationModelException exception) {
				// A failed addition is only logged, and the resource is not collected. The run
				// loop then carries on with the next file.
				Logger.getLogger(AddSchemaFilesMonitorable.class.getName()).log(Level.SEVERE, null, exception);
			}
		}
	}

	/**
	 * @return the schemas which were successfully generated by this job.
	 */
	public SchemaSourceDefinition[] getSchemaSourceDefinitions() {
		// Returns an empty array if run has not yet added any schema source definition.
		return m_schemaSourceDefinitions.toArray(new SchemaSourceDefinition[m_schemaSourceDefinitions.size()]);
	}

}
