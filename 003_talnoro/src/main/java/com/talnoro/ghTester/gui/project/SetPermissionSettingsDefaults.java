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
        // When LOGONSERVER is set, it must be at least two characters long. For example, "\\DC1" becomes
        // "DC1".
        if (m_host != null) {
            permissionsPnl.setHost(m_host.substring(2));
        }
        permissionsPnl.setPort(m_port);
        permissionsPnl.setAttemptAutoLogin(m_attemptAutoLogon);
    }
}
