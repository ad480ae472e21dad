/*
 * Swing editor for a Test Drive script step, built on three panels: a connection and script
 * chooser, a table of script variable data, and a tracked-fields editor. The constructor lays out
 * the widgets, fills them from the saved properties, and only then attaches the listeners that
 * fire "guiInteractionPanelChanged", so loading saved values raises no change notice. Picking a
 * connection normally clears the script, and setting a script reloads both the variable table and
 * the tracked fields, so a change flows from connection to script to data. The disableCascade flag
 * stops that chain while saved values load. applyChanges writes the current connection, script,
 * data set and tracked-field message back into a property bag.
 */
package com.talnoro.ghTester.resources.gui.testdrive;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.guiinteraction.AbstractGUIIntegrationEditor;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionProperties;
import com.talnoro.ghTester.resources.testdrive.ScriptIdentifier;
import com.talnoro.ghTester.resources.testdrive.TestDriveActionProperties;
import com.talnoro.ghTester.utils.testdrive.TDConnectionManager;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * An instance of an item editor to edit the properties for a Test Drive script.
 */
public class TestDriveIntegrationEditor extends AbstractGUIIntegrationEditor {
	/**
	 * Placeholder item put in the combo when no connection can be listed; the combo listener
	 * compares against it with equals to disable Browse.
	 */
	private static final String NO_CONNECTIONS_MSG = GHMessages.TestDriveIntegrationEditor_noConnectionConfigure;
	
	
    /**
     * Saved properties passed to the constructor; only X_populateGUI reads them, and edits go out
     * through applyChanges instead.
     */
    private final TestDriveActionProperties m_props;
    /** The project to which we belong */
    private final Project                   m_project;

    /**
     * Tag store taken from the action definition and shared by the variable table and the
     * tracked-fields editor.
     */
    private final TagDataStore              m_tagDataStore;

    private JComboBox                       m_jcbConnection;
    private JTextField                      m_jtfScriptName;
    private JButton                         m_jbBrowse;

    private ScriptVariableTable             m_tblVariables;

    /**
     * Set by the combo listener and by setSelectedConnection; null whenever a non-connection item
     * is selected, which both blocks Browse and makes applyChanges save no connection.
     */
    private TestDriveConnection             m_currentConnection;
    /**
     * Null or a script with a non-null script name, because X_setScript turns a nameless script
     * into null.
     */
    private ScriptIdentifier                m_currentScript;

    private ScriptTrackedFieldsEditor       m_trackedFields;

    /***
     * Ensures that selecting a connection while the GUI is being populated does not clear the script.
     * Changing Connections cascades into clears on the script and then into clearing the variable data.
     */
    private boolean			disableCascade = false;
    
    /**
     * The three panels are built once in X_layoutGUI and handed out unchanged by the getters at
     * the end of the class.
     */
    private JPanel m_configPanel;

	private JPanel m_valuesPanel;

	private JPanel m_storePanel;

    /**
     * Create a new property panel and lay it out.
     */
    public TestDriveIntegrationEditor(final Project project, GUIInteractionActionDefinition definition, GUIInteractionActionProperties properties) {
        // Fields are set before layout because X_layoutGUI builds the variable table and
        // tracked-fields editor from m_tagDataStore and m_project.
        super(definition);
        
        m_project = project;
        m_props = (TestDriveActionProperties) properties;
        m_tagDataStore = definition.getTagDataStore();
        
        // Layout must come first since population writes into the combo, text field and tables;
        // actions come last so population fires no change notice.
        X_layoutGUI();
        X_populateGUI();
        X_setActions();

    }

    /**
     * Layout the GUI ready to be configured.
     */
    private void X_layoutGUI() {
       
        m_configPanel = X_createConfigPanel();
        m_valuesPanel = X_createVariablesPanel();
        m_storePanel = X_createTrackedFieldsPanel(); 
        
        createTabs();

    }

