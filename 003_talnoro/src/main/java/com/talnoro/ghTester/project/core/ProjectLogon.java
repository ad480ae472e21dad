/*
 * Authenticates a user for a project against either an LDAP/Active Directory server or an RTCP
 * auth service, as chosen by PermissionsSettings, and returns a ProjectLogon that records the
 * outcome. performLogon picks the route: null or unpermissioned settings yield an unpermissioned
 * admin logon, RTCP settings go to the manual RTCP loop, and anything else tries an optional
 * Kerberos auto-logon before falling back to the manual LDAP loop. Each manual loop asks a
 * LogonParameterFactory for credentials, passing a message that explains the last failure, until
 * it succeeds or the factory returns null. For ldaps routes the host and port are registered with
 * SSLRegistry before the connection is built. RTCP sessions are later refreshed or ended using the
 * access token stored on the ProjectDefinition.
 */
package com.talnoro.ghTester.project.core;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.PermissionsSettings.ActiveDirectoryTrustMode;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.PasswordException;
import com.talnoro.jaas.JAASLogonModuleProvider;
import com.talnoro.jaas.KrbConnection;
import com.talnoro.ldap.LdapConnection;
import com.talnoro.ldap.LdapConnectionException;
import com.talnoro.ldap.UsernamePasswordConnection;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.permission.ldap.LdapPermissions;
import com.talnoro.permission.ldap.LdapPermissionsFactory;
import com.talnoro.permission.ldap.LdapPermissionsFactoryRegistry;
import com.talnoro.ssl.KeyIdStore;
import com.talnoro.ssl.SSLRegistry;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.password.PasswordHasher;
import com.talnoro.utils.registry.RegistryKey;
import com.talnoro.utils.registry.RegistryValue;
import com.talnoro.utils.registry.RootKey;
import com.ibm.rational.rit.rtcpclient.RTCPClientManager;
import com.ibm.rational.rit.rtcpclient.auth.AuthServiceClient;
import com.ibm.rational.rit.rtcpclient.auth.FailedConnectionException;
import com.ibm.rational.rit.rtcpclient.auth.UnauthorizedClientException;

import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * This class is responsible for authenticating the user with active directory.
 * It optionally allows performing auto-logon and it supports interogating the
 * user for userID credentials.
 */
public class ProjectLogon {


	private static final Logger LOGGER = Logger.getLogger(ProjectLogon.class.getName());

	/**
	 * Thrown when logon cannot proceed at all, for example when no LDAP permissions factory is
	 * registered under the configured id.
	 */
	public static class ProjectLogonException extends Exception {
		public ProjectLogonException(String msg) {
			super(msg);
		}
	}

	/**
	 * Thrown by the RTCP route when the server reports itself unavailable, before any credentials
	 * are requested, so callers can tell an unreachable server apart from other failures.
	 */
	public static class ProjectLogonUnavailableException extends ProjectLogonException {
		public ProjectLogonUnavailableException(String msg) {
			super(msg);
		}
	}

	/**
	 * True for unpermissioned results, for RTCP servers without domain-level security, and for a
	 * correct project admin password; false for LDAP user and Kerberos logons and for RTCP user
	 * logons.
	 */
	private final boolean m_isAdminLogon; //admin style permissions

	/**
	 * True only for the LDAP-based results, either the admin password or a user or Kerberos
	 * connection; RTCP and unpermissioned results leave it false.
	 */
	private final boolean m_isPermissioned; //permissions active

	/**
	 * Credentials kept so RTCP sessions can later be refreshed or ended; null for LDAP and
	 * unpermissioned results, and the only field that can be reassigned.
	 */
	private ProjectLogonParameters m_plp;

	private final boolean m_isChangable;

	/**
	 * Holds the Kerberos or username/password connection that produced m_permissions; null for
	 * admin password and unpermissioned results as well.
	 */
	private final LdapConnection m_connection; //should be null if the permissions are RTCP permissions

