/*
 * A wizard page that asks for a file to save to and, on finish, writes the selected monitors into
 * it. initialiseFromWizardContext reads the project, the selected monitor IDs and the monitor
 * state model from the wizard context, then builds the UI. The Browse button opens a save dialog,
 * puts the chosen path into a read-only field and asks the wizard to refresh its buttons, which
 * checks canFinish. processFinish opens the file and passes the stored context values to
 * RecordingStudioSerialiser.exportMonitors.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.exportMonitors;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.serialisation.RecordingStudioSerialiser;
import com.talnoro.ghTester.recordingstudio.ui.monitorconfigview.ExportMonitorsAction;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExportMonitorsToFileWizardPanel extends WizardPanel {

	private Project project;
	private Collection<String> selectedMonitorIDs;
	private MonitorStateModel monitorStateModel;
	
	private JTextField exportLocationField;

	/**
	 * Must run before the other methods, because buildGUI creates exportLocationField, which
	 * canFinish, validateFinish and processFinish read. The attribute keys must match those used
	 * by whatever fills the context.
	 */
	public void initialiseFromWizardContext(WizardContext context) {
		project = (Project) context.getAttribute("project");
		selectedMonitorIDs = (Collection<String>) context.getAttribute("selected IDs");
		monitorStateModel = (MonitorStateModel) context.getAttribute("model");
		
		buildGUI();
	}

	private void buildGUI() {
		setLayout(new BorderLayout());
				
		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder().supportHTML();
		builder.title(GHMessages.ExportMonitorsToFileWizardPanel_bannerTitle).text(GHMessages.ExportMonitorsToFileWizardPanel_bannerText);
		add(builder.build(), BorderLayout.NORTH);
		
		JPanel panel = new JPanel();
		JLabel label = new JLabel(GHMessages.ExportMonitorsToFileWizardPanel_locationFieldLabel);
		exportLocationField = new JTextField(20);
		// Not editable, so the path can only come from the file chooser.
		exportLocationField.setEditable(false);
		JButton browseButton = new JButton(GHMessages.ExportMonitorsToFileWizardPanel_locationBrowseButtonText);
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseFile();
			}
		});
		
		panel.add(label);
		panel.add(exportLocationField);
		panel.add(browseButton);
		
		add(panel, BorderLayout.CENTER);
	}
	
	private void chooseFile() {
		GHFileChooser chooser = RecordingStudioSerialiser.createFileChooser();
		
		// The dialog's parent is read from the wizard context and cast to Component.
		int chosenOption = chooser.showSaveDialog(
				(Component) getWizardContext().getAttribute("workbench.window.frame"));
		
		if (chosenOption == JFileChooser.APPROVE_OPTION) {
			exportLocationField.setText(chooser.getSelectedFile().getPath());
			// Lets the wizard check canFinish again now that a path is present.
			getButtonMeditator().updateButtons();
		}
	}
	
	public boolean canFinish() {
		// Finish is enabled only once the field holds non-blank text, that is, after a file has
		// been chosen.
		return !StringUtils.isBlankOrNull(exportLocationField.getText());
	}

	@Override
	public boolean validateFinish(List<String> errors) {
		return !exportLocationField.getText().isEmpty();
	}

	public boolean requiresFinishProcessing() {
		return true;
	}

	/**
	 * FileOutputStream creates or truncates the file at the chosen path. Any failure while opening
	 * or exporting is logged under the ExportMonitorsAction logger and shown in a dialog. The
	 * method returns true either way.
	 */
	@Override
	public boolean processFinish(IProgressMonitor monitor) {
		OutputStream os = null;
		try {
			os = new FileOutputStream(exportLocationField.getText());
			RecordingStudioSerialiser.exportMonitors(selectedMonitorIDs, monitorStateModel, os, project, monitor);
		} catch (Exception e) {
			Logger.getLogger(ExportMonitorsAction.class.getName()).log(Level.WARNING, null, e);
			GHExceptionDialog.showDialog(
					new GHExceptionDialog.Builder(e)
					.title(GHMessages.ExportMonitorsToFileWizardPanel_exportErrorDialogTitle)
					.parent(this));
		} finally {
			// Closes the stream only if it was opened; a failure to close is only logged.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					Logger.getLogger(ExportMonitorsAction.class.getName()).log(Level.WARNING, null, e);
				}
			}
		}
		return true;
	}
	
}
