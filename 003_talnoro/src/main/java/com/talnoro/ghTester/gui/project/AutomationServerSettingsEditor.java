/*
 * Builds the Swing panel for editing automation server settings: a server URL with SSL and
 * connection-test buttons, an offline token area, and a project picker with a publish-results
 * option, all under an enabled check box. getValue builds a new settings object from the current
 * widget state and the selected project. The offline token is kept apart from it in the user
 * profile and is saved only by updateOfflineTokenPreference. Both buttons that contact the server
 * build a client through createClient from the values currently on screen, including unsaved
 * edits, not from the stored settings.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.automationserver.ProjectListFactory;
import com.talnoro.ghTester.project.automationserver.SpaceMapFactory;
import com.talnoro.ghTester.project.core.AutomationServerSettings;
import com.talnoro.ghTester.project.core.ProjectServerSslSettings;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.project.core.ServerProjectSelector;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.ExceptionUtils;
import com.talnoro.ghTester.project.automationserver.AutomationServerHttpsClient;
import com.talnoro.ghTester.project.automationserver.AutomationServerUtils;
import com.ibm.rational.rit.rtcpclient.http.RTCPSSLConfiguration;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * An editor panel for the automation server settings.
 */
public class AutomationServerSettingsEditor {

    /**
     * The outer panel, built around the enabled check box; getEditor hands it out, and it is the
     * parent for every dialog opened here.
     */
    private final ButtonTitledPanel editor;

    // widgets
    private final JTextArea offlineToken = new JTextArea(3, 0); 
    /**
     * Read as it stands by getValue; nothing here checks its format, so a bad URL only shows up
     * when a client is created.
     */
    private final JTextField url = new JTextField();
    /**
     * Shows the project's name only; the select action keeps it in step with serverProject.
     */
    private final JTextField projectName = new JTextField();
    private final JCheckBox enabled = new JCheckBox();
    private final JCheckBox publishResults = new JCheckBox(GHMessages.AutomationServerSettingsEditor_publishResults);

    /**
     * Built by the supplied factory from the initial SSL settings; its getValue feeds both
     * getValue and createClient.
     */
    private final SSLPanel sslPanel;

    /**
     * The selected project.
     */
    private ServerProjectDescriptor serverProject;

    public AutomationServerSettingsEditor(AutomationServerSettings settings, Function<ProjectServerSslSettings,SSLPanel> sslPanelFactory, Function<ProjectServerSslSettings,RTCPSSLConfiguration> rtcpSslConfigurationFactory) {
        sslPanel = sslPanelFactory.apply(settings.getSslSettings());
        url.setText(settings.getUrl());
        // The server project is assumed non-null here and is later compared with NO_PROJECT.
        projectName.setText(settings.getServerProject().getName());
        enabled.setText(AutomationServerUtils.getServerName());
        enabled.setSelected(settings.isEnabled());
        publishResults.setSelected(settings.isPublishResults());

        editor = new ButtonTitledPanel(enabled);
        // The three panels sit in rows 0, 2 and 4, separated by 5-pixel gaps.
        editor.getContentPane().setLayout(new TableLayout(new double [][] {{TableLayout.FILL}, {TableLayout.PREFERRED,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED}}));
        editor.getContentPane().add(createServerPanel(), "0,0");
        editor.getContentPane().add(createTokenPanel(), "0,2");
        editor.getContentPane().add(createProjectPanel(), "0,4");
        
        // serverProject must be set before the mediator below, because the condition given for
        // publishResults reads it.
        serverProject = settings.getServerProject();
        
        // Stored for createClient, which runs only from button actions after construction.
        this.rtcpSslConfigurationFactory = rtcpSslConfigurationFactory;
        
        // publishResults is taken out of the container's plain rule and added back with a
        // condition that also needs a real project; the select action repeats this condition by
        // hand after each choice, so the two must change together.
        ToggleButtonEnablingMediator.createANDMediator()
                                    .addButton(enabled)
                                    .addContainer(editor)
                                    .removeComponent(publishResults)
                                    .addComponent(publishResults, b -> b && !serverProject.equals(ServerProjectDescriptor.NO_PROJECT));
    }

    public JComponent getEditor() {
        return editor;
    }

    /**
     * Obtain the new configuration.
     */
    public AutomationServerSettings getValue() {
        // The offline token is not part of the result, and the SSL values come from the panel's
        // current state.
        return new AutomationServerSettings(enabled.isSelected(),
                                            sslPanel.getValue(),
                                            url.getText(),
                                            serverProject,
                                            publishResults.isSelected());
    }
    
    /**
     * Stores the latest version of the offline token.
     */
    public void updateOfflineTokenPreference() {
        // Writes under the key "server.securityToken", the same key createTokenPanel reads at
        // start-up.
        UserProfile.getInstance().setConfigurationValue("server.securityToken", offlineToken.getText());
    }

    /**
     * Creates the offline token widget.
     */
    private final JComponent createTokenPanel() {
        // The token area wraps lines and shows no scroll bars, so it stays at its three-row
        // height.
        JPanel ret = new JPanel(new BorderLayout());
        ret.setBorder(BorderFactory.createTitledBorder(GHMessages.AutomationServerSettingsEditor_offlineTokens));
        JScrollPane jsp = new JScrollPane(offlineToken);
        jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        ret.add(jsp , BorderLayout.CENTER);
        offlineToken.setLineWrap(true);
        ret.add(new JLabel(GHMessages.AutomationServerSettingsEditor_offlineTokenDesc), BorderLayout.NORTH);
        
        // Loads the saved token, or an empty string if none is stored.
        offlineToken.setText(UserProfile.getInstance().getConfigurationValue("server.securityToken", ""));
        return ret;
    }

