/*
 * Holds one field per option of the file, each with a getter and setter that the mapping fills by
 * name. Besides the plain strings, the two version fields hold a Version object and stubFilters
 * holds the filter entries.
 */
package com.talnoro.ghTester.commandline.command.publish;

import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The options of a publish-stubs options file (optionsFile), as Castor reads it with
 * publishStubsMapping.xml. An option that the file leaves out is null.
 */
public class StubPublishConfigurationFileData {
	/**
	 * Each string option stays null until its setter runs; stubFilters is the only field with a
	 * starting value.
	 */
	private String project;
	private String environment;
	private String serverUrl;
	private String domain;
	private String destination;
	private String outputDirectory;
	private String dockerfileTemplate;
	private String dockerfileComment;
	private String k8sIdentifier;
	private String licensingServer;
	private String licensingServerId;
	private String dockerRegistry;
	/**
	 * Kept as text; this class checks no accepted values.
	 */
	private String updateMode;
	private String securityToken;
	/**
	 * Null when the file gives no major version; otherwise a Version holding a value and the
	 * increment flag, which this class does not check against each other.
	 */
	private Version majorVersion;
	private Version minorVersion;
	/**
	 * Starts as an empty list, so a file without filters gives an empty collection rather than
	 * null; setStubFilters can still replace it, with null as well.
	 */
	private Collection<PublishStubFilterConfigurationData> stubFilters = new ArrayList<PublishStubFilterConfigurationData>();

	/**
	 * A version number, or "increment" to add one to the version published last.
	 */
	public static class Version {
		/**
		 * Null until setValue is called.
		 */
		private String value;
		/**
		 * False until setIncrement(true); value and increment can both be set, and nothing here
		 * decides which one applies.
		 */
		private boolean increment;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isIncrement() {
			return increment;
		}

		public void setIncrement(boolean increment) {
			this.increment = increment;
		}
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public void setOutputDirectory(String outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public String getDockerfileTemplate() {
		return dockerfileTemplate;
	}

	public void setDockerfileTemplate(String dockerfileTemplate) {
		this.dockerfileTemplate = dockerfileTemplate;
	}

	public String getDockerfileComment() {
		return dockerfileComment;
	}

	public void setDockerfileComment(String dockerfileComment) {
		this.dockerfileComment = dockerfileComment;
	}

	public String getK8sIdentifier() {
		return k8sIdentifier;
	}

	public void setK8sIdentifier(String k8sIdentifier) {
		this.k8sIdentifier = k8sIdentifier;
	}

	public String getLicensingServer() {
		return licensingServer;
	}

	public void setLicensingServer(String licensingServer) {
		this.licensingServer = licensingServer;
	}

	public String getLicensingServerId() {
		return licensingServerId;
	}

	public void setLicensingServerId(String licensingServerId) {
		this.licensingServerId = licensingServerId;
	}

	public String getDockerRegistry() {
		return dockerRegistry;
	}

	public void setDockerRegistry(String dockerRegistry) {
		this.dockerRegistry = dockerRegistry;
	}

	public String getUpdateMode() {
		return updateMode;
	}

	public void setUpdateMode(String updateMode) {
		this.updateMode = updateMode;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public Version getMajorVersion() {
		return majorVersion;
	}

	public void setMajorVersion(Version majorVersion) {
		this.majorVersion = majorVersion;
	}

	public Version getMinorVersion() {
		return minorVersion;
	}

	public void setMinorVersion(Version minorVersion) {
		this.minorVersion = minorVersion;
	}

	public Collection<PublishStubFilterConfigurationData> getStubFilters() {
		// Returns the held collection itself, so adding to it changes this object's filters.
		return stubFilters;
	}

	public void setStubFilters(Collection<PublishStubFilterConfigurationData> stubFilters) {
		// Keeps the given collection itself, not a copy.
		this.stubFilters = stubFilters;
	}
}
