package com.talnoro.ghTester.project.core;

/**
 * Defines the interface for factories which can create logon
 * configurations.
 */
public interface LogonParameterFactory {
    /**
     * Creates the relevant logon parameters.
     * @param projectName The name of the project we are logging onto.
     * @return The logon parameters to be used to open the project.
     */
    ProjectLogonParameters createParameters(String projectName);
}
