package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * Inspects the command line information and determines the most appropriate course of action.
 * A refresh is only carried out if the currently open project is the same as that specified in
 * the command line parameters; otherwise the user is asked whether to defer to the old handling.
 */
public class DelegatedQCArgumentHandler {
	private static final String QC_DIALOG_TITLE = GHMessages.DelegatedQCArgumentHandler_qcIntegration;
	final GHTesterWorkspace m_workspace;

	public DelegatedQCArgumentHandler(GHTesterWorkspace workspace) {
		assert workspace != null;
		m_workspace = workspace;
	}

	/**
	 * Any exception, including one from loading the properties file, gives DEFER_TO_OLD, so the
	 * caller falls back to the older handling. Refresh is checked first, so it wins when both
	 * refresh and showHistory are set.
	 */
	public int process(CommandLineArguments cla) {
		try {
			if (m_workspace == null) {
				return QCConstants.QC_RETVAL_DEFER_TO_OLD;
			}

			QCFileUtilities.QCPropertiesFile props = QCFileUtilities.loadProperties(cla);

			if (cla.hasFlag(QCConstants.REFRESH_FLAG)) {
				return X_handleRefresh(props);
			}
			if (cla.hasFlag(QCConstants.SHOW_HISTORY_FLAG)) {
				// this is not implemented, defer to old
				return QCConstants.QC_RETVAL_DEFER_TO_OLD;
			} else {
				return X_handleSelection(props);
			}
		} catch (Exception e) {
			return QCConstants.QC_RETVAL_DEFER_TO_OLD;
		}
	}

	/**
	 * @return The result of the test selection in the GUI, as represented by an integer with magic values.
	 */
	private int X_handleSelection(QCFileUtilities.QCPropertiesFile props) {
		// Here we want to check if platform implementation exists. If it doesn't,
		// then we need to produce a warning so that the warning appears on execution
		// from Quality Center command line.
		try {
			// This call only probes for a workbench. If it throws, no UI is available, so an error
			// is shown and CANCELLED is returned.
			PlatformUI.getWorkbench();
		} catch (Exception e) {
			GeneralGUIUtils.showErrorWithTitle(GHMessages.DelegatedQCArgumentHandler_unableToSelect, QC_DIALOG_TITLE, null);
			return QCConstants.QC_RETVAL_CANCELLED;
		}
		CurrentInstanceResourceSelector rs = new CurrentInstanceResourceSelector(m_workspace);
		return rs.process(props);
	}

	private int X_handleRefresh(QCFileUtilities.QCPropertiesFile props) throws ApplicationModelException {
		String resourceDescription = GHMessages.DelegatedQCArgumentHandler_configuredRes;
		if(StringUtils.isNotBlank(props.propsResourcePath)) {
			resourceDescription = MessageFormat.format(GHMessages.DelegatedQCArgumentHandler_resource, props.propsResourcePath);
		}

		// check project exists
		if(!X_isProjectFileAndPresent(props.propsProjectPath)) {
			// The path must be recognised as a project file and must also exist on disk.
			JOptionPane.showMessageDialog(
					null,
					MessageFormat.format(GHMessages.DelegatedQCArgumentHandler_tryingToRefreshFromProject, resourceDescription, props.propsProjectPath),
							QC_DIALOG_TITLE,
							JOptionPane.WARNING_MESSAGE);
			return QCConstants.QC_RETVAL_CANCELLED;
		}

		// check current project is the same as the one in the props file
		if (!X_isCurrentProject(props.propsProjectPath)) {
			// Confirming hands over to the old handling, and declining cancels.
			return X_confirmDialog(MessageFormat.format(GHMessages.DelegatedQCArgumentHandler_tryingToRefreshNotFromProject, resourceDescription)) ?
					QCConstants.QC_RETVAL_DEFER_TO_OLD :
						QCConstants.QC_RETVAL_CANCELLED;
		}

		IApplicationItem item = null;
		Project project = m_workspace.getProject();

		// Only null is checked here, unlike the blank checks used for selection. A failed path
		// match throws, and process() turns that into DEFER_TO_OLD.
		if(props.propsResourceID != null) {
			item = project.getApplicationModel().getItem(props.propsResourceID);
		}

		if(item == null && props.propsResourcePath != null) {
			item = ApplicationModelUtils.getSingleMatchedItem(project.getApplicationModel(), ApplicationModelUtils.Executables, props.propsResourcePath);
		}

		if(item == null) {
			return QCConstants.QC_RETVAL_INVALID_RESOURCE_FOR_REFRESH;
		}


		QCFileUtilities.refresh(props, project, item);
		return QCConstants.QC_RETVAL_PROCESSED_OK;
	}

	private boolean X_isProjectFileAndPresent(String path) {
		if (ProjectDefinition.isProjectFile(path) && new File(path).exists()) {
			return true;
		}
		return false;
	}

	private boolean X_isCurrentProject(String filePath) {
		String cfile = m_workspace.getProject().getProjectFilePath();
		try {
			// Both paths are made canonical so that relative forms, "." and ".." segments and
			// links compare as the same file. An I/O error counts as a different project.
			if (new File(cfile).getCanonicalFile().compareTo(new File(filePath).getCanonicalFile()) != 0) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	private boolean X_confirmDialog(String message) {
		// Only option index 0 counts as confirmation.
		if (GeneralGUIUtils.showConfirm(
				message, QC_DIALOG_TITLE, null) == 0) {
			return true;
		}
		return false;
	}
}
