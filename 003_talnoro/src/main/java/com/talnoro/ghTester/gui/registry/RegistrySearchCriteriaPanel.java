/*
 * Holds the search inputs for one registry: an organization combo, a name field with
 * case-sensitive and exact-match boxes, and an asset-type chooser. setRegistryResource refills the
 * organizations from the registry, always starting with a shared none entry. applySearchCriteria
 * opens a connection and runs one search with the current inputs. The organization combo is
 * enabled only while the type chooser reports a service type, and saveState and restoreState pass
 * straight through to the type chooser.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class RegistrySearchCriteriaPanel {

    /**
     * Static and shared by every instance; it is always the first organization entry, so the combo
     * is never empty after setRegistryResource.
     */
    private static final GovernanceAsset NONE_ASSET = new GovernanceAsset(GHMessages.RegistrySearchCriteriaPanel_none);

    private final JPanel m_panel = new JPanel();
    private JComboBox m_organizations;
    private JTextField m_name;
    private JCheckBox m_case;
    private JCheckBox m_exact;
    private JLabel m_orgLabel;
    private JLabel m_nameLabel;
    private AssetTypeRadioButtonMRU m_types;

    public RegistrySearchCriteriaPanel() {
        X_initUI();
    }

    private void X_initUI() {
        m_orgLabel = new JLabel(GHMessages.RegistrySearchCriteriaPanel_organization);
        m_organizations = new JComboBox<GovernanceAsset>();
        m_organizations.setRenderer(X_createComboRenderer());

        m_nameLabel = new JLabel(GHMessages.RegistrySearchCriteriaPanel_name);
        m_name = new JTextField();
        m_case = new JCheckBox(GHMessages.RegistrySearchCriteriaPanel_caseSensitive);
        m_exact = new JCheckBox(GHMessages.RegistrySearchCriteriaPanel_exactMatch);
        m_types = new AssetTypeRadioButtonMRU(X_createServiceTypeSelectionListener());
        JPanel rjPanel = new JPanel(new BorderLayout());
        rjPanel.add(m_types.getComponent(), BorderLayout.WEST);

        // Column 1 holds the labels at their preferred width and column 3 stretches the fields;
        // "1,7,3,7" spans the type chooser across columns 1 to 3 of the last row.
        m_panel.setLayout(new TableLayout(new double[][] { { 5d, TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.FILL, 5d },
                { 2d,
                        TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.PREFERRED } }));

        m_panel.setBorder(BorderFactory.createTitledBorder(GHMessages.RegistrySearchCriteriaPanel_searchCriteria));
        m_panel.add(m_orgLabel, "1,1"); //$NON-NLS-1$
        m_panel.add(m_organizations, "3,1"); //$NON-NLS-1$
        m_panel.add(m_nameLabel, "1,3"); //$NON-NLS-1$
        m_panel.add(m_name, "3,3"); //$NON-NLS-1$
        m_panel.add(m_case, "1,5"); //$NON-NLS-1$
        m_panel.add(m_exact, "3,5"); //$NON-NLS-1$
        m_panel.add(rjPanel, "1,7,3,7"); //$NON-NLS-1$
    }

    private ActionListener X_createServiceTypeSelectionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The organization combo follows the type chooser: it is enabled only while a
                // service type is selected.
                m_organizations.setEnabled(m_types.isServiceSelected());
            }
        };
    }

    public void addNameActionListener(ActionListener actionListener) {
        m_name.addActionListener(actionListener);
    }

    public void removeNameActionListener(ActionListener actionListener) {
        m_name.removeActionListener(actionListener);
    }

    /**
     * A null resource skips the connection. When connecting or fetching throws, the combo already
     * holds only the none entry and the type chooser already has the new resource, so the panel
     * shows no organizations rather than stale ones.
     */
    public void setRegistryResource(IRegistryResource registryResource) throws Exception {
        m_organizations.removeAllItems();
        m_organizations.addItem(NONE_ASSET);
        m_types.setRegistryResource(registryResource);
        if (registryResource != null) {
            IGovernanceRegistryResource governanceResource = (IGovernanceRegistryResource) registryResource;
            IGovernanceRegistryResourceManager manager = governanceResource.createManager();
            try {
                manager.connect();
                List<GovernanceAsset> orgs = manager.getOrganizations();
                // Organizations are appended after the none entry, in the order the manager
                // returns them.
                for (GovernanceAsset asset : orgs) {
                    m_organizations.addItem(asset);
                }
            } finally {
                manager.disconnect();
            }
        }
    }

    private ListCellRenderer X_createComboRenderer() {
        return new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Swing can pass null here, for example when the combo has no selection; the
                // default text is kept in that case.
                if (value != null) {
                    setText(((GovernanceAsset) value).getName());
                }
                return c;
            }
        };
    }

    /**
     * Expects a non-null governance resource, and each call opens its own connection and closes it
     * in finally. The selected organization's key, the name text, both check boxes and the chosen
     * type are passed to searchAssets, whose list is returned.
     */
    public List<GovernanceAsset> applySearchCriteria(IRegistryResource registryResource) throws Exception {
        IGovernanceRegistryResource governanceResource = (IGovernanceRegistryResource) registryResource;
        IGovernanceRegistryResourceManager manager = governanceResource.createManager();
        try {
            manager.connect();
            GovernanceAsset org = (GovernanceAsset) m_organizations.getSelectedItem();
            return manager.searchAssets(org.getKey(), m_name.getText(), m_case.isSelected(), m_exact.isSelected(), m_types.getSelection());
        } finally {
            manager.disconnect();
        }
    }

    public Component getComponent() {
        return m_panel;
    }

    /**
     * All inputs and their labels switch together; this also sets the organization combo
     * regardless of the current type choice, until the type selection changes again.
     */
    public void setEnabled(boolean enabled) {
        m_organizations.setEnabled(enabled);
        m_name.setEnabled(enabled);
        m_case.setEnabled(enabled);
        m_exact.setEnabled(enabled);

        m_orgLabel.setEnabled(enabled);
        m_nameLabel.setEnabled(enabled);

        m_types.setEnabled(enabled);
    }

    public void saveState() {
        m_types.saveState();
    }

    public void restoreState() {
        m_types.restoreState();
    }
}
