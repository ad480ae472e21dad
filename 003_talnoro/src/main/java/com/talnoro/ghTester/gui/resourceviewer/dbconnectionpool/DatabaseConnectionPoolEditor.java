/*
 * Provides the Swing editor for a database connection pool resource, plus a static check of its
 * stub (simulation) database settings. getComponent builds a name row and five tabs: main
 * settings, z/OS, driver SSL, stub and advanced. Each panel reports edits by calling fireDirty.
 * doSave then gathers every panel's values into one DbConnectionPoolParameters and writes it, with
 * the trimmed name, back to the resource. The panels live in instance fields, so getComponent must
 * run before doSave, and its build order matters because some panels take others as constructor
 * arguments. testStubConnection opens the live and stub connections and checks vendor, schema and
 * URL rules before reporting success.
 */
package com.talnoro.ghTester.gui.resourceviewer.dbconnectionpool;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.proxyextension.ProxyExtension;
import com.talnoro.a3.proxyextension.ProxyExtensionRegistry;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectDBConnectionFactory;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.EditorLaunchers;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jdbc.DbConnectionFactory;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.jdbc.gui.ConnectionPoolPanel;
import com.talnoro.jdbc.gui.DbStubPanel;
import com.talnoro.jdbc.gui.DbZOSConfigPanel;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.TagSupport;
import com.talnoro.tags.gui.components.TagComponentProvider;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The resource is supplied through the constructor, but the editor creates its panels only when
 * getComponent runs. Until then every panel field except the name field is null.
 */
public class DatabaseConnectionPoolEditor extends AbstractResourceViewer<DatabaseConnectionPoolResource> {

    /**
     * Used only by testStubConnection, to record how the attempt to create a missing stub schema
     * turned out.
     */
    private static final Logger log = Logger.getLogger( DatabaseConnectionPoolEditor.class.getName() );

    /**
     * The five tab titles are fixed once, from GHMessages, in the static block below when the
     * class is initialised.
     */
    private static final String SETTINGS_TAB_TITLE;
    private static final String STUB_TAB_TITLE;
    private static final String SSL_TAB_TITLE;
    private static final String ADVANCED_TAB_TITLE;
    private static final String ZOSSETTINGS_TAB_TITLE;

    /**
     * Holds the resource name. X_createNamePanel fills it from the resource, and doSave writes its
     * trimmed text back.
     */
    private final JTextField m_jtfName = new JTextField();

    /**
     * Set by X_createSettingsPanel. Its getParameters() result is the base object that doSave
     * fills, and the test button reads it too. It is also passed into DbStubPanel and receives the
     * stub panel's driver listener, so it must exist before X_createStubPanel runs.
     */
    private ConnectionPoolPanel m_editorPanel;
    /**
     * Set by X_createZOSSettingsPanel and passed into ConnectionPoolPanel, so it must be built
     * before the settings panel. Its isEnabled() value at build time decides whether the z/OS tab
     * can be selected.
     */
    private DbZOSConfigPanel m_zosEditorPanel;
    /**
     * Set by X_createStubPanel. When it is non-null, doSave copies the stub settings from it;
     * otherwise doSave carries the stub values over from the resource's current parameters.
     */
    private DbStubPanel m_stubPanel;
    /**
     * Driver SSL panel, created by X_createDriverSslPanel. It is handed to ConnectionPoolPanel, so
     * it too must exist before the settings panel is built.
     */
    private SslPanel m_sslPanel;

    /**
     * Used to show, and allow the modification of, the stored procedure filter settings.
     */
    private StoredProcedureFilterPanel m_spFilterPanel;


    /**
     * Created in X_createAdvancedPanel from the saved parameters. doSave reads the enabled flag,
     * precision and format-zero choice from it.
     */
    private TimestampFormattingPanel m_timestampFormattingPanel;

    /**
     * Created last, in X_createAdvancedPanel. The proxy supplier given to ConnectionPoolPanel
     * reads it only when called, and doSave reads it directly.
     */
    private K8sProxyPanel m_proxyPanel;


    static {
        // Message lookups happen here, once per class load, rather than per editor instance.
        SETTINGS_TAB_TITLE = GHMessages.DatabaseConnectionPoolEditor_settings;
        STUB_TAB_TITLE = GHMessages.DatabaseConnectionPoolEditor_stubSettings;
        SSL_TAB_TITLE = GHMessages.DatabaseConnectionPoolEditor_sslSettings;
        ADVANCED_TAB_TITLE = GHMessages.DatabaseConnectionPoolEditor_advanced;
        ZOSSETTINGS_TAB_TITLE = GHMessages.DatabaseConnectionPoolEditor_zosSettings;
    }

    /**
     * Only hands the resource to the base viewer. No Swing components are created until
     * getComponent is called.
     */
    public DatabaseConnectionPoolEditor(final DatabaseConnectionPoolResource resource) {
        super(resource);

    }

