/*
 * Builds a Swing panel for editing tech preview settings: an enable checkbox, a server host and
 * port with SSL and test buttons, an offline access token area, and a read-only project name with
 * a select button. The constructor fills the fields from a TechPreviewSettings, and getValue
 * rebuilds one from the current field values plus the serverProject field that the select button
 * replaces. The access token is not part of those settings; it is read from the user profile when
 * the panel is built and written back only by updateAccessTokenPreference. The test and select
 * buttons both build an HTTPS client from getValue and the token text, reporting failures in an
 * exception dialog.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.gui.IntegerTextField;
import com.talnoro.ghTester.gui.NonEmptyTextField;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ServerProjectDescriptor;
import com.talnoro.ghTester.project.core.ServerProjectSelector;
import com.talnoro.ghTester.project.core.TechPreviewSettings;
import com.talnoro.ghTester.project.techpreview.ProjectListFactory;
import com.talnoro.ghTester.project.techpreview.TechPreviewClients;
import com.talnoro.ghTester.project.techpreview.TechPreviewHttpsClient;
import com.talnoro.lang.Providers;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.genericGUI.ToggleButtonEnablingMediator;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.throwable.ExceptionUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.text.MessageFormat;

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
import javax.swing.ScrollPaneConstants;

/**
 * Editor for tech preview settings.
 *
 */
public class TechPreviewSettingsEditor {
    /**
     * Key under which the access token is kept in the user profile, outside the per-project
     * TechPreviewSettings.
     */
    private static final String JWT = "server.securityToken";

    private final JPanel editor;
    /**
     * Five rows high; the zero column count leaves the width to the surrounding layout.
     */
    private final JTextArea accessToken = new JTextArea(5, 0);
    private final JTextField hostname = new NonEmptyTextField();
    /**
     * Constructed with the bounds 1 and 65535, the range of TCP port numbers.
     */
    private final JTextField port = new IntegerTextField(1, 65535);
    private final JTextField projectName = new JTextField();
    private final JCheckBox enabled = new JCheckBox(GHMessages.TechPreviewSettingsEditor_enableTechPreviewSupport);
    /**
     * Ties the enabled state of the token, host, port, project name and three buttons to the
     * enable checkbox.
     */
    private final ToggleButtonEnablingMediator enabledMediator = ToggleButtonEnablingMediator.createANDMediator();
    private final SSLPanel sslPanel;

    /**
     * Not final because the select button replaces it; getValue returns whatever project is
     * current.
     */
    private ServerProjectDescriptor serverProject;

    private final Project project;

