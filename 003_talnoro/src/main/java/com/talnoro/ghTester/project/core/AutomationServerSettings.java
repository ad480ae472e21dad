package com.talnoro.ghTester.project.core;

import com.talnoro.config.Config;
import com.talnoro.ghTester.server.ServerExecutionHelper;

import org.apache.commons.lang.StringUtils;

/**
 * This class contains all the settings for the automation server
 */
public class AutomationServerSettings {

    /**
     * The name of the child entry for export to config
     */
    private static final String AUTOMATION_SERVER_CHILD_PROPERTY = "automationServer";
    private static final String HOSTNAME_PROPERTY = "hostname";
    private static final String PORT_PROPERTY = "port";
    private static final String URL_PROPERTY = "url";
    private static final String PROJECT_ID_PROPERTY = "projectId";
    private static final String PROJECT_NAME_PROPERTY = "projectName";
    private static final String ENABLED_PROPERTY = "enabled";
    private static final String PUBLISH_RESULTS_PROPERTY = "publishResults";

    private final boolean enabled;
    private final ProjectServerSslSettings sslSettings;
    private final String url;
    private final ServerProjectDescriptor serverProject;
    private final boolean publishResults;

    /** currently its defaulted to;  https://server:443 */
    private static final String DEFAULT_PORT = "443";

/**
 * @deprecated Use public AutomationServerSettings(boolean enabled, ProjectServerSslSettings sslSettings, String url, ServerProjectDescriptor projectDescriptor, boolean publishResults)
 * instead.
 */
    @Deprecated
    public AutomationServerSettings(boolean enabled, ProjectServerSslSettings sslSettings, String hostname, String port, ServerProjectDescriptor projectDescriptor, boolean publishResults){
        this.enabled = enabled;
        this.sslSettings = sslSettings;
        this.url = StringUtils.isBlank(hostname) ? "" : new StringBuilder("https://").append( hostname ).append(":").append(port).toString();
        this.serverProject = projectDescriptor;
        this.publishResults = publishResults;
    }

    public AutomationServerSettings(boolean enabled, ProjectServerSslSettings sslSettings, String url, ServerProjectDescriptor projectDescriptor, boolean publishResults){
        this.enabled = enabled;
        this.sslSettings = sslSettings;
        this.url = url;
        this.serverProject = projectDescriptor;
        this.publishResults = publishResults;
    }

    public static AutomationServerSettings createNew(){
        return new AutomationServerSettings(false, new ProjectServerSslSettings(ProjectServerSslSettings.TrustMode.TRUST_ALL, null, null), "", ServerProjectDescriptor.NO_PROJECT, false);
    }

    /**
     * Builds the object from the supplied config
     *
     * @param config the config
     *
     * @return the object containing the information from the config. If there is no automation server
     * config available, the new object will contain all the default values
     */
    public static AutomationServerSettings fromConfig(Config config ) {
        Config settings = config.getChild( AUTOMATION_SERVER_CHILD_PROPERTY );
        AutomationServerSettings asSettings;
        if( settings == null ){
            asSettings = AutomationServerSettings.createNew();
        }
        else if ("".equals(settings.getString(HOSTNAME_PROPERTY, ""))) {
            asSettings = new AutomationServerSettings( settings.getBoolean( ENABLED_PROPERTY, false ),
                    ProjectServerSslSettings.fromConfig( settings, ProjectServerSslSettings.TrustMode.INBUILT_CA ),
                    settings.getString( URL_PROPERTY, "" ),
                    ServerProjectDescriptor.create( settings.getString( PROJECT_ID_PROPERTY, ServerProjectDescriptor.NO_PROJECT.getId() ),
                                     settings.getString( PROJECT_NAME_PROPERTY, ServerProjectDescriptor.NO_PROJECT.getName() ) ),
                    settings.getBoolean( PUBLISH_RESULTS_PROPERTY, false ));
        }
        else {
            asSettings = new AutomationServerSettings( settings.getBoolean( ENABLED_PROPERTY, false ),
                    ProjectServerSslSettings.fromConfig( settings, ProjectServerSslSettings.TrustMode.INBUILT_CA ),
                    settings.getString( HOSTNAME_PROPERTY, "" ), settings.getString( PORT_PROPERTY, DEFAULT_PORT),
                    ServerProjectDescriptor.create( settings.getString( PROJECT_ID_PROPERTY, ServerProjectDescriptor.NO_PROJECT.getId() ),
                                     settings.getString( PROJECT_NAME_PROPERTY, ServerProjectDescriptor.NO_PROJECT.getName() ) ),
                    settings.getBoolean( PUBLISH_RESULTS_PROPERTY, false ));
        }
        // Let the server execution helper resolve the final settings
        return ServerExecutionHelper.getInstance().resolveAutomationServerSettings(asSettings);
    }

    /**
     * Indicates if the settings are enabled for use
     * @return true if these settings are enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The ssl settings to use
     * @return the sslSettings
     */
    public ProjectServerSslSettings getSslSettings() {
        return this.sslSettings;
    }

    /**
     * The url of the server to query
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * The server project, may be {@linkplain ServerProjectDescriptor#NO_PROJECT}
     * @return the project, if it exists
     */
    public ServerProjectDescriptor getServerProject() {
        return this.serverProject;
    }

    public boolean isPublishResults() {
        return publishResults;
    }

    /**
     * Determines whether test results should be published to the configured server project.
     */
    public boolean shouldPublishResults() {
        if (enabled && publishResults && !serverProject.equals(ServerProjectDescriptor.NO_PROJECT)) {
            return true;
        }
        return false;
    }

    /**
     * Export these setting to the supplied config
     * @param config the config
     */
    public void saveState(Config config) {
        Config techPreview = config.createNew( AUTOMATION_SERVER_CHILD_PROPERTY );
        config.addChild( techPreview );

        this.sslSettings.saveState( techPreview );

        techPreview.set( URL_PROPERTY, getUrl());

        techPreview.set( PROJECT_ID_PROPERTY, this.getServerProject().getId());
        techPreview.set( PROJECT_NAME_PROPERTY, this.getServerProject().getName());

        techPreview.set( ENABLED_PROPERTY, this.isEnabled());
        techPreview.set( PUBLISH_RESULTS_PROPERTY, this.isPublishResults());
    }
}
