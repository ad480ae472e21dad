/*
 * Builds a two-tab Swing editor for an SAP RFC transport's connection settings and maps its inputs
 * to and from a Config under fixed keys. init creates the widgets and lays them out. restoreState
 * fills them, and saveState clears the Config and writes them back, turning display values such as
 * the language name and the java-stack checkbox into stored keys. onChanged rebuilds the
 * metadata-connection combo when the project entry changes, and that combo's model writes the
 * chosen transport id into metadataId, which saveState stores. setListeners hooks change notifiers
 * onto the inputs and derives the HTTP port from the system number.
 */
package com.talnoro.a3.sap.gui;

import com.talnoro.a3.a3core.A3GUIPane;
import com.talnoro.a3.a3core.ListenerFactory;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.Transport;
import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.LibraryVersion;
import com.talnoro.sap.utils.R3Languages;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.MapChangeListener;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SAPRFCTransportConfigPane
	extends A3GUIPane
{

	private JTabbedPane tabPane;
	private ScrollingTagAwareTextField username;

	private JPasswordProviderField password;
	private ScrollingTagAwareTextField host ;
	private ScrollingTagAwareTextField systemNumber;
	private ScrollingTagAwareTextField clientNumber;

	private JComboBox language;
	private JCheckBox tracing;

	private ScrollingTagAwareTextField progID;
	private ScrollingTagAwareTextField gwHost;
	private ScrollingTagAwareTextField gwService;

	private ScrollingTagAwareTextField tpName;
	private ScrollingTagAwareTextField httpPort;

	private JCheckBox unicode;

	private ScrollingTagAwareTextField idocMonitorFunction;

	private JPanel m_basicPage ;
	private JCheckBox javaStack;

	/**
	 * Until onChanged installs the custom model, this combo has the empty model JComboBox creates
	 * by default.
	 */
	private JComboBox sapTransports;
	/**
	 * Id of the chosen metadata transport: set by restoreState and by the custom combo model's
	 * setSelectedItem, stored by saveState as metaSourceID, and empty when the blank entry is
	 * chosen.
	 */
	private String metadataId;
	
	/**
	 * Combo entry pairing a transport id with its display name. The name is shown and used for
	 * sorting, while equality looks only at the id, so a probe wrapper built with just an id finds
	 * the listed entry.
	 */
	private class TransportWrapper implements Comparable<TransportWrapper> {
	    private final String id;
	    private final String name;
	    
        TransportWrapper(String id, String name) {
	        this.id = id;
	        this.name = name;
	    }
	    
	    @Override
	    public String toString() {
	        return name;
	    }
	    
	    @Override
	    public boolean equals(Object obj) {
	        if (this == obj)
	            return true;
	        if (obj == null)
	            return false;
	        if (getClass() != obj.getClass())
	            return false;
	        TransportWrapper other = (TransportWrapper) obj;
	        if (id == null) {
	            if (other.id != null)
	                return false;
	        } else if (!id.equals(other.id))
	            return false;
	        return true;
	    }
	    
	    @Override
	    public int compareTo(TransportWrapper o) {
	        // Orders by name only, so the blank entry's empty name sorts ahead of any other name.
	        return name.compareTo(o.name);
	    }
	    
	}

	public SAPRFCTransportConfigPane(TagSupport ts){
		super(ts);
		// init must run here, since the state, enabling and listener methods all dereference the
		// widgets it creates.
		init();
	}

	private void init()
	{
		host = getTagSupport().createTagAwareTextField();
		systemNumber = getTagSupport().createTagAwareTextField();
		clientNumber = getTagSupport().createTagAwareTextField();
		username = getTagSupport().createTagAwareTextField();
        this.password = new JPasswordProviderField();
		tabPane = new JTabbedPane();

		// The combo lists language display names; restoreState and saveState convert between these
		// names and stored keys.
		this.language = new JComboBox(new DefaultComboBoxModel(R3Languages.Languages));
		this.language.setSelectedItem(R3Languages.keyToLanguage(R3Languages.defaultLanguage));
		tracing  = new JCheckBox();

		// advanced pane
		this.progID = getTagSupport().createTagAwareTextField();
		this.gwHost = getTagSupport().createTagAwareTextField();
		this.gwService = getTagSupport().createTagAwareTextField();
		this.unicode = new JCheckBox();
		this.idocMonitorFunction = getTagSupport().createTagAwareTextField();

		this.javaStack = new JCheckBox(GHMessages.SAPRFCTransportConfigPane_javaStack);
		this.tpName = getTagSupport().createTagAwareTextField();
		// Integer text field; the system-number listener in setListeners parses its text with
		// Integer.valueOf.
		this.httpPort = getTagSupport().createTagAwareIntegerTextField();

		sapTransports = new JComboBox();

		// Three columns (label, 5-pixel gap, filling field) and eight content rows at even indices
		// 0 to 14, separated by 5-pixel gaps; the advanced panel reuses this grid.
		double[][] settingsSize = new double[][]{
			{TableLayout.PREFERRED, 5, TableLayout.FILL},
			{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED, 5,TableLayout.PREFERRED}
		};

		JPanel settingsPanel = new JPanel(new TableLayout(settingsSize));
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		settingsPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_host), "0,0");
		settingsPanel.add(host, "2,0");

		settingsPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_systemNumber), "0,2");
		settingsPanel.add(systemNumber, "2,2");

		settingsPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_user), "0,4");
		settingsPanel.add(username, "2,4");

		settingsPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_password), "0,6");
		settingsPanel.add(this.password, "2,6");

		settingsPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_clientNumber), "0,8");
		settingsPanel.add(clientNumber, "2,8");

		final ButtonTitledPanel javaStackPanel = new ButtonTitledPanel(this.javaStack);
		// Spans columns 0 to 2 of row 10, so the java-stack panel runs the full width.
		settingsPanel.add(javaStackPanel, "0,10,2,10");

		final JComponent javaStackPane=javaStackPanel.getContentPane();
		javaStackPane.setLayout(new TableLayout(new double[][]{
				{TableLayout.PREFERRED, 5, TableLayout.FILL},
				{5, TableLayout.PREFERRED, 5}
		}));

		// Ticking the checkbox toggles the inner pane's enabled flag, and the property listener
		// below passes that on to the pane's children.
		javaStack.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				javaStackPane.setEnabled(javaStack.isSelected());
			}

		});

		//Currently connecting to a Java Stack SAP server is only supported in libraries >= 3.0.10
		javaStack.setEnabled(LibraryVersion.LOADED.isGreaterOrEqual(new LibraryVersion("3.0.10"))); //$NON-NLS-1$

		// Registered before the setEnabled call further down so that the initial state also
		// reaches the children. JComponent reports this property only when the flag actually
		// changes. While the java stack is ticked, the IDoc monitor function field is disabled,
		// and the other way round.
		javaStackPane.addPropertyChangeListener("enabled",new PropertyChangeListener() { //$NON-NLS-1$

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						for(Component component:javaStackPane.getComponents()){
							component.setEnabled(javaStack.isSelected());
						}

						idocMonitorFunction.setEnabled(!javaStack.isSelected());
					}

				});
		javaStackPane.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_transactionProgramName),"0,1"); //$NON-NLS-1$
		javaStackPane.add(tpName,"2,1"); //$NON-NLS-1$

		// The checkbox is unticked at this point, so the pane goes from enabled to disabled and
		// fires the listener above: the transaction program name label and field are disabled and
		// the IDoc monitor function field is enabled.
		javaStackPane.setEnabled(javaStack.isSelected());

		m_basicPage  = new JPanel(new BorderLayout());
		m_basicPage.add(settingsPanel, BorderLayout.NORTH);

		JPanel advancedPanel = new JPanel(new TableLayout(settingsSize));
		advancedPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_language), "0,0");
		advancedPanel.add(this.language, "2,0");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_serverProgramID), "0,2");
		advancedPanel.add(this.progID, "2,2");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_serverGatewayHost), "0,4");
		advancedPanel.add(this.gwHost, "2,4");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_serverGatewayService), "0,6");
		advancedPanel.add(this.gwService, "2,6");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_unicode), "0,8");
		advancedPanel.add(this.unicode, "2,8");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_metadataConnectionID), "0,10");
		advancedPanel.add(sapTransports, "2,10");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_iDocMonitorFunction), "0,12");
		advancedPanel.add(this.idocMonitorFunction, "2,12");

		advancedPanel.add(new JLabel(GHMessages.SAPRFCTransportConfigPane_httpPort), "0,14");
		advancedPanel.add(this.httpPort, "2,14");

		JPanel m_advancedPage = new JPanel(new BorderLayout());
		m_advancedPage.add(advancedPanel, BorderLayout.NORTH);

		// Settings becomes tab 0 and advanced becomes tab 1; getBasicPage exposes the settings
		// panel on its own.
		tabPane.add(GHMessages.SAPRFCTransportConfigPane_settings, m_basicPage);
		tabPane.add(GHMessages.SAPRFCTransportConfigPane_advanced, m_advancedPage);
	}

	/**
	 * Builds the metadata choices from the transports of the project's current environment: a
	 * blank entry meaning none, then each transport of type SAP RFC whose id differs from
	 * componentId. The list is sorted by display name, so the blank entry stays first. A null
	 * project yields only the blank entry.
	 */
	private ComboBoxModel getSAPProjectsModel(Project project, String componentId) {
	    final List<TransportWrapper> transports = new ArrayList<>();
	    
	    transports.add(new TransportWrapper("", "")); //$NON-NLS-1$ //$NON-NLS-2$

	    if (project != null) {
    		for (Transport transport : project.getTransportManager( project.getEnvironmentRegistry().getEnvironmentID()).getInstances()) {
    			if (transport.getType().equals("SAP RFC") && !transport.getID().equals(componentId)) { //$NON-NLS-1$
    				transports.add(new TransportWrapper(transport.getID(), transport.getDisplayName()));
    			}
    		}
	    }
	    Collections.sort(transports);
	    
	    // setSelectedItem looks the argument up by id in the list and selects the listed wrapper,
	    // so the combo shows its name. It then sets metadataId to that id. For example, a probe
	    // whose id matches no listed transport, including a null id, selects null and sets
	    // metadataId to an empty string.
	    return new DefaultComboBoxModel(new Vector<TransportWrapper>(transports)) {
            @Override
            public void setSelectedItem(Object other) {
                int row = transports.indexOf(other);
                TransportWrapper transport = row > -1 ? transports.get(row) : null;
                super.setSelectedItem(transport);                
                metadataId = transport != null ? transport.id : ""; //$NON-NLS-1$
            }
        };
	}

	@Override
	public void restoreState(Config config)
	{
		// Hosts are stored encoded with IDNUtils.encodeHost and decoded here for display;
		// saveState reverses this, and gwHost below is handled the same way.
		this.host.setText(IDNUtils.decodeHost(config.getString("Host", ""))); //$NON-NLS-1$ //$NON-NLS-2$
		this.username.setText(config.getString("Username", "")); //$NON-NLS-1$ //$NON-NLS-2$
		this.password.setPasswordConfig(config.getString("Password", "")); //$NON-NLS-1$ //$NON-NLS-2$

        String sysNum = config.getString("SysNo");
		this.systemNumber.setText(sysNum);

		this.clientNumber.setText(config.getString("ClientNo")); //$NON-NLS-1$

		// The stored value is a language key and defaults to the default key when absent; a key
		// that the converter maps to null falls back to the default language's name.
		String lang = R3Languages.keyToLanguage(config.getString("Language", R3Languages.defaultLanguage)); //$NON-NLS-1$
		if(lang == null) {
			lang = R3Languages.keyToLanguage(R3Languages.defaultLanguage);
		}
		this.language.setSelectedItem(lang);

		this.tracing.setSelected(config.getBoolean("Tracing", false)); //$NON-NLS-1$

		this.progID.setText(config.getString("progID")); //$NON-NLS-1$
		this.gwHost.setText(IDNUtils.decodeHost(config.getString("gwHost"))); //$NON-NLS-1$
		this.gwService.setText(config.getString("gwService")); //$NON-NLS-1$

		this.unicode.setSelected(config.getBoolean("unicode", true)); //$NON-NLS-1$
		this.metadataId = config.getString("metaSourceID"); //$NON-NLS-1$

        // The probe carries only the id, which is enough to find the listed entry by id equality.
        // Once the custom model is installed, this call also overwrites metadataId, with an empty
        // string if the id is not listed.
        sapTransports.getModel().setSelectedItem(new TransportWrapper(metadataId, "")); //$NON-NLS-1$
		this.idocMonitorFunction.setText(config.getString("idoc_monitor_function", "Z_RGT_GREENHAT_IDOC_SEND")); //$NON-NLS-1$ //$NON-NLS-2$

		this.tpName.setText(config.getString("tpname")); //$NON-NLS-1$
		// connection_type E means java stack, and anything else, including the default A, means
		// not; saveState writes E or A back.
		this.javaStack.setSelected(config.getString("connection_type","A").equals("E")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A missing http_port shows 50000, which the system-number listener treats as the default
		// port.
		this.httpPort.setText(String.valueOf(config.getInt("http_port", 50000))); //$NON-NLS-1$
	}

	@Override
	public void saveState(Config config)
	{
		// Clearing first means only the keys written below survive a save.
		config.clear();
		config.set("Host", IDNUtils.encodeHost(this.host.getText())); //$NON-NLS-1$
		config.set("SysNo", this.systemNumber.getText()); //$NON-NLS-1$
		config.set("Username", this.username.getText()); //$NON-NLS-1$
		config.set("Password", this.password.getPasswordConfig()); //$NON-NLS-1$
		config.set("ClientNo", this.clientNumber.getText()); //$NON-NLS-1$

		// The display name is converted back to its key; with no selection the default key is
		// stored.
		String lang = (String) this.language.getSelectedItem();
		if(lang != null) {
			lang = R3Languages.languageToKey(lang);
		}else{
			lang = R3Languages.defaultLanguage;
		}
		config.set("Language", lang); //$NON-NLS-1$

		config.set("Tracing", this.tracing.isSelected()); //$NON-NLS-1$

		config.set("progID", this.progID.getText()); //$NON-NLS-1$
		config.set("gwHost", IDNUtils.encodeHost(this.gwHost.getText())); //$NON-NLS-1$
		config.set("gwService", this.gwService.getText()); //$NON-NLS-1$

		config.set("unicode", this.unicode.isSelected()); //$NON-NLS-1$
		// Taken from the field that the combo model's setSelectedItem or restoreState last wrote,
		// not read from sapTransports.
		config.set("metaSourceID", this.metadataId); //$NON-NLS-1$

		config.set("idoc_monitor_function", this.idocMonitorFunction.getText()); //$NON-NLS-1$

		config.set("tpname", this.tpName.getText()); //$NON-NLS-1$
		config.set("connection_type",this.javaStack.isSelected()?"E":"A"); //$NON-NLS-1$ //$NON-NLS-2$
		config.set("http_port",this.httpPort.getText()); //$NON-NLS-1$
	}

	@Override
	public void setMessage(Message message)
	{
		//no schemas used

	}

	@Override
	public void getMessage(Message message)
	{
		//no schemas used
	}

	/**
	 * tpName additionally needs the java stack to be ticked, matching the inner pane's own rule.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		this.host.setEnabled(enabled);
		this.username.setEnabled(enabled);
		this.password.setEnabled(enabled);
		this.systemNumber.setEnabled(enabled);
		this.clientNumber.setEnabled(enabled);
		this.tracing.setEnabled(enabled);
		this.language.setEnabled(enabled);

		this.progID.setEnabled(enabled);
		this.gwHost.setEnabled(enabled);
		this.gwService.setEnabled(enabled);
		this.unicode.setEnabled(enabled);
		this.idocMonitorFunction.setEnabled(enabled);

		this.javaStack.setEnabled(enabled);
		this.tpName.setEnabled(enabled && this.javaStack.isSelected());

		sapTransports.setEnabled(enabled);
	}


	/**
	 * Each input gets its own factory listener so that edits are reported: text fields through
	 * their documents, combos and plain checkboxes through action events, and the java-stack
	 * checkbox through change events.
	 */
	@Override
	public void setListeners(ListenerFactory factory)
	{
		this.host.getDocument().addDocumentListener(factory.createDocumentListener());
		this.username.getDocument().addDocumentListener(factory.createDocumentListener());
		this.password.addDocumentListener(factory.createDocumentListener());
		this.systemNumber.getDocument().addDocumentListener(factory.createDocumentListener());
		this.clientNumber.getDocument().addDocumentListener(factory.createDocumentListener());
		this.language.addActionListener(factory.createActionListener());
		this.tracing.addActionListener(factory.createActionListener());

		this.progID.getDocument().addDocumentListener(factory.createDocumentListener());
		this.gwHost.getDocument().addDocumentListener(factory.createDocumentListener());
		this.gwService.getDocument().addDocumentListener(factory.createDocumentListener());

		this.unicode.addActionListener(factory.createActionListener());
		this.idocMonitorFunction.getDocument().addDocumentListener(factory.createDocumentListener());
		this.tpName.getDocument().addDocumentListener(factory.createDocumentListener());
		this.javaStack.addChangeListener(factory.createChangeListener());
		this.sapTransports.addActionListener(factory.createActionListener());
		this.httpPort.getDocument().addDocumentListener(factory.createDocumentListener());

		// A second listener on the system-number document keeps the HTTP port in step with the
		// number as it is typed.
		this.systemNumber.getDocument().addDocumentListener(new DocumentListener() {
            // the port last derived here, which counts as the default while the number is typed
            private int derivedPort = 50000;
            @Override
            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            @Override
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                // Trace: with the port at 50000, typing 1 gives 50100 and stores it in
                // derivedPort; typing 2 after it makes 12, finds the port equal to derivedPort and
                // gives 51200. An empty system number throws in the inner parse, and the port
                // stays as it was.
                try {
                    int httpPortValue = Integer.valueOf(httpPort.getText());
                    // only update if default port is set
                    if (httpPortValue == 50000 || httpPortValue == derivedPort) {
                        // Derived port is 50000 + 100 × system number, so system number 02 gives
                        // 50200. Once the port differs from 50000 and from the port derived last,
                        // later changes leave it alone. Non-numeric input leaves it unchanged.
                        derivedPort = 50000 + Integer.valueOf(systemNumber.getText()) * 100;
                        httpPort.setText(String.valueOf(derivedPort));
                    }
                } catch (NumberFormatException e1) {
                    // if the system number or port is invalid - not our concern.
                }
            }
        });
	}

	@Override
	protected JComponent getEditorComponent()
	{
		return tabPane;
	}

	public JPanel getBasicPage()
	{
		return m_basicPage;
	}

    /**
     * Reacts only to the project key: it rebuilds the metadata combo from that project and leaves
     * out the transport whose id is stored under resourceId in the same map.
     */
    @Override
    public void onChanged(MapChangeListener.Change change) {
        if ("project".equals(change.getKey())) { //$NON-NLS-1$
            sapTransports.setModel(getSAPProjectsModel((Project)change.getMap().get("project"), (String)change.getMap().get("resourceId"))); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

}
