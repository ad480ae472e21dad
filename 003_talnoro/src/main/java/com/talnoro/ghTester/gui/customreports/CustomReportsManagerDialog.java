/*
 * Builds a modal-style dialog that shows a banner with a title, text and icon above the custom
 * report manager panel. The constructor builds the UI first, then fixes the size and places the
 * dialog over the parent's window.
 */
package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.customreports.CustomReportSettings;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;

import javax.swing.SwingUtilities;

public class CustomReportsManagerDialog extends GHGenericDialog {

    private static final String ICON_PATH = "com/talnoro/ghTester/images/customReport32.png";
    private CustomReportsManagerPanel m_editor;
    
    /**
     * Opens the manager with no report preselected, so the panel selects the first entry when any
     * exist.
     */
    public CustomReportsManagerDialog(Component parent, Project project, TagDataStore tagStore) throws HeadlessException {
        this(parent, project, tagStore, null);
    }
    
    public CustomReportsManagerDialog(Component parent, Project project, TagDataStore tagStore, CustomReportSettings selectSettings) throws HeadlessException {
        // The owner is the window that holds the parent component, not the component itself.
        super(SwingUtilities.getWindowAncestor(parent), GHMessages.CustomReportsManagerDialog_customReportsManager, CLOSE_ONLY, true);
        
        X_initUI(project, tagStore, selectSettings);
        // The opening size of 620 by 320 is also used as the minimum, so the user can enlarge the
        // dialog but not shrink it below where it started.
        setSize(new Dimension(620,320));
        setMinimumSize(getSize());
        setLocationRelativeTo(parent);
    }
    
    private void X_initUI(Project project, TagDataStore tagStore, CustomReportSettings selectSettings) {
        add(X_buildBannerPanel(), BorderLayout.NORTH);
        add(X_createCenterPanel(project, tagStore, selectSettings), BorderLayout.CENTER);
    }

    private Component X_createCenterPanel(final Project project, final TagDataStore tagStore, CustomReportSettings selectSettings) {
        m_editor = new CustomReportsManagerPanel(project, tagStore, selectSettings);
        return m_editor;
    }

    private BannerPanel X_buildBannerPanel() {
        return createBannerPannel();
    }
    
    /**
     * Static and package-visible, so the same banner can be built without a dialog instance.
     */
    static BannerPanel createBannerPannel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.CustomReportsManagerDialog_customReport);
        b.text(GHMessages.CustomReportsManagerDialog_createCustomTestReport);
        b.iconPath(ICON_PATH);
        return b.build();
    }
    
}
