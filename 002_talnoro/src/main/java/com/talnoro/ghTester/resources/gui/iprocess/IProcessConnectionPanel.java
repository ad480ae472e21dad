/*
 * Swing form for the host, node, port, username and password of an iProcess connection definition,
 * filled from the definition's properties at construction and written back only when the editor
 * calls applyChanges. Any edit to the five fields calls the editor's fireDirty. The text fields
 * are tag-aware and bound to the project's tag data store; applyChanges stores the field text,
 * while the test button first resolves tags, builds a node info from the resolved values and
 * passes it to IProcessAPIUtils. The discover button opens a host and node selector dialog that is
 * given this panel, and setHostAndNodeValues overwrites host, node and port from outside.
 */
package com.talnoro.ghTester.resources.gui.iprocess;

import com.talnoro.ghTester.bpm.model.BPMFactory;
import com.talnoro.ghTester.bpm.model.BPMNodeInfo;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.resources.iprocess.IProcessAPIUtils;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionProperties;
import com.talnoro.iprocess.nls.GHMessages;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.net.IDNUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IProcessConnectionPanel extends JPanel
{

    /**
     * These fields are assigned in X_setupGUI, so they are non-null only once the constructor has
     * finished.
     */
    private ScrollingTagAwareTextField 	m_jtfComputerName;
    private ScrollingTagAwareTextField	m_jtfNode;
    private ScrollingTagAwareTextField	m_jtfPort;
    private ScrollingTagAwareTextField	m_jtfUsername;
    private JPasswordField			  	m_jtfPassword;

    private final JButton				m_jbTest			  = new JButton(GHMessages.IProcessConnectionPanel_testConnectionBtn);

    private final IProcessConnectionDefinition   m_settings;
    private final IProcessConnectionEditor 		 m_editor;

    public IProcessConnectionPanel(final IProcessConnectionEditor editor)
    {
        m_editor 	 = editor;
        // The panel writes straight into the editor's resource properties, so applyChanges changes
        // the shared definition.
        m_settings   = editor.getResource();

        X_setupGUI();
    }

    public void applyChanges()
    {
        // The host is stored through encodeHost and shown through decodeHost in X_setupGUI and
        // setHostAndNodeValues, so the field always holds the decoded form.
        m_settings.getProperties().setHost(IDNUtils.encodeHost(m_jtfComputerName.getText()));
        m_settings.getProperties().setNode(m_jtfNode.getText());
        m_settings.getProperties().setPort(m_jtfPort.getText());

        m_settings.getProperties().setUsername(m_jtfUsername.getText());
        // The password's char array is turned into a String and written into the properties'
        // password object.
        m_settings.getProperties().getPassword().setPassword(String.valueOf(m_jtfPassword.getPassword()));
    }

    private void X_setupGUI()
    {
        // One tag store serves all four tag-aware fields; the password field is a plain
        // JPasswordField, yet the test still runs its text through the tag replacer.
        final ProjectTagDataStore tds = new ProjectTagDataStore(m_settings.getProject());

        m_jtfComputerName = new ScrollingTagAwareTextField(tds);
        m_jtfNode         = new ScrollingTagAwareTextField(tds);
        m_jtfPort     	  = new ScrollingTagAwareTextField(tds);
        m_jtfUsername  	  = new ScrollingTagAwareTextField(tds);
        m_jtfPassword  	  = new JPasswordField();

        final IProcessConnectionProperties properties = m_settings.getProperties();

        m_jtfComputerName.setText(IDNUtils.decodeHost(properties.getHost()));
        m_jtfNode.setText(properties.getNode());
        m_jtfPort.setText(properties.getPort());
        m_jtfUsername.setText(properties.getUsername());
        m_jtfPassword.setText(properties.getPassword().getPassword());


        // A single listener instance is shared by all five documents.
        final DocumentListener doclist = new DocumentListener()
        {
            @Override
            public void changedUpdate(final DocumentEvent e)
            {
                X_update();
            }

            @Override
            public void insertUpdate(final DocumentEvent e)
            {
                X_update();
            }

            @Override
            public void removeUpdate(final DocumentEvent e)
            {
                X_update();
            }

            private void X_update()
            {
                m_editor.fireDirty();
            }
        };

        m_jbTest.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // The wait cursor is set on the top-level window while the test runs synchronously
                // on the event thread, then the saved cursor is put back.
                final Cursor c = IProcessConnectionPanel.this.getCursor();
                IProcessConnectionPanel.this.getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                X_testConnection();
                IProcessConnectionPanel.this.getTopLevelAncestor().setCursor(c);

            }
        });

        // Listeners are attached only after the fields were filled above, so loading the stored
        // values does not mark the editor dirty.
        m_jtfComputerName.getDocument().addDocumentListener(doclist);
        m_jtfNode.getDocument(        ).addDocumentListener(doclist);
        m_jtfPort.getDocument(     	  ).addDocumentListener(doclist);
        m_jtfUsername.getDocument(    ).addDocumentListener(doclist);
        m_jtfPassword.getDocument(    ).addDocumentListener(doclist);

        // The columns are label, 5px gap, field, 5px gap, button. Rows 0, 2 and 4 hold content with
        // 5px gaps between. The authentication panel reuses this grid.
        final double[][] size = { { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED }, {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED, } };

        final JPanel connectionPanel = new JPanel(new TableLayout(size));
        connectionPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.IProcessConnectionPanel_connection),
                                                     BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        // The discover button takes column 4 of the host row; node and port span columns 2 to 4
        // because their rows have no button.
        final JButton searchButton = new JButton(GHMessages.IProcessConnectionPanel_discover);
        searchButton.setToolTipText(GHMessages.IProcessConnectionPanel_searchBtnTooltip);
        connectionPanel.add(searchButton, "4,0");

        searchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
               launchHostMachineAndNodesSelector();
            }
        });

        connectionPanel.add(new JLabel(GHMessages.IProcessConnectionPanel_host),"0,0");
        connectionPanel.add(m_jtfComputerName,"2,0");

        connectionPanel.add(new JLabel(GHMessages.IProcessConnectionPanel_node),"0,2");
        connectionPanel.add(m_jtfNode,"2,2,4,2");

        connectionPanel.add(new JLabel(GHMessages.IProcessConnectionPanel_port),"0,4");
        connectionPanel.add(m_jtfPort,"2,4,4,4");

        // Reuses the same grid, leaving column 4 empty so username and password line up with the
        // connection fields.
        final JPanel authenticationPanel = new JPanel(new TableLayout(size));
        authenticationPanel.setBorder(new CompoundBorder(BorderFactory.createTitledBorder(GHMessages.IProcessConnectionPanel_14),
                                                         BorderFactory.createEmptyBorder(2, 2, 2, 2)));

        authenticationPanel.add(new JLabel(GHMessages.IProcessConnectionPanel_15),"0,0");
        authenticationPanel.add(m_jtfUsername,"2,0");
        authenticationPanel.add(new JLabel(GHMessages.IProcessConnectionPanel_password),"0,2");
        authenticationPanel.add(m_jtfPassword,"2,2");

        final JPanel testPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        testPanel.add(m_jbTest);

        // One filling column with three content rows separated by 10px gaps.
        final double[][] s = { { TableLayout.FILL }, { TableLayout.PREFERRED,10,TableLayout.PREFERRED,10,TableLayout.PREFERRED,}};
        this.setLayout(new TableLayout(s));

        this.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        this.add(connectionPanel,"0,0");
        this.add(authenticationPanel,"0,2");
        this.add(testPanel,"0,4");
    }

    private void launchHostMachineAndNodesSelector() {
        // If classes the dialog needs are missing at runtime, the NoClassDefFoundError is caught
        // and an information message is shown instead.
        try {
            new IProcessHostAndNodesSelectorDialog(IProcessConnectionPanel.this);
        } catch (final NoClassDefFoundError e) {
            GeneralGUIUtils.showInfoWithTitle(GHMessages.IProcessConnectionPanel_unableStartDiscoveryDescription, GHMessages.IProcessConnectionPanel_iProcessNodeDiscovery, IProcessConnectionPanel.this);
        }
    }

    /**
     * Setting the text fires the document listeners, so values filled in here also mark the editor
     * dirty.
     */
    public void setHostAndNodeValues(final String hostName, final String hostIP, final String nodeName, final String tcpPort) {
        m_jtfComputerName.setText(IDNUtils.decodeHost(hostName));
        m_jtfNode.setText(nodeName);
        m_jtfPort.setText(tcpPort);
    }

    /**
     * Resolves tags in every field, rejects a blank username, builds the node info and reports the
     * test result in a dialog; a missing tag shows its message and stops before any connection
     * attempt.
     */
    private void X_testConnection() {
        final ProjectTagDataStore tds = new ProjectTagDataStore(m_settings.getProject());
        final TagDataStoreTagReplacer rep = new TagDataStoreTagReplacer(tds);

        final BPMNodeInfo conn;
        String errText;
        try{
            final String username = String.valueOf(  rep.processTaggedString(m_jtfUsername.getText()));
            // The check runs on the resolved value, so a tag that resolves to whitespace, for
            // example "  ", trims to length 0 and is rejected too.
            if (username.trim().length() == 0) {
                GeneralGUIUtils.showError(GHMessages.IProcessConnectionPanel_noUsernameSpecified, this);
                return;
            }
            // The host is resolved and then encoded, the same way applyChanges encodes it before
            // storing.
            conn = BPMFactory.getInstance().makeNodeInfo(
                            IDNUtils.encodeHost(String.valueOf(rep.processTaggedString(m_jtfComputerName.getText()   ))),
                                            String.valueOf(rep.processTaggedString(m_jtfNode.getText()           )),
                                            String.valueOf(rep.processTaggedString(m_jtfPort.getText()           )),
                                            username,
                                            String.valueOf(rep.processTaggedString(new String(m_jtfPassword.getPassword()))));
            errText = null;
        }
        catch(final TagNotFoundException e){
            GeneralGUIUtils.showError(e.getMessage(), this);
            return;
        }

        try {
            // A null result counts as success below; any other value is shown as the error text.
            errText = IProcessAPIUtils.testConnection(conn);
        } catch (final NoClassDefFoundError e) {
            errText = GHMessages.IProcessConnectionPanel_failConnectIProcessNodeError;
        }

        if(errText == null){
          GeneralGUIUtils.showInfoWithTitle(GHMessages.IProcessConnectionPanel_connToIProcessSuccessfully, GHMessages.IProcessConnectionPanel_testConnection, this);
        }
        else{
            GeneralGUIUtils.showError(errText, this);
        }
    }
}
