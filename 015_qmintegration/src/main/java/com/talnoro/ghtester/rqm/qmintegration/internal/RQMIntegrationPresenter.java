/*
 * Backs a details view for a quality-management integration: every getter and setter passes
 * straight through to the wrapped RQMIntegration, and the presenter keeps no state of its own
 * beyond that reference. Setters write to the integration at once, with no buffering or
 * validation. The string constants hold JavaBean property names, for example
 * "rootServicesDocumentURI" for getRootServicesDocumentURI/setRootServicesDocumentURI. The
 * "ControlEnabled" getters shown all return true, so those fields are never disabled. Only the
 * root services URI is transformed, through IDNUtils, on the way in and out.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.ghTester.mvp.AbstractPresenter;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationDetailsPresenter;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.utils.net.IDNUtils;

public class RQMIntegrationPresenter extends AbstractPresenter implements QMIntegrationDetailsPresenter {
	public static final String NAME = "name";
	public static final String NAME_CONTROL_ENABLED = "nameControlEnabled";
	public static final String ROOT_SERVICES_DOCUMENT_URI = "rootServicesDocumentURI";
	public static final String ROOT_SERVICES_DOCUMENT_URI_CONTROL_ENABLED = "rootServicesDocumentURIControlEnabled";
	public static final String USERNAME = "username";
	public static final String USERNAME_CONTROL_ENABLED = "usernameControlEnabled";
	public static final String USE_KERBEROS = "useKerberos";
	public static final String USE_KERBEROS_CONTROL_ENABLED = "useKerberosControlEnabled";
	public static final String KERBEROS_CONFIG_PATH = "kerberosConfigPath";
	public static final String AUTHENTICATION_TYPE = "authType";
	public static final String SMART_CARD_ALIAS = "smartCardAlias";
	public static final String SSL_CERT_KEYSTORE_PATH = "sslKeystorePath";
	public static final String SSL_CERT_KEYSTORE_PASSWORD = "sslKeystorePassword";
	public static final String KERBEROS_CONFIG_PATH_CONTROL_ENABLED = "kerberosConfigPathControlEnabled";
	public static final String PASSWORD = "password";
	public static final String PASSWORD_CONTROL_ENABLED = "passwordControlEnabled";
	public static final String PROJECT = "project";
	public static final String PROJECT_CONTROL_ENABLED = "projectControlEnabled";

	/**
	 * Held for the presenter's lifetime; every accessor reads or writes this instance, so two
	 * presenters on the same integration see each other's changes.
	 */
	private final RQMIntegration integration;

	public RQMIntegrationPresenter(final RQMIntegration integration) {
		this.integration = integration;
	}

	public final String getName() {
		return integration.getName();
	}

	public final void setName(final String name) {
		integration.setName(name);
	}

	/**
	 * Fixed at true, so the name field stays editable whatever the other settings are.
	 */
	@SuppressWarnings("unused")
	public final boolean isNameControlEnabled() {
		return true;
	}

	public final String getProject() {
		return integration.getProject();
	}

	public final void setProject(final String project) {
		integration.setProject(project);
	}

	@SuppressWarnings("unused")
	public final boolean isProjectControlEnabled() {
		return true;

	}

	/**
	 * The stored URI goes through IDNUtils.decodeHostWithinURI before it is returned, and the
	 * setter applies the matching encode step, so the view and the integration may hold the host
	 * in different forms.
	 */
	public final String getRootServicesDocumentURI() {
		return IDNUtils.decodeHostWithinURI(integration.getURI());
	}

	public final void setRootServicesDocumentURI(final String rootServicesDocumentURI) {
		integration.setUri(IDNUtils.encodeHostWithinURI(rootServicesDocumentURI));
	}

	@SuppressWarnings("unused")
	public final boolean isRootServicesDocumentURIControlEnabled() {
		return true;

	}

	public final String getUsername() {
		return integration.getUsername();
	}

	public final void setUsername(final String username) {
		integration.setUsername(username);
	}

	public final String getPassword() {
		return integration.getPassword();
	}

	public final void setPassword(final String password) {
		integration.setPassword(password);
	}

	public final boolean isUseKerberos() {
		return integration.isUseKerberos();
	}

	public final void setUseKerberos(final boolean useKerberos) {
		integration.setUseKerberos(useKerberos);
	}

	public final String getKerberosConfigPath() {
		return integration.getKerberosConfigPath();
	}

	public final void setKerberosConfigPath(final String kerberosConfigPath) {
		integration.setKerberosConfigPath(kerberosConfigPath);
	}

	/**
	 * Passes through the integration's auth type without change; no other accessor here changes
	 * when it changes.
	 */
	public final RQMConnection.AuthType getAuthType() {
		return integration.getAuthType();
	}

	public final void setAuthType(final RQMConnection.AuthType type) {
		integration.setAuthType(type);
	}

	public final String getSmartCardAlias() {
		return integration.getSmartCardAlias();
	}

	public final void setSmartCardAlias(final String alias) {
		integration.setSmartCardAlias(alias);
	}

	public final String getSslKeystorePath() {
		return integration.getSslKeystorePath();
	}

	public final void setSslKeystorePath(final String path) {
		integration.setSslKeystorePath(path);
	}

	public final String getSslKeystorePassword() {
		return integration.getSslKeystorePassword();
	}

	public final void setSslKeystorePassword(final String password) {
		integration.setSslKeystorePassword(password);
	}
	/**
	 * Shows "<name>" when the integration has no name yet, then the provider's name in brackets,
	 * for example "QM1 (provider)".
	 */
	@Override
	public String toString() {
		return (integration.getName() == null ? "<name>" : integration.getName()) + " (" + integration.getProvider().getName() + ")";
	}
}
