/*
 * Shows at most one governance asset in a disabled table inside a titled border, reusing the
 * result list's table model and table type. setSelection replaces the shown row and remembers the
 * asset for getSelection.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RegistryCurrentSelectionPanel {

    private final JPanel m_panel = new JPanel();
    private RegistryAssetPanel.AssetTableModel m_model;
    private GovernanceAsset m_asset;

    public RegistryCurrentSelectionPanel(GovernanceAsset asset) {
        X_initUI(asset);
    }

    private void X_initUI(GovernanceAsset asset) {
        m_model = new RegistryAssetPanel.AssetTableModel();
        RegistryAssetPanel.AssetTable table = new RegistryAssetPanel.AssetTable(m_model);
        table.setEnabled(false);

        m_panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.RegistryCurrentSelectionPanel_currentlySelected),
                BorderFactory.createEmptyBorder(2, 5, 5, 5)));
        m_panel.setLayout(new BorderLayout());
        // The header is added by hand because the table is not inside a scroll pane, which would
        // otherwise supply it.
        m_panel.add(table.getTableHeader(), BorderLayout.NORTH);
        m_panel.add(table, BorderLayout.SOUTH);

        setSelection(asset);
    }

    public void setSelection(GovernanceAsset asset) {
        // A null asset gives an empty model, so the table shows only its header.
        m_model.setAssets(asset == null ? Collections.<GovernanceAsset> emptyList() : Arrays.asList(asset));
        m_asset = asset;
    }

    public GovernanceAsset getSelection() {
        return m_asset;
    }

    public Component getComponent() {
        return m_panel;
    }
}
