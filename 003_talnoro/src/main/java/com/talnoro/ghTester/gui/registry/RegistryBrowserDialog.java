/*
 * Dialog that wraps a RegistryBrowserPanel for picking an asset from a registry, with a banner
 * above it. The panel's remembered state is restored right after the panel is built, and saved
 * again when the dialog is closed through OK or Cancel. The OK button is enabled only while the
 * panel has an asset selected. After the dialog returns, callers read the chosen asset and its
 * registry resource.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegistryBrowserDialog extends GHGenericDialog {

    private static final String ICON_PATH = "com/talnoro/ghTester/images/registry_browser32.png"; //$NON-NLS-1$
    private RegistryBrowserPanel m_browserPanel;

    public RegistryBrowserDialog(Window parent,
            Project project,
            String regKey, String assetKey) throws HeadlessException {
        super(parent, GHMessages.RegistryBrowserDialog_xmlRegistryBrowser, OK_CANCEL, true);

        X_initUI(project, regKey, assetKey);
        // Must run after X_initUI because it uses m_browserPanel. The selection listener is
        // already registered by then, so a selection made while restoring can enable OK.
        X_restoreState();

        // Starts at 600 by 600, and the user may shrink it down to 300 by 400.
        setSize(600, 600);
        setMinimumSize(new Dimension(300, 400));
        setLocationRelativeTo(parent);
    }

    private void X_initUI(Project project, String regKey, String assetKey) {
        this.add(X_buildBannerPanel(), BorderLayout.NORTH);

        m_browserPanel = new RegistryBrowserPanel(project, regKey, assetKey);
        // A left double-click closes the dialog at once, leaving the current selection in place.
        // It calls dispose directly rather than going through onOK.
        m_browserPanel.addDClickListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    dispose();
                }
            }
        });
        m_browserPanel.addListSelectionListener(X_createSelectionListener());

        this.add(m_browserPanel.getComponent(), BorderLayout.CENTER);

        // for initialisation
        getOKButton().setEnabled(false);
    }

    private ListSelectionListener X_createSelectionListener() {
        return new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Adjusting events are skipped, so OK is updated once per completed selection
                // change.
                if (!e.getValueIsAdjusting()) {
                    getOKButton().setEnabled(m_browserPanel.getSelectedAsset() != null);
                }
            }
        };
    }

    /**
     * State is saved on both OK and Cancel, before the superclass closes the dialog, so the
     * panel's settings are kept either way.
     */
    @Override
    protected void onOK() {
        X_saveState();
        super.onOK();
    }

    @Override
    protected void onCancel() {
        X_saveState();
        super.onCancel();
    }

    public GovernanceAsset getSelectedAsset() {
        return m_browserPanel.getSelectedAsset();
    }

    public IRegistryResource getSelectedRegistryResource() {
        return m_browserPanel.getSelectedRegistryResource();
    }

    private Component X_buildBannerPanel() {
        return createBannerPannel();
    }

    private void X_restoreState() {
        m_browserPanel.restoreState();
    }

    private void X_saveState() {
        m_browserPanel.saveState();
    }

    static JComponent createBannerPannel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.RegistryBrowserDialog_browseXML);
        b.text(GHMessages.RegistryBrowserDialog_browseForServices);
        b.iconPath(ICON_PATH);
        return b.build();
    }
}
