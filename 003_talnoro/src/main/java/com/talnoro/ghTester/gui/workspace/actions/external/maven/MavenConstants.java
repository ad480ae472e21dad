package com.talnoro.ghTester.gui.workspace.actions.external.maven;

public class MavenConstants {

    /**
     * Property to store the {@link MavenPomTemplate} selected in the wizard in the {@link WizardContext}
     */
    public static final String POM_TEMPLATE_PROPERTY = "maven.pom.template";
    
    /**
     * Fixed to '/' whatever the platform's own file separator is.
     */
    public static final char MAVEN_FILE_SEPARATOR = '/';

}
