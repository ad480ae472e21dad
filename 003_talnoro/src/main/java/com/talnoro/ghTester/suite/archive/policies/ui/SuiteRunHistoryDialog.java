/*
 * Opens a non-modal dialog that shows a suite run history panel below a banner with a title, text
 * and icon. showDialog keeps one shared instance: the first call builds it from the given parent
 * and project, and later calls bring it to the front and only reload the runs for the given suite.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SuiteRunHistoryDialog extends GHGenericDialog {

    public static final String ICON_PATH = "com/talnoro/ghTester/images/archivepolicy32.png"; //$NON-NLS-1$

    /**
     * a static instance of the editor, this is a single instance.
     */
    private static SuiteRunHistoryDialog instance;

    private SuiteRunHistoryPanel m_editor;

    /**
     * CONSTRUCTOR
     *
     * @param parent
     */
    public SuiteRunHistoryDialog(Component parent, Project project) {
        // The owner is the window that contains the parent component, and the dialog offers only a
        // cancel button, which is relabelled as close.
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.SuiteRunHistoryDialog_suiteRunHistory, CANCEL_ONLY, false);

        X_initUI(parent, project);

        this.setMinimumSize(new Dimension(300,200));
        this.setSize(new Dimension(800,600));

        // centre on the parent
        setLocationRelativeTo(parent);
    }

    /**
     * Build the associated GUI components
     *
     * @param parent
     */
    private void X_initUI(Component parent, Project project) {

        // The window icon comes from SuiteRunArchivePolicyLabel's constant, while the banner uses
        // this class's ICON_PATH; a missing icon just leaves the default.
        ImageIcon icon = GeneralGUIUtils.getIcon(SuiteRunArchivePolicyLabel.ICON_PATH_ON);
        if (icon != null) {
            setIconImage(icon.getImage());
        }

        getCancelButton().setText(GHMessages.SuiteRunHistoryDialog_close);

        this.m_editor = new SuiteRunHistoryPanel(parent, project);

        this.add(X_buildBannerPanel(), BorderLayout.NORTH);
        this.add(this.m_editor.getComponent(), BorderLayout.CENTER);
    }

    /**
     * Create the banner panel.
     *
     * @return
     */
    private Component X_buildBannerPanel() {
        return createBannerPannel();
    }

    /**
     * Package-visible and static, so code in this package can reuse the same banner without a
     * dialog.
     */
    static JComponent createBannerPannel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.SuiteRunHistoryDialog_suiteRunArchivePolicies);
        b.text(GHMessages.SuiteRunHistoryDialog_manageSuiteResultsAndSuiteRunArchivePolicies);
        b.iconPath(ICON_PATH);
        return b.build();
    }

    public static void showDialog(Component parent, Project project) {
    	// A null suite ID is passed on to loadSuiteRuns.
    	showDialog(parent, project, null);
    }

    /**
     * Show the dialog
     *
     * @param parent
     */
    public static void showDialog(Component parent, Project project,
    		String suiteID) {
        if (instance == null) {
            instance = new SuiteRunHistoryDialog(parent, project);
        } else {
            instance.toFront();
        }

        instance.setAlwaysOnTop(true);
        // Runs the reload on every call, so a reused dialog reflects the latest parent and suite
        // ID.
        instance.m_editor.loadSuiteRuns(parent, suiteID);
        instance.setVisible(true);
    }

}
