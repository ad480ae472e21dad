/*
 * Swing panel for editing an agent's host, port and engines, backed by an AgentModel that it
 * shares with an EnginePanel. Edits in the host and port fields flow into the model through
 * X_firePanelUpdated. That method also enables engine querying only when both fields are filled,
 * and fires a property change under the caller's chosen name. Model "connectionInfoChanged" events
 * flow back into the fields, except while a thread-local flag shows that the panel itself caused
 * the change. The discover button loads agents from the project's server and lists them in an
 * OK/Cancel dialog; OK loads the chosen agent into the model and queries its engines.
 */
package com.talnoro.ghTester.performance.agent;

import com.talnoro.appfactory.APIException;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextFields;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.util.ObjectCommunicatorImpl;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Provides the UI for configuring details of an Agent.
 */
public class AgentPanel extends JPanel {

    // set while the panel pushes its own edits into the model, so model events do not overwrite the fields
    private static ThreadLocal<Boolean> connectionInfoEventIgnore = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private static final long serialVersionUID = 8548056368333363388L;

    /**
     * When null, X_setActions adds no document or engine listeners, so edits never reach the model
     * or outside listeners.
     */
    private final String m_changeProperty;
    private final TagDataStore m_tagDataStore;
    /**
     * Shared with the EnginePanel; getValue reads straight from it rather than from the fields.
     */
    private final AgentModel m_agentModel = new AgentModel();

    private EnginePanel m_enginePanel;

    private ScrollingTagAwareTextField m_hostTextField;
    private ScrollingTagAwareTextField m_portTextField;
    /**
     * Supplies the server URL and access token used to discover agents.
     */
    private final Project project;

    /**
     * Constructs a Agent panel for specifying an agent.
     * 
     * @param changeProperty Changes to the panel state will result in a
     * property change event with this property name.
     */
    public AgentPanel(Project project, final String changeProperty) {
        // Assigned before X_buildComponents, because building uses the tag store and passes the
        // change property to the EnginePanel.
        m_changeProperty = changeProperty;
        m_tagDataStore = new ProjectTagDataStore(project);
        this.project = project;
        // Components must exist before X_setActions attaches listeners to them.
        X_buildComponents();
        X_setActions();
    }

    /**
     * Constructs a Agent panel for specifying an agent.
     * 
     * @param changeProperty Changes to the panel state will result in a
     * property change event with this property name.
     * 
     * @param value The initial agent properties to show.
     */
    public AgentPanel(Project project, final String changeProperty, AgentProperties value) {
        this(project, changeProperty);
        setValue(value);
    }

    /**
     * @return The agent properties defined in this panel.
     */
    public AgentProperties getValue() {
        return m_agentModel.getAgentProperties();
    }

    /**
     * Sets the agent properties for the panel to show.
     */
    public void setValue(AgentProperties value) {
        // The value must not be null. When a change property is set, each setText triggers the
        // document listeners and X_firePanelUpdated.
        m_hostTextField.setText(value.getHost());
        m_portTextField.setText(value.getPort());
        m_enginePanel.setValue(value.getEngines());
        // Runs last so the model ends up holding the supplied value, including anything the
        // field-driven updates above did not carry.
        m_agentModel.refresh(value);
    }