	private final LdapPermissions m_permissions;

	/**
	 * Used only by the static logon routes; the result carries no credentials and is never
	 * changeable.
	 */
	private ProjectLogon(boolean isPermissioned, boolean isAdminLogon, LdapConnection connection, LdapPermissions permissions) {
		m_isPermissioned = isPermissioned;
		m_isAdminLogon = isAdminLogon;
		m_connection = connection;
		m_permissions = permissions;
		m_plp = null;
		m_isChangable = false;
	}

	/**
	 * Wraps RTCP credentials after a session has been started; the logon counts as changeable only
	 * when plp is non-null.
	 */
	public ProjectLogon(ProjectLogonParameters plp) {
		m_isPermissioned = false;
		m_isAdminLogon = false;
		m_connection = null;
		m_permissions = null;
		m_plp = plp;
		m_isChangable = m_plp != null;
	}

	/**
	 * Logon for the current OS user with an empty password, not permissioned but changeable.
	 */
	public ProjectLogon() {
		m_isPermissioned = false;
		m_isAdminLogon = false;
		m_connection = null;
		m_permissions = null;
		m_plp = new ProjectLogonParameters(false, CurrentUser.getInstance().getUserName(), new char[0]);
		m_isChangable = true;
	}

	/**
	 * Passes null server settings, so the RTCP route takes its server URL from projDef.
	 */
	public static ProjectLogon performLogon(ProjectDefinition projDef, PermissionsSettings permissionSettings, LogonParameterFactory lpf, Project project)
	throws ProjectLogonException {
		return performLogon(projDef, permissionSettings, null, lpf, project);
	}

	/**
	 * Registers with no SslSettings under the key host+port, for example host "ad" and port "636"
	 * give "ad636"; a port that does not parse as an int throws NumberFormatException.
	 */
	private static void registerAllTrustingConnection(PermissionsSettings settings) {
		SSLRegistry.INSTANCE.registerConnection(settings.getHost(),
				Integer.parseInt(settings.getPort()),
				settings.getHost() + settings.getPort());
	}

	/**
	 * Resolves the trust store path against the project root, adds a KeyIdStore to the
	 * AuthenticationManager if the lookup returns no identity store, then registers the connection
	 * with these settings under the same host+port key; a PasswordException is only logged and the
	 * registration still goes ahead.
	 */
	private static void registerConnectionWithSpecificTrust(Project project,   PermissionsSettings settings) {
		SslSettings sslSettings = new SslSettings();
		sslSettings.setUseSsl(true);
		sslSettings.setClientTrustStoreId(Paths.get(project.getProjectRootURI()).resolve(settings.getTrustStorePath()).toString());

		// Only add the trust store if no identity store with that ID is registered yet.
		if(AuthenticationManager.getInstance().getIdentityStore(sslSettings.getClientIdentityStoreId()) == null) {
			try {
				KeyIdStore store = new KeyIdStore(Paths.get(project.getProjectRootURI()).resolve(settings.getTrustStorePath()).toString(), settings.getTrustStorePassword(), false, null);
				AuthenticationManager.getInstance().addIdentityStore(store.getName(), store, store.getName());
			} catch (PasswordException e) {
				Logger.getLogger(ProjectLogon.class.getName()).log(Level.WARNING, e.getMessage());
			}
		}

		SSLRegistry.INSTANCE.registerConnection(settings.getHost(),
				Integer.parseInt(settings.getPort()), sslSettings, settings.getHost() + settings.getPort());
	}

