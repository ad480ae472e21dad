/*
 * Edits a probe definition in a panel with a plugin-supplied configuration editor above a
 * hosting-agent row made of a label, a browse button and a clear button. The constructor lays the
 * panel out before any plugin configuration exists, so the error panel with the generic message is
 * shown first. setValue loads the agent and plugin from a ProbeResource, asks the factory's plugin
 * repository for a configuration panel and swaps it in. getValue builds a new ProbeDefinition from
 * the label's resource ID, the plugin ID and the plugin's saved state. When a change property is
 * given, agent selections and plugin panel edits are re-fired under that name. dispose releases
 * the label that layout started.
 */
package com.talnoro.ghTester.gui.resourceviewer.performancetest;

import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.resourceselection.PhysicalRenderingStrategy;
import com.talnoro.ghTester.gui.resourceselection.ResourceLabel;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.ProbeDefinition;
import com.talnoro.ghTester.performance.agent.AgentUtils;
import com.talnoro.ghTester.probe.model.ProbeResource;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghviewer.api.gui.IComponentFactory;
import com.talnoro.ghviewer.api.impl.DefaultComponentFactory;
import com.talnoro.ghviewer.api.impl.TagTextComponentFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryFactory;
import com.talnoro.ghviewer.dictionary.IDictionaryPlugin;
import com.talnoro.ghviewer.dictionary.IDictionaryPluginConfig;
import com.talnoro.ghviewer.dictionary.impl.DictionaryPluginException;
import com.talnoro.tags.TagSupport;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

public class ProbeEditorPanel extends JPanel {
    private final Project m_project;
    private final ComponentTreeModel m_unfilteredModel;
    private final IDictionaryFactory m_factory;

    /**
     * Property re-fired from this panel when the agent or plugin configuration changes; null
     * disables both forwarding listeners.
     */
    private final String m_changeProperty;
    private ResourceLabel m_agentResourceLabel;
    /**
     * Failure text from the last setValue; when null, the fallback panel shows the generic failure
     * message instead.
     */
    private String m_errorMsg;
    /**
     * Null until setValue gets a configuration; while null the error panel is shown and getValue
     * leaves the plugin configuration unset.
     */
    private IDictionaryPluginConfig m_pluginConfig;
    /**
     * Created lazily by X_getComponentFactory and reused by later setValue calls.
     */
    private DefaultComponentFactory m_componentFactory;
    private String m_pluginID;
    /**
     * Component currently in cell 0,0; X_updateConfigurationPanel removes this exact instance
     * before replacing it.
     */
    private JPanel m_configPanel;

    private final Component m_componentParent;


    /**
     * Creates a new panel capable of editing a {@link ProbeDefinition} object.
     * This lays out the probe configuration editor on top of the related
     * agent label.
     *
     * @param componentParent
     *            the parent component for the plugin configuration panel
     * @param project
     *            the project - enables system resource selection
     * @param unfilteredModel
     *            the full model
     * @param factory
     *            provides the plugin used to build the configuration panel
     * @param changeProperty
     *            the property to fire if the value of the probe is changed,
     *            or null for none.
     */
    public ProbeEditorPanel(Component componentParent, Project project, ComponentTreeModel unfilteredModel, IDictionaryFactory factory, String changeProperty) {
    	m_componentParent = componentParent;
        m_project = project;
        m_unfilteredModel = unfilteredModel;
        m_factory = factory;
        m_changeProperty = changeProperty;

        // Layout must run first, because X_addListeners attaches to m_agentResourceLabel, which
        // only exists once X_createAgentPanel has run.
        X_layoutUI();
        X_addListeners();

    }

    /**
     * Builds a fresh definition on each call from the current label and plugin state; if no plugin
     * configuration was loaded, only the agent and plugin IDs are set.
     */
    public ProbeDefinition getValue() {
        ProbeDefinition ret = new ProbeDefinition();

        ret.setAgentResourceID(m_agentResourceLabel.getResourceID());
        ret.setPluginID(m_pluginID);
        if (m_pluginConfig != null) {
        	ret.setPluginConfiguration(m_pluginConfig.saveState());
        }
        return ret;
    }

    public void setValue(ProbeResource pr) {
        // The resource's default agent ID feeds the rendering strategy; pr must be non-null, since
        // it is dereferenced here.
        m_agentResourceLabel.setRenderingMode(new PhysicalRenderingStrategy(pr.getDefaultAgentResourceID()));
        ProbeDefinition definition = pr.getProbeDefinition();
        m_agentResourceLabel.setResourceID(definition.getAgentResourceID());
        m_pluginID = definition.getPluginID();

        // Reset before the lookup so a failed lookup cannot leave the previous probe's
        // configuration or message in place.
        m_pluginConfig = null;
        m_errorMsg = null;
        try {
        	// Only DictionaryPluginException is turned into an error message; any other exception
        	// propagates out of setValue.
        	IDictionaryPlugin plugin = m_factory.getPluginRepository().getPlugin(definition.getPluginID());
        	m_pluginConfig = plugin.getConfigurationPanel(m_componentParent, definition.getPluginConfiguration(), X_getComponentFactory());
        } catch (DictionaryPluginException ex) {
        	m_errorMsg = MessageFormat.format(GHMessages.ProbeEditorPanel_failedToCreateConfigPanelForProbe, ex.getMessage());
        }
        // Rebuilt whatever the outcome, so either the plugin's panel or the error panel replaces
        // the old one.
        X_updateConfigurationPanel();
    }

    public void dispose() {
        m_agentResourceLabel.dispose();
    }

