/*
 * Builds a labelled, scrollable list of the asset types that a governance registry reports,
 * queried once when the panel is constructed. Each entry is shown by its asset name, and the first
 * entry is preselected. getSelection returns the selected asset, and addDClickListener lets the
 * owning dialog react to mouse clicks on the list.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AssetTypeSelectionPanel {

    private JPanel m_panel = new JPanel();
    private JList m_list;

    public AssetTypeSelectionPanel(IRegistryResource resource) throws Exception {
        X_initUI(resource);
    }

    private void X_initUI(IRegistryResource resource) throws Exception {
        m_list = createList(resource);

        m_panel.setLayout(new BorderLayout());
        m_panel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));
        m_panel.add(new JLabel(GHMessages.AssetTypeSelectionPanel_assetTypes), BorderLayout.NORTH);
        m_panel.add(new JScrollPane(m_list), BorderLayout.CENTER);
    }

    /**
     * The resource must be an IGovernanceRegistryResource because it is cast to create the
     * manager; any other resource fails with a ClassCastException before any connection is made.
     */
    private JList createList(IRegistryResource resource) throws Exception {
        JList list = new JList();

        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The default renderer returns itself, so setting the text afterwards replaces the
                // element's toString with the asset name. Every model element is a
                // GovernanceAsset, which is what makes the cast hold.
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                setText(((GovernanceAsset) value).getName());

                return c;
            }
        });

        IGovernanceRegistryResourceManager govManager =
                ((IGovernanceRegistryResource) resource).createManager();

        // disconnect runs in finally, so it is called even when connect or getAssetTypes throws;
        // the exception still propagates out of the constructor.
        try {
            govManager.connect();

            DefaultListModel model = new DefaultListModel();
            List<GovernanceAsset> assetTypes = govManager.getAssetTypes();
            for(GovernanceAsset type : assetTypes) {
                model.addElement(type);
            }
            list.setModel(model);
            // A non-empty list therefore starts with a selection, and getSelection is non-null
            // until the user deselects.
            if (model.size() > 0) {
                list.setSelectedIndex(0);
            }
        } finally {
            govManager.disconnect();
        }

        return list;
    }

    public Component getComponent() {
        return m_panel;
    }

    public GovernanceAsset getSelection() {
        return (GovernanceAsset) m_list.getSelectedValue();
    }

    public void addDClickListener(MouseListener listener) {
        m_list.addMouseListener(listener);
    }

}
