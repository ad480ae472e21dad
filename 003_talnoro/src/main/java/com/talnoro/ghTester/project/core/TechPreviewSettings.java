/*
 * Immutable value object holding the tech preview server connection settings: enabled flag, SSL
 * settings, hostname, port as text and the selected server project. Instances come from createNew
 * for defaults or from fromConfig, which reads a "techPreview" child of a Config and falls back to
 * the same defaults key by key. saveState writes the same keys back under a new child, so a later
 * fromConfig reads them again.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.config.Config;

/**
 * This is the settings for the GHTester server techpreview connection
 * for an RTCP project. 
 */
public class TechPreviewSettings {
	private static final String TECH_PREVIEW_CHILD = "techPreview";
	private static final String HOSTNAME           = "hostname";
	private static final String PORT               = "port";
	private static final String PROJECT_ID         = "projectId";
	private static final String PROJECT_NAME       = "projectName";
	private static final String ENABLED            = "enabled";
	
	private final boolean enabled;
	private final ProjectServerSslSettings sslSettings;
	private final String hostname;
	private final String port;
	private final ServerProjectDescriptor serverProject;
	
	/**
	 * Sentinel descriptor meaning no server project is chosen. fromConfig builds a new descriptor
	 * from its id and name when the keys are absent, so ServerSecretResolver tests for it with
	 * equals.
	 */
	public static final ServerProjectDescriptor NO_PROJECT = new ServerProjectDescriptor("-1", "--No Project Selected--");
	/**
	 * The port is kept as text; TechPreviewClients parses it with Integer.parseInt, so a
	 * non-numeric value fails there with NumberFormatException.
	 */
	private static final String DEFAULT_PORT = "5443";
	
	/**
	 * Nothing is checked here, but saveState dereferences sslSettings and serverProject, so
	 * neither may be null when saving.
	 */
	public TechPreviewSettings(boolean enabled, ProjectServerSslSettings sslSettings, String hostname, String port, ServerProjectDescriptor projectDescriptor) {
		this.enabled = enabled;
		this.sslSettings = sslSettings;
		this.hostname = hostname;
		this.port = port;
		this.serverProject = projectDescriptor;
	}
	
	/**
	 * Defaults: disabled, inbuilt CA trust with null extra settings, empty hostname, DEFAULT_PORT
	 * and NO_PROJECT.
	 */
	public static TechPreviewSettings createNew() {
		return new TechPreviewSettings(false, new ProjectServerSslSettings(ProjectServerSslSettings.TrustMode.INBUILT_CA, null, null), 
				"", DEFAULT_PORT, NO_PROJECT);
	}
	
	/**
	 * A missing child yields createNew(). Otherwise each key has its own default: a child holding
	 * only hostname "h" gives enabled false, port DEFAULT_PORT and a project equal to NO_PROJECT's
	 * id and name.
	 */
	public static TechPreviewSettings fromConfig(Config config) {
		Config settings = config.getChild(TECH_PREVIEW_CHILD);
		if (settings == null) {
			return createNew();
		} else {
			return new TechPreviewSettings(
					settings.getBoolean(ENABLED, false),
					ProjectServerSslSettings.fromConfig(settings, ProjectServerSslSettings.TrustMode.INBUILT_CA),
					settings.getString(HOSTNAME, ""), 
					settings.getString(PORT, DEFAULT_PORT), 
					new ServerProjectDescriptor(
							settings.getString(PROJECT_ID, NO_PROJECT.getId()),
							settings.getString(PROJECT_NAME, NO_PROJECT.getName()))
					);
		}
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return the sslSettings
	 */
	public ProjectServerSslSettings getSslSettings() {
		return sslSettings;
	}

	/**
	 * @return the hostname
	 */
	public String getHostname() {
		return hostname;
	}

	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}

	/**
	 * @return the serverProject
	 */
	public ServerProjectDescriptor getServerProject() {
		return serverProject;
	}
	
	public void saveState(Config config) {
		// The SSL settings are written into this same child, which is where fromConfig reads them.
		Config techPreview = config.createNew(TECH_PREVIEW_CHILD);
		config.addChild(techPreview);
		sslSettings.saveState(techPreview);
		techPreview.set(HOSTNAME, getHostname());
		techPreview.set(PORT, getPort());
		techPreview.set(PROJECT_ID, getServerProject().getId());
		techPreview.set(PROJECT_NAME, getServerProject().getName());
		techPreview.set(ENABLED, isEnabled());
	}

}