    private void X_layoutUI() {
        // One filling column; rows are the config panel taking the spare height, a 5-pixel gap,
        // and the agent row at preferred height.
        setLayout(new TableLayout(new double[][] {
          {TableLayout.FILL},
          {TableLayout.FILL, 5, TableLayout.PREFERRED}
        }));

        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // During construction m_pluginConfig is still null, so this yields the error panel with
        // the generic message.
        X_assignConfigPanel();

        add(m_configPanel,                    "0,0");
        add(X_createAgentPanel(),                "0,2");

    }

    private JPanel X_createAgentPanel() {
        JPanel ret = null;

        m_agentResourceLabel = new ResourceLabel(m_project);
        m_agentResourceLabel.setRenderingMode(new PhysicalRenderingStrategy(null));
        // Started here and released by dispose, so callers must call dispose when the panel is
        // discarded.
        m_agentResourceLabel.start();

        // Columns are caption, stretching label, browse and clear, separated by 5-pixel gaps.
        ret = new JPanel(new TableLayout(new double[][] {
            { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
            { TableLayout.PREFERRED}
               }));

        ret.add(new JLabel(GHMessages.ProbeEditorPanel_hostingAgent),					"0,0");
        ret.add(m_agentResourceLabel,															"2,0");
        
        final ClearAction ca = new ClearAction();
        ret.add(new JButton(new BrowseAction()),												"4,0");
        ret.add(new JButton(ca),																"6,0");

        // Keeps Clear enabled only while an agent is selected: a null new value disables it and
        // any other value enables it.
        m_agentResourceLabel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("resourceSelected".equals(evt.getPropertyName())) {
                    ca.setEnabled(evt.getNewValue() != null);
                }
            }

        });

        return ret;
    }

    private void X_assignConfigPanel() {
        if ( m_pluginConfig != null ) {
            // With a change property, the plugin panel is requested for that property, and its
            // changes to it are re-fired from this panel.
            if ( m_changeProperty != null ) {
                final JPanel editPanel = m_pluginConfig.getPanel(m_changeProperty);
                editPanel.addPropertyChangeListener(m_changeProperty, new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                    	X_firePanelUpdated();
                    }

                });
                m_configPanel = editPanel;
            } else {
                m_configPanel = m_pluginConfig.getPanel( );
            }
        } else {
            // Fallback when no plugin configuration exists: a titled, read-only text area showing
            // the stored error or the generic message.
            JPanel ret = new JPanel(new BorderLayout());
            ret.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.ProbeEditorPanel_probeConfig), BorderFactory.createEmptyBorder(5,5,5,5)));

            JPanel errorPanel = new JPanel(new TableLayout(new double[][] {{TableLayout.FILL}, {TableLayout.FILL}}));
            JTextArea text = new JTextArea();
            text.setEditable(false);
            text.setText(m_errorMsg == null ? GHMessages.ProbeEditorPanel_failedToCreateConfigPanel : m_errorMsg);

            errorPanel.add(new JScrollPane(text),"0,0");
            ret.add(errorPanel);

            m_configPanel = ret;
        }
    }

    private void X_updateConfigurationPanel() {
    	// The old panel must be removed before adding the new one at cell 0,0; validate and
    	// repaint refresh a layout that may already be on screen.
    	remove(m_configPanel);
    	X_assignConfigPanel();
        add(m_configPanel,"0,0");
        validate();
        repaint();
    }

    private IComponentFactory X_getComponentFactory() {
        if (m_componentFactory == null) {
            // The tag data store and tag support are both built from the project, so the factory's
            // components work with that project's tags.
            ProjectTagDataStore store = new ProjectTagDataStore(m_project);
            TagSupport tagSupport = new TagSupport(store);

        	m_componentFactory = new DefaultComponentFactory(store, new TagTextComponentFactory(tagSupport));
        }
        return m_componentFactory;
    }

    private void X_addListeners() {
        // Agent selections are forwarded only when a change property was supplied; otherwise the
        // label's events stay internal.
        if (m_changeProperty != null) {
            m_agentResourceLabel.addPropertyChangeListener("resourceSelected",new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    X_firePanelUpdated();
                }

            });
            
        }
    }

    private void X_firePanelUpdated() {
    	// Old false and new true always differ, so the event is never suppressed as unchanged;
    	// listeners should treat it as a signal rather than a value.
    	firePropertyChange(m_changeProperty, false, true);
    }

    private class BrowseAction extends AbstractAction {
        public BrowseAction() {
            super(GHMessages.ProbeEditorPanel_browse);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The current agent is excluded from the choices; with no agent, null is passed and
            // nothing is excluded.
            String currentAgentID = m_agentResourceLabel.getResourceID();
            List<String> excludedIDs = null;
            if (currentAgentID != null) {
                excludedIDs = Collections.singletonList(currentAgentID);
            }

            final IComponentNode agentNode = AgentUtils.selectAgent(GeneralGUIUtils.getWindowForParent(ProbeEditorPanel.this), m_project, m_unfilteredModel,  excludedIDs);
            // A null result leaves the label's current agent unchanged.
            if (agentNode != null) {
                m_agentResourceLabel.setResourceID(agentNode.getID());
            }
        }
    }

    private class ClearAction extends AbstractAction {
        public ClearAction() {
            super(GHMessages.ProbeEditorPanel_clear);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The label is told to flag its now-empty state as an error, and this action disables
            // itself until the label's resourceSelected listener re-enables it.
            m_agentResourceLabel.setResourceID(null);
            m_agentResourceLabel.setFlagErrorWhenEmpty(true);
            setEnabled(false);
        }

    }
}
