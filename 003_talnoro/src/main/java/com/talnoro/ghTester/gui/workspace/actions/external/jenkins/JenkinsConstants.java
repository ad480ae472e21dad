package com.talnoro.ghTester.gui.workspace.actions.external.jenkins;

/**
 * Constants for the Jenkins configuration.
 *
 */
public class JenkinsConstants {
    /**
     * Wizard context key. Its value is a JenkinsInstallDirRefType stored by JenkinsWizardPanel.
     */
    public static final String INSTALL_DIR_REF_TYPE_PROPERTY = "jenkins.install.dir.ref.type";
}
