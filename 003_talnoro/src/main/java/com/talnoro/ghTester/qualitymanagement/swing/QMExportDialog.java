/*
 * Lets the user pick a quality management integration for a set of tests and run the export that
 * the integration's provider supplies. The constructor presets the choice from the tests'
 * integration config and fills the combo box from the project's model. Each change of choice
 * rebuilds the provider-specific view inside a shared container and enables export only while an
 * integration is chosen. Export asks that view for a job, runs it under a progress dialog, and
 * closes this dialog unless the job reports an invalid or failed result. The manage button reopens
 * project properties and then reloads the choices.
 */
package com.talnoro.ghTester.qualitymanagement.swing;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.project.actions.ProjectPropertiesAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.qualitymanagement.QMIntegration;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationConfig;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider;
import com.talnoro.ghTester.qualitymanagement.QMModel;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.swing.MutableComboBoxModel;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Dialog for prompting the user to choose how to export one or more tests to
 * their quality management tool. The user picks an integration and the
 * integration specific view supplies the export job.
 */
public class QMExportDialog extends JDialog {

	private static final long serialVersionUID = 7241512299022994769L;

	private final MutableComboBoxModel integrationModel;

	private final Action exportAction;

	private JPanel integrationContainer;

	/**
	 * Holds the provider-built view for the current integration; ExportAction takes its export job
	 * from this view.
	 */
	private AbstractIntegrationSpecificExportView integrationView;

	private QMIntegration integration;

	private final Project project;

	/**
	 * These test ids are passed unchanged to each provider view, so the export targets the same
	 * tests whatever integration is chosen.
	 */
	private final String[] testIds;

	/**
	 * Creates a dialog for allowing the use to export some tests. The selected
	 * integration is preset from the integration config of the given tests.
	 * 
	 * @param parent
	 * @param project
	 * @param testIds
	 */
	public QMExportDialog(Component parent, final Project project, final String[] testIds) {
		super(GeneralGUIUtils.getWindowForParent(parent), DEFAULT_MODALITY_TYPE);
		this.project = project;
		this.testIds = testIds;

		QMIntegrationConfig qualityManagementConfig = new QMIntegrationConfig(
		        project, testIds);
		QMModel qmModel = project.getProjectDefinition().getQualityManagementModel();

		// The preset integration may be null, in which case updateIntegrationView hides the
		// container and leaves export disabled.
		integration = qualityManagementConfig.getIntegration();
		
		integrationModel = new MutableComboBoxModel();
		integrationModel.replaceAllElements(qmModel.getIntegrations());
		integrationModel.setSelectedItem(integration);
		
		// This must exist before getContent runs, because getContent calls updateIntegrationView,
		// which enables or disables this action.
		exportAction = new ExportAction();

		setTitle(GHMessages.QMExportDialog_qualityManagement);
		setContentPane(getContent());
		pack();
		setLocationRelativeTo(parent);
	}

	private Container getContent() {
		JPanel content = new JPanel();
		content.setLayout(new BorderLayout());

		BannerPanel.BannerBuilder builder = new BannerPanel.BannerBuilder();
		builder.title(GHMessages.QMExportDialog_exportTest);
		builder.text(GHMessages.QMExportDialog_selectSpecific);
		BannerPanel bannerPanel = builder.build();

		// The columns are label, a 5 px gap, a fixed 200 px cell, a fill cell, a 5 px gap and the
		// button column; the rows are the combo row, a gap, the integration view, a gap, a fill
		// row, a gap and the button row.
		double[][] size = {
		        { TableLayout.PREFERRED, 5, 200, TableLayout.FILL, 5,
		                TableLayout.PREFERRED },
		        { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,
		                TableLayout.FILL, 5, TableLayout.PREFERRED } };
		JPanel centralPanel = new JPanel(new TableLayout(size));
		centralPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		centralPanel.add(new JLabel(
		        GHMessages.QMExportDialog_integration),
		        "0,0");

		JComboBox integrations = new JComboBox(integrationModel);
		integrations.addItemListener(createReplaceViewListener());

		// The combo spans columns 2 to 3, so it is at least 200 px wide and takes any extra width.
		centralPanel.add(integrations, "2,0,3,0");
		centralPanel.add(new JButton(new ManageIntegrationsAction()), "5,0");

		Border margin = BorderFactory.createEmptyBorder(5, 0, 5, 0);
		integrationContainer = new JPanel(new BorderLayout(0, 5));
		integrationContainer.setBorder(margin);
		updateIntegrationView();

		centralPanel.add(integrationContainer, "0,2,5,2");
		centralPanel.add(new JButton(exportAction), "3,6,r,c");
		centralPanel.add(new JButton(new CancelAction()), "5,6");

		content.add(bannerPanel, BorderLayout.NORTH);
		content.add(centralPanel, BorderLayout.CENTER);

		return content;
	}

