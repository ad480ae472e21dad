/*
 * Plugs the test-management integration into the host's provider mechanism: it creates
 * RQMIntegration instances with fresh UUIDs, builds the matching presenter and Swing views, and
 * persists integrations. loadIntegrationFrom and saveIntegrationTo split storage in two.
 * Non-secret settings go into the given Config as child elements that each hold a value attribute,
 * plus top-level uuid and authType attributes. Username, password and keystore password go into
 * WorkspacePreferences under keys suffixed with the integration's UUID. Passwords are encrypted on
 * save and decrypted on load through the private helpers, so both directions depend on the same
 * preference-key scheme.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.config.Config;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.qualitymanagement.QMIntegration;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationDetailsPresenter;
import com.talnoro.ghTester.qualitymanagement.QMIntegrationProvider;
import com.talnoro.ghTester.qualitymanagement.swing.AbstractIntegrationSpecificExportView;
import com.talnoro.ghTester.qualitymanagement.swing.QMIntegrationDetailsView;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.qmintegration.internal.ui.RQMExportView;
import com.talnoro.ghtester.rqm.qmintegration.internal.ui.RQMIntegrationDetailsView;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

import org.apache.commons.lang.StringUtils;

public class RQMIntegrationProvider  implements QMIntegrationProvider{

	/**
	 * Child element name under the integration's Config; like the URI, project, Kerberos path,
	 * smart-card alias and keystore-path keys, its element stores the text in the VALUE_ATTRIBUTE
	 * attribute.
	 */
	private static final String NAME_ATTRIBUTE = "name";

	/**
	 * Preference key prefix, not a Config key: the full key is this prefix, a dot and the
	 * integration UUID, e.g. rqm_password.<uuid>, so each integration keeps its own secret.
	 */
	private static final String PASSWORD_PROPERTY = "rqm_password";

	private static final String URI_ATTRIBUTE = "uri";

	private static final String PROJECT_ATTRIBUTE = "project";

	private static final String USERNAME_PROPERTY = "rqm_username";

	/**
	 * Top-level boolean Config attribute read on load; when true it forces the KERBEROS auth type
	 * regardless of what authType holds.
	 */
	private static final String USE_KERBEROS = "useKerberos";

	private static final String AUTH_TYPE = "authType";

	private static final String KERBEROS_CONFIG_PATH = "kerberosConfigPath";

	private static final String SMART_CARD_ALIAS = "smartcardAlias";

	private static final String SSL_CERT_KEYSTORE_PATH = "sslCertKeystorePath";

	/**
	 * Another UUID-suffixed preference key prefix; the keystore password is encrypted the same way
	 * as the login password.
	 */
	private static final String SSL_CERT_KEYSTORE_PASSWORD = "sslCertKeystorePassword";

	private static final String UUID_ATTRIBUTE = "uuid";

	private static final String VALUE_ATTRIBUTE = "value";

	/**
	 * Key passed to Password.getEncryptedPassword on every save; loading does not pass it and
	 * relies on the Password(String) constructor instead.
	 */
	private static final String ENCRYPTION_ALGORITHM_KEY = "com.talnoro.1";
	
	public static final String ID = "com.talnoro.ghtester.rqm.qmintegration.internal.RQMIntegrationProvider";
	/** 
	 * Former provider ID, still reported as an alternate ID.
	 */	
	@Deprecated
	public static final String OLD_ID = "com.talnoro.ghTester.qualitymanagement.f";
	private static final Logger logger = Logger.getLogger(RQMIntegrationProvider.class.getName());

	public RQMIntegrationProvider() {
	}

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "IBM Engineering Test Management";
	}

	@Override
	public QMIntegration createNewIntegration() {
		// Each new integration gets a random UUID, which later becomes the suffix of its
		// preference keys, so separate integrations keep separate stored credentials.
		return new RQMIntegration(this, UUID.randomUUID());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RQMIntegrationPresenter createPresenterForIntegrationDetails(final QMIntegration integration) {
		// Null and wrong-type input are logged and then rejected with IllegalArgumentException;
		// the offending class name, or null, appears in both messages.
		if (integration == null || !(integration instanceof RQMIntegration)) {
			logger.log(Level.WARNING, "RQMIntegrationProvider was asked to create a RQMIntegrationDetailsView, but was provided with a TMIntegration that was either null or of an inappropriate sub-type: " + (integration == null ? null : integration.getClass().getName()));
			throw new IllegalArgumentException("Creating an RQMIntegrationPresenter requires a TMIntegration of type RQMIntegration: " + (integration == null ? null : integration.getClass().getName()));
		}
		return new RQMIntegrationPresenter((RQMIntegration) integration);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QMIntegrationDetailsView createSwingDetailsView(final QMIntegrationDetailsPresenter presenter) {
		// Same guard as for presenters: only an RQMIntegrationPresenter is accepted, because the
		// details view is built on that type.
		if (presenter == null || !(presenter instanceof RQMIntegrationPresenter)) {
			logger.log(Level.WARNING, "RQMIntegrationProvider was asked to create a RQMIntegrationDetailsView, but was provided with a RQMIntegrationDetailsPresenter that was either null or of an inappropriate sub-type: " + (presenter == null ? null : presenter.getClass().getName()));
			throw new IllegalArgumentException("Creating an RQMIntegrationDetailsView requires a RQMIntegrationDetailsPresenter of type RQMIntegrationPresenter: " + (presenter == null ? null : presenter.getClass().getName()));
		}
		return new RQMIntegrationDetailsView((RQMIntegrationPresenter) presenter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AbstractIntegrationSpecificExportView createSwingCreationView(final JDialog hostDialog, final QMIntegration integration, final Project project, final String[] testIds) {
		return new RQMExportView(hostDialog, (RQMIntegration) integration, project, testIds);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public QMIntegration loadIntegrationFrom(final Config config) {

		// The stored UUID keeps the integration's identity and locates its UUID-suffixed
		// credentials; UUID.fromString throws IllegalArgumentException for a malformed value.
		final String uuidString = config.getString(UUID_ATTRIBUTE);
		final Config nameConfig = config.getChild(NAME_ATTRIBUTE);
		final Config uriConfig = config.getChild(URI_ATTRIBUTE);
		final Config projConfig = config.getChild(PROJECT_ATTRIBUTE);
		final Config kerberosConfig = config.getChild(KERBEROS_CONFIG_PATH);
		final Config smartcardAliasConfig = config.getChild(SMART_CARD_ALIAS);
		final Config sslKeystorePathConfig = config.getChild(SSL_CERT_KEYSTORE_PATH);
		final UUID uuid = UUID.fromString(uuidString);

		final RQMIntegration newInt = new RQMIntegration(this, uuid);

		// Each optional child is applied only when present, so absent elements leave the new
		// integration's defaults in place.
		if (nameConfig != null) {
			newInt.setName(nameConfig.getString(VALUE_ATTRIBUTE));
		}
		if (uriConfig != null) {
			newInt.setUri(uriConfig.getString(VALUE_ATTRIBUTE));
		}
		if (projConfig != null) {
			newInt.setProject(projConfig.getString(VALUE_ATTRIBUTE));
		}
		if (kerberosConfig != null) {
			newInt.setKerberosConfigPath(kerberosConfig.getString(VALUE_ATTRIBUTE));
		}
		if (smartcardAliasConfig != null) {
			newInt.setSmartCardAlias(smartcardAliasConfig.getString(VALUE_ATTRIBUTE));
		}
		if (sslKeystorePathConfig != null) {
			newInt.setSslKeystorePath(sslKeystorePathConfig.getString(VALUE_ATTRIBUTE));
		}

		// A missing authType attribute defaults to BASIC; an unrecognised name such as FOO makes
		// valueOf throw and is also mapped to BASIC with a warning, so loading does not fail on
		// this attribute.
		final String authTypeStr = config.getString(AUTH_TYPE, RQMConnection.AuthType.BASIC.toString());
		try {
			final RQMConnection.AuthType authType = RQMConnection.AuthType.valueOf(authTypeStr);
			newInt.setAuthType(authType);
		} catch (final IllegalArgumentException ex) {
			newInt.setAuthType(RQMConnection.AuthType.BASIC);
			logger.log(Level.WARNING, "Unknown authType specified: [" + authTypeStr + "]. Defaulting to BASIC.");
		}

		// The stored kerberos flag overrides the auth type read above
		final boolean useKerberos = config.getBoolean(USE_KERBEROS, false);
		newInt.setUseKerberos(useKerberos);
		if (newInt.isUseKerberos()) {
			newInt.setAuthType(RQMConnection.AuthType.KERBEROS);
		}

		// Credentials come from WorkspacePreferences rather than from config, keyed by the UUID
		// string exactly as read; an empty stored password decrypts to null.
		newInt.setUsername(WorkspacePreferences.getInstance().getPreference(USERNAME_PROPERTY + '.' + uuidString));
		newInt.setPassword(decryptPassword(WorkspacePreferences.getInstance().getPreference(PASSWORD_PROPERTY + '.' + uuidString)));
		newInt.setSslKeystorePassword(decryptPassword(WorkspacePreferences.getInstance().getPreference(SSL_CERT_KEYSTORE_PASSWORD + '.' + uuidString)));

		return newInt;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveIntegrationTo(final QMIntegration qmIntegration, final Config config) {
		// Only RQMIntegration is accepted; a null argument also fails this instanceof test and
		// raises IllegalArgumentException.
		if (!(qmIntegration instanceof RQMIntegration)) {
			throw new IllegalArgumentException("QMIntegration must be of subtype: " + RQMIntegration.class.getName());
		}
		final RQMIntegration integration = (RQMIntegration) qmIntegration;

		final String uuidString = integration.getUUID().toString();
		// Written as an attribute so loadIntegrationFrom can rebuild both the UUID and the
		// preference keys from it.
		config.set(UUID_ATTRIBUTE, uuidString);

		// Each setting is written as a new child element with a value attribute, the shape
		// loadIntegrationFrom reads back through getChild.
		final Config nameConfig = config.createNew(NAME_ATTRIBUTE);
		nameConfig.set(VALUE_ATTRIBUTE, integration.getName());
		config.addChild(nameConfig);

		final Config projConfig = config.createNew(PROJECT_ATTRIBUTE);
		projConfig.set(VALUE_ATTRIBUTE, integration.getProject());
		config.addChild(projConfig);

		final Config uriConfig = config.createNew(URI_ATTRIBUTE);
		uriConfig.set(VALUE_ATTRIBUTE, integration.getURI());
		config.addChild(uriConfig);

		final Config kerberosPathConfig = config.createNew(KERBEROS_CONFIG_PATH);
		kerberosPathConfig.set(VALUE_ATTRIBUTE, integration.getKerberosConfigPath());
		config.addChild(kerberosPathConfig);

		final Config smartcardAliasConfig = config.createNew(SMART_CARD_ALIAS);
		smartcardAliasConfig.set(VALUE_ATTRIBUTE, integration.getSmartCardAlias());
		config.addChild(smartcardAliasConfig);

		final Config sslKeystorePathConfig = config.createNew(SSL_CERT_KEYSTORE_PATH);
		sslKeystorePathConfig.set(VALUE_ATTRIBUTE, integration.getSslKeystorePath());
		config.addChild(sslKeystorePathConfig);

		// Secrets bypass config and go to WorkspacePreferences under UUID-suffixed keys; a null or
		// empty password is stored as null because encryptPassword returns null for it.
		WorkspacePreferences.getInstance().setPreference(SSL_CERT_KEYSTORE_PASSWORD + '.' + uuidString, encryptPassword(integration.getSslKeystorePassword()));

		// Stored by enum name so that AuthType.valueOf can parse it on load.
		config.set(AUTH_TYPE, integration.getAuthType().toString());

		WorkspacePreferences.getInstance().setPreference(USERNAME_PROPERTY + '.' + uuidString, integration.getUsername());
		WorkspacePreferences.getInstance().setPreference(PASSWORD_PROPERTY + '.' + uuidString, encryptPassword(integration.getPassword()));

	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Turns a stored preference value back into clear text; null or empty input yields null
	 * without touching Password. If the constructor throws, the failure is logged and the result
	 * comes from a Password made with the no-arg constructor, so loading continues instead of
	 * propagating the exception.
	 */
	private String decryptPassword(final String encryptedPassword) {

		if (StringUtils.isEmpty(encryptedPassword)) {
			return null;
		}
		Password password = new Password();
		try {
			password = new Password(encryptedPassword);
		} catch (final UnknownAlgorithmException ex) {
			logger.log(Level.WARNING, "Caught an UnknownAlgorithmException whilst decrypting password", ex);
		} catch (final InvalidPasswordException ex) {
			logger.log(Level.WARNING, "Caught an InvalidPasswordException whilst decrypting password", ex);
		}
		return password.getPassword();
	}

	/**
	 * Encrypts with ENCRYPTION_ALGORITHM_KEY; returns null for null or empty input, and also,
	 * after logging a warning, when Password reports the key's algorithm as unknown.
	 */
	private String encryptPassword(final String clearTextPassword) {

		if (StringUtils.isEmpty(clearTextPassword)) {
			return null;
		}
		try {
			final Password toSave = new Password();
			toSave.setPassword(clearTextPassword);
			return toSave.getEncryptedPassword(ENCRYPTION_ALGORITHM_KEY);
		} catch (final UnknownAlgorithmException ex) {
			logger.log(Level.WARNING, "Caught an UnknownAlgorithmException whilst encrypting password, key=" + ENCRYPTION_ALGORITHM_KEY, ex);
		}
		return null;
	}

	@Override
	public Set<String> getAlternateIds() {
      // Returns an immutable one-element set holding OLD_ID.
      return Collections.singleton(OLD_ID);
	}

}
