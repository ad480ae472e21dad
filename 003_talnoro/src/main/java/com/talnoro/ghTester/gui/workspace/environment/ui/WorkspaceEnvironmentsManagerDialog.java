/*
 * Shows a modal dialog that hosts a WorkspaceEnvironmentsEditor for a project, with OK, Cancel and
 * help buttons and an optional banner. Each constructor stores the project, sets the title,
 * creates the editor and registers the dialog as a project listener before laying out the content.
 * The second constructor also has the editor create a named environment from a cached resource
 * before layout. OK applies the editor's changes and closes only when that succeeds, while Cancel
 * closes at once. Both paths unregister the listener before disposing, and environment-change
 * events retitle the dialog while it is open.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.HelpGUIUtils;
import com.talnoro.utils.genericGUI.LeftAndRightSidePanel;
import com.talnoro.utils.genericGUI.ScreenProportion;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class WorkspaceEnvironmentsManagerDialog extends JDialog implements ProjectListener {
	
	
	/**
	 * The subtitle for this dialog.
	 */
	static public final String SUBTITLE = GHMessages.WorkspaceEnvironmentsManagerDialog_envAllowRITToExeute;
	
	private final WorkspaceEnvironmentsEditor             m_environmentsView;
	private final Project m_project;
	
	public WorkspaceEnvironmentsManagerDialog(
			final JFrame      owner,
			final Project project) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is disposed.
		super(owner, true);
		m_project = project;
		
		X_setTitle(project);
		m_environmentsView = new WorkspaceEnvironmentsEditor(project);
		m_project.addProjectListener(this);
		
		X_buildDialog();
	}
	
	public WorkspaceEnvironmentsManagerDialog(final JFrame owner,
			final Project project,
			final String newEnvName,
			final String cloneID) {
		super(owner, true);
		m_project = project;
		
		X_setTitle(project);
		m_environmentsView = new WorkspaceEnvironmentsEditor(project);
		
		// The editor must already exist here; the clone source is looked up by ID in the editor's
		// cached resources and passed along with the new name.
		m_environmentsView.createNamedEnvironment(newEnvName, m_environmentsView.getCachedResource(cloneID));
		
		m_project.addProjectListener(this);
		
		X_buildDialog();
	}
	
	@Override
	public void setVisible(final boolean b) {
		// Focus, size and centring are redone on every call, including setVisible(false), before
		// the superclass call shows or hides the window.
		m_environmentsView.setFocus();
		
		GeneralGUIUtils.setWindowSize(this, ScreenProportion.HALF, ScreenProportion.THREE_QUARTERS);
		GeneralGUIUtils.centreOnScreen(this);
		super.setVisible(b);
	}

	private void X_buildDialog() {
		// Minimum and preferred size are both fixed at 1000 by 600 pixels.
		setMinimumSize(new Dimension(1000, 600));
		setPreferredSize(new Dimension(1000, 600));
		
		final AbstractAction okAction = new AbstractAction(GHMessages.WorkspaceEnvironmentsManagerDialog_ok1) {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				// When applyChanges returns false, the dialog stays open and still listens to the
				// project, so the user can correct the input.
				if (m_environmentsView.applyChanges()) {
					m_project.removeProjectListener(WorkspaceEnvironmentsManagerDialog.this);
					WorkspaceEnvironmentsManagerDialog.this.dispose();
				}
			}
		};
		
		final AbstractAction cancelAction = new AbstractAction(GHMessages.WorkspaceEnvironmentsManagerDialog_cancel1) {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The listener is removed before dispose so the project no longer calls back into
				// a closed dialog.
				m_project.removeProjectListener(WorkspaceEnvironmentsManagerDialog.this);
				WorkspaceEnvironmentsManagerDialog.this.dispose();
			}
		};
		
		
		final JButton okButton = new JButton(okAction);
		okButton.setToolTipText(GHMessages.WorkspaceEnvironmentsManagerDialog_altO);
		okButton.setMnemonic(GHMessages.WorkspaceEnvironmentsManagerDialog_ok1_mnemonic.charAt(0));
		// As the default button, OK fires when Enter is pressed in the root pane.
		getRootPane().setDefaultButton(okButton);
		
		final JButton cancelButton = new JButton(cancelAction);
		cancelButton.setToolTipText(GHMessages.WorkspaceEnvironmentsManagerDialog_altC);
		cancelButton.setMnemonic(GHMessages.WorkspaceEnvironmentsManagerDialog_cancel1_mnemonic.charAt(0));
		
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		// Enter and Escape are mapped to action names on the content panel. Each key reaches its
		// action only when the input-map message and the matching action-map message hold equal
		// text.
		contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), GHMessages.WorkspaceEnvironmentsManagerDialog_ok2);
		contentPanel.getActionMap().put(GHMessages.WorkspaceEnvironmentsManagerDialog_ok3, okAction);
		contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), GHMessages.WorkspaceEnvironmentsManagerDialog_cancel2);
		contentPanel.getActionMap().put(GHMessages.WorkspaceEnvironmentsManagerDialog_cancel3, cancelAction);
		
		LeftAndRightSidePanel buttonPanel = new LeftAndRightSidePanel();
		buttonPanel.addToRightSide(okButton);
		buttonPanel.addToRightSide(cancelButton);
		buttonPanel.addToLeftSide(HelpGUIUtils.createHelpButton(getRootPane()));
		
		final WorkspacePreferences wPref = WorkspacePreferences.getInstance();
		// The banner is added only when the stored value is exactly "true". When the preference is
		// unset, the default "true" applies.
		final String showBP = wPref.getPreference("Workspace.showBannerPanels", "true");
		if (showBP.equals("true")) {
			contentPanel.add(createBanner(), BorderLayout.NORTH);
		}
		
		contentPanel.add(m_environmentsView, BorderLayout.CENTER);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		add(contentPanel, BorderLayout.CENTER);
	}
	
	private Component createBanner() {
		final BannerPanel bp = new BannerPanel();
		bp.setTitle(GHMessages.WorkspaceEnvironmentsManagerDialog_envEditor);
		bp.setSubtitle(SUBTITLE);
		bp.setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png")); //$NON-NLS-1$
		
		return bp;
	}
	
	public WorkspaceEnvironmentsEditor getEnvironmentsView() {
		return m_environmentsView;
	}

	@Override
	public void projectEvent(final ProjectEvent event) {
		// Only ENVIRONMENT_CHANGED events retitle the dialog; all other event types are ignored.
		if (event.getType() == com.talnoro.ghTester.project.core.ProjectEvent.Type.ENVIRONMENT_CHANGED) {
			X_setTitle(event.getProject());
		}
	}
	
	private void X_setTitle(Project project) {
		// The title is always this fixed message, whatever project is passed in.
		setTitle(GHMessages.WorkspaceEnvironmentsManagerDialog_env);
	}
	
	/**
	 * Delegates to the editor, so callers reach its viewer without holding the editor.
	 */
	public ResourceViewer getResourceViewer() {
		return m_environmentsView.getResourceViewer();
	}
}
