/*
 * Holds the server connection settings for a project: database connection pool parameters, a
 * repository URL, SSL trust settings and automation server settings, all fixed at construction.
 * saveState writes them as a "serverSettings" child of a Config. create and build read them back,
 * and accept a parent holding that element, the element itself, or a bare "dbConnectionParameters"
 * element. saveUserDefaults and loadUserDefaults use the same format through the Projects
 * default-settings store.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.jdbc.DbConnectionPoolParameters;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerSettings {

    public static final String ELEMENT_NAME = "serverSettings";

    private static final String GH_SERVER_URL_DEFAULT = "https://localhost:5443/RTCP"; //$NON-NLS-1$

    private final String ghServerUrl;
    private final DbConnectionPoolParameters dbParams;

    private final ProjectServerSslSettings sslSettings;
    private final AutomationServerSettings automationServerSettings;

    public ServerSettings(final ProjectDefinition projectDefinition) {
        // Takes all four values from the definition's own ServerSettings; the URL is read through
        // getGhServerUrl, so it arrives already trimmed.
        this(projectDefinition.getServerSettings().getDbConnectionPoolParameters(),
                projectDefinition.getServerSettings().getGhServerUrl(),
                projectDefinition.getServerSettings().getSslSettings(),
                projectDefinition.getServerSettings().getAutomationServerSettings());
    }

    public ServerSettings(final DbConnectionPoolParameters dbParams, final String ghServerUrl,
            final ProjectServerSslSettings sslSettings, final AutomationServerSettings automationServerSettings) {

        this.dbParams = dbParams;
        this.ghServerUrl = ghServerUrl;
        this.sslSettings = sslSettings;
        this.automationServerSettings = automationServerSettings;
    }

    public DbConnectionPoolParameters getDbConnectionPoolParameters() {
        return dbParams;
    }

    public String getGhServerUrl() {
        // Trims on read and leaves the stored field as given; a null URL is returned as null.
        return ghServerUrl != null ? ghServerUrl.trim() : ghServerUrl;
    }

    public void saveState(Config config) {
        // The serverSettings element is filled completely and only attached to config at the end.
        Config serverSettings = config.createNew(ELEMENT_NAME);

        Config dbConfig = serverSettings.createNew("dbConnectionParameters");
        DbConnectionPoolParameters dbParams = getDbConnectionPoolParameters();
        // With no pool parameters a dbConnectionParameters child is still written from a default
        // instance, so build always finds that child when reading back.
        if (dbParams == null) {
            dbParams = new DbConnectionPoolParameters();
        }

        dbParams.saveState(dbConfig);

        serverSettings.addChild(dbConfig);

        serverSettings.set("ghRepositoryURL", getGhServerUrl());
        // The SSL and automation settings are given the serverSettings element to write their own
        // values into.
        sslSettings.saveState(serverSettings);

        automationServerSettings.saveState(serverSettings);

        config.addChild(serverSettings);
    }

    public static void saveUserDefaults(final ServerSettings defaultServerSettings) {
        if (defaultServerSettings != null) {
            final SimpleXMLConfig config = new SimpleXMLConfig();
            defaultServerSettings.saveState(config);
            // saveState nests the element under the new root, so getChild takes just the
            // serverSettings element back out for storing.
            Projects.saveDefaultServerSettings((SimpleXMLConfig) config.getChild(ServerSettings.ELEMENT_NAME));
        }
    }

    /**
     * <p>Creates a new ServerSettings object, using values from the user defaults, if they
     * exist. Where no trust mode is stored, the inbuilt CA trust mode is used.</p>
     *
     * @return A new ServerSettings object, prepopulated with default values.
     */
    public static ServerSettings loadUserDefaults() {
        Config defaults = Projects.loadDefaultServerSettings();
        return create(defaults, ProjectServerSslSettings.TrustMode.INBUILT_CA);
    }

    public static ServerSettings create() {
        return create(null);
    }

    public static ServerSettings create(final Config config) {
        return create(config, null);
    }

    /**
     * The config is resolved in order: null gives an empty config and so all defaults; a
     * serverSettings child is used if present; a bare dbConnectionParameters element is wrapped;
     * anything else is read as the settings element itself.
     */
    public static ServerSettings create(final Config config, ProjectServerSslSettings.TrustMode defaultMode) {
        if (config == null) {
            return build(new SimpleXMLConfig(), defaultMode);

        }

        final Config serverSettings = config.getChild(ELEMENT_NAME);
        if (serverSettings != null) {
            return build(serverSettings, defaultMode);
        }

        if ("dbConnectionParameters".equals(config.getName())) {
            // Wrapping puts the db element one level down, where build looks for it as a child.
            Config parent = new SimpleXMLConfig();
            parent.addChild(config);
            return build(parent, defaultMode);
        }

        return build(config, defaultMode);
    }

    private static ServerSettings build(final Config config, ProjectServerSslSettings.TrustMode defaultTrust) {
        DbConnectionPoolParameters dbParams = new DbConnectionPoolParameters();

        Config dbConfig = config.getChild("dbConnectionParameters");
        // Falls back to the built-in default URL when no ghRepositoryURL value is stored.
        final String ghRepo = config.getString("ghRepositoryURL", GH_SERVER_URL_DEFAULT);
        if (dbConfig != null) {
            try {
                dbParams = new DbConnectionPoolParameters(dbConfig);
            } catch (Exception e) {
                // If the stored pool parameters fail to parse, the warning is logged and the
                // default pool parameters created above are kept.
                Logger.getLogger(ServerSettings.class.getName()).log(Level.WARNING, null, e);
            }
        }

        // defaultTrust may be null here, as when called through create(Config).
        return new ServerSettings(dbParams, ghRepo, ProjectServerSslSettings.fromConfig(config, defaultTrust),
                AutomationServerSettings.fromConfig(config));
    }

    /**
     * @return The trust mode to be used by these settings.
     */
    public ProjectServerSslSettings.TrustMode getTrustMode() {
        return sslSettings.getTrustMode();
    }

    /**
     * @return The path to the trust store, or an empty string if none is provided.
     */
    public String getTrustStorePath() {
        // A null trust store path is reported as an empty string.
        return sslSettings.getTrustStorePath() != null ? sslSettings.getTrustStorePath() : ""; //$NON-NLS-1$

    }

    /**
     * @return The trust store password.
     */
    public String getTrustStorePassword() {
        return sslSettings.getTrustStorePassword();
    }

    public ProjectServerSslSettings getSslSettings() {
        return sslSettings;
    }

    public AutomationServerSettings getAutomationServerSettings() {
        return automationServerSettings;
    }

}
