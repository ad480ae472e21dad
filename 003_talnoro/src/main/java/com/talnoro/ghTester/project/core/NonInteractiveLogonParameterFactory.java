package com.talnoro.ghTester.project.core;

/**
 * Creates logon parameters without user interaction.  It is up to the user
 * the ensure that the correct login details are passed into the constructor
 * for this factory.
 */
public class NonInteractiveLogonParameterFactory implements LogonParameterFactory {
    /** The logon parameters; cleared once they have been issued */
    private ProjectLogonParameters m_logonParameters;

    /**
     * Creates the factory with the specified logon parameters.
     * @param logonParameters The logon parameters which should be used to open
     * the project.
     */
    public NonInteractiveLogonParameterFactory(ProjectLogonParameters logonParameters) {
        this.m_logonParameters = logonParameters;
    }

    @Override
    public ProjectLogonParameters createParameters(String projectName) {
        ProjectLogonParameters ret = m_logonParameters;
        m_logonParameters = null;

        return ret;
    }
}