    public TechPreviewSettingsEditor(Project project, TechPreviewSettings settings) {
        // Registers the checkbox and the plain fields first; the create*Panel methods below add
        // their buttons to the same mediator.
        initialiseEnabledMediator();
        sslPanel = new SSLPanel( project, settings.getSslSettings() );
        hostname.setText( settings.getHostname() );
        // The port is kept as text and passed back unchanged by getValue, so it is only parsed
        // when a client is created, which is why the button handlers catch NumberFormatException.
        port.setText( settings.getPort() );
        projectName.setText( settings.getServerProject().getName() );
        enabled.setSelected( settings.isEnabled() );

        editor = new JPanel( new BorderLayout() );
        editor.add( enabled, BorderLayout.NORTH );

        // One filling column and three preferred-height rows separated by 5-pixel gaps, so the
        // panels go in cells 0,0, 0,2 and 0,4.
        JPanel panels = new JPanel( new TableLayout( new double[][] {
                { TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );
        panels.add( createServerPanel(), "0,0" );
        panels.add( createTokenPanel(), "0,2" );
        panels.add( createProjectPanel(), "0,4" );
        editor.add( panels, BorderLayout.CENTER );

        this.serverProject = settings.getServerProject();
        this.project = project;
    }

    public JComponent getEditor() {
        return editor;
    }

    /**
     * Returns a new settings object on every call, so Test and Select use the unsaved edits
     * currently in the fields; the access token text is not included.
     */
    public TechPreviewSettings getValue() {
        return new TechPreviewSettings( enabled.isSelected(), sslPanel.getValue(), hostname.getText(),
                port.getText(), serverProject );
    }

    private JComponent createTokenPanel() {
        JPanel ret = new JPanel( new BorderLayout() );
        ret.setBorder( BorderFactory.createTitledBorder( GHMessages.TechPreviewSettingsEditor_offlineTokens ) );
        JScrollPane jsp = new JScrollPane( accessToken );
        // With no horizontal scrollbar, the line wrapping set below keeps a long token within the
        // area's width.
        jsp.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        jsp.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        ret.add( jsp, BorderLayout.CENTER );
        accessToken.setLineWrap( true );
        // A read-only, unfocusable text area given the panel's colours so it reads like a wrapped
        // label above the token.
        JTextArea description = new JTextArea();
        description.setBackground( ret.getBackground() );
        description.setForeground( ret.getForeground() );
        description.setEditable(false);
        description.setFocusable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        description.setText( GHMessages.TechPreviewSettingsEditor_offlineTokenDesc );
        ret.add( description, BorderLayout.NORTH );

        // An unset key yields an empty token.
        accessToken.setText( UserProfile.getInstance().getConfigurationValue( JWT, "" ) );
        return ret;
    }

    /**
     * Token edits are kept only when this is called, since getValue does not carry the token.
     */
    public void updateAccessTokenPreference() {
        UserProfile.getInstance().setConfigurationValue( JWT, accessToken.getText() );
    }

    private JComponent createServerPanel() {
        // Nine columns alternate content and 5-pixel gaps: host label, filling host field, port
        // label, port field, then the SSL button; the test button sits under the SSL button in row
        // 2.
        JPanel ret = new JPanel( new TableLayout( new double[][] {
                { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } } ) );

        JButton ssl = new JButton( new AbstractAction( GHMessages.TechPreviewSettingsEditor_sslButton ) {
            @Override
            public void actionPerformed( ActionEvent arg0 ) {
                sslPanel.createDialog( editor ).setVisible( true );
            }
        } );
        enabledMediator.addComponent( ssl );

        JButton test = new JButton( new AbstractAction( GHMessages.TechPreviewSettingsEditor_testButton ) {
            @Override
            public void actionPerformed( ActionEvent ae ) {
                // The current cursor is saved so the finally block can restore it whether the test
                // succeeds or fails.
                Cursor cursor = getEditor().getCursor();
                try {
                    // The client is created before the wait cursor is set, so a bad port or URI
                    // fails at once; the finally block still restores the cursor.
                    TechPreviewHttpsClient client = createClient();
                    getEditor().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    client.test();
                    // On success the message includes the client's base URI, so the user sees
                    // which address was reached.
                    GHOptionPane.showMessageDialog( editor,
                            MessageFormat.format( GHMessages.TechPreviewSettingsEditor_connectedMessage, String.valueOf( client.getBaseUri() ) ),
                            GHMessages.TechPreviewSettingsEditor_connectionOK,
                            JOptionPane.INFORMATION_MESSAGE );
                } catch( IOException | GeneralSecurityException | NumberFormatException | URISyntaxException e ) {
                    GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(e);
                    builder.detailedMessage(ExceptionUtils.getStackTrace(e));
                    builder.message(GHMessages.TechPreviewSettingsEditor_failedToConnect);
                    builder.detailsLineWrapped(true);
                    builder.parent( editor );
                    GHExceptionDialog.showDialog(builder);
                } finally {
                    getEditor().setCursor( cursor );
                }
            }
        } );
        enabledMediator.addComponent( test );

        ret.setBorder( BorderFactory.createTitledBorder( GHMessages.TechPreviewSettingsEditor_server ) );
        ret.add( new JLabel( GHMessages.TechPreviewSettingsEditor_secureHost ), "0,0" );
        ret.add( hostname, "2,0" );
        ret.add( new JLabel( GHMessages.TechPreviewSettingsEditor_port ), "4,0" );
        // Six columns fits the longest port, 65535, with room to spare.
        port.setColumns( 6 );
        ret.add( port, "6,0" );
        ret.add( ssl, "8,0" );

        ret.add( test, "8,2" );
        return ret;
    }

    private JComponent createProjectPanel() {
        JPanel ret = new JPanel( new TableLayout( new double[][] {
                { TableLayout.FILL, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED } } ));

        JButton select = new JButton( new AbstractAction( GHMessages.TechPreviewSettingsEditor_selectButton ) {
            @Override
            public void actionPerformed( ActionEvent ae ) {
                Cursor cursor = getEditor().getCursor();
                try {
                    // Here the wait cursor is set before the client is built, since listing
                    // projects contacts the server.
                    getEditor().setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
                    TechPreviewHttpsClient client = createClient();
                    // The current project is passed in as the preselection, and whatever the
                    // selector returns replaces it and is shown in the name field. The server
                    // lists projects by id and name only, with no team spaces.
                    serverProject = ServerProjectSelector
                            .create( ProjectListFactory.create( client ).stream()
                                    .map( p -> new com.talnoro.ghTester.project.automationserver.ProjectDetails( p.getId(), p.getName(), null, "", null ) )
                                    .collect( java.util.stream.Collectors.toList() ), java.util.Collections.emptyMap() )
                            .selectProject( editor, serverProject );
                    // The name field shows the selected project; it cannot be typed into, so this
                    // is the only place it changes after construction.
                    projectName.setText( serverProject.getName() );
                } catch( IOException | GeneralSecurityException | NumberFormatException | URISyntaxException e ) {
                    GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(e);
                    builder.message(GHMessages.TechPreviewSettingsEditor_failedToCreateProjectList);
                    builder.detailedMessage(ExceptionUtils.getStackTrace(e));
                    builder.detailsLineWrapped(true);
                    builder.parent( editor );
                    GHExceptionDialog.showDialog(builder);
                } finally {
                    getEditor().setCursor( cursor );
                }
            }
        } );
        enabledMediator.addComponent( select );

        ret.setBorder( BorderFactory.createTitledBorder( GHMessages.TechPreviewSettingsEditor_project ) );
        // Read-only, so the server project can only be changed through the select button and stays
        // consistent with serverProject.
        projectName.setEditable( false );
        ret.add( projectName, "0,0" );
        ret.add( select, "2,0" );
        return ret;
    }

    private void initialiseEnabledMediator() {
        // The checkbox is the controlling button; everything added with addComponent follows it.
        enabledMediator.addButton( enabled );
        enabledMediator.addComponent( accessToken );
        enabledMediator.addComponent( hostname );
        enabledMediator.addComponent( port );
        enabledMediator.addComponent( projectName );
    }

    private TechPreviewHttpsClient createClient() throws NumberFormatException, URISyntaxException, IOException, GeneralSecurityException {
        // The project given to the constructor must be a GHTesterProject, or this cast fails when
        // Test or Select is pressed.
        return TechPreviewClients.create( (GHTesterProject) project, getValue(), accessToken.getText() );
    }
}
