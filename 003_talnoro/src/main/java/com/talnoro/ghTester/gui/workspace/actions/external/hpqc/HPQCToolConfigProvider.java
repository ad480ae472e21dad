/*
 * Builds the text of an HPQC script from a template and fills its GH_ placeholders with values
 * gathered by the wizard. The template is either a file of the same name in the install config
 * directory or the copy bundled with the com.talnoro.ghTester plug-in. The project attribute gives
 * the project file path, HPQCWizardPanel supplies the executor path and the raise-defects flag,
 * and the first selected resource and the harness arguments fill the rest. The tool takes one
 * resource, supports a preview and writes a .js file.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.hpqc;

import com.talnoro.ghTester.GHTesterActionBarAdvisor;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * External tool provider which produces a HPQC/QC script file.
 *
 */
public class HPQCToolConfigProvider implements ExternalToolConfigProvider {

    @Override
    public String getDescription() {
        return GHMessages.HPQCToolConfigProvider_description;
    }

    @Override
    public String getShortId() {
        return "hpqc";
    }

    @Override
    public boolean allowMultipleResources() {
        return false;
    }

    @Override
    public Set<String> getExecutableTypes() {
        return ExternalToolConfigWizard.getExecutableTypes();
    }

    @Override
    public boolean supportsPreview() {
        return true;
    }

    @Override
    public String generateContents(List<String> resources, String harnessArgs,
            WizardContext wizardContext) {

        // The wizard must already have stored a Project under "project"; its path comes from the
        // project resource's location URI.
        Project project = (Project) wizardContext
                .getAttribute("project");
        String projectFile = new File(project.getProjectResource()
                .getLocationURI()).getAbsolutePath();

        String propertyFile = "QCJavaScript.txt";

        URL propertyURL = EclipseUtils.findURL("com.talnoro.ghTester",
                "properties/com/talnoro/ghTester/gui/tools/scripts/"
                        + propertyFile);

        // Load overrides file, if present.
        File overrideFile = new File(InstallLocation.getConfigDirectory(),
                propertyFile);
        // A copy in the config directory takes precedence over the bundled template; if its URL
        // cannot be formed, the error is logged and the bundled URL stays in use.
        if (overrideFile.exists()) {
            try {
                propertyURL = overrideFile.toURI().toURL();
            } catch (MalformedURLException e) {
                Logger.getLogger(GHTesterActionBarAdvisor.class.getName()).log(
                        Level.SEVERE, null, e);
            }
        }

        // Stays empty if the template cannot be read, so a read failure returns an empty script
        // instead of throwing.
        String contents = "";
        try {
            contents = StringUtils.stringFromURL(propertyURL);
            // String.replace swaps every occurrence literally with no regex, so a path only needs
            // the treatment that escape gives it.
            contents = contents.replace("GH_RUN_TESTS_PATH",
                    escape((String) wizardContext
                            .getAttribute(HPQCConstants.TEST_EXECUTOR_PROPERTY)));
            contents = contents.replace("GH_TESTER_PROJECT",
                    escape(projectFile));
            // Only the first resource is used, which matches allowMultipleResources returning
            // false.
            contents = contents.replace("GH_TESTER_RESOURCE",
                    escape(resources.get(0)));
            // Not escaped: HPQCWizardPanel stores an Integer 1 or 0, which concatenation turns
            // into "1" or "0".
            contents = contents.replace("GH_RAISE_DEFECT", ""
                    + wizardContext
                            .getAttribute(HPQCConstants.RAISE_DEFECTS_PROPERTY));
            contents = contents.replace("GH_TESTER_ENVIRONMENT",
                    escape(harnessArgs));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contents;
    }

    @Override
    public String[][] getFileTypeOptions() {
        return new String[][] { { ".js", GHMessages.HPQCToolConfigProvider_fileType } };
    }

    @Override
    public WizardPanel getToolSpecificConfigPanel() {
        return new HPQCWizardPanel();
    }

    @Override
    public String getRequiredFilename() {
        return null;
    }

    @Override
    public String getRequiredFilenameMessage() {
        return null;
    }

    @Override
    public String getOutputFileExtension() {
        return ".js";
    }

    /**
     * Doubles each backslash, then puts a backslash before each double quote. Backslashes go first
     * so the ones added for quotes are not doubled again. For example, C:\run "x" becomes C:\\run
     * \"x\".
     */
    private String escape(String in) {
        return in.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
