package com.talnoro.ghTester.gui.project;

public class SetPermissionSettingsDefaults {

    private final String m_host;
    private final String m_port;
    private final boolean m_attemptAutoLogon;

    public SetPermissionSettingsDefaults() {

        // Hardcoded parameters
        m_host = System.getenv("LOGONSERVER");
        m_port = "389";
        m_attemptAutoLogon = true;
    }

    public void set(final PermissionsSettingsPanel permissionsPnl) {
        // LOGONSERVER must be set and at least two characters long. For example, "\\DC1" becomes
        // "DC1".
        permissionsPnl.setHost(m_host.substring(2));
        permissionsPnl.setPort(m_port);
        permissionsPnl.setAttemptAutoLogin(m_attemptAutoLogon);
    }
}
