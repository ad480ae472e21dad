/*
 * Edits an AgentDefinition on two pages: a configuration panel and the shared documentation page.
 * Any change reported by the panel marks the editor dirty. Before a save, the host and port in the
 * panel are checked against the project's other agents. On apply, a new properties value is copied
 * from the panel into the definition.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.gui.resourceviewer.AbstractPageProviderFactory;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ComponentPageProvider;
import com.talnoro.ghTester.gui.resourceviewer.DocumentationPanel;
import com.talnoro.ghTester.gui.resourceviewer.MultiPageResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.PageProvider;
import com.talnoro.ghTester.gui.resourceviewer.PageProviderFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

@SuppressWarnings("serial")
public class AgentEditor extends MultiPageResourceViewer<AgentDefinition> {


    /**
     * Event name the panel fires on edits; the same string is passed to the panel and used to
     * register the listener, so the two must match.
     */
    private static final String UPDATED_PROPERTY = "agentupdated";

    /**
     * This field initializer runs after the superclass constructor has taken the resource, so
     * getResource already returns the definition here.
     */
    private final AgentPanel m_panel = new AgentPanel(X_getAgentDefinition().getProject(), UPDATED_PROPERTY, X_getAgentDefinition().getProperties());

    public AgentEditor(AgentDefinition resource) {
        super(resource);
        m_panel.addPropertyChangeListener(UPDATED_PROPERTY, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any panel edit marks the resource as unsaved.
                fireDirty();
            }});

        addPage(CONFIGURATION_TAB_NAME);
        addPage(DocumentationPanel.TAB_NAME);
    }

    @Override
    protected PageProviderFactory getPageProviderFactory(String pageName) {
        if (CONFIGURATION_TAB_NAME.equals(pageName)) {
            return new AbstractPageProviderFactory(CONFIGURATION_TAB_NAME) {
                @Override
                public PageProvider newInstance(AbstractResourceViewer<?> resourceViewer) {
                    // The configuration page wraps the one shared panel, so every provider created
                    // here shows the same component.
                    return new ComponentPageProvider(getName(), m_panel) {
                        @Override
                        public void applyChanges() {
                            X_applyChanges();
                        }};
                }};
        }

        // Every other page name, including the documentation page, falls back to the superclass
        // factory.
        return super.getPageProviderFactory(pageName);
    }

    @Override
    public boolean canSave() {
        boolean ret = true;
        AgentDefinition agentDefinition = X_getAgentDefinition();

        AgentProperties newProps = m_panel.getValue();
        String host = newProps.getHost();
        String port = newProps.getPort();

        // The definition's own ID is passed along with the host and port.
        if (AgentUtils.agentHostAndPortExisting(agentDefinition.getProject(), agentDefinition.getID(), host, port)) {
            // On a clash, an error naming the host and port is shown over the panel's window and
            // the save is refused.
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.AgentEditor_agentAlreadyExist, host, port), GeneralGUIUtils.getWindowForParent(m_panel));
            ret = false;
        }

        return ret;
    }

    private void X_applyChanges() {
        // Replaces the definition's properties with the panel's value and does not merge them.
        X_getAgentDefinition().setProperties(m_panel.getValue());
    }

    private AgentDefinition X_getAgentDefinition() {
        return this.getResource();
    }

}