    /**
     * Creates the server controls.
     */
    private final JComponent createServerPanel() {
        // Columns: label, gap, stretching URL field, gap, SSL button, gap, Test button.
        JPanel ret = new JPanel(new TableLayout(new double [][] {{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED,5,TableLayout.PREFERRED},{TableLayout.PREFERRED}}));
        JButton ssl = new JButton(new AbstractAction(GHMessages.AutomationServerSettingsEditor_sslButton) {
            
            public void actionPerformed(ActionEvent e) {
                // Opens the SSL dialog over the editor; changes made there reach getValue and
                // createClient through sslPanel.
                sslPanel.createDialog(editor).setVisible(true);
            }
        });
        
        JButton test = new JButton(new AbstractAction(GHMessages.AutomationServerSettingsEditor_testButton) {
            public  void actionPerformed(ActionEvent ae) {
                // The current cursor is saved so that finally restores it after both success and
                // failure.
                final Cursor cursor = getEditor().getCursor();

                try {
                    // The client is created before the wait cursor is set; a URISyntaxException
                    // from a bad URL goes straight to the error dialog.
                    AutomationServerHttpsClient client = createClient();
                    getEditor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Action handlers run on the Swing event thread, so the UI waits until this
                    // test returns.
                    client.test();
                    GHOptionPane.showMessageDialog(editor, MessageFormat.format(GHMessages.AutomationServerSettingsEditor_connectedMessage, String.valueOf(client.getBaseUri())),GHMessages.AutomationServerSettingsEditor_connectionOK, JOptionPane.INFORMATION_MESSAGE);
                } catch(IOException | NumberFormatException | URISyntaxException e) {
                    GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(e);
                    builder.detailedMessage(ExceptionUtils.getStackTrace(e));
                    builder.message(GHMessages.AutomationServerSettingsEditor_failedToConnect);
                    builder.detailsLineWrapped(true);
                    builder.parent(editor);
                    GHExceptionDialog.showDialog(builder);
                } finally {
                    getEditor().setCursor(cursor);
                }
            }
        });
        
        ret.add(new JLabel(GHMessages.AutomationServerSettingsEditor_url), "0,0");
        ret.add(url, "2,0");
        ret.add(ssl, "4,0");
        ret.add(test, "6,0");
        return ret;
    }

    /**
     * Creates the project controls.
     */
    private final JComponent createProjectPanel() {
        // Row 0 holds the label, the read-only project name and the Select button; row 2 holds
        // publishResults across all columns.
        JPanel ret = new JPanel(new TableLayout(new double [][] {{TableLayout.PREFERRED,5,TableLayout.FILL,5,TableLayout.PREFERRED},{TableLayout.PREFERRED,5,TableLayout.PREFERRED}}));
        JButton select = new JButton(new AbstractAction(GHMessages.AutomationServerSettingsEditor_selectButton) {
            
            public  void actionPerformed(ActionEvent ae) {
                final Cursor cursor = getEditor().getCursor();
                try {
                    getEditor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    AutomationServerHttpsClient client = createClient();
                    // The current project is passed as the starting selection, and the returned
                    // project replaces it and is what getValue reports.
                    serverProject = ServerProjectSelector.create(ProjectListFactory.create(client), SpaceMapFactory.create(client)).selectProject(SwingUtilities.getWindowAncestor(editor), serverProject);
                    projectName.setText(serverProject.getName());
                    // Applies the same rule as the mediator: enabled only while the server is
                    // enabled and a real project is chosen.
                    publishResults.setEnabled(AutomationServerSettingsEditor.this.enabled.isSelected() && !serverProject.equals(ServerProjectDescriptor.NO_PROJECT));
                        
                } catch(IOException | NumberFormatException | URISyntaxException e) {
                    GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(e);
                    builder.message(GHMessages.AutomationServerSettingsEditor_failedToCreateProjectList);
                    builder.detailedMessage(ExceptionUtils.getStackTrace(e));
                    builder.detailsLineWrapped(true);
                    builder.parent(editor);
                    GHExceptionDialog.showDialog(builder);
                } finally {
                    getEditor().setCursor(cursor);
                }
            }
            

        });
        
        // Read-only, so the project changes only through the Select dialog.
        projectName.setEditable(false);
        
        ret.add(new JLabel(GHMessages.AutomationServerSettingsEditor_project), "0,0");
        ret.add(projectName, "2,0");
        ret.add(select, "4,0");
        // "0,2,4,2" spans columns 0 to 4 of row 2.
        ret.add(publishResults, "0,2,4,2");
        return ret;
    }

    /**
     * @return a new server client.
     * @throws URISyntaxException
     */
    private AutomationServerHttpsClient createClient() throws URISyntaxException {
        // Goes through getValue, so the client reflects unsaved edits to the URL, SSL settings and
        // enabled flag, and it uses the token text on screen rather than the saved preference.
        final AutomationServerSettings settings = getValue();
        return AutomationServerClients.create(rtcpSslConfigurationFactory.apply(settings.getSslSettings()), settings, offlineToken.getText());
    }

    /**
     * Assigned in the constructor and used only by createClient.
     */
    private final Function<ProjectServerSslSettings,RTCPSSLConfiguration> rtcpSslConfigurationFactory;
    
}
