package com.talnoro.ghTester.resources.guiinteraction;

import com.talnoro.ghTester.gui.resourceviewer.MultipageConstants;
import com.talnoro.utils.genericGUI.statepersistence.PersistenceTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Base editor for an integration. Subclasses supply up to three panels and call createTabs to show
 * them.
 */
public abstract class AbstractGUIIntegrationEditor extends JPanel {
    private final JTabbedPane m_tabbedPane = new PersistenceTabbedPane();
    protected GUIInteractionActionDefinition m_definition;
    /**
     * GUIInteractionActionEditor listens for this property name and marks itself dirty when it
     * changes.
     */
    public static final String CHANGE_PROPERTY = "guiInteractionPanelChanged";

    protected AbstractGUIIntegrationEditor(GUIInteractionActionDefinition definition) {
        m_definition = definition;
    }

    protected GUIInteractionActionDefinition getActionDefinition() {
        return m_definition;
    }

    public abstract void applyChanges(GUIInteractionActionProperties props);

    public boolean viewerCanClose() {
        return true;
    }

    public void dispose() {
        // doesn't do anything.
    }

    /**
     * Not called by the base constructor, so the abstract panel getters run only once a subclass
     * calls this. Tabs appear in the order config, values, store, and null panels are skipped.
     */
    protected void createTabs() {
        Component panel = getConfigPanel();
        if(panel != null) {
            m_tabbedPane.add(MultipageConstants.CONFIG_PAGE, panel);
        }

        panel = getValuesPanel();
        if(panel != null) {
            m_tabbedPane.add(MultipageConstants.VALUE_PAGE, panel);
        }

        panel = getStorePanel();
        if(panel != null) {
            m_tabbedPane.add(MultipageConstants.STORE_PAGE, panel);
        }

        setLayout(new BorderLayout());
        add(m_tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Returns the config panel that will be displayed in the tab view.
     * @return the panel or <code>null</code> if the panel is not supported.
     */
    protected abstract Component getConfigPanel();

    /**
     * Returns the value panel that will be displayed in the tab view.
     * @return the panel or <code>null</code> if the panel is not supported.
     */
    protected abstract Component getValuesPanel();

    /**
     * Returns the store panel that will be displayed in the tab view.
     * @return the panel or <code>null</code> if the panel is not supported.
     */
    protected abstract Component getStorePanel();
}
