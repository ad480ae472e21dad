/*
 * Holds the settings that a cloud-files publish reads through the CloudFilesPublishParameters
 * getters, filled in beforehand by the setters. No constructor sets anything, so each field stays
 * null until its setter runs. No setter checks its argument. The Yaml-named accessors add no
 * state: each one reads or writes the same field as its plain counterpart.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.NetworkInfoProvider;

import java.io.File;
import java.util.List;

public class CloudFilesPublishParametersImpl implements CloudFilesPublishParameters {
	private String dockerfileTemplate;
	/**
	 * The setter stores the caller's list reference as given, and the getter returns that same
	 * reference, so later changes the caller makes to the list show through here.
	 */
	private List<StubDefinition> stubs;
	private File outputDirectory;
	private Environment environment;
	private String dockerfileComment;
	private String identifier;
	private String licensingServer;
	private String licensingServerId;
	private String dockerRegistry;
	/**
	 * Backs the networking-info provider accessors; the field name differs from the accessor
	 * names, but it is the single value they share.
	 */
	private NetworkInfoProvider portHelper;

	public void setDockerfileTemplate(String dockerfileTemplate) {
		this.dockerfileTemplate = dockerfileTemplate;
	}

	public void setStubs(List<StubDefinition> stubs) {
		this.stubs = stubs;
	}

	public void setOutputDirectory(File outputDirectory) {
		this.outputDirectory = outputDirectory;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public void setDockerfileComment(String dockerfileComment) {
		this.dockerfileComment = dockerfileComment;
	}

	/**
	 * Stored in portHelper and returned unchanged by getNetworkingInfoProvider.
	 */
	public void setNetworkingInfoProvider(NetworkInfoProvider portHelper) {
		this.portHelper = portHelper;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setLicensingServer(String licensingServer) {
		this.licensingServer = licensingServer;
	}

	public void setLicensingServerId(String licensingServerId) {
		this.licensingServerId = licensingServerId;
	}

	@Override
	public String getDockerfileTemplate() {
		return dockerfileTemplate;
	}

	@Override
	public List<StubDefinition> getStubs() {
		return stubs;
	}

	@Override
	public File getOutputDirectory() {
		return outputDirectory;
	}

	@Override
	public Environment getEnvironment() {
		return environment;
	}

	@Override
	public String getDockerfileComment() {
		return dockerfileComment;
	}

	@Override
	public NetworkInfoProvider getNetworkingInfoProvider() {
		return portHelper;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public String getLicensingServer() {
		return licensingServer;
	}

	@Override
	public String getLicensingServerId() {
		return licensingServerId;
	}

	@Override
	public String getDockerRegistry() {
		return dockerRegistry;
	}

	/**
	 * This setter and setYamlDockerRegistry are the only ways shown to fill the field that
	 * getDockerRegistry returns.
	 */
	public void setDockerRegistry(final String dockerRegistry) {
		this.dockerRegistry = dockerRegistry;
	}

	/** The identifier of the generated YAML resources: the same as {@link #getIdentifier()}. */
	public String getYamlIdentifier() {
		return getIdentifier();
	}

	/**
	 * Writes the same field as setIdentifier, so the later call wins: setIdentifier("a") then
	 * setYamlIdentifier("b") makes both getters return "b".
	 */
	public void setYamlIdentifier(String identifier) {
		setIdentifier(identifier);
	}

	/** The licensing server that the YAML resources name: the same as {@link #getLicensingServer()}. */
	public String getYamlLicensingServer() {
		return getLicensingServer();
	}

	/**
	 * Overwrites the licensingServer field only; licensingServerId has no Yaml counterpart and is
	 * left as it was.
	 */
	public void setYamlLicensingServer(String licensingServer) {
		setLicensingServer(licensingServer);
	}

	/** The Docker registry that the YAML resources pull from: the same as {@link #getDockerRegistry()}. */
	public String getYamlDockerRegistry() {
		return getDockerRegistry();
	}

	/**
	 * Delegates to setDockerRegistry, so getDockerRegistry and getYamlDockerRegistry always return
	 * the same value.
	 */
	public void setYamlDockerRegistry(String dockerRegistry) {
		setDockerRegistry(dockerRegistry);
	}
}
