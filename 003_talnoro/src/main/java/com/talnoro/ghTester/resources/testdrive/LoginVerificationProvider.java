package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.ghTester.resources.gui.testdrive.TestDriveConnection;

/**
 * Implementations report success by returning normally and failure by throwing.
 */
public interface LoginVerificationProvider {
    
    /**
     * @param properties
     * @param username
     * @param password
     * @throws Exception when the verification failed.
     */
    void verify(final TestDriveConnection properties, final String username, final String password) throws Exception;

}
