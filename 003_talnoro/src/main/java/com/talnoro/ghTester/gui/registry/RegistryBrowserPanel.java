/*
 * Builds a registry browser from four sub-panels stacked in one column: a registry chooser, search
 * criteria with a search button, a result list of governance assets, and a read-only view of the
 * current pick. Choosing a registry reloads the criteria and clears the results. Searching, by the
 * button or by Enter in the name field, asks the criteria panel to query the chosen registry and
 * fills the result list. Picking a result copies it into the current-selection view. An asset key
 * given at construction is fetched directly and held as a preselection, which getSelectedAsset
 * prefers until the user picks from the list.
 */
package com.talnoro.ghTester.gui.registry;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegistryBrowserPanel {

    private final JPanel m_panel = new JPanel();
    private RegistryServiceSelectionPanel m_selectionPanel;
    private RegistrySearchCriteriaPanel m_criteriaPanel;
    private RegistryAssetPanel m_assetPanel;
    private RegistryCurrentSelectionPanel m_currentPanel;
    private JButton m_searchButton;
    /**
     * Asset fetched by key at construction; it is cleared as soon as the result-list selection
     * changes, so getSelectedAsset then falls back to the list.
     */
    private GovernanceAsset m_preselectedAsset;
    /**
     * Cleared when the constructor was given an existing registry key, so that restoreState does
     * not replace that registry with the saved one.
     */
    private boolean m_restoreState = true;

    /**
     * With a null regKey only the UI is built. An unknown key shows an error and returns early,
     * leaving m_restoreState true. A known key selects that registry before the asset lookup,
     * because X_getAssetFromKey reads the selected registry back from the chooser.
     */
    public RegistryBrowserPanel(Project project, String regKey, String assetKey) {
        X_initUI(project);

        if (regKey != null) {
            IRegistryResource registryResource = project.getRegistryResourceManager().getRegistryResource(regKey);
            if (registryResource == null) {
                JOptionPane.showMessageDialog(m_panel, MessageFormat.format(GHMessages.RegistryBrowserPanel_registryRes, regKey), GHMessages.RegistryBrowserPanel_warning, JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Selecting a combo entry fires the chooser's action listeners, so this also runs
            // setRegistryResource and loads that registry's organizations.
            m_selectionPanel.setRegistryResourceId(regKey);
            try {
                GovernanceAsset asset = X_getAssetFromKey(assetKey);
                m_preselectedAsset = asset;
                m_currentPanel.setSelection(asset);
            } catch (Exception e) {
                //here we just log the error and tell the user the service could not be retrieved
                Logger.getLogger(RegistryBrowserPanel.class.getName()).log(Level.SEVERE, new StringBuilder("Failed to retrieve Service using key: ").append(assetKey).toString(), e); //$NON-NLS-1$
                JOptionPane.showMessageDialog(m_panel, MessageFormat.format(GHMessages.RegistryBrowserPanel_failedToRetrieve, assetKey, e.getMessage()), GHMessages.RegistryBrowserPanel_err, JOptionPane.ERROR_MESSAGE);
            }

            // Reached even when the asset lookup failed, so the given registry stays selected
            // after restoreState.
            m_restoreState = false;
        }
    }

    /**
     * The chooser's listener is attached before anything is selected. The search button is created
     * before the final setRegistryResource(null), which touches every sub-panel.
     */
    private void X_initUI(Project project) {
        m_selectionPanel = new RegistryServiceSelectionPanel(project);
        m_selectionPanel.addActionListener(X_createRegistrySelectionListener());

        m_criteriaPanel = new RegistrySearchCriteriaPanel();
        // One listener serves both Enter in the name field and the search button.
        ActionListener searchActionListener = X_createSearchListener();
        m_criteriaPanel.addNameActionListener(searchActionListener);

        m_assetPanel = new RegistryAssetPanel();

        m_currentPanel = new RegistryCurrentSelectionPanel(null);
        m_assetPanel.addListSelectionListener(X_createAssetSelectionListener());

        m_searchButton = new JButton(GHMessages.RegistryBrowserPanel_search);
        m_searchButton.addActionListener(searchActionListener);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(m_searchButton);

        // Columns are a 5-pixel margin, the filling content column and another margin. Rows
        // alternate 5-pixel gaps with the five sub-panels, and only row 7, the result list, takes
        // extra height; "1,7" means column 1, row 7.
        m_panel.setLayout(new TableLayout(new double[][] { { 5d, TableLayoutConstants.FILL, 5d }, { 5d, TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.PREFERRED,
                5d, TableLayoutConstants.PREFERRED, 5d, TableLayoutConstants.FILL, 5d, TableLayoutConstants.PREFERRED, 5d } }));
        m_panel.add(m_selectionPanel.getComponent(), "1,1"); //$NON-NLS-1$
        m_panel.add(m_criteriaPanel.getComponent(), "1,3"); //$NON-NLS-1$
        m_panel.add(buttonPanel, "1,5"); //$NON-NLS-1$
        m_panel.add(m_assetPanel.getComponent(), "1,7"); //$NON-NLS-1$
        m_panel.add(m_currentPanel.getComponent(), "1,9"); //$NON-NLS-1$

        // Starts with no registry: the organization list holds only its none entry, the results
        // are empty and the search controls are disabled.
        setRegistryResource(null);
    }

    /**
     * Opens a fresh connection per call and disconnects in finally even when the lookup throws,
     * letting the exception reach the constructor's handler. Returns null when the key is null or
     * the chooser shows its none entry.
     */
    private GovernanceAsset X_getAssetFromKey(String assetKey) throws Exception {
        if (null != assetKey) {
            IRegistryResource currentResource = m_selectionPanel.getRegistryResource();
            if (currentResource != null) {
                // Apart from its none entry, which getRegistryResource turns into null, the
                // chooser lists only governance resources, so this cast holds.
                IGovernanceRegistryResource governanceResource = (IGovernanceRegistryResource) currentResource;
                IGovernanceRegistryResourceManager manager = governanceResource.createManager();
                try {
                    manager.connect();
                    return manager.getGovernanceAsset(assetKey);
                } finally {
                    manager.disconnect();
                }

            }
        }
        return null;
    }

    private ListSelectionListener X_createAssetSelectionListener() {
        return new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                m_preselectedAsset = null;
                m_currentPanel.setSelection(m_assetPanel.getSelection());
            }
        };
    }

    private ActionListener X_createRegistrySelectionListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // The wait cursor is reset in finally, so a failing reload cannot leave it
                    // showing; setRegistryResource reports its own errors.
                    m_panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    setRegistryResource(m_selectionPanel.getRegistryResource());
                } finally {
                    m_panel.setCursor(Cursor.getDefaultCursor());
                }
            }
        };
    }

    /**
     * A null resource disables the search controls and leaves the results empty. If the criteria
     * panel throws while fetching organizations, the clearing and enabling steps are skipped and
     * an error dialog is shown instead.
     */
    private void setRegistryResource(IRegistryResource registryResource) {
        try {
            m_criteriaPanel.setRegistryResource(registryResource);
            m_assetPanel.setAssets(null);
            m_searchButton.setEnabled(registryResource != null);
            m_criteriaPanel.setEnabled(registryResource != null);
            m_assetPanel.setEnabled(registryResource != null);
        } catch (Exception ex) {
            Logger.getLogger(RegistryBrowserPanel.class.getName()).log(Level.SEVERE, "Failed to retrieve data from the registry.", ex); //$NON-NLS-1$
            JOptionPane.showMessageDialog(m_panel, MessageFormat.format(GHMessages.RegistryBrowserPanel_failedToRetrieveData, ex.getMessage()), GHMessages.RegistryBrowserPanel_err, //$NON-NLS-1$
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private ActionListener X_createSearchListener() {
        return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                List<GovernanceAsset> list;
                try {
                    m_panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // The criteria panel opens its own connection to the chosen registry; the
                    // search controls are only enabled while a registry is chosen.
                    list = m_criteriaPanel.applySearchCriteria(m_selectionPanel.getRegistryResource());
                    m_assetPanel.setAssets(list);
                } catch (Exception ex) {
                    Logger.getLogger(RegistryBrowserPanel.class.getName()).log(Level.SEVERE, "Failed to search the registry.", ex); //$NON-NLS-1$
                    JOptionPane.showMessageDialog(m_panel, new StringBuilder(GHMessages.RegistryBrowserPanel_failedToSearch).append(ex.getMessage()).toString(), GHMessages.RegistryBrowserPanel_err, //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                } finally {
                    m_panel.setCursor(Cursor.getDefaultCursor());
                }
            }
        };
    }

    /**
     * The construction-time asset wins until the user changes the list selection; after that the
     * list's current selection is returned, which may be null.
     */
    public GovernanceAsset getSelectedAsset() {
        if (m_preselectedAsset != null) {
            return m_preselectedAsset;
        }
        return m_assetPanel.getSelection();
    }

    public IRegistryResource getSelectedRegistryResource() {
        return m_selectionPanel.getRegistryResource();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        m_assetPanel.addListSelectionListener(listener);
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        m_assetPanel.removeListSelectionListener(listener);
    }

    /**
     * The saved registry is restored only when the constructor did not pin one; the
     * search-criteria state is restored in both cases.
     */
    public void restoreState() {
        if (m_restoreState) {

            m_selectionPanel.restoreState();
        }
        m_criteriaPanel.restoreState();
    }

    public void saveState() {
        m_selectionPanel.saveState();
        m_criteriaPanel.saveState();
    }

    public void addDClickListener(MouseListener mouseListener) {
        m_assetPanel.addDClickListener(mouseListener);
    }

    public Component getComponent() {
        return m_panel;
    }
}
