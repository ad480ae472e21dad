/*
 * Generates Maven pom text from wizard state for the external tool export. generateContents reads
 * the project, the chosen template and the resource selection from WizardContext attributes. It
 * fills fixed placeholders with project path, environment, repository URL and build version, then
 * lets the template fill the resource placeholders. The panels returned here supply that state,
 * and the selection panel may pick the stubs-only template itself. The remaining methods report
 * fixed options: multiple resources, preview support and .xml output.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.maven;

import com.talnoro.common.BuildProperties;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * Provides the logic to generate maven pom.xml files for running tests on the
 * command line.
 */
public class MavenToolConfigProvider implements ExternalToolConfigProvider {

    @Override
    public String getDescription() {
        return GHMessages.MavenToolConfigProvider_description;
    }

    @Override
    public String getShortId() {
        return "maven";
    }

    @Override
    public boolean allowMultipleResources() {
        return true;
    }

    /**
     * Adds stub resources to the executable types
     */
    @Override
    public Set<String> getExecutableTypes() {
        // stub_resource is added to the returned set, so that set must accept additions.
        final Set<String> executableTypes = ExternalToolConfigWizard
                .getExecutableTypes();
        executableTypes.add("stub_resource");
        return executableTypes;
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }

    @Override
    public String generateContents(final List<String> selections,
            final String environment, final WizardContext context) {
        // retrieve required attributes from the wizard context
        final Project project = (Project) context.getAttribute("project");
        // The absolute path of this file replaces %%PROJECT_FILE_PATH%%.
        final File projectFile = new File(project.getProjectResource()
                .getLocationURI());

        // Every "/RTCP" in the server URL becomes "/maven2", so ".../RTCP" yields ".../maven2". A
        // null URL is later written as the empty string.
        String mavenRepoUrl = project.getProjectDefinition().getGHServerURL();
        if (mavenRepoUrl != null) {
            // assume the location
            mavenRepoUrl = mavenRepoUrl.replace("/RTCP", "/maven2");
        }

        // Set either by the config panel or, for stub-only selections, by the selection panel.
        MavenPomTemplate pomTemplate = (MavenPomTemplate) context.getAttribute(MavenConstants.POM_TEMPLATE_PROPERTY);

        // Each missing build property defaults to "0". For example, major "8" with no minor, point
        // or release gives 8, 0, 0, 0.
        String majorVersion = BuildProperties.getProperty("major");
        if (majorVersion == null) {
            majorVersion = "0";
        }

        String minorVersion = BuildProperties.getProperty("minor");
        if (minorVersion == null) {
            minorVersion = "0";
        }

        String pointVersion = BuildProperties.getProperty("point");
        if (pointVersion == null) {
            pointVersion = "0";
        }
        
        String releaseVersion = BuildProperties.getProperty("release");
        if (releaseVersion == null) {
            releaseVersion = "0";
        }

        String content = pomTemplate.getContent();

        // populate the fields in the template
        content = content.replace("%%PROJECT_FILE_PATH%%",
                projectFile.getAbsolutePath());
        // environment must not be null, because String.replace rejects a null replacement.
        content = content.replace("%%ENVIRONMENT%%", environment);
        content = content.replace("%%MAVEN_REPO_URL%%", mavenRepoUrl != null ? mavenRepoUrl : "");
        content = content.replace("%%MAJORVERSION%%", majorVersion);
        content = content.replace("%%MINORVERSION%%", minorVersion);
        content = content.replace("%%POINTVERSION%%", pointVersion);
        content = content.replace("%%RELEASEVERSION%%", releaseVersion);

        // A raw list of selected resource IDs. Its order is kept in the joined output.
        final List<String> selectedResourceIds = (List) context.getAttribute("resource-id.selection");
        // Unboxing requires this attribute to be set.
        final boolean useResourceNames = (Boolean) context.getAttribute("resource-name.selection");

        // The builder is needed because replaceResources edits the content in place and returns
        // nothing.
        StringBuilder pomContentBuilder = new StringBuilder(content);
        IApplicationModel model = project.getApplicationModel();
        pomTemplate.replaceResources(model, pomContentBuilder, selectedResourceIds, useResourceNames);
        
        return pomContentBuilder.toString();
    }

    @Override
    public String[][] getFileTypeOptions() {
        // A single option: the .xml extension with its localized label.
        return new String[][] { new String[] { ".xml",
                GHMessages.MavenToolConfigProvider_fileType } };
    }

    @Override
    public WizardPanel getToolSpecificConfigPanel() {
        return new MavenWizardPanel();
    }

    @Override
    public String getRequiredFilename() {
        // Null means no fixed output filename is required.
        return null;
    }

    @Override
    public String getRequiredFilenameMessage() {
        return null;
    }

    @Override
    public String getOutputFileExtension() {
        return ".xml";
    }

    @Override
    public WizardPanel getToolSpecificSelectionPanel() {
        // This panel can skip the config panel when only stubs are chosen.
        return new MavenResourceSelectionWizardPanel();
    }

}