	public static ProjectLogon performLogon(ProjectDefinition projDef, PermissionsSettings permissionSettings, ServerSettings serverSettings, LogonParameterFactory lpf, Project project)
	throws ProjectLogonException {
		// The manual LDAP prompt opens with the auto-logon-failed message even when auto-logon was
		// not attempted.
		String logonMsg = GHMessages.ProjectLogon_autoLogonFailed;
		if (permissionSettings == null || permissionSettings.isNotPermissioned()) {
			return new ProjectLogon(false, true, null, null);
		} else if (permissionSettings.isPermissionedByRTCP()) {
			logonMsg = GHMessages.ProjectLogon_pleaseEnterPassword;
			return performManualRTCPLogon(logonMsg, permissionSettings, serverSettings, lpf, projDef);
		} else {
			// The factory lookup comes before any auto-logon, so a missing factory throws
			// ProjectLogonException before Kerberos or the user is asked.
			LdapPermissionsFactory permsFactory = X_getPermissionsFactory(permissionSettings);

			//attempt auto logon if permitted
			if (permissionSettings.isAttemptAutoLogin() &&
					isAutoLogonPermitted() &&
					permissionSettings.getActiveDirectoryTrustMode().equals(ActiveDirectoryTrustMode.NONE)) {
				ProjectLogon ret = X_doAutoLogon(permsFactory, X_createLdapURL(permissionSettings));
				if (ret != null) return ret;
			} else if (permissionSettings.isAttemptAutoLogin() &&
					isAutoLogonPermitted() &&
					permissionSettings.getActiveDirectoryTrustMode().equals(ActiveDirectoryTrustMode.TRUST_ALL)) {
				registerAllTrustingConnection(permissionSettings);
				ProjectLogon ret = X_doAutoLogon(permsFactory, X_createLdapSSLURL(permissionSettings));
				if (ret != null) return ret;
			} else if (permissionSettings.isAttemptAutoLogin() &&
					isAutoLogonPermitted() &&
					permissionSettings.getActiveDirectoryTrustMode().equals(ActiveDirectoryTrustMode.TRUST_STORE)) {
				registerConnectionWithSpecificTrust(project, permissionSettings);
				ProjectLogon ret = X_doAutoLogon(permsFactory, X_createLdapSSLURL(permissionSettings));
				if (ret != null) return ret;
			}

			return performManualLdapLogon(logonMsg, permissionSettings, lpf, project);
		}
	}

	/**
	 * Computed on the first call and then reused, so later changes to the default locale have no
	 * effect; null means not yet computed.
	 */
	private static Boolean s_autoLogonPermitted = null;

	/**
	 * Compared with Locale.getLanguage(), so en_US ("en") permits auto-logon and de_DE ("de") does
	 * not.
	 */
	private static List<String> s_autoLogonLanguages = Arrays.asList("en", "ja", "ko", "zh");

	/**
	 * Auto logon is only permitted when the language of the default locale
	 * is one of a fixed set of languages. The result is computed once and cached.
	 *
	 * @return true if auto logon is permitted under jvm language
	 */
	public static boolean isAutoLogonPermitted() {
		if (s_autoLogonPermitted == null) {
			Locale locale = Locale.getDefault();
			if (locale == null) {
				s_autoLogonPermitted = Boolean.FALSE;
			} else {
				s_autoLogonPermitted = s_autoLogonLanguages.contains(locale.getLanguage());
			}
		}
		return s_autoLogonPermitted;
	}

