/*
 * Holds a file-transfer connection: host, FTP or SFTP protocol, optional port override,
 * credentials and proxy settings. Credentials come either from a named identity looked up in the
 * authentication manager or from embedded user settings, chosen by the useIdentity flag.
 * saveResourceState and restoreResourceState write and read every field under fixed config keys,
 * so both must change together. The proxy password is stored encrypted and held here in plain
 * text. getDisplayDescription and getResolvedPort derive the shown label and the effective port
 * from the stored values.
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityResource;
import com.talnoro.identity.UserSettings;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;

public class FileAccessEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    public static final String TEMPLATE_TYPE = "file_access_resource";

    private static final String CONFIG_NAME = "name";
    private static final String CONFIG_HOST = "host";
    private static final String CONFIG_PROTCOL = "protocol";
    private static final String CONFIG_PORT_OVERRIDE = "portOverride";
    private static final String CONFIG_USE_IDENTITY = "useIdentity";
    private static final String CONFIG_IDENTITY = "identity";
    private static final String CONFIG_PROXY_HOST = "pHost";
    private static final String CONFIG_PROXY_PORT = "pPort";
    private static final String CONFIG_IS_PROXY_ENABLED = "isProxyEnabled";
    private static final String CONFIG_PROXY_USERNAME = "pUsername";
    private static final String CONFIG_PROXY_PASSWORD = "pPassword";
    private static final String PROXY_TYPE = "proxyType";

    private String name;

    /**
     * Constants are persisted by name, so renaming one stops saved configs holding the old name
     * from restoring.
     */
    public enum Protocol {
        FTP("File Transfer Protocol", 21),
        SFTP("SSH File Transfer Protocol", 22);

        private String description;
        private int                defaultPort;

        Protocol(final String description, final int defaultPort) {
            this.description = description;
            this.defaultPort = defaultPort;
        }

        public String getDescription() {
            return description;
        }

        public int getDefaultPort() {
            return defaultPort;
        }
    }

    private String host;
    private Protocol protocol = Protocol.FTP;
    /**
     * Kept as entered, so it may be null, blank or not numeric. getResolvedPort and
     * getDisplayDescription each handle this in their own way.
     */
    private String portOverride;

    /**
     * Holds the username and password used when useIdentity is false, and saves its state into the
     * same config as the resource.
     */
    private final UserSettings userSettings = new UserSettings();
    private String identity;
    private boolean useIdentity;

    // proxy settings
    private boolean isProxyEnabled;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    /**
     * Saved through toString and restored as a String, whatever object was set.
     */
    private Object proxyType;

    public FileAccessEditableResource(final Project project) {
        super(project);
    }

    @Override
    public EditableResource create(final Project project) {
        return new FileAccessEditableResource(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public boolean hasResourceViewer() {
        return true;
    }

    @Override
    public ResourceViewer<FileAccessEditableResource> getResourceViewer() {
        return new FileAccessResourceEditor(this);
    }

    @Override
    public String getDisplayDescription() {
        String forUser = null;
        // When the identity cannot be found, no user part is shown.
        if (isUseIdentity()) {
            final IdentityResource ir = AuthenticationManager.getInstance().getIdentity(identity);
            if (ir != null) {
                forUser = ir.getName();
            }
        }
        else {
            if (userSettings.getUsername() != null) {
                forUser = userSettings.getUsername();
            }
        }

        // A blank or null override shows the protocol default. For example, SFTP with no override
        // gives "22", while an override of "abc" is shown as "abc" unchanged.
        final String port = StringUtils.isBlankOrNull(portOverride) ? (protocol.defaultPort+"") : portOverride;
        final StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlankOrNull(name)) {
            sb.append(name + " - ");
        }
        // With name "build", SFTP, user "u1", host "h" and no override, the result is "build - "
        // followed by the localized label and then " [SFTP u1 h:22]". A null host prints as
        // "null".
        sb.append(GHMessages.FileAccessEditableResource_fileAccess).append(" [").append(protocol);
        if (forUser != null) {
            sb.append(" ").append(forUser);
        }

        sb.append(" ").append(host).append(":").append(port)
        .append("]");

        return sb.toString();
    }

    @Override
	public void saveResourceState(final Config config) {
        config.set(CONFIG_NAME, name);
        config.set(CONFIG_HOST, host);
        config.set(CONFIG_PORT_OVERRIDE, portOverride);
        config.set(CONFIG_PROTCOL, protocol.name());

        config.set(CONFIG_USE_IDENTITY, useIdentity);
        config.set(CONFIG_IDENTITY, identity);
        userSettings.saveState(config);

        // proxy settings
        config.set(CONFIG_PROXY_HOST, proxyHost);
        // Proxy fields are written whether or not the proxy is enabled, so they survive being
        // turned off and on again.
        config.set(CONFIG_PROXY_PORT, proxyPort);
        config.set(CONFIG_IS_PROXY_ENABLED, isProxyEnabled);
        config.set(CONFIG_PROXY_USERNAME, proxyUsername);
        // Only the proxy password is encrypted here; the user password is handled by
        // userSettings.saveState.
        config.set(CONFIG_PROXY_PASSWORD, GeneralUtils.getEncryptedPassword(proxyPassword));
        config.set(PROXY_TYPE, proxyType != null ? proxyType.toString() : null);
    }

    @Override
	public void restoreResourceState(final Config config, final ResourceDeserialisationContext context) {
        // Only the name defaults to an empty string; a missing host, override or identity restores
        // as null.
        name = config.getString(CONFIG_NAME, "");
        host = config.getString(CONFIG_HOST);
        portOverride = config.getString(CONFIG_PORT_OVERRIDE);
        // A missing value falls back to FTP. An unknown name makes valueOf throw
        // IllegalArgumentException.
        protocol = Protocol.valueOf(config.getString(CONFIG_PROTCOL, Protocol.FTP.name()));

        useIdentity = config.getBoolean(CONFIG_USE_IDENTITY, false);
        identity = config.getString(CONFIG_IDENTITY);
        userSettings.restoreState(config);

        // proxy settings
        proxyHost = config.getString(CONFIG_PROXY_HOST);
        // A missing proxy port restores as 21.
        proxyPort = config.getInt(CONFIG_PROXY_PORT, 21);
        isProxyEnabled = config.getBoolean(CONFIG_IS_PROXY_ENABLED, false);
        proxyUsername = config.getString(CONFIG_PROXY_USERNAME);
        proxyPassword = GeneralUtils.getPlainTextPassword(config.getString(CONFIG_PROXY_PASSWORD));
        // If the decrypted value still looks encrypted, it is decrypted once more, so a value
        // stored encrypted twice comes back as plain text.
        if(proxyPassword!=null && Password.isEncrypted(proxyPassword)){
        	proxyPassword = GeneralUtils.getPlainTextPassword(proxyPassword);
        }
        proxyType = config.getString(PROXY_TYPE);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(final Protocol protocol) {
        this.protocol = protocol;
    }

    public String getPortOverride() {
        return portOverride;
    }

    public void setPortOverride(final String portOverride) {
        this.portOverride = portOverride;
    }

    public String getUsername() {
        return userSettings.getUsername();
    }

    public void setUsername(final String username) {
        userSettings.setUsername(username);
    }

    public String getPasswordConfig() {
        return userSettings.getPasswordConfig();
    }

    public void setPasswordConfig(final String passwordConfig) {
        userSettings.setPasswordConfig(passwordConfig);
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(final String identity) {
        this.identity = identity;
    }

    public boolean isUseIdentity() {
        return useIdentity;
    }

    public void setUseIdentity(final boolean useIdentity) {
        this.useIdentity = useIdentity;
    }

    public int getResolvedPort() {
        // For example, "2121" gives 2121, while "" or "abc" throws NumberFormatException and falls
        // back to the default, 21 for FTP.
        if (portOverride != null) {
            try {
                return Integer.parseInt(portOverride);
            }
            catch (final NumberFormatException ex) {
            }
        }

        return protocol.defaultPort;
    }

    public UserSettings getUserPassword() {
        // Copies the user settings by saving them into a temporary config and restoring them into
        // a new object, so callers can change the result without affecting this resource.
        UserSettings settings = new UserSettings();
        Config c = new SimpleXMLConfig();
        userSettings.saveState(c);
        settings.restoreState(c);
        return settings;
    }

    public boolean isProxyEnabled() {
        return isProxyEnabled;
    }

    public void setProxyEnabled(final boolean isProxyEnabled) {
        this.isProxyEnabled = isProxyEnabled;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(final String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(final int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(final String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(final String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public Object getProxyType() {
        return proxyType;
    }

    public void setProxyType(final Object object) {
        this.proxyType = object;
    }
}
