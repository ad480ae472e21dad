/*
 * Produces the text of a Jenkins config.xml from a template stored beside this class. Four %%...%%
 * placeholders are replaced with the installation directory, the project file path, the harness
 * arguments and the list of selected tests. JenkinsWizardPanel decides, through a wizard context
 * attribute, whether the installation directory is filled in or left empty. Several resources may
 * be chosen, no preview is offered, and the output must be named config.xml.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.jenkins;

import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider;
import com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigWizard;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * External tool provider which produces a Jenkins config.xml
 *
 */
public class JenkinsToolConfigProvider implements ExternalToolConfigProvider {

    @Override
    public String getDescription() {
        return GHMessages.JenkinsToolConfigProvider_description;
    }

    @Override
    public String getShortId() {
        return "jenkins";
    }

    @Override
    public boolean allowMultipleResources() {
        return true;
    }

    @Override
    public Set<String> getExecutableTypes() {
        return ExternalToolConfigWizard.getExecutableTypes();
    }

    @Override
    public boolean supportsPreview() {
        return false;
    }

    @Override
    public String generateContents(List<String> resources, String harnessArgs,
            WizardContext wizardContext) {

        Project project = (Project) wizardContext
                .getAttribute("project");
        String projectFile = new File(project.getProjectResource()
                .getLocationURI()).getAbsolutePath();

        // Only CURRENT fills in the directory; BLANK or an unset attribute leaves the empty
        // string, so the placeholder is replaced with nothing.
        JenkinsInstallDirRefType installDirRefType = (JenkinsInstallDirRefType) wizardContext.getAttribute(JenkinsConstants.INSTALL_DIR_REF_TYPE_PROPERTY);
        String installDir = "";
        if (installDirRefType == JenkinsInstallDirRefType.CURRENT){ 
            try {
                // The launcher directory's canonical path is preferred; any exception while
                // resolving it falls back to the absolute path.
                installDir = InstallLocation.getLauncherDirectory().getCanonicalPath();
            } catch (Exception ex) {
                installDir = InstallLocation.getLauncherDirectory().getAbsolutePath();
            }
        }
        InputStreamReader reader = null;
        try {
            // The template is looked up relative to this class's package and decoded as UTF-8.
            reader = new InputStreamReader(JenkinsToolConfigProvider.class.getResourceAsStream("config.template"), "UTF-8");
            StringBuilder content = new StringBuilder();
            char[] buffer = new char[1024];
            // Reads in chunks of up to 1024 characters until read returns -1 at the end of the
            // stream.
            int read = reader.read(buffer);
            while (read > 0){
                content.append(buffer, 0, read);
                read = reader.read(buffer);
            }
            String configFileContents = content.toString();
            
            // Values go in literally through String.replace, with no XML escaping, and every
            // occurrence of each placeholder is replaced.
            configFileContents = configFileContents.replace("%%INSTALLATION_DIRECTORY%%", installDir);
            configFileContents = configFileContents.replace("%%PROJECT%%", projectFile);
            configFileContents = configFileContents.replace("%%ENVIRONMENT%%", harnessArgs);
            // Joins the resources with semicolons and no trailing separator: a, b and c give
            // "a;b;c", and an empty list gives "".
            StringBuilder testsList = new StringBuilder();
            Iterator<String> resourceItr = resources.iterator();
            while (resourceItr.hasNext()){
                String resource = resourceItr.next();
                if (testsList.length() > 0){
                    testsList.append(";");
                }
                testsList.append(resource);
            }
            configFileContents = configFileContents.replace("%%TESTS%%", testsList.toString());
            return configFileContents;
        } catch (UnsupportedEncodingException e) {
           e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether reading succeeded or failed; an error
            // during close is swallowed so it cannot replace the result.
            if (reader != null){
                try {
                    reader.close();
                } catch (Exception ex){
                    // ignore failures on close
                }
            }
        }
        // Reached only when reading the template threw, after its stack trace has been printed.
        return null;
    }

    @Override
    public String[][] getFileTypeOptions() {
        return new String[][] { { ".xml", GHMessages.JenkinsToolConfigProvider_fileType } };
    }

    @Override
    public WizardPanel getToolSpecificConfigPanel() {
        return new JenkinsWizardPanel();
    }

    @Override
    public String getRequiredFilename() {
        // The output must use this exact name; getRequiredFilenameMessage supplies the instruction
        // shown for it.
        return "config.xml";
    }

    @Override
    public String getRequiredFilenameMessage() {
        return GHMessages.JenkinsToolConfigProvider_instruction;
    }

    @Override
    public String getOutputFileExtension() {
        return ".xml";
    }
}