	/**
	 * Each pass asks lpf for parameters, showing logonMsg. An admin logon is checked against the
	 * stored password hash. A non-empty password opens a UsernamePasswordConnection matching the
	 * trust mode, and the factory then builds permissions from it. An empty password reprompts. A
	 * null from lpf ends the loop with the last message.
	 */
	public static ProjectLogon performManualLdapLogon(String initialMessage, PermissionsSettings settings, LogonParameterFactory lpf, Project project)
	throws ProjectLogonException {
		LdapPermissionsFactory permsFactory = X_getPermissionsFactory(settings);

		String logonMsg = initialMessage;
		ProjectLogonParameters plp = null;
		while ((plp = lpf.createParameters(logonMsg)) != null) {
			if (plp.isProjectAdminLogon()) {
				if (PasswordHasher.isPasswordValid(plp.getPassword(), settings.getPasswordHash())) {
					// Admin result: permissioned and admin, with no connection or permissions
					// object.
					return new ProjectLogon(true, true, null, null);
				}

				logonMsg = GHMessages.ProjectLogon_adminPasswordIncorrect;
			} else if (plp.getPassword().length > 0) {
				UsernamePasswordConnection upc;
				if (settings.getActiveDirectoryTrustMode().equals(ActiveDirectoryTrustMode.TRUST_ALL)) {
					registerAllTrustingConnection(settings);
					upc  = new UsernamePasswordConnection(X_createLdapSSLURL(settings), X_getDomainDecoratedUserName(plp), plp.getPassword());
				} else if (settings.getActiveDirectoryTrustMode().equals(ActiveDirectoryTrustMode.TRUST_STORE)) {
					registerConnectionWithSpecificTrust(project, settings);
					upc  = new UsernamePasswordConnection(X_createLdapSSLURL(settings), X_getDomainDecoratedUserName(plp), plp.getPassword());
				} else {
					upc  = new UsernamePasswordConnection(X_createLdapURL(settings), X_getDomainDecoratedUserName(plp), plp.getPassword());
				}

				// Any exception from create, including a failed bind, sets the couldNotLogon
				// message and prompts again.
				try {
					LdapPermissions perms = permsFactory.create(upc);
					return new ProjectLogon(true, false, upc, perms);
				} catch (Exception e) {
					logonMsg = GHMessages.ProjectLogon_couldNotLogon;
				}
			} else {
				logonMsg = GHMessages.ProjectLogon_pleaseEnterPassword;
			}
		}

		// OperationCanceledException is unchecked, so cancellation reaches the caller outside the
		// declared ProjectLogonException.
		throw new OperationCanceledException(logonMsg);
	}


	/**
	 * Ends the RTCP session for these credentials and token; with either one null there is nothing
	 * to end, and any failure is only logged at INFO.
	 */
	public static void performRTCPLogoff(Project project, ProjectLogonParameters plp, String accessToken) {
		if ((plp == null) || (accessToken == null)) {
			return;
		}

		String ghServerUrl = project.getProjectDefinition().getGHServerURL();
		try {
			AuthServiceClient asc = RTCPClientManager.getInstance(ghServerUrl).getNewAuthServiceClient();
			asc.endSession(plp.getUsername(), new String(plp.getPassword()), accessToken);

		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to logoff '" + plp.getUsername() + "' on " + ghServerUrl);
		}
	}

	/**
	 * Tries refreshSession with the project's current token, and if that is unauthorized, starts a
	 * new session with the same credentials; either way a new token is stored on the project.
	 * Connection failures and other exceptions are logged and leave the old token in place.
	 */
	public static void performRTCPRefresh(ProjectDefinition project, ProjectLogonParameters logonParams) throws UnauthorizedClientException {

		if ((logonParams == null) || (project == null)) {
			return;
		}

		String rtcpUrl = project.getGHServerURL();


		// Obtained outside the try, so exceptions from getting the client propagate to the caller.
		AuthServiceClient authService = RTCPClientManager.getInstance(rtcpUrl).getNewAuthServiceClient();

		String username = logonParams.getUsername();
		String password = new String(logonParams.getPassword());
		String token = project.getAccessToken();

		try {
			token = authService.refreshSession(username, password, token);
			project.setAccessToken(token);
		} catch (UnauthorizedClientException e) {
			LOGGER.log(Level.INFO, "Unable to refresh token '" + username + "' on " + rtcpUrl);
			// An UnauthorizedClientException from startSession is not caught here and propagates,
			// as the throws clause declares.
			try {
				token = authService.startSession(username, password);
				project.setAccessToken(token);
			} catch (FailedConnectionException fce) {
				handleFailedConnection(fce);
			}
		} catch (FailedConnectionException fce) {
			handleFailedConnection(fce);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to refresh token '" + username + "' on " + rtcpUrl);
		}

	}

