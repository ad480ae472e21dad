/*
 * Dialog that lists the registry's asset types so the user can pick one, with a banner on top and
 * an AssetTypeSelectionPanel in the centre. The panel fetches the types while the dialog is being
 * built, so a registry failure comes out as an exception from the constructor. getSelection passes
 * on the panel's current choice.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class AssetTypeSelectionDialog extends GHGenericDialog {

    private static final String ICON_PATH = "com/talnoro/ghTester/images/registry_browser32.png"; //$NON-NLS-1$
    private AssetTypeSelectionPanel m_typePanel;

    public AssetTypeSelectionDialog(Window parent, IRegistryResource resource) throws Exception {
        super(parent, GHMessages.AssetTypeSelectionDialog_assetTypeSelector, OK_CANCEL, true);

        X_initUI(resource);

        // The starting size of 320 by 480 is also the minimum, so the dialog can grow but not
        // shrink.
        setSize(320, 480);
        setMinimumSize(getSize());
        setLocationRelativeTo(parent);
    }

    private void X_initUI(IRegistryResource resource) throws Exception {
        m_typePanel = new AssetTypeSelectionPanel(resource);
        // A left double-click closes the dialog at once by calling dispose. The clicked item stays
        // selected in the list, so callers can still read it through getSelection.
        m_typePanel.addDClickListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    dispose();
                }
            }
        });

        add(X_buildBannerPanel(), BorderLayout.NORTH);
        add(m_typePanel.getComponent(), BorderLayout.CENTER);
    }

    private Component X_buildBannerPanel() {
        return createBannerPannel();
    }

    static JComponent createBannerPannel() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        b.title(GHMessages.AssetTypeSelectionDialog_selectAnAsset);
        b.text(GHMessages.AssetTypeSelectionDialog_chooseAnAssetType);
        b.iconPath(ICON_PATH);
        return b.build();
    }

    public GovernanceAsset getSelection() {
        return m_typePanel.getSelection();
    }

}