	private void updateIntegrationView() {
	    // The container is cleared first so that a new view replaces the old one instead of being
	    // stacked below it.
	    integrationContainer.removeAll();
		if (integration != null) {
			QMIntegrationProvider provider = integration.getProvider();
			integrationView = provider.createSwingCreationView(this, integration, project, testIds);
			integrationContainer.add(new JSeparator(), BorderLayout.NORTH);
			integrationContainer.add(integrationView, BorderLayout.CENTER);
		}
		integrationContainer.setVisible(integration != null);
		exportAction.setEnabled(integration != null);
		// The dialog is packed again because provider views differ in size.
		pack();
	}

	private ItemListener createReplaceViewListener() {
		return new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Both the deselected and the selected item trigger this call; switching from A to
				// B builds A's view first and then B's, so the last event leaves B shown.
				integration = (QMIntegration) e.getItem();
				updateIntegrationView();
			}
		};
	}

	private class ExportAction extends AbstractAction {

		public ExportAction() {
			super(GHMessages.QMExportDialog_export);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (integrationView != null) {
				// If the Job returns with an INVALID or FAILURE result then
				// do nothing, otherwise continue and just close the dialog.

				String title = GHMessages.QMExportDialog_testExport;
				String description = MessageFormat.format(GHMessages.QMExportDialog_exportingTasks,  integration.getProvider().getName());
				Icon icon = null;
				
				JobInfo info = new JobInfo(title, description, icon);
				ProgressDialog dialog = new ProgressDialog(getContentPane(), info);
				// With cancel disabled, the export job runs to completion once it has started.
				dialog.disableCancel();
				dialog.setDelay(0, 1000);
				
				try {
					Job job = integrationView.createExportJob();
					// A null job means the view cannot export yet, so only an error message is
					// shown and the dialog stays open.
					if (job == null) {
						// You can't export at the moment
						GHOptionPane.showMessageDialog(rootPane, GHMessages.QMExportDialog_unableToExport, title, JOptionPane.ERROR_MESSAGE);
					} else {
						job.addJobChangeListener(new JobChangeAdapter() {
							@Override
							public void done(IJobChangeEvent event) {
								IStatus status = event.getResult();
								// An invalid result (code 1) or a failure (code 2) keeps the
								// dialog open for the user to correct and retry; any other code,
								// including success (0), hides and disposes it.
								switch (status.getCode()) {
								case AbstractIntegrationSpecificExportView.INVALID_CODE:
									break;
								case AbstractIntegrationSpecificExportView.FAILURE_CODE:
									break;
								default:
									QMExportDialog.this.setVisible(false);
									QMExportDialog.this.dispose();
									break;
								}
							}
						});
						dialog.invokeAndWait(job);
					}
				} catch (Exception ex) {
					GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(ex);
					b.message(ex.getLocalizedMessage());
					b.title(title);
					b.parent(rootPane);
					GHExceptionDialog.showDialog(b);
				}
			}
		}
	}

	private class CancelAction extends AbstractAction {

		public CancelAction() {
			super(GHMessages.QMExportDialog_cancel);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is only hidden here, not disposed, unlike after a successful export.
			setVisible(false);
		}
	}

	private class ManageIntegrationsAction extends AbstractAction {

		public ManageIntegrationsAction() {
			super(GHMessages.QMExportDialog_manage);
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Run the properties window
			ProjectPropertiesAction.openProjectProperties(window,
					GHMessages.QMExportDialog_testManagement, project);

			// Need to refresh the model.  Grab all the configs again if we can
			QMModel qmModel = project.getProjectDefinition().getQualityManagementModel();
			// The choices are reloaded once openProjectProperties returns, since integrations may
			// have been added, removed or replaced there.
			integrationModel.replaceAllElements(qmModel.getIntegrations());
			
			// Restore the old selection if possible, otherwise fall back to the
			// model's current selection.
			boolean found = false;
			// The search uses identity: if the properties screen removed or replaced the selected
			// integration object, found stays false.
			for (int i = 0; i < integrationModel.getSize(); i++) {
				if (integrationModel.getElementAt(i) == integration) {
					found = true;
					break;
				}
			}
			if (!found) {
				integration = null;
			}
			
			// The fallback takes whatever the reloaded model has selected, which may be null and
			// then hides the view and disables export.
			if (integration == null) {
				integration = (QMIntegration) integrationModel.getSelectedItem();
			}
			// Reselect the integration and re-render the view.
			integrationModel.setSelectedItem(integration);
			// The view is rebuilt explicitly as well, which covers any case where reselecting
			// fires no item event, such as an unchanged selection.
			updateIntegrationView();
		}
	}

}