	/**
	 * Logs the host URL carried by the exception, at INFO only.
	 */
	private static void handleFailedConnection(FailedConnectionException fce) {
		LOGGER.log(Level.INFO, MessageFormat.format("Unable to connect to Server at: {0}", fce.getHostUrl()));

	}

	/**
	 * Passes null server settings, so the URL comes from projDef and projDef's server settings are
	 * left unchanged.
	 */
	public static ProjectLogon performManualRTCPLogon(String initialMessage, PermissionsSettings permissionSettings, LogonParameterFactory lpf, ProjectDefinition projDef) throws ProjectLogonException {
		return performManualRTCPLogon(initialMessage, permissionSettings, null, lpf, projDef);
	}


	/**
	 * The URL comes from serverSettings when given, otherwise from projDef. An unavailable server
	 * throws ProjectLogonUnavailableException before any prompt, and a server without domain-level
	 * security returns an unpermissioned admin logon without prompting. Otherwise the loop keeps
	 * prompting until startSession succeeds; the token and any supplied serverSettings are then
	 * stored on projDef for later refresh and logoff.
	 */
	public static ProjectLogon performManualRTCPLogon(String initialMessage, PermissionsSettings permissionSettings, ServerSettings serverSettings, LogonParameterFactory lpf, ProjectDefinition projDef)
			throws ProjectLogonException {

		String logonMsg = initialMessage;

		String ghServerUrl;
		if( serverSettings == null ){
			ghServerUrl = projDef.getGHServerURL();
		}else{
			ghServerUrl = serverSettings.getGhServerUrl();
		}

		AuthServiceClient asc = RTCPClientManager.getInstance(ghServerUrl).getNewAuthServiceClient();

		if( ! asc.isServerAvailable()){
			LOGGER.log(Level.INFO, "Unable to connect to RTCP on " + ghServerUrl + " for authentication");
			throw new ProjectLogonUnavailableException(MessageFormat.format(GHMessages.ProjectLogon_serverNotAvailableError, ghServerUrl));
		}

		if( ! asc.isDomainLevelSecurityEnabled() ){
			return new ProjectLogon(false, true, null, null);
		}

		ProjectLogonParameters plp = null;
		while ((plp = lpf.createParameters(logonMsg)) != null) {
			 if (plp.getPassword().length > 0) {
				try{
					String accessToken = asc.startSession(plp.getUsername(), new String(plp.getPassword()));
					if( serverSettings != null ){
						projDef.setServerSettings(serverSettings);
					}
					projDef.setAccessToken(accessToken);
					return new ProjectLogon(plp);
				} catch( FailedConnectionException e){
					// A connection failure during startSession prompts again, naming the host the
					// exception reports.
					logonMsg = MessageFormat.format(GHMessages.ProjectLogon_serverNotAvailableError, e.getHostUrl());
				} catch( Exception e){
					logonMsg = GHMessages.ProjectLogon_couldNotLogon;
				}
			} else {
				logonMsg = GHMessages.ProjectLogon_pleaseEnterPassword;
			}
		}

		throw new OperationCanceledException(logonMsg);
	}



	public boolean isAdminLogon() {
		return m_isAdminLogon;
	}

	public boolean isChangable() {
		return m_isChangable;
	}

	public boolean isPermissioned() {
		return m_isPermissioned;
	}

	public LdapConnection getConnection() {
		return m_connection;
	}

	public LdapPermissions getPermissions() {
		return m_permissions;
	}

	/**
	 * @return the m_plp
	 */
	public ProjectLogonParameters getProjectLogonParameters() {
		return m_plp;
	}

	/**
	 * @param plp
	 *            the m_plp to set
	 */
	public void setProjectLogonParameters(ProjectLogonParameters plp) {
		// Replaces the parameters without checking m_isChangable.
		m_plp = plp;
	}

