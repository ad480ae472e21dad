package com.talnoro.ghTester.gui.workspace.actions.external.jenkins;

/**
 *  Enum to determine what kind of reference to the GH Tester installation dir to put in the Jenkins config.xml
 *
 */
public enum JenkinsInstallDirRefType {
    /**
     * CURRENT substitutes the launcher directory path.
     */
    CURRENT,
    /**
     * BLANK substitutes an empty string.
     */
    BLANK;
}