    /**
     * Creates and lays out the settings panel for this editor.
     * 
     * @return Returns a layed out settings panel, ready to be added to the GUI.
     */
    private JPanel X_createConfigPanel() {
        // Three columns (label, 5px gap, filled field) and three rows (connection, 5px gap,
        // script); the "col,row" strings below place cells, so "2,2" is the field cell of the
        // script row.
        double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } };
        final JPanel settingsPanel = new JPanel(new TableLayout(size));
        settingsPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 2, 4));
        settingsPanel.add(new JLabel(GHMessages.TestDriveIntegrationEditor_connection), "0,0");
        settingsPanel.add(X_createConnectionsCombo(), "2,0");
        settingsPanel.add(new JLabel(GHMessages.TestDriveIntegrationEditor_script), "0,2");
        settingsPanel.add(X_createScriptSelectorPanel(), "2,2");

        return settingsPanel;
    }

    private Component X_createConnectionsCombo() {
        m_jcbConnection = new JComboBox();

        m_jcbConnection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final Object selectedItem = ((JComboBox) e.getSource()).getSelectedItem();
                // Browse is enabled only for a real entry: a TestDriveConnection gives true, while
                // null or the NO_CONNECTIONS_MSG string gives false.
                final boolean enabled = selectedItem != null && (!(selectedItem instanceof String) || !((String) selectedItem).equals(NO_CONNECTIONS_MSG));
                
                m_jbBrowse.setEnabled(enabled);
                
                if(selectedItem instanceof TestDriveConnection){
                    m_currentConnection = (TestDriveConnection) selectedItem;
                }
                else{
                    m_currentConnection = null;
                }

                // While saved values load the script must survive the connection selection;
                // otherwise any selection change clears the script and, through X_setScript, the
                // variable and tracked-field data.
                if (!disableCascade) {
                    X_setScript(null);
                }
            }
        });  
        return m_jcbConnection;
    }

    private JPanel X_createScriptSelectorPanel() {
        m_jtfScriptName = new JTextField();
        m_jtfScriptName.setEditable(false);
        m_jbBrowse = new JButton(GHMessages.TestDriveIntegrationEditor_browse);
        m_jbBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // only invoke when a data source is configured
                if (m_currentConnection != null) {
                    final TestDriveDataSource dataSource = new TestDriveDataSource(m_currentConnection);
                    // The dialog gets the current script so it can start from the existing choice.
                    final ScriptSelectionDlg dlg = new ScriptSelectionDlg(m_configPanel, m_currentConnection, dataSource, m_currentScript);
                    // When isProjectsCreated is false the dialog is never shown and the script
                    // stays as it was.
                    if(dlg.isProjectsCreated()){
                       
	                    dlg.setVisible(true);
	                    if (dlg.wasCancelled()) {
	                        return;
	                    }
	                    
	                    try {
	                    	// The wait cursor covers X_setScript, which reloads the variable table
	                    	// and tracked fields from the connection; finally restores the cursor
	                    	// even if that throws.
	                    	m_configPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                    	X_setScript(dlg.getSelectedScript());
	                    } finally {
	                    	m_configPanel.setCursor(Cursor.getDefaultCursor());
	                    }
                    }
                } else {
                    JOptionPane.showMessageDialog(TestDriveIntegrationEditor.this, GHMessages.TestDriveIntegrationEditor_youMustSelect,
                            GHMessages.TestDriveIntegrationEditor_err, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        
        final JButton clearButton = new JButton(GHMessages.TestDriveIntegrationEditor_clear);
        // Starts disabled because the script field starts empty; the document listener below
        // enables it once text appears.
        clearButton.setEnabled(false);
        clearButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
                X_setScript(null);
			}
		});
        
        // The text field is not editable, so its text changes only through X_setScript, and this
        // listener ties the Clear button to whether a script is shown.
        m_jtfScriptName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                checkState();
            }

        	@Override
            public void insertUpdate(DocumentEvent e) {
                checkState();
            }

        	@Override
            public void removeUpdate(DocumentEvent e) {
                checkState();
            }
            
            private void checkState(){
            	clearButton.setEnabled(!m_jtfScriptName.getText().isEmpty());
            }
        });
        
        // One row: the script name fills the width, followed by Browse and Clear at preferred size
        // with 5px gaps.
        double[][] size = { { TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
        final JPanel panel = new JPanel(new TableLayout(size));

        panel.add(m_jtfScriptName, "0,0");
        panel.add(m_jbBrowse, "2, 0");
        panel.add(clearButton, "4, 0");

        return panel;
    }

    private JPanel X_createVariablesPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // The table is built here, before population, so X_setScript can fill or clear it.
        m_tblVariables = new ScriptVariableTable(m_tagDataStore);

        panel.add(new JLabel(GHMessages.TestDriveIntegrationEditor_variableData), BorderLayout.NORTH);
        panel.add(new JScrollPane(m_tblVariables), BorderLayout.CENTER);
        return panel;
    }

    private JPanel X_createTrackedFieldsPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // Receives this editor as well as the project and tag store.
        m_trackedFields = new ScriptTrackedFieldsEditor(this, m_project, m_tagDataStore);

        panel.add(new JLabel(GHMessages.TestDriveIntegrationEditor_trackedField), BorderLayout.NORTH);
        panel.add(m_trackedFields.getPanel(), BorderLayout.CENTER);
        return panel;
    }
    
    /**
     * Add the action listeners to the panel.
     */
    private void X_setActions() {
        m_jcbConnection.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Old and new values differ, so the property change fires on every combo action,
                // including selections made later by the user.
                firePropertyChange("guiInteractionPanelChanged", false, true);
            }
        });

        // Fires for every text change, so setting or clearing a script marks the panel changed.
        m_jtfScriptName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(DocumentEvent e) {
                firePropertyChange("guiInteractionPanelChanged", false, true);
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                firePropertyChange("guiInteractionPanelChanged", false, true);
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                firePropertyChange("guiInteractionPanelChanged", false, true);
            }
        });

        // editingCanceled is empty, so only committed cell edits mark the panel changed.
        m_tblVariables.setTableChangedListener(new CellEditorListener() {
            @Override
            public void editingCanceled(ChangeEvent e) {
            }

            @Override
            public void editingStopped(ChangeEvent e) {
                firePropertyChange("guiInteractionPanelChanged", false, true);
            }
        });
    }

    /**
     * Populate the GUI with the connections and the saved script settings.
     */
    private void X_populateGUI() {
        // If connections could not be read, the combo holds just the placeholder and saved values
        // are not restored.
        if (X_populateConnections() == false) {
            return;
        }

        /* Now, go and select the relevant connection, if we can */
        if (m_props.getConnection() != null && m_props.getConnection().getDsn() != null) {
            // Set before selecting so the combo listener skips its X_setScript(null) call; finally
            // resets it even if restoring throws.
            disableCascade = true;
            try {
                setSelectedConnection(m_props.getConnection());

                if (m_props.getScript() != null) {
                    X_setScript(m_props.getScript());
                    // The script is set first, then the table and tracked fields are synced with
                    // deepClone results of the saved data, or null when none was saved.
                    m_tblVariables.syncWithDatabase(m_currentConnection, m_props.getScript(),
                            m_props.getDataset() == null ? null : m_props.getDataset().deepClone());
                    m_trackedFields.syncWithDatabase(m_currentConnection, m_props.getScript(), m_props.getTrackedFields() == null ? null : m_props.getTrackedFields().deepClone());
                }
            } finally {
                disableCascade = false;
            }

        } else {
            // Without a saved connection the first item is selected with the cascade enabled, so
            // the listener sets the Browse state and clears any script.
            m_jcbConnection.setSelectedIndex(0);
        }
    }

    /**
     * Attempt to set the given connection as the selected value in the connection drop down. If the connection isn't
     * there already, add it so that it is.
     * 
     * @param connection
     *            The connection to select.
     */
    private void setSelectedConnection(TestDriveConnection connection) {
        // Set before the loop so the name comparison has a value; the combo listener may replace
        // it with the list's matching item when the selection changes.
        m_currentConnection = connection;

        for (int i = 0; i < m_jcbConnection.getItemCount(); i++) {
            // the list may hold the "no connections" message instead of connections
            Object jcbConnection = m_jcbConnection.getItemAt(i);
            // Matching is by name only, so a saved connection counts as present when any listed
            // connection has the same name.
            if (jcbConnection instanceof TestDriveConnection
                    && ((TestDriveConnection) jcbConnection).getName().equals(m_currentConnection.getName())) {
                m_jcbConnection.setSelectedIndex(i);
                return;
            }
        }

        // Couldn't find the pre-selected connection, add it to the list and warn the user that it is missing
        m_jcbConnection.addItem(m_currentConnection);
        m_jcbConnection.setSelectedItem(m_currentConnection);

        String message = String.format(GHMessages.TestDriveIntegrationEditor_connectionIsNoLonger, connection.getName());
        JOptionPane.showMessageDialog(TestDriveIntegrationEditor.this, message, GHMessages.TestDriveIntegrationEditor_warning, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Populate the variables table from the current script, or clear it if there is none.
     */
    private void X_populateVariables() {
        // The table is loaded from the connection only for a named script; otherwise it is
        // emptied.
        if (m_currentScript != null && m_currentScript.getScriptName() != null) {
            m_tblVariables.setDataSet(m_currentConnection, m_currentScript);
        } else {
            m_tblVariables.setDataSet(null);
        }
    }

    private void X_populateTrackedFields() {
        // Same rule as X_populateVariables: load for a named script, otherwise clear.
        if (m_currentScript != null && m_currentScript.getScriptName() != null) {
            m_trackedFields.setTrackedFields(m_currentConnection, m_currentScript);
        } else {
            m_trackedFields.setTrackedFields(null);
        }
    }

  

    /**
     * Populate the m_jcbConnection with the existing connections.
     * 
     * @return True if successfully read connections, else false
     */
    private boolean X_populateConnections() {
        TestDriveConnection[] connections;
        try {
            // Any Throwable is caught, so any failure while listing connections is logged and
            // shown to the user.
            connections = TDConnectionManager.getInstance().getConnections();
        } catch (Throwable e) {
            Logger.getLogger(TestDriveIntegrationEditor.class.getName()).log(Level.SEVERE, "Failed to retrieve Connections for TestDrive.", e); //$NON-NLS-1$
            JOptionPane.showMessageDialog(this, "An error occurred whilst retrieving TestDrive connections:\n" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            // The placeholder keeps the combo from being empty; returning false makes
            // X_populateGUI skip restoring saved values.
            m_jcbConnection.addItem(NO_CONNECTIONS_MSG);
            return false;
        }

        for (TestDriveConnection conn : connections) {
            m_jcbConnection.addItem(conn);
        }

        // An empty but successful result also gets the placeholder, so the combo always shows at
        // least one item.
        if (m_jcbConnection.getItemCount() < 1) {
            m_jcbConnection.addItem(NO_CONNECTIONS_MSG);
        }
        return true;
    }

    /**
     * Sets the selected script object and updates the view to reflect the change.
     * @param script
     * 			The script to show in the table.
     */
    protected void X_setScript(ScriptIdentifier script) {
    	// A script with no script name is treated as no script, so an identifier with a null name
    	// clears the field and both data panels.
    	if(script != null && script.getScriptName() == null) {
    		script = null;
    	}
    	
    	m_currentScript = script;
    	
        if(m_currentScript != null){
        	// Setting the text fires both document listeners, updating the Clear button and firing
        	// the change notice once actions are attached.
        	m_jtfScriptName.setText(m_currentScript.getFullName());
        } else{
        	m_jtfScriptName.setText("");
        }
        // Both data panels are refreshed on every call, including null, so they always match
        // m_currentScript.
        X_populateVariables();
        X_populateTrackedFields();
        
    }

    // --------------------------------------------------------------------------------
    // GUIInteractionEditor implementation
    // --------------------------------------------------------------------------------

    /**
     * Applies any changes made in the editor to the supplied property bag.
     * 
     * @param props
     *            The properties to apply the changes to (should be of type TestDriveActionProperties)
     */
    @Override
    public void applyChanges(GUIInteractionActionProperties props) {
        TestDriveActionProperties properties = (TestDriveActionProperties) props;
        // All four values are cleared first, so a removed connection or script leaves nothing from
        // an earlier save.
        properties.setConnection(null);
        properties.setScript(null);
        properties.setDataset(null);
        properties.setTrackedFields(null);

        // Saving is nested: a script is stored only with a connection, and data and tracked fields
        // only with both, e.g. a connection but no script saves just the connection.
        if (m_currentConnection != null) {
            properties.setConnection(m_currentConnection.deepClone());

            if (m_currentScript != null) {
                properties.setScript(m_currentScript.deepClone());
                properties.setDataset(m_tblVariables.getDataSet());
                properties.setTrackedFieldMessage(m_trackedFields.getMessage());
            }
        }
    }

    /**
     * Whether the Viewer can close.
     * 
     * @return boolean true if the viewer can close down
     */
    @Override
    public boolean viewerCanClose() {
        // No unsaved-state check is made, so the viewer may always close.
        return true;
    }

    @Override
    public Component getConfigPanel() {
        return m_configPanel;
    }

    @Override
    public Component getStorePanel() {
        return m_storePanel;
    }

    @Override
    public Component getValuesPanel() {
        return m_valuesPanel;
    }
}
