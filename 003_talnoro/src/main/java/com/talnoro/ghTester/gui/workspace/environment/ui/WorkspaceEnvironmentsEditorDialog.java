/*
 * Provides the modal dialog in which a project's workspace environments are edited, wrapping a
 * WorkspaceEnvironmentsEditor with an optional banner and OK, Cancel and Help buttons. The dialog
 * registers itself as a ProjectListener on construction and removes itself on every closing path:
 * OK, Cancel, or the window close button. Callers show it with setVisible, which blocks because
 * the dialog is modal, and then read wasCancelled to tell a successful OK from a cancel. Disposing
 * the dialog also disposes the editor view.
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class WorkspaceEnvironmentsEditorDialog extends JDialog implements ProjectListener {

	public static final String SUBTITLE = GHMessages.WorkspaceEnvironmentsManagerDialog_envAllowRITToExeute;
	
    private final WorkspaceEnvironmentsEditor m_environmentsView;
    private final Project                     m_project;
    /**
     * Written by the cancel action and the window listener, and read by wasCancelled after the
     * modal dialog returns; it stays false when OK applied the changes.
     */
    private volatile boolean                  cancelled;

    public WorkspaceEnvironmentsEditorDialog(final JFrame parent, final Project project) {
        super(parent, true);
        m_project = project;
        setDialogTitle(project);

        m_environmentsView = new WorkspaceEnvironmentsEditor( project);
        project.addProjectListener( this);

        buildDialog();
    }
    
    /**
     * Same as the two-argument constructor, except that it first creates an environment called
     * newEnvName in the editor, seeded from the cached resource for cloneID, before the listener
     * is registered and the layout is built.
     */
    public WorkspaceEnvironmentsEditorDialog(final JFrame parent, final Project project, String newEnvName, String cloneID) {
        super(parent, true);
        m_project = project;
        setDialogTitle(project);

        m_environmentsView = new WorkspaceEnvironmentsEditor( project);
        
        m_environmentsView.createNamedEnvironment(newEnvName, m_environmentsView.getCachedResource(cloneID));
        project.addProjectListener( this);

        buildDialog();
    }

    @Override
	public void setVisible(boolean b) {
    	// This runs for both true and false, so hiding the dialog also refocuses, resizes and
    	// recentres it.
    	m_environmentsView.setFocus();
    	// The screen-proportion size replaces the preferred size set in buildDialog, but the
    	// 1000x600 minimum still applies.
    	GeneralGUIUtils.setWindowSize(this, ScreenProportion.HALF, ScreenProportion.THREE_QUARTERS);
    	GeneralGUIUtils.centreOnScreen(this);
    	super.setVisible(b);
	}

    /**
     * True if the OK button wasn't pressed to dismiss the dialog.
     */
    public boolean wasCancelled() {
    	return cancelled;
    }
    
    private void buildDialog() {

        this.setMinimumSize(new Dimension(1000, 600));
        this.setPreferredSize(new Dimension(1000, 600));

        AbstractAction okAction = new AbstractAction( GHMessages.WorkspaceEnvironmentsManagerDialog_ok1) {
            @Override
			public void actionPerformed(ActionEvent e) {
                // applyChanges returning false leaves the dialog open and cancelled false, so the
                // user can correct input and press OK again.
                if( m_environmentsView.applyChanges()) {

                    // The listener is removed before dispose so the project no longer calls back
                    // into a discarded dialog.
                    m_project.removeProjectListener( WorkspaceEnvironmentsEditorDialog.this);
                    dispose();
                }
            }
        };

        AbstractAction cancelAction = new AbstractAction( GHMessages.WorkspaceEnvironmentsManagerDialog_cancel1) {
            @Override
			public void actionPerformed(ActionEvent e) {
                m_project.removeProjectListener( WorkspaceEnvironmentsEditorDialog.this);
                cancelled = true;
                dispose();
            }
        };

        // With DO_NOTHING_ON_CLOSE the close button has no effect of its own; the windowClosing
        // handler below carries out the same steps as Cancel.
        this.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                m_project.removeProjectListener( WorkspaceEnvironmentsEditorDialog.this);
                cancelled = true;
                dispose();
            }
        });

        JButton okButton = new JButton( okAction);
        okButton.setToolTipText( GHMessages.WorkspaceEnvironmentsManagerDialog_altO);
        okButton.setMnemonic( GHMessages.WorkspaceEnvironmentsManagerDialog_ok1_mnemonic.charAt(0));

        // Because OK is the root pane's default button, Enter can trigger it even when the focused
        // component has no Enter binding of its own.
        this.getRootPane().setDefaultButton(okButton);

        JButton cancelButton = new JButton( cancelAction);
        cancelButton.setToolTipText( GHMessages.WorkspaceEnvironmentsManagerDialog_altC);
        cancelButton.setMnemonic( GHMessages.WorkspaceEnvironmentsManagerDialog_cancel1_mnemonic.charAt(0));

        JPanel contentPanel = new JPanel(new BorderLayout());
        // A keystroke runs an action only if the key stored in the input map matches a key in the
        // action map, so each input-map and action-map pair below must hold equal strings.
        contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), GHMessages.WorkspaceEnvironmentsManagerDialog_ok2);
        contentPanel.getActionMap().put(GHMessages.WorkspaceEnvironmentsManagerDialog_ok3, okAction);

        contentPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), GHMessages.WorkspaceEnvironmentsManagerDialog_cancel2);
        contentPanel.getActionMap().put(GHMessages.WorkspaceEnvironmentsManagerDialog_cancel3, cancelAction);

        LeftAndRightSidePanel buttonPanel = new LeftAndRightSidePanel();
        buttonPanel.addToRightSide(okButton);
        buttonPanel.addToRightSide(cancelButton);
        buttonPanel.addToLeftSide( HelpGUIUtils.createHelpButton(this.getRootPane()));

        // The preference defaults to "true" when unset; the comparison is case-sensitive, so any
        // other value, "TRUE" included, hides the banner.
        if(WorkspacePreferences.getInstance().getPreference("Workspace.showBannerPanels", "true").equals("true")) {
        	contentPanel.add(createBanner(), BorderLayout.NORTH);
        }
        contentPanel.add( m_environmentsView, BorderLayout.CENTER);
        contentPanel.add( buttonPanel, BorderLayout.SOUTH);
        add( contentPanel, BorderLayout.CENTER);
    }

    private Component createBanner() {
        BannerPanel banner = new BannerPanel();
        banner.setTitle(GHMessages.WorkspaceEnvironmentsManagerDialog_envEditor);
        banner.setSubtitle(SUBTITLE);
        banner.setIcon( GeneralGUIUtils.getIcon( "com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth.png"));
		return banner;
	}

	@Override
	public void dispose() {
        // The editor view is disposed after the window, on every closing path, because each of
        // those paths calls this method.
        super.dispose();
        this.m_environmentsView.dispose();
    }

    public WorkspaceEnvironmentsEditor getEnvironmentsView() {
        return m_environmentsView;
    }

    @Override
    public void projectEvent(ProjectEvent event) {
        // Only ENVIRONMENT_CHANGED events re-apply the title; all other event types are ignored.
        if( event.getType() == ProjectEvent.Type.ENVIRONMENT_CHANGED) {
            setDialogTitle(event.getProject());
        }
    }

    private void setDialogTitle(final Project project) {
        // The title is always the fixed message text; the project argument has no effect on it.
        final String postfix = GHMessages.WorkspaceEnvironmentsManagerDialog_env;
        this.setTitle(postfix);
    }

	public ResourceViewer getResourceViewer() {
		return this.m_environmentsView.getResourceViewer();
	}
}