    /**
     * Builds the full parameter set in one pass: settings-panel values first, then stub values,
     * stored-procedure filters, timestamp formatting and proxy settings are layered onto the same
     * object. Only then is it stored on the resource. Every panel field read here is set by
     * getComponent, so that method must have run first.
     */
    @Override
	public void doSave() {
        final DbConnectionPoolParameters params;

        // Every setter below writes into this object, so whatever the settings panel reports for
        // those same fields is replaced.
        params = m_editorPanel.getParameters();
        // With a stub panel, all stub fields, including its SSL settings, come from the on-screen
        // values. Unsaved stub edits are therefore kept.
        if ( m_stubPanel != null ) {

	        params.setUseIntegratedDB(m_stubPanel.getUseIntegratedDB());
	        params.setStubUrl(m_stubPanel.getStubUrl());
	        params.setStubSchema(m_stubPanel.getStubSchema());
	        params.setStubSslSettings(m_stubPanel.getSSLSettings());
	        params.setStubUser(m_stubPanel.getStubUser());
	        params.setStubPassword(m_stubPanel.getStubPassword());
	        params.setStubMaxRowCount(m_stubPanel.getStubMaxRowCount());
	        params.setStubMaxProcCallCount(m_stubPanel.getStubMaxProcCallCount());
	        params.setStubMaxResultSetRowCount(m_stubPanel.getStubMaxResultSetRowCount());
	        params.setStubProcLearningBehaviour(m_stubPanel.getStubProcLearningBehaviour());

        } else {

        	// Without a stub panel, these stub values are copied from the resource's currently
        	// stored parameters, so saving does not wipe them.
        	final DatabaseConnectionPoolResource resource = getResource();
        	final DbConnectionPoolParameters oldParams = resource.getParameters();

	        params.setUseIntegratedDB(oldParams.getUseIntegratedDB());
	        params.setStubUrl(oldParams.getStubUrl());
	        params.setStubSchema(oldParams.getStubSchema());
	        params.setStubUser(oldParams.getStubUser());
	        params.setStubPassword(oldParams.getStubPassword());
	        params.setStubMaxRowCount(oldParams.getStubMaxRowCount());
	        params.setStubMaxProcCallCount(oldParams.getStubMaxProcCallCount());
	        params.setStubMaxResultSetRowCount(oldParams.getStubMaxResultSetRowCount());
	        params.setStubProcLearningBehaviour(oldParams.getStubProcLearningBehaviour());
        }

        // Save all parameters obtained from the stored procedure filter panel into the params.
        params.setStoredProceduresRetrievalEnabled(m_spFilterPanel.isRetrievalEnabled());
        params.setSchemaFilterPattern(m_spFilterPanel.getSchemaPattern());
        params.setSchemaFilterEnabled(m_spFilterPanel.isSchemaFilterEnabled());
        params.setUseConnectionUserName(m_spFilterPanel.isUseConnectionUsername());
        params.setCatalogFilterPattern(m_spFilterPanel.getCatalogPattern());
        params.setCatalogFilterEnabled(m_spFilterPanel.isCatalogFilterEnabled());
        params.setProcedureFilterPattern(m_spFilterPanel.getProcedurePattern());
        params.setProcedureFilterEnabled(m_spFilterPanel.isProcedureFilterEnabled());

        // Save the timestamp formatting parameters into the params
        params.setTimestampFormattingEnabled(m_timestampFormattingPanel.isTimestampFormattingEnabled());
        // The spinner limits this to whole numbers from 0 to 9.
        params.setTimestampPrecision(m_timestampFormattingPanel.getPrecision());
        params.setTimestampFormatZero(m_timestampFormattingPanel.isFormatZero());

        // save Kubernetes Proxy settings
        params.setUseProxy(this.m_proxyPanel.isK8sEnabled());
        // The definition is stored whether or not the proxy checkbox is ticked. The use-proxy flag
        // set on the line above records whether it applies.
        params.setProxyDefinition(this.m_proxyPanel.getDefinition());

        // Parameters are replaced before the name is set. The name is trimmed, so "  Orders Pool
        // " is saved as "Orders Pool".
        this.getResource().setParameters(params);
        this.getResource().setName(this.m_jtfName.getText().trim());
    }

