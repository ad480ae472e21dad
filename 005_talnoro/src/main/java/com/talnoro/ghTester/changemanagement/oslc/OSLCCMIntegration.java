package com.talnoro.ghTester.changemanagement.oslc;

import com.talnoro.ghTester.changemanagement.CMIntegration;
import com.talnoro.ghTester.changemanagement.CMIntegrationException;

import java.util.List;
import java.util.UUID;

/**
 * An integration with an OSLC change management provider: its root services document and the credentials to
 * log in with. The service providers and creation dialogs are read from the server through the provider.
 */
public class OSLCCMIntegration implements CMIntegration {

	private final OSLCCMIntegrationProvider provider;
	private final UUID uuid;
	private boolean isDefault;
	private String name;
	private String rootServicesDocumentURI;
	private String username;
	private String password;

	public OSLCCMIntegration(final OSLCCMIntegrationProvider provider, final UUID uuid) {
		this.provider = provider;
		this.uuid = uuid;
	}

	@Override
	public UUID getUUID() {
		return uuid;
	}

	@Override
	public OSLCCMIntegrationProvider getProvider() {
		return provider;
	}

	@Override
	public void setDefault(final boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	@Override
	public OSLCCMIntegration clone() throws CloneNotSupportedException {
		return (OSLCCMIntegration) super.clone();
	}

	/**
	 * The service providers of the provider's catalog, read from the server.
	 */
	public List<OSLCCMServiceProviderDetails> getServiceProviders() throws CMIntegrationException {
		return provider.getServiceProviders(this);
	}

	/**
	 * The creation dialogs of one service provider, read from the server.
	 */
	public List<OSLCCMCreationDialogDetails> getCreationDialogs(final OSLCCMServiceProviderDetails serviceProvider)
			throws CMIntegrationException {
		return provider.getCreationDialogs(this, serviceProvider);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getRootServicesDocumentURI() {
		return rootServicesDocumentURI;
	}

	public void setRootServicesDocumentURI(final String rootServicesDocumentURI) {
		this.rootServicesDocumentURI = rootServicesDocumentURI;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		return name;
	}
}
