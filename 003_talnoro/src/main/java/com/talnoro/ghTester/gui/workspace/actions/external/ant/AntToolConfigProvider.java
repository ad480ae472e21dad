/*
 * Produces an Ant build file by filling a UTF-8 template named "xml.template", found next to this
 * class, with the installation directory, project directory, project file name, environment name
 * and the selected tests. The install-directory style comes from the choice AntWizardPanel stores
 * in the wizard context; generateContents turns that choice into either an environment-variable
 * reference or a literal launcher path. The provider offers AntWizardPanel as its configuration
 * page, accepts multiple resources, supports preview and writes ".xml" output.
 */
package com.talnoro.ghTester.gui.workspace.actions.external.ant;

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
import java.util.List;
import java.util.Set;

public class AntToolConfigProvider implements ExternalToolConfigProvider {

	public AntToolConfigProvider() {
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getDescription()
	 */
	@Override
	public String getDescription() {
		return GHMessages.AntToolConfigProvider_description;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getShortId()
	 */
	@Override
	public String getShortId() {
		// Also used by ToolTypeAndEnvironmentWizardPanel as the guide-accessible name of this
		// provider's radio button.
		return "ant"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#allowMultipleResources()
	 */
	@Override
	public boolean allowMultipleResources() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#supportsPreview()
	 */
	@Override
	public boolean supportsPreview() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getExecutableTypes()
	 */
	@Override
	public Set<String> getExecutableTypes() {
		return ExternalToolConfigWizard.getExecutableTypes();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#generateContents(java.util.List, java.lang.String, com.talnoro.wizard.WizardContext)
	 */
	@Override
	public String generateContents(List<String> resources, String environmentName, WizardContext context) {
		Project project = (Project)context.getAttribute("project");
		// The project file's parent directory fills %%PROJECT_DIRECTORY%%, and its name fills
		// %%PROJECT_FILE_NAME%%.
		File projectFile = new File(project.getProjectResource().getLocationURI());
		// Set by AntWizardPanel.storeStateInContext when the user leaves that page.
		AntInstallDirRefType installDirType = (AntInstallDirRefType) context.getAttribute(AntConstants.INSTALL_DIR_REF_TYPE_PROPERTY);
		String envProperty = "";
		String installDir;
		// The two environment-variable cases insert a ${env...} reference together with the
		// property declaration Ant needs to resolve it, while CURRENT embeds the launcher
		// directory path as it is at generation time.
		switch (installDirType) {
		case INTEGRATION_TESTER_HOME:
			envProperty = AntConstants.ENV_PROPERTY_DECLARATION;
			installDir = AntConstants.ENV_INTEGRATION_TESTER_HOME;
			break;
		case INTEGRATION_TESTER_AGENT_HOME:
			envProperty = AntConstants.ENV_PROPERTY_DECLARATION;
			installDir = AntConstants.ENV_INTEGRATION_TESTER_AGENT_HOME;
			break;
		default:
			// Prefers the canonical path and falls back to the absolute path if resolving the
			// canonical form throws.
			try {
				installDir = InstallLocation.getLauncherDirectory().getCanonicalPath();
			} catch (Exception e) {
				installDir = InstallLocation.getLauncherDirectory().getAbsolutePath();
			}
		}		
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(AntToolConfigProvider.class.getResourceAsStream("xml.template"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
			StringBuilder sb = new StringBuilder();
			// Reads in 1024-character chunks and appends each one until read reports no more
			// characters.
			char[] cb = new char[1024];
			int count = in.read(cb);
			while (count > 0) {
				sb.append(cb, 0, count);
				count = in.read(cb);
			}
			String content = sb.toString();
			// Paths are rewritten with '/' separators, so on Windows "C:\\tools\\app" becomes
			// "C:/tools/app"; where the separator is already '/', the path is unchanged.
			content = content.replace("%%INSTALLATION_DIRECTORY%%", convertToAntPath(installDir)); //$NON-NLS-1$
			content = content.replace("%%ANT_DIRECTORY%%", "/tools/Ant");
			content = content.replace("%%PROJECT_DIRECTORY%%", convertToAntPath(projectFile.getParentFile().getAbsolutePath())); //$NON-NLS-1$
			content = content.replace("%%PROJECT_FILE_NAME%%", projectFile.getName()); //$NON-NLS-1$
			content = content.replace("%%ENVIRONMENT%%", environmentName); //$NON-NLS-1$
			// An empty string for CURRENT, so the placeholder disappears from the output.
			content = content.replace("%%ENV_PROPERTY%%", envProperty); //$NON-NLS-1$
			StringBuilder tests = new StringBuilder();
			// Each resource becomes its own <Test ref="..."/> line, joined by CRLF: the list [a,
			// b] gives two lines, and an empty list gives an empty string.
			for (String resource : resources) {
				if (tests.length() > 0) tests.append("\r\n");
				tests.append("            <Test ref=\"").append(resource).append("\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			content = content.replace("%%TESTS%%", tests.toString()); //$NON-NLS-1$
			return content;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed on every path, and a failure while closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getFileTypeOptions()
	 */
	@Override
	public String[][] getFileTypeOptions() {
		// One option row, made of the extension and its display label.
		return new String[][] { { ".xml", GHMessages.AntToolConfigProvider_fileType } }; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getToolSpecificConfigPanel()
	 */
	@Override
	public WizardPanel getToolSpecificConfigPanel() {
		return new AntWizardPanel();
	}

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getRequiredFilename()
	 */
	@Override
	public String getRequiredFilename() {
		// Null means no particular file name is required for the output.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.gui.workspace.actions.external.ExternalToolConfigProvider#getRequiredFilenameMessage()
	 */
	@Override
	public String getRequiredFilenameMessage() {
		return null;
	}
	
	
	@Override
	public String getOutputFileExtension() {
		return ".xml";
	}
	
	/**
	 * Replaces the platform separator character with '/' throughout the path.
	 */
	private static String convertToAntPath(String path) {
		return path.replace(File.separatorChar, AntConstants.ANT_FILE_SEPARATOR);
	}

}
