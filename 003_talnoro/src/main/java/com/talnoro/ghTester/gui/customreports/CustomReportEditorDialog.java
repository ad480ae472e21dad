package com.talnoro.ghTester.gui.customreports;

import com.talnoro.ghTester.gui.resultpublisher.DialogMode;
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

/**
 * Dialog that edits a custom report.
 *
 */
public class CustomReportEditorDialog extends GHGenericDialog {
    private static final String ICON_PATH = "com/talnoro/ghTester/images/customReport32.png";

    private CustomReportEditorPanel m_editor;

    /**
     * Constructor.
     *
     * @param parent  The dialog's parent.
     * @param mode  The dialog mode.
     * @param title  The dialog title.
     * @param project  The project.
     * @param tagStore  The tag store.
     *
     * @throws HeadlessException
     */
    public CustomReportEditorDialog(final Component parent, final DialogMode mode, final String title, final Project project, final TagDataStore tagStore) throws HeadlessException {
        // The owner is the window that contains the parent component, not the component itself. If
        // the parent is not inside a window, the ancestor is null.
        super(SwingUtilities.getWindowAncestor(parent), title, OK_CANCEL, true);
        X_initUI(project, tagStore);
        setSize(new Dimension(620, 400));
        // This must come after setSize. It fixes the 620x400 starting size as the floor, so the
        // dialog can grow but never shrink below it.
        setMinimumSize(getSize());
        setLocationRelativeTo(parent);
    }

    /**
     * Set up the UI.
     *
     * @param project  The project.
     * @param tagStore  The tag store.
     */
    private void X_initUI(final Project project, final TagDataStore tagStore) {
        add(X_buildBannerPanel(), BorderLayout.NORTH);
        add(X_createCenterPanel(project, tagStore), BorderLayout.CENTER);

    }

    /**
     * Creates the center panel.
     *
     * @param project  The project.
     * @param tagStore  The tag store.
     *
     * @return The panel.
     */
    private Component X_createCenterPanel(final Project project, final TagDataStore tagStore) {
        m_editor = new CustomReportEditorPanel(project, tagStore);
        return m_editor;
    }

    /**
     * Creates the dialog banner panel.
     *
     * @return The panel.
     */
    private BannerPanel X_buildBannerPanel() {
        return createBannerPannel();
    }

    /**
     * This is static and package-private, so the banner can be built without a dialog instance.
     */
    static BannerPanel createBannerPannel(){
        final BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.CustomReportEditorDialog_customReportEditor);
        b.text(GHMessages.CustomReportEditorDialog_createACustomTestReport);
        b.iconPath(ICON_PATH);

        return b.build();
    }

    /**
     * Get the value.
     *
     * @return  The value.
     */
    public CustomReportSettings getValue() {
        // m_editor is assigned during construction, so getValue and setValue work as soon as the
        // constructor returns.
        return m_editor.getValue();
    }

    /**
     * Set the value.
     *
     * @param value  The value.
     */
    public void setValue(final CustomReportSettings value) {
        m_editor.setValue(value);
    }

    @Override
    protected void onOK() {
        // The dialog closes only when the panel validates. On failure the panel has already shown
        // its own error message, and the dialog stays open with the input intact.
        if (m_editor.validateInput()) {
            super.onOK();
        }
    }

}
