package com.talnoro.ghTester.project.core;

import java.util.Arrays;

public class ProjectLogonParameters {
    private final String m_username;

    private final char[] m_password;

    /**
     * This is true when we have logged on as Project Admin
     */
    private final boolean m_isProjectAdminLogon;

    /**
     * @param isProjectAdminLogon true when logging on as Project Admin
     * @param username
     * @param password copied into these parameters
     */
    public ProjectLogonParameters(final boolean isProjectAdminLogon, final String username, final char[] password) {
        m_username = username;
        m_password = Arrays.copyOf(password, password.length);
        m_isProjectAdminLogon = isProjectAdminLogon;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return m_username;
    }

    /**
     * @return the password
     */
    public char[] getPassword() {
        return m_password;
    }

    public boolean isProjectAdminLogon() {
        return m_isProjectAdminLogon;
    }
}
