/*
 * First page of the batch wizard. The user picks an existing project, the chosen connection
 * profile is stored in the shared wizard context, and its name and path are shown in a read-only
 * field. Both the workspace chooser action and list selection changes run the same sync, which
 * also turns Next on or off. Going Next warns about drive-letter paths, and going Back closes the
 * whole wizard with a back result.
 */
package com.talnoro.ghTester.mercury.resourceselection.batch;

import com.talnoro.ghTester.gui.workspace.ExistingProjectsPanel;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooser;
import com.talnoro.ghTester.gui.workspace.WorkspaceChooserListener;
import com.talnoro.ghTester.mercury.resourceselection.QCConstants;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ProjectPage extends AbstractBatchWizardPage {

	private ExistingProjectsPanel projectPanel;
	private JTextField projectField;

	public ProjectPage(BatchWizardContext ctx) {
		super(ctx);
		X_initUI();
	}

	private void X_initUI() {
		//Panel for choosing a project
		projectPanel = new ExistingProjectsPanel();
		projectPanel.addWorkspaceChooserListener(new WorkspaceChooserListener() {
			@Override
			public void action(WorkspaceChooser.WorkspaceAction selectedValue, Object target) {
				populateSelectedProject();
			}
		});

		projectPanel.setClickCount(1);
		JList projectsList = projectPanel.getList();
		projectsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				populateSelectedProject();
			}
		});

		JPanel fieldPanel = createFieldPanel();

		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(2, 10, 2, 10));
		panel.add(projectPanel, BorderLayout.CENTER);
		panel.add(fieldPanel, BorderLayout.SOUTH);
	}

	private JPanel createFieldPanel() {
		projectField = new JTextField();
		projectField.setEditable(false);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Selected Project"), BorderLayout.NORTH);
		panel.add(projectField, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Keeps the context profile, the text field and the Next button consistent. With no selected
	 * profile, all three are cleared or disabled together.
	 */
	protected void populateSelectedProject() {
		if (projectPanel.getSelectedConnectionProfile() != null) {
			ctx.setConnectionProfile(projectPanel.getSelectedConnectionProfile());
			// Shows the profile as "name (path)".
			projectField.setText(String.format("%s (%s)", ctx.getConnectionProfile().getName(), ctx.getConnectionProfile().getPath()));
			ctx.getNextButton().setEnabled(true);
		} else {
			ctx.setConnectionProfile(null);
			projectField.setText("");
			ctx.getNextButton().setEnabled(false);
		}
	}

	@Override
	public String getCaption() {
		return "Choose the RIT project containing the test assets to link to Quality Center tests. Double-click the Browse... node to select a project not in the list. Press the 'Next' button to proceed.";
	}

	@Override
	public boolean canGoNext() {
		if (ctx.getConnectionProfile() == null) {
			return false;
		} else {
			String text = ctx.getConnectionProfile().getPath();
			// Drive-letter test: a path longer than 3 characters with ':' second and '\' third.
			// For example, "C:\proj" triggers the warning, while a UNC path such as
			// "\\server\share" skips it. Yes continues, No keeps the user on this page.
			if (text.length() > 3 && text.charAt(1) == ':' && text.charAt(2) == '\\') {
				int result = JOptionPane.showConfirmDialog(
						ctx.getWizard(),
						"The selected project uses a local drive or mapped network drive. It is recommended\n"
						+ "that you do not use a local drive when linking to Quality Center tests because other\n"
						+ "users on the network will have to have the same project in the same location on their\n"
						+ "local machine. It is better to use a UNC path or a shared drive. Do you wish to continue?",
						"Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (result == JOptionPane.YES_OPTION) {
					return true;
				} else {
					return false;
				}
			}
		}
		// Paths without a drive letter defer to the superclass decision.
		return super.canGoNext();
	}

	@Override
	public boolean enableNextButton() {
		if (ctx.getConnectionProfile() != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean canGoBack() {
		// Back from the first page closes the wizard with QC_RETVAL_BATCH_BACK before deferring to
		// the superclass.
		ctx.closeWizard(QCConstants.QC_RETVAL_BATCH_BACK);
		return super.canGoBack();
	}

	@Override
	public boolean invokedFromNextButton() {
		// Next is switched off when leaving this page, and Back is enabled for the following page.
		ctx.getNextButton().setEnabled(false);
		ctx.getBackButton().setEnabled(true);
		return true;
	}

	@Override
	public boolean invokedFromBackButton() {
		// When returning from a later page, the previous profile is selected again in the panel
		// and in the list, which scrolls to it.
		projectPanel.setSelectedConnectionProfile(ctx.getConnectionProfile());
		projectPanel.getList().setSelectedValue(ctx.getConnectionProfile(), true);
		return true;
	}

	@Override
	public void onCancel() {
		//Do nothing
	}
}