    /**
     * Builds the graphical representation of this object.
     */
    private void X_buildComponents() {
        // Columns hold the label, a 5px gap and a filling field. Rows hold the discover button,
        // host, port and the engines panel, which takes the remaining height.
        final double[][] size = { { TableLayout.PREFERRED, 5.0, TableLayout.FILL }, 
                                  { TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL } };

        setLayout(new TableLayout(size));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // The button sits in its own preferred-size panel, so it does not stretch across the
        // spanned cell "0,0,2,0".
        JPanel p = new JPanel();
        p.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED }}) );
        JButton discover = new JButton(GHMessages.AgentPanel_discoverAgent);
        discover.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                discoverAgents();
            }
        });
        p.add(discover, "0,0");
        add(p, "0,0,2,0");

        m_hostTextField = new ScrollingTagAwareTextField(m_tagDataStore);
        add(new JLabel(GHMessages.AgentPanel_host), "0,2");
        add(m_hostTextField, "2,2");

        m_portTextField = ScrollingTagAwareTextFields.createIntegerTextField(m_tagDataStore);
        add(new JLabel(GHMessages.AgentPanel_port), "0,4");
        add(m_portTextField, "2,4");

        m_enginePanel = new EnginePanel(m_changeProperty, m_agentModel);
        add(m_enginePanel, "0,6,2,6");
    }

    /**
     * Sets the components actions.
     */
    private void X_setActions() {
        if (m_changeProperty != null) {
            final DocumentListener dl = new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {
                    // The flag marks this thread as the source of the change, so any
                    // connectionInfoChanged event raised during the update does not rewrite a
                    // field that is still notifying its listeners.
                    connectionInfoEventIgnore.set(true);
                    try {
                        X_firePanelUpdated();
                    } finally {
                        // Reset in finally, so an exception cannot leave model-to-field syncing
                        // switched off on this thread.
                        connectionInfoEventIgnore.set(false);
                    }
                }
                @Override
                public void insertUpdate(DocumentEvent e) {
                    connectionInfoEventIgnore.set(true);
                    try {
                        X_firePanelUpdated();
                    } finally {
                        connectionInfoEventIgnore.set(false);
                    }
                }
                @Override
                public void removeUpdate(DocumentEvent e) {
                    connectionInfoEventIgnore.set(true);
                    try {
                        X_firePanelUpdated();
                    } finally {
                        connectionInfoEventIgnore.set(false);
                    }
                }
            };
            m_hostTextField.getDocument().addDocumentListener(dl);
            m_portTextField.getDocument().addDocumentListener(dl);

            // Fire events up when the engines are changed.
            m_enginePanel.addPropertyChangeListener(m_changeProperty, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    X_firePanelUpdated();
                }
            });
        }

        m_agentModel.addListener("connectionInfoChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Skipped while the panel is pushing its own edits into the model.
                if (!connectionInfoEventIgnore.get()){
                    m_hostTextField.setText(m_agentModel.getHost());
                }
            }
        });

        m_agentModel.addListener("connectionInfoChanged", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (!connectionInfoEventIgnore.get()){
                    // Only a positive port is written, so a model port of 0 leaves the field's
                    // current text unchanged.
                    if (m_agentModel.getPort() > 0){
                        m_portTextField.setText(m_agentModel.getPort() + "");
                    }
                }
            }
        });
    }

    /**
     * Alert listeners that the panel has been updated.
     */
    private void X_firePanelUpdated() {
        // The model's current properties are copied, keeping values such as engines, and only host
        // and port are replaced. The model is refreshed with the copy instead of being changed in
        // place.
        AgentProperties agentProperties = m_agentModel.getAgentProperties().copy();
        agentProperties.setHost(m_hostTextField.getText());
        agentProperties.setPort(m_portTextField.getText());
        m_agentModel.refresh(agentProperties);
        // Querying needs both fields to be non-blank; for example, host "srv" with an empty port
        // disables it.
        if (!(StringUtils.isBlankOrNull(m_hostTextField.getText()) || StringUtils.isBlankOrNull(m_portTextField.getText()))) {
            m_enginePanel.setQueryEnabled(true);
        } else {
            m_enginePanel.setQueryEnabled(false);
        }

        // The old and new values differ, so PropertyChangeSupport fires on every update instead of
        // dropping it as unchanged.
        firePropertyChange(m_changeProperty, false, true);
    }

    private void discoverAgents() {
        // The server URL and access token both come from the project definition.
        ObjectCommunicatorImpl.SecurityToken securityToken = new ObjectCommunicatorImpl.SecurityToken(project.getProjectDefinition().getAccessToken());
        AgentLoader loader = new AgentLoader(project.getProjectDefinition().getGHServerURL(), securityToken);
        List<AgentProperties> agents = null;
        try {
            agents = loader.getAgentProperties();
        } catch (Exception e) {
            GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.AgentPanel_unableToDiscover, e), GHMessages.AgentPanel_commsFailure, this);
            return;
        }

        // No dialog is built when the server reports no agents.
        if (agents.isEmpty()) {
            GeneralGUIUtils.showInfoWithTitle(GHMessages.AgentPanel_noAgents, GHMessages.AgentPanel_noAgentsTitle, this);
        }
        else {
            final JPanel panel = new JPanel();
            panel.setLayout(new TableLayout(new double[][] { { 5, TableLayout.PREFERRED, 5 }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10 } }));

            final JComboBox<AgentProperties> selector = new JComboBox<AgentProperties>();
            selector.setModel(new DefaultComboBoxModel<AgentProperties>(agents.toArray(new AgentProperties[0])));

            // One agent gets a fixed message; more agents get a message that includes the count.
            if (agents.size() == 1) {
                panel.add(new JLabel(GHMessages.AgentPanel_oneAgent), "1,0");
            }
            else {
                panel.add(new JLabel(MessageFormat.format(GHMessages.AgentPanel_selectAgent, agents.size())), "1,0");
            }

            panel.add(selector, "1,2");

            GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(this, panel, GHMessages.AgentPanel_discoverAgentsTitle, null);

            dialog.showHelpButton(false);

            dialog.getOKButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // A DefaultComboBoxModel built from an array selects its first item, so there
                    // is a selection unless the user clears it.
                    final AgentProperties agentProperties = (AgentProperties) selector.getSelectedItem();
                    // The model is refreshed with the chosen agent before loadEngines, so the
                    // engines are queried for that agent. The flag is false here, so connection
                    // events can update the fields.
                    m_agentModel.refresh(agentProperties);
                    try {
                        m_agentModel.loadEngines(true);
                    } catch (final Exception e) {
                        Throwable cause;
                        // An APIException with a cause is unwrapped, so the dialog shows the
                        // underlying failure.
                        if (e instanceof APIException && e.getCause() != null) {
                            cause = e.getCause();
                        } else {
                            cause = e;
                        }
                        // The error dialog is queued with invokeLater, so it appears after the OK
                        // handler has finished.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.EnginePanel_unableToQuery, cause), GHMessages.EnginePanel_unableToQueryTitle, AgentPanel.this);
                            }
                        });
                    }
                }
            });

            dialog.setVisible(true);
        }
    }
}