    /**
     * Tests the stub database parameters in <code>params</code>.
     *
     * @param params
     *            the stub database parameters to test.
     * @param project
     *            the project in which <code>params</code> are defined.
     *
     * @return a message identifying success if the parameters point at a stub database, which is of
     *         the same type as the original database, and which contains or can be given the stub
     *         schema; throws an exception otherwise, with the exception providing a description of
     *         the problem.
     *
     * @throws Exception
     *             if the live or stub database cannot be connected to, or the stub database does
     *             not satisfy the checks above.
     */
    public static String testStubConnection(final DbConnectionParameters params, final Project project) throws Exception {
        // The URL and schema below are required only when the integrated database is not used. In
        // integrated mode neither is read before the method returns success.
        final String stubUrl = params.getStubUrl();

        if (!params.getUseIntegratedDB() && StringUtils.isBlankOrNull( stubUrl )) {
            throw new Exception(GHMessages.DatabaseConnectionPoolEditor_stubDBURLRequired);
        }

        final String stubSchema = params.getStubSchema();
        if (!params.getUseIntegratedDB() && StringUtils.isBlankOrNull( stubSchema )) {
            throw new Exception(GHMessages.DatabaseConnectionPoolEditor_stubDBSchemaRequired);
        }

        // One project-bound factory opens both the live connection and the simulation connection.
        final ProjectDBConnectionFactory factory = new ProjectDBConnectionFactory(project);

        Connection stubConnection = null;
        Connection realConnection = null;
        // The live connection is opened first. A failure there means the stub connection is never
        // attempted, and the stub connection is opened only for a non-integrated setup.
        try {
            realConnection =  factory.getConnection( params);

            if (!params.getUseIntegratedDB()) {
                stubConnection = factory.getSimulationConnection(params);
            }
        } catch (final Exception ex) {
            // A null live connection means the live connect failed, so the message names the
            // resolved live URL. Otherwise the stub connect failed: the live connection is closed,
            // and the message names either the integrated simulation database or the stub URL.
            if ( realConnection == null) {

                final String message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_errorConnectingLiveDBURL, params.getResolvedURL(), ex.getLocalizedMessage() );
                throw new Exception(message, ex);
            }
            else {
                try {realConnection.close();} catch (final Exception dontCare) {}

                final String message;
                if (params.getUseIntegratedDB()) {
                    message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_errorConnectingIntegratedSimulationDB, ex.getLocalizedMessage() );
                }
                else {
                    message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_errorConnectingSimulationDBURL, params.getStubUrl(), ex.getLocalizedMessage() );
                }
                throw new Exception(message, ex);
            }
        }


        // In integrated mode only the live connection is checked. It must be closed here because
        // the finally block below belongs to the later try and is never reached on this path.
        if (params.getUseIntegratedDB()) {
            try {realConnection.close();} catch (final Exception dontCare) {}
            return DbConnectionFactory.TEST_SUCCESS_TEXT;
        }

        // Every exception raised in this block, including the rule checks that throw their own
        // messages, reaches the catch below. That catch prefixes errorWhileCheckSimulationDB. The
        // finally block closes both connections on every outcome.
        try {
            final VendorSupport realSupport = VendorSupport.getVendorSupport( realConnection);
            final VendorSupport stubSupport = VendorSupport.getVendorSupport( stubConnection);
            // Vendor support values are compared by reference, so a live database of one vendor
            // and a stub of another is rejected before any schema check.
            if ( realSupport != stubSupport) {
                final String message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_simulationDBMustBeSameTypeAsRealDB, realSupport.toString(), stubSupport.toString() );
                throw new Exception(message);
            }

            // For both SQL Server variants, the stub schema must equal the stub connection's
            // default schema. For example, a default of "dbo" with stub schema "sim" is rejected.
            if ( stubSupport == VendorSupport.MSSQLServer || stubSupport == VendorSupport.MSSQLServerJTDS) {
                final String defaultSchema = stubSupport.getDefaultSchema( stubConnection);

                if (!defaultSchema.equals( params.getStubSchema())) {
                    final String message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_simulationTypeMustMatchDefaulSchema, stubSupport.toString(), defaultSchema );
                    throw new Exception(message);
                }
            }
            final String realURL = params.getResolvedURL();
            final String stubURL = params.getStubUrl();
            // When the stub URL equals the resolved live URL, stub data must sit in another schema
            // of the same database. The vendor must therefore support schemas, and the stub schema
            // must differ from the live default schema.
            if (realURL.equals(stubURL)) {
                if (!realSupport.supportsSchemas()) {
                    final String message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_DBTypeNotSupportSchema, realSupport.toString() );
                    throw new Exception(message);
                }

                String schema = realSupport.getDefaultSchema(realConnection);
                // A missing default schema becomes "". Because the stub schema was already checked
                // to be non-blank, it can then never match. For example, live default "APP" with
                // stub schema "APP" is rejected, while "APP_SIM" passes.
                if (schema == null) {
                    schema = "";
                }

                if (schema.equals(params.getStubSchema())) {
                    final String message = GHMessages.DatabaseConnectionPoolEditor_simulationSchemaMustDiffFromDefaultSchema;
                    throw new Exception(message);
                }
            }

            // Stub metadata is used to list the existing catalogs or schemas and look for the stub
            // schema by exact, case-sensitive name.
            final DatabaseMetaData meta = stubConnection.getMetaData();

            boolean found = false;

            // The two MySQL driver class names are matched literally. For them the catalog list is
            // searched via TABLE_CAT; every other driver is searched through the schema list via
            // TABLE_SCHEM.
            if ( "com.mysql.cj.jdbc.Driver".equals( params.getDriverClass()) || "com.mysql.jdbc.Driver".equals( params.getDriverClass())) {
                // MySQL uses catalogs instead of schemas but to our purposes they are the same.
                final ResultSet schemas = meta.getCatalogs();
                while ( schemas.next()) {
                    final String schema = schemas.getString("TABLE_CAT");
                    if (stubSchema.equals(schema)) {
                        found = true;
                        break;
                    }
                }

                schemas.close();
            } else {
                final ResultSet schemas = meta.getSchemas();
                while ( schemas.next()) {
                    final String schema = schemas.getString("TABLE_SCHEM");
                    if (stubSchema.equals(schema)) {
                        found = true;
                        break;
                    }
                }

                schemas.close();
            }

            // If the schema is not listed, the method tries to create it. Success counts as found.
            // A SQLSyntaxErrorException also counts as found, because the database does not accept
            // CREATE SCHEMA in this context. Any other SQLException is logged and leaves found
            // false, which leads to the schema-not-found error.
            if ( !found) {
                Statement s = null;
                try {
                    s = stubConnection.createStatement();
                    s.execute("CREATE SCHEMA " + stubSchema);

                    found = true;
                } catch ( final SQLSyntaxErrorException e) {
                    log.log( Level.FINEST, "The database does not support the CREATE SCHEMA command in this context.", e);

                    found = true;
                } catch (final SQLException sqle) {
                    log.log( Level.WARNING, "Failed to create schema due to exception", sqle);
                }
                finally {
                    // A failure to close the statement is only logged at FINEST, so it cannot
                    // change the outcome of the schema check.
                    try {
                        if (s != null) {
                            s.close();
                        }
                    } catch (final SQLException e1) {
                        log.log( Level.FINEST, "Caught exception closing statement", e1);
                    }
                }

                if (!found) {
                    final String message = MessageFormat.format( GHMessages.DatabaseConnectionPoolEditor_DBSchemaNotFound, stubSchema );
                    throw new Exception(message);
                }
            }

        } catch (final Exception ex) {
            // The prefix is joined directly to the cause's localized message. The cause is kept
            // for callers that want the full chain.
            throw new Exception(GHMessages.DatabaseConnectionPoolEditor_errorWhileCheckSimulationDB + ex.getLocalizedMessage(), ex);
        } finally {
            // Close failures are swallowed so they cannot replace a success result or the
            // exception already being thrown.
            try { if (stubConnection != null) { stubConnection.close(); } } catch (final Exception dontCare) {};
            try { if (realConnection != null) { realConnection.close(); } } catch (final Exception dontCare) {};
        }

        // Reached only after vendor, schema and URL rules all pass. It returns the same success
        // text as the integrated path.
        return DbConnectionFactory.TEST_SUCCESS_TEXT;
    }

    /**
     * The panels are created in dependency order. z/OS and driver SSL come first, because
     * ConnectionPoolPanel takes both. Settings comes before stub, because DbStubPanel takes the
     * settings panel and listens to its driver choice. Advanced comes last, creating the proxy
     * panel that the settings panel's supplier reads later. Tab order differs from creation order.
     */
    @Override
    public JComponent getComponent(final Component parent) {

        // create the main resource viewer panel
        final JPanel mainPanel = new JPanel(new BorderLayout());
        // Leaves a 10-pixel margin on all sides of the editor.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        mainPanel.add(X_createNamePanel(), BorderLayout.NORTH);

        final JTabbedPane tabbedPane = new JTabbedPane();
        final JPanel zosSettingsPanel = X_createZOSSettingsPanel();
        final JPanel driverSslPanel = X_createDriverSslPanel();
        final JPanel settingsPanel = X_createSettingsPanel();
        final JPanel stubPanel = X_createStubPanel();
        final JPanel advancedPanel = X_createAdvancedPanel();

        tabbedPane.addTab(SETTINGS_TAB_TITLE, settingsPanel);
        tabbedPane.addTab(ZOSSETTINGS_TAB_TITLE, zosSettingsPanel);
        // getTabCount()-1 targets the tab just added. The z/OS tab's enabled state copies the z/OS
        // panel's enabled state at the moment the tabs are built.
        tabbedPane.setEnabledAt(tabbedPane.getTabCount()-1 , m_zosEditorPanel.isEnabled());

        tabbedPane.addTab(SSL_TAB_TITLE, driverSslPanel);
        tabbedPane.setEnabledAt(tabbedPane.getTabCount()-1 , m_zosEditorPanel.isEnabled());
        tabbedPane.addTab(STUB_TAB_TITLE, stubPanel);
        tabbedPane.addTab(ADVANCED_TAB_TITLE, advancedPanel);


        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        return mainPanel;
    }



    /**
     * Builds the main connection settings panel with a test button. It relies on m_zosEditorPanel
     * and m_sslPanel having been created already.
     */
    @SuppressWarnings("serial")
    private JPanel X_createSettingsPanel() {

        final JPanel settingsPanel = new JPanel(new BorderLayout());

        final DatabaseConnectionPoolResource resource = getResource();

        // The supplier is evaluated only when ConnectionPoolPanel calls it, which lets
        // m_proxyPanel be created afterwards. It yields null whenever the proxy checkbox is
        // unticked.
        final Supplier<ProxyExtension.ProxyDefinition> proxySupplier =
                () -> m_proxyPanel.isK8sEnabled() ? m_proxyPanel.getDefinition() : null;

        this.m_editorPanel = new ConnectionPoolPanel(resource.getParameters(),
                new TagComponentProvider(new ProjectTagDataStore(getResource().getProject())), m_zosEditorPanel, m_sslPanel, proxySupplier);
        // Any contentEdited event from the settings panel marks the whole editor as needing a
        // save.
        m_editorPanel.addPropertyChangeListener("contentEdited",
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent e) {
                        fireDirty();
                    }
                });

        settingsPanel.add(m_editorPanel, BorderLayout.NORTH);

        // The test uses the panel's current, unsaved parameters rather than those stored on the
        // resource.
        final JButton jbTestButton = new JButton(GHMessages.DatabaseConnectionPoolEditor_testConnection);
        jbTestButton.addActionListener( new ActionListener()  {

           @Override
           public void actionPerformed(final ActionEvent e) {
               // A one-element array receives the message from testConnection. Whether it reports
               // success or failure, result[0] is shown, in an info dialog or an error dialog
               // respectively.
               final String[] result = new String[1];
                final boolean success = new ProjectDBConnectionFactory(getResource().getProject()).testConnection( m_editorPanel.getParameters(), result);
                if (success) {
                    GeneralGUIUtils.showInfoWithTitle( result[0], GHMessages.DatabaseConnectionPoolEditor_DBConnectionMsg, m_editorPanel);
                } else  {
                    GeneralGUIUtils.showErrorWithTitle( result[0], GHMessages.DatabaseConnectionPoolEditor_DBConnectionMsg, m_editorPanel);
                }
          }
       });

       // The button sits at the west of a north-anchored strip, so it keeps its preferred size
       // instead of stretching across the tab.
       final JPanel mainButtonPanel = new JPanel( new BorderLayout());

       final JPanel buttonPanel = new JPanel(new BorderLayout());
       buttonPanel.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2));
       buttonPanel.add( jbTestButton, BorderLayout.WEST);
       mainButtonPanel.add( buttonPanel, BorderLayout.NORTH);

       settingsPanel.add( mainButtonPanel, BorderLayout.CENTER);

        return settingsPanel;
    }

    /**
     * Builds the z/OS tab. It uses its own SslPanel, with trust-all offered, separate from the
     * driver SSL panel, and passes this editor to DbZOSConfigPanel.
     */
    private JPanel X_createZOSSettingsPanel() {
        final JPanel zosSettingsPanel = new JPanel( new BorderLayout());

        final DatabaseConnectionPoolResource resource = getResource();

        final SslPanel sslPanel = new SslPanel( SslPanel.Visible.CLIENT_TRUST_ONLY_TRUST_ALL);
        sslPanel.setAuthenticationManager(AuthenticationManager.getInstance());
        sslPanel.setEditorLauncher(EditorLaunchers.newPhysicalResourceEditorLauncher(resource.getProject()));
        m_zosEditorPanel = new DbZOSConfigPanel(resource.getParameters(),
                new TagComponentProvider(new ProjectTagDataStore(getResource().getProject())), sslPanel, this);
        m_zosEditorPanel.addPropertyChangeListener("contentEdited",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(final PropertyChangeEvent e) {
                        fireDirty();
                    }
                });

        zosSettingsPanel.add( m_zosEditorPanel, BorderLayout.CENTER);

        return zosSettingsPanel;
    }


    /**
     * Builds the driver SSL tab. It stores the panel in m_sslPanel so that the settings panel
     * created afterwards can use it; the tab shows that panel's editor component.
     */
    private JPanel X_createDriverSslPanel() {
        final JPanel driverSslPanel = new JPanel( new BorderLayout());

        final DatabaseConnectionPoolResource resource = getResource();
        m_sslPanel = new  SslPanel( SslPanel.Visible.CLIENT_TRUST_ONLY);
        m_sslPanel.setAuthenticationManager(AuthenticationManager.getInstance());
        m_sslPanel.setEditorLauncher(EditorLaunchers.newPhysicalResourceEditorLauncher(resource.getProject()));


         driverSslPanel.add( m_sslPanel.getEditor(), BorderLayout.CENTER);

        return driverSslPanel;
    }

    /**
     * Builds the name row. The grid has one row and three columns: the label at its preferred
     * width, a fixed 5-pixel gap, and the text field filling the rest.
     */
    private JPanel X_createNamePanel() {

        final JPanel ret = new JPanel( new TableLayout( new double[][] { {TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED}}));

        ret.add(new JLabel(GHMessages.DatabaseConnectionPoolEditor_name), "0,0");
        ret.add(m_jtfName, "2,0");
        ret.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        // The text is set before the listener is attached, so loading the stored name does not
        // mark the editor dirty.
        m_jtfName.setText(getResource().getName());
        // Inserts, removals and attribute changes in the name field all mark the editor dirty.
        m_jtfName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void changedUpdate(final DocumentEvent e) {
                fireDirty();
            }

            @Override
            public void insertUpdate(final DocumentEvent e) {
                fireDirty();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                fireDirty();
            }

        });

        return ret;
    }

    /**
     * Builds the stub tab. It needs m_editorPanel to exist, because DbStubPanel is given that
     * panel and the driver listener is attached to it.
     */
    private JPanel X_createStubPanel() {
        final JPanel settingsPanel = new JPanel(new BorderLayout());

        final DatabaseConnectionPoolResource resource = getResource();
        // The stub database has its own SslPanel, separate from the driver and z/OS SSL panels.
        final SslPanel sslPanel = new  SslPanel( SslPanel.Visible.CLIENT_TRUST_ONLY);
        sslPanel.setAuthenticationManager(AuthenticationManager.getInstance());
        sslPanel.setEditorLauncher(EditorLaunchers.newPhysicalResourceEditorLauncher(resource.getProject()));

        m_stubPanel = new DbStubPanel(resource.getParameters(),
                new TagComponentProvider(new ProjectTagDataStore(resource.getProject())), m_editorPanel, sslPanel);
        m_stubPanel.addPropertyChangeListener("contentEdited",
                new PropertyChangeListener() {

                    @Override
                    public void propertyChange(final PropertyChangeEvent e) {
                        fireDirty();
                    }

                });

        settingsPanel.add(m_stubPanel, BorderLayout.CENTER);

        // Tests the stub panel's current parameters against the project. The success text, or the
        // message of any exception thrown by testStubConnection, is shown in a dialog.
        m_stubPanel.getTestButton().addActionListener( new ActionListener()  {

            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    final String msg = testStubConnection(m_stubPanel.getParameters(), getResource().getProject());
                    GeneralGUIUtils.showInfoWithTitle(msg, GHMessages.DatabaseConnectionPoolEditor_stubDBConnectionMsg, m_stubPanel);
                }
                catch (final Exception e) {
                    GeneralGUIUtils.showErrorWithTitle(e.getMessage(), GHMessages.DatabaseConnectionPoolEditor_stubDNConnectionError, m_stubPanel);
                }
            }
        } );

        // One ClearDatabaseAction instance is built for the project and stub panel, and serves as
        // the clear button's listener.
        final ClearDatabaseAction clearAction = new ClearDatabaseAction(resource.getProject(), m_stubPanel);
        m_stubPanel.getClearButton().addActionListener( clearAction);

        // Keeps the stub panel in step with the driver chosen on the settings tab. Only combo-box
        // events are considered.
        m_editorPanel.addDriverListener( new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() instanceof JComboBox<?>) {
                    final JComboBox<?> box = (JComboBox<?>) e.getSource();
                    final Object selection = box.getSelectedItem();

                    // A null selection is passed on as null, and DriverTemplate selections are
                    // forwarded. Any other item type is ignored.
                    if ( selection == null || selection instanceof DriverTemplate) {
                        m_stubPanel.driverUpdated((DriverTemplate)selection);
                    }
                }
            }
        });

        return settingsPanel;
    }

    /**
     * Builds the advanced tab as one full-width column, with three stacked sections separated by
     * 3-pixel gaps.
     */
    private JPanel X_createAdvancedPanel() {
        final double[][] advancedPanelSize = { { TableLayout.FILL }, { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED } };
        final JPanel advancedPanel = new JPanel( new TableLayout( advancedPanelSize ) );

        final DatabaseConnectionPoolResource resource = getResource();
        final DbConnectionPoolParameters params = resource.getParameters();
        // Every initial value comes from the resource's stored parameters, not from the other
        // panels' unsaved state.
        m_spFilterPanel = new StoredProcedureFilterPanel(params.isStoredProceduresRetrievalEnabled(),
                                                         params.getSchemaFilterPattern(),
                                                         params.isSchemaFilterEnabled(),
                                                         params.isUseConnectionUserName(),
                                                         params.getCatalogFilterPattern(),
                                                         params.isCatalogFilterEnabled(),
                                                         params.getProcedureFilterPattern(),
                                                         params.isProcedureFilterEnabled(),
                                                         new TagComponentProvider(new ProjectTagDataStore(getResource().getProject()))
                                                         );
        m_spFilterPanel.addPropertyChangeListener( "contentEdited",
                                                   new PropertyChangeListener() {

                                                        @Override
                                                        public void propertyChange(final PropertyChangeEvent e) {
                                                            fireDirty();
                                                        }

                                                 });

        m_timestampFormattingPanel = new TimestampFormattingPanel(params.isTimestampFormattingEnabled(), params.getTimestampPrecision(), params.isTimestampFormatZero());
        m_timestampFormattingPanel.addPropertyChangeListener( "contentEdited",
                                                              new PropertyChangeListener() {

                                                                  @Override
                                                                public void propertyChange(final PropertyChangeEvent e) {
                                                                      fireDirty();
                                                                  }

                                                              });

        // The proxy panel marks the editor dirty itself, so, unlike the two panels above, no
        // contentEdited listener is attached.
        this.m_proxyPanel = new K8sProxyPanel(params);

        advancedPanel.add( m_spFilterPanel, "0,0");
        advancedPanel.add( m_timestampFormattingPanel, "0,2");
        advancedPanel.add( m_proxyPanel, "0,4");

        // The preferred height is raised by 27 pixels above the computed size of the three
        // sections.
        final Dimension dim = advancedPanel.getPreferredSize();
        dim.height += 27;
        advancedPanel.setPreferredSize( dim);

        return advancedPanel;
    }

    /**
     * A panel where the user can set and change all parameters that control the retrieval of stored procedures.
     */
    private class StoredProcedureFilterPanel extends JPanel {

        /**
         * Serialization id for the panel, which inherits Serializable from JPanel.
         */
        private static final long serialVersionUID = 1L;

        /** Property identifier used to notify of a change to the content of this panel */
        private static final String CONTENT_EDITED_PROPERTY = "contentEdited";

        /** The description text shown at the top of this panel. */
        private final String DESCRIPTION_STRING  = GHMessages.DatabaseConnectionPoolEditor_searchCriteriaDescription;

        /** Tool-tip for the checkbox which controls whether the connection user name is used. */
        private final String USE_CONNECTION_USER_NAME_TOOLTIP = GHMessages.DatabaseConnectionPoolEditor_useConnectionUserNameTooltip;


        /** Tool-tip for the "Enable..." checkbox. */
        private final String ENABLE_RETRIEVAL_TOOLTIP          = GHMessages.DatabaseConnectionPoolEditor_enableRetrievalTooltip;


        /** The checkbox to enabled or disable the retrieval of Stored Procedure meta data. */
        private final JCheckBox      m_jcbEnabled                   = new JCheckBox( GHMessages.DatabaseConnectionPoolEditor_enableSPRetrieval);

        /** Checkbox to indicate if the schema filter is used to dictate which schema's stored procedures are retrieved. */
        private JCheckBox            m_jcbSchemaFilter;

        /** Checkbox to indicate if the catalog filter is used to dictate which catalog's/package's stored procedures are retrieved. */
        private JCheckBox            m_jcbCatalogFilter;

        /** Checkbox to indicate if the procedure filter is used to dictate which stored procedures are retrieved. */
        private JCheckBox            m_jcbProcedureFilter;

        /** The text field used to enter the schema or schema pattern. */
        private GHTextComponent m_jtfSchemaPattern;

        /** The text field used to enter the catalog/package or catalog/package pattern. */
        private GHTextComponent m_jtfCatalogPattern;

        /** The text field used to enter the procedure or procedure pattern. */
        private GHTextComponent m_jtfProcedurePattern;

        /** Checkbox that indicates whether the connection's user name is used for the schema. */
        private JCheckBox            m_jcbUseConnectionUsername;

        /** The description text area. */
        private JTextArea            m_jtaDescription;

        /**
         * Create a new {@link StoredProcedureFilterPanel} with the given initial values.
         *
         * @param storedProceduresAreEnabled indicates whether stored procedures should be retrieved or not.
         * @param schemaPattern the schema pattern.
         * @param schemaFilterEnabled indicates whether the schema filter is enabled.
         * @param useConnectionUserName indicates whether the user used to connect to the database is used for the schema.
         * @param catalogPattern the catalog or package pattern
         * @param catalogFilterEnabled indicates whether the catalog/package filter is enabled.
         * @param procedurePattern the procedure pattern.
         * @param procedureFilterEnabled indicates whether the procedure filter is enabled.
         * @param provider to delegate the creation of the {@link GHTextComponent}'s to.
         */
        public StoredProcedureFilterPanel(final boolean storedProceduresAreEnabled,
                                          final String schemaPattern,
                                          final boolean schemaFilterEnabled,
                                          final boolean useConnectionUserName,
                                          final String catalogPattern,
                                          final boolean catalogFilterEnabled,
                                          final String procedurePattern,
                                          final boolean procedureFilterEnabled,
                                          final ComponentProvider provider) {
            super();
            // m_jcbEnabled is the only control created at field initialisation; layoutPanel
            // creates the rest, so it must run before any values are set.
            m_jcbEnabled.setToolTipText( ENABLE_RETRIEVAL_TOOLTIP);

            layoutPanel(provider);

            m_jcbEnabled.setSelected(storedProceduresAreEnabled);
            m_jcbSchemaFilter.setSelected(schemaFilterEnabled);
            m_jcbCatalogFilter.setSelected(catalogFilterEnabled);
            m_jcbProcedureFilter.setSelected(procedureFilterEnabled);
            m_jcbUseConnectionUsername.setSelected(useConnectionUserName);
            m_jtfSchemaPattern.setText(schemaPattern);
            m_jtfCatalogPattern.setText(catalogPattern);
            m_jtfProcedurePattern.setText(procedurePattern);

            // Enablement is derived from the loaded values, and listeners are attached last, so
            // filling the fields does not fire contentEdited.
            X_buildEnabledState();
            X_addListeners();
        }

        /** Indicates whether Stored Procedure retrieval is enabled or not. */
        public boolean isRetrievalEnabled() {
            return m_jcbEnabled.isSelected();
        }

        /**
         * Returns the state of the checkbox which indicates if the schema filter is used to work out which schema's stored
         * procedures are retrieved.
         */
        public boolean isSchemaFilterEnabled() {
            return m_jcbSchemaFilter.isSelected();
        }

        /**
         * Returns the state of the checkbox which indicates if the catalog filter is used to work out which packages
         * stored procedures are retrieved.
         */
        public boolean isCatalogFilterEnabled() {
            return m_jcbCatalogFilter.isSelected();
        }

        /**
         * Returns the state of the checkbox which indicates if the procedure filter is used to work out which
         * stored procedures are retrieved.
         */
        public boolean isProcedureFilterEnabled() {
            return m_jcbProcedureFilter.isSelected();
        }

        /** Returns the contents of the schema pattern text field. */
        public String getSchemaPattern() {
            // Returns the text even when the schema filter is off. doSave stores the pattern and
            // its flag separately.
            return m_jtfSchemaPattern.getText();
        }

        /** Returns the contents of the catalog pattern text field. */
        public String getCatalogPattern() {
            return m_jtfCatalogPattern.getText();
        }

        /** Returns the contents of the procedure pattern text field. */
        public String getProcedurePattern() {
            return m_jtfProcedurePattern.getText();
        }

        /** Indicates whether the connection user name is used for the schema (see {@link #getSchemaPattern()}). */
        public boolean isUseConnectionUsername() {
            return m_jcbUseConnectionUsername.isSelected();
        }

        /**
         * Layout this panel.
         *
         * @param provider used to create the {@link GHTextComponent}'s.
         */
        protected void layoutPanel(final ComponentProvider provider) {
            // Wraps the content in a ButtonTitledPanel whose title is the retrieval checkbox, then
            // lays out a description row followed by one row each for schema, catalog and
            // procedure.
            setLayout( new BorderLayout());

            final ButtonTitledPanel btp = new ButtonTitledPanel(m_jcbEnabled);

            final JComponent panel = btp.getContentPane();

            // Columns are checkbox, gap, stretching text field, gap, extra control. Rows 0, 2, 4
            // and 6 hold content, with 3-pixel gaps between them.
            final double[][] dims = new double[][] { { TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.PREFERRED}, // columns
                    { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED } }; // rows
            panel.setLayout(new TableLayout(dims));
            m_jtaDescription = new JTextArea(DESCRIPTION_STRING);
            m_jtaDescription.setLineWrap(true);
            m_jtaDescription.setWrapStyleWord(true);
            m_jtaDescription.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The read-only text area takes the label colours, so the wrapped description looks
            // like label text.
            m_jtaDescription.setBackground(UIManager.getColor("Label.background"));
            m_jtaDescription.setForeground(UIManager.getColor("Label.foreground"));
            m_jtaDescription.setEditable(false);

            // The description spans all five columns of row 0.
            panel.add( m_jtaDescription, "0,0,4,0");


            m_jcbSchemaFilter = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_schema);
            m_jtfSchemaPattern = provider.createJTextComponent();
            m_jcbUseConnectionUsername = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_useConnectionUsrName);
            m_jcbUseConnectionUsername.setToolTipText( USE_CONNECTION_USER_NAME_TOOLTIP);

            panel.add( m_jcbSchemaFilter, "0,2");
            panel.add( m_jtfSchemaPattern.asComponent(), "2,2");
            // Only the schema row has a third control. The catalog and procedure fields therefore
            // span columns 2 to 4 instead.
            panel.add( m_jcbUseConnectionUsername, "4,2");


            m_jcbCatalogFilter = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_caralogPackage);
            m_jtfCatalogPattern = provider.createJTextComponent();
            panel.add( m_jcbCatalogFilter, "0,4");
            panel.add( m_jtfCatalogPattern.asComponent(), "2,4,4,4");


            m_jcbProcedureFilter = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_procedure);
            m_jtfProcedurePattern = provider.createJTextComponent();

            panel.add( m_jcbProcedureFilter, "0,6");
            panel.add( m_jtfProcedurePattern.asComponent(), "2,6,4,6");


            add(btp);
        }

        /** Add listeners to all controls. */
        private void X_addListeners() {
            // A checkbox change can alter which fields are enabled, so this listener recomputes
            // enablement before reporting the edit.
            final ActionListener al = new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    X_buildEnabledState();
                    X_fireContentEdited();
                }
            };

            m_jcbEnabled.addActionListener(al);
            m_jcbSchemaFilter.addActionListener(al);
            m_jcbCatalogFilter.addActionListener(al);
            m_jcbProcedureFilter.addActionListener(al);
            m_jcbUseConnectionUsername.addActionListener(al);

            // Pattern text edits never change enablement, so they only report the edit.
            final DocumentListener dl = new DocumentListener() {

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    X_fireContentEdited();
                }

                @Override
                public void insertUpdate(final DocumentEvent e) {
                    X_fireContentEdited();
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    X_fireContentEdited();
                }
            };

            m_jtfSchemaPattern.getDocument().addDocumentListener(dl);
            m_jtfCatalogPattern.getDocument().addDocumentListener(dl);
            m_jtfProcedurePattern.getDocument().addDocumentListener(dl);

        }

        /** Fires a property change, based off {@link #CONTENT_EDITED_PROPERTY}. */
        private void X_fireContentEdited() {
            // Old and new values always differ, so every call reaches the listeners. They learn
            // only that something changed, not what.
            firePropertyChange( CONTENT_EDITED_PROPERTY, false, true);
        }

        /** Builds the enablement of components based off the current value of the parent check box ({@link #m_jcbEnabled}). */
        private void X_buildEnabledState() {
            // Everything follows the retrieval checkbox, and some controls add further conditions.
            final boolean selected = m_jcbEnabled.isSelected();

            m_jcbSchemaFilter.setEnabled(selected);
            m_jcbCatalogFilter.setEnabled( selected);
            m_jcbProcedureFilter.setEnabled( selected);
            // This value is overwritten a few lines below by the stricter schema-filter rule.
            m_jcbUseConnectionUsername.setEnabled(selected);
            m_jtaDescription.setEnabled(selected);

            // The schema field is editable only when retrieval is on, the schema filter is ticked
            // and the connection user name is not used. For example, all three boxes ticked leaves
            // the field disabled but the user-name box enabled.
            m_jtfSchemaPattern.asComponent().setEnabled( selected && m_jcbSchemaFilter.isSelected() && !m_jcbUseConnectionUsername.isSelected());
            // The user-name checkbox is usable only when both retrieval and the schema filter are
            // ticked.
            m_jcbUseConnectionUsername.setEnabled( selected && m_jcbSchemaFilter.isSelected());
            m_jtfCatalogPattern.asComponent().setEnabled( selected && m_jcbCatalogFilter.isSelected());
            m_jtfProcedurePattern.asComponent().setEnabled( selected && m_jcbProcedureFilter.isSelected());
        }
    }

    /**
     * A panel where the user can set and change all parameters that are used to create timestamp formatting
     */
    private class TimestampFormattingPanel extends JPanel {

        /**
         * Serialization id for the panel, which inherits Serializable from JPanel.
         */
        private static final long serialVersionUID = 1L;

        /** Property identifier used to notify of a change to the content of this panel */
        private static final String CONTENT_EDITED_PROPERTY = "contentEdited";

        /** The description text shown at the top of this panel. */
        private final String DESCRIPTION_STRING        = GHMessages.DatabaseConnectionPoolEditor_overrideDefaultFormatingDescription;


        /** Tool-tip for the "Enable..." checkbox. */
        private final String ENABLE_TOOLTIP            = GHMessages.DatabaseConnectionPoolEditor_enableTooltip;

        /** Tool-tip for the timestamp precision spinner and label. */
        private final String PRECISION_TOOLTIP         = GHMessages.DatabaseConnectionPoolEditor_precisionTooltip;

        /** Tool-tip for the 'Format Zero' toggle.  */
        private final String FORMAT_ZERO_TOOLTIP       = GHMessages.DatabaseConnectionPoolEditor_formatZeroTooltip;


        /** The checkbox to enabled or disable specifying the precision and formatting behaviour for fractional timestamp. */
        private final JCheckBox      m_jcbEnabled               = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_enableTimestampFormatting);

        /** The description text area. */
        private JTextArea            m_jtaDescription;

        /** The label for the spinner showing the sub second precision. */
        private JLabel               m_jlPrecisionLabel;

        /** The spinner showing the precision (maximum number of digits after the seconds). */
        private JSpinner             m_jsPrecision;

        /** Checkbox to determine if zeros are formatted. */
        private final JCheckBox      m_jcbFormatZero;


        /**
         * Create a new {@link TimestampFormattingPanel} with the given initial values.
         *
         * @param timestampFormattingEnabled indicates whether formatting flags should be used.
         * @param precision the subsecond precision
         * @param formatZero the initial state of the format zero checkbox.
         */
        public TimestampFormattingPanel(final boolean timestampFormattingEnabled, final int precision, final boolean formatZero) {
            super();

            m_jcbEnabled.setToolTipText( ENABLE_TOOLTIP);
            m_jlPrecisionLabel = new JLabel(GHMessages.DatabaseConnectionPoolEditor_precision);
            m_jlPrecisionLabel.setToolTipText(PRECISION_TOOLTIP);
            m_jlPrecisionLabel.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5));
            // The precision model starts at 9 and allows 0 to 9 in steps of 1. The saved precision
            // replaces the start value further down.
            m_jsPrecision = new JSpinner(new SpinnerNumberModel(9, 0, 9, 1));
            final Dimension dim = m_jsPrecision.getPreferredSize();
            // Only the width is forced to 50 pixels; the spinner keeps its preferred height.
            dim.width = 50;
            m_jsPrecision.setPreferredSize( dim);
            m_jsPrecision.setToolTipText(PRECISION_TOOLTIP);

            m_jcbFormatZero = new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_formatZero);
            m_jcbFormatZero.setToolTipText(FORMAT_ZERO_TOOLTIP);

            // The layout is built before values are loaded, and listeners are added after
            // enablement is computed, so the initial values do not fire contentEdited.
            layoutPanel();

            m_jcbEnabled.setSelected(timestampFormattingEnabled);
            m_jsPrecision.setValue( precision);
            m_jcbFormatZero.setSelected(formatZero);

            X_buildEnabledState();
            X_addListeners();
        }


         /** Indicates whether timestamp formatting is enabled or not. */
        public boolean isTimestampFormattingEnabled() {
            return m_jcbEnabled.isSelected();
        }
        /** Returns the selected subsecond precision. */
        public int getPrecision() {
            // The model is built from int arguments and set from an int, so its value is an
            // Integer and the cast holds.
            return ((Integer)m_jsPrecision.getValue()).intValue();
        }
        /** Indicates whether the format zero checkbox is selected. */
        public boolean isFormatZero() {
            return m_jcbFormatZero.isSelected();
        }

        /**
         * Puts the controls inside a ButtonTitledPanel titled by the enable checkbox: the
         * description on top, then precision, then the format-zero box.
         */
        protected void layoutPanel() {
            setLayout( new BorderLayout());

            final ButtonTitledPanel btp = new ButtonTitledPanel(m_jcbEnabled);

            final JComponent panel = btp.getContentPane();

            // Columns are label, 3-pixel gap, spinner, filler. Rows 0, 2 and 4 hold content,
            // separated by 3-pixel gaps.
            final double[][] dims = new double[][] {{ TableLayout.PREFERRED, 3, TableLayout.PREFERRED, TableLayout.FILL},
                                                    { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED}};
            panel.setLayout(new TableLayout(dims));
            m_jtaDescription = new JTextArea( DESCRIPTION_STRING);
            m_jtaDescription.setLineWrap(true);
            m_jtaDescription.setWrapStyleWord(true);
            m_jtaDescription.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            m_jtaDescription.setBackground(UIManager.getColor("Label.background"));
            m_jtaDescription.setForeground(UIManager.getColor("Label.foreground"));
            m_jtaDescription.setEditable(false);

            panel.add( m_jtaDescription, "0,0,3,0");

            panel.add( m_jlPrecisionLabel, "0,2");
            panel.add( m_jsPrecision, "2,2");
            // The format-zero checkbox spans columns 0 to 2 of row 4, under the label and spinner.
            panel.add( m_jcbFormatZero, "0,4,2,4");

            add(btp);
        }

        /** Add listeners to all controls. */
        private void X_addListeners() {
            // Only the enable checkbox changes enablement. The spinner and format-zero box share a
            // change listener that just reports the edit.
            m_jcbEnabled.addActionListener( new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e) {
                    X_buildEnabledState();
                    X_fireContentEdited();
                }
            });

            final ChangeListener cl = new ChangeListener() {

                @Override
                public void stateChanged(final ChangeEvent e) {
                    X_fireContentEdited();
                }
            };

            m_jsPrecision.addChangeListener( cl);
            m_jcbFormatZero.addChangeListener( cl);
         }

        /** Fires a property change, based off {@link #CONTENT_EDITED_PROPERTY}. */
        private void X_fireContentEdited() {
            firePropertyChange( CONTENT_EDITED_PROPERTY, false, true);
        }

        /** Builds the enablement of components based off the current value of the parent check box ({@link #m_jcbEnabled}). */
        private void X_buildEnabledState() {
            // Unlike the stored-procedure panel, every control here depends on the enable checkbox
            // alone.
            final boolean enabled = m_jcbEnabled.isSelected();

            m_jtaDescription.setEnabled(enabled);
            m_jlPrecisionLabel.setEnabled( enabled);
            m_jsPrecision.setEnabled( enabled);
            m_jcbFormatZero.setEnabled( enabled);
        }
    }

    /**
     * Shows the Kubernetes proxy settings under an enabling checkbox. Edits inside it mark the
     * editor dirty directly, rather than through a contentEdited property.
     */
    private class K8sProxyPanel
            extends JPanel {
        /**
         * Titles the section. Its state becomes the use-proxy flag on save and controls whether
         * the settings panel is enabled.
         */
        private final JCheckBox enabledBox =
                new JCheckBox(GHMessages.DatabaseConnectionPoolEditor_EnableK8sProxyLabel);

        /**
         * The settings editor supplied by the K8s TCP proxy extension. It is set once in the
         * constructor.
         */
        private final ProxyExtension.ProxySettingsPanel proxyPanel;

        public K8sProxyPanel(final DbConnectionPoolParameters params) {
            super();

            // The registry's K8s TCP proxy extension builds the editor, using project tag support
            // and the viewer's input.
            this.proxyPanel = ProxyExtensionRegistry.getK8sTcpProxyExtension()
                    .createEditorPanel(new TagSupport(new ProjectTagDataStore(getResource().getProject())),
                                       getInput());

            // The stored definition and flag are loaded before listeners are registered, so
            // loading does not mark the editor dirty.
            this.proxyPanel.setSettings( params.getProxyDefinition());
            this.enabledBox.setSelected(params.isUseProxy());

            layoutPanel();

            refreshEnabledStates();

            addListeners();
        }

        private void addListeners() {
            // One callback handles edits registered through EditNotifier for this panel. It
            // updates enablement first, then marks the editor dirty.
            EditNotifier.create(() -> {
                refreshEnabledStates();
                fireDirty();
            }, this);
        }

        private void refreshEnabledStates() {
            // The whole settings panel follows the checkbox. The settings inside are kept while it
            // is disabled.
            this.proxyPanel.setEnabled(this.enabledBox.isSelected());
        }

        public boolean isK8sEnabled() {
            return this.enabledBox.isSelected();
        }

        /**
         * Returns the settings even when the checkbox is off. The settings panel's supplier checks
         * isK8sEnabled before calling this.
         */
        public ProxyExtension.ProxyDefinition getDefinition() {
            return this.proxyPanel.getSettings();
        }

        private void layoutPanel() {
            setLayout(new BorderLayout());

            final ButtonTitledPanel btp = new ButtonTitledPanel(this.enabledBox);

            // A single filling cell lets the proxy settings panel take all the space, inset 5
            // pixels from the top and 10 from the left.
            final double[][] dims = new double[][]{{  TableLayout.FILL }, { TableLayout.FILL }};
            btp.getContentPane().setLayout(new TableLayout(dims));
            btp.getContentPane().add(this.proxyPanel, "0,0");
            btp.getContentPane().setBorder(BorderFactory.createEmptyBorder(5, 10, 0, 0));

            add(btp);
        }
    }

}