	/**
	 * On Windows, writes allowtgtsessionkey as the integer 1 when the Kerberos key exists and the
	 * value is missing or has no data; existing data is left alone. Any Throwable is logged at
	 * FINE and swallowed, so auto-logon still proceeds.
	 */
	private static void X_setKerberosRegKey() {
		try {
			String keyString = X_getKerberosKeyNameForOS();
			if (keyString != null) {
				RegistryKey regKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE, keyString);

				if (regKey.exists()) {
					RegistryValue value = regKey.getValue(ALLOW_TGT_SESSION_KEY);
					if (value == null
							|| value.getData() == null) {
						value = new RegistryValue("allowtgtsessionkey", Integer.valueOf(1));
						regKey.setValue(value);
					}
				}
			}
		} catch (Throwable t) {
			Logger.getLogger(ProjectLogon.class.getName()).log(Level.FINE, "Unable to set registry key. Please set the following registry key manually for Auto logon to work: HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Lsa\\Kerberos\\Parameters\\allowtgtsessionkey as a DWORD with value of 0x0001. For Win XP, the key is HKEY_LOCAL_MACHINE\\System\\CurrentControlSet\\Control\\Lsa\\Kerberos\\allowtgtsessionkey.", t);
		}
	}

	private static final String ALLOW_TGT_SESSION_KEY = "allowtgtsessionkey";
	/**
	 * Returns null when os.name contains no "win"; exactly "windows xp" maps to the Kerberos key
	 * itself, and any other Windows name, such as "windows 10", maps to its Parameters subkey.
	 */
	private static String X_getKerberosKeyNameForOS() {
		String nameOS = System.getProperty("os.name").toLowerCase();
		if (nameOS.indexOf("win") == -1)
			return null;
		if (nameOS.equals("windows xp")) {
			return "System\\CurrentControlSet\\Control\\Lsa\\Kerberos";
		}

		return "System\\CurrentControlSet\\Control\\Lsa\\Kerberos\\Parameters";
	}

	/**
	 * Kerberos single sign-on against ldapURL; an LdapConnectionException yields null so the
	 * caller falls back to manual logon, while other exceptions propagate.
	 */
	private static ProjectLogon X_doAutoLogon(LdapPermissionsFactory permsFactory, String ldapURL) {
		//Set the kerberos registry key for auto-logon to work
		X_setKerberosRegKey();

		//try auto logon
		LdapConnection lc = new KrbConnection(ldapURL, JAASLogonModuleProvider.getSingleSignOnName());
		try {
			LdapPermissions perms = permsFactory.create(lc);
			return new ProjectLogon(true, false, lc, perms);
		}catch (LdapConnectionException lce) {
			Logger.getLogger(ProjectLogon.class.getName()).log(Level.FINEST, "Auto logon failed", lce);
		}
		return null;
	}

	/**
	 * Throws ProjectLogonException naming the configured id when the registry has no factory for
	 * it.
	 */
	private static LdapPermissionsFactory X_getPermissionsFactory(PermissionsSettings settings) throws ProjectLogonException {
		LdapPermissionsFactory permsFactory = LdapPermissionsFactoryRegistry.getInstance().get(settings.getLdapPermissionsFactoryId());
		if (permsFactory == null) {
			throw new ProjectLogonException(MessageFormat.format(GHMessages.ProjectLogon_couldNotFindFactory, settings.getLdapPermissionsFactoryId()));
		}
		return permsFactory;
	}

	private static String X_createLdapURL(PermissionsSettings settings) {
		return "ldap://" + settings.getHost() + ":" + settings.getPort();
	}

	private static String X_createLdapSSLURL(PermissionsSettings settings) {
		return "ldaps://" + settings.getHost() + ":" + settings.getPort();
	}

	private static String X_getDomainDecoratedUserName(ProjectLogonParameters plp) {
		String userName = plp.getUsername();
		if (userName.indexOf('\\') == -1 && userName.indexOf('@') == -1) {
			String domain = System.getenv("USERDOMAIN");
			if (domain != null) {
				userName = domain + "\\" + userName;
			}
		}

		return userName;
	}

}
