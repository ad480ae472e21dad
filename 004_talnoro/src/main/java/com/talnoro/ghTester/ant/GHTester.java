package com.talnoro.ghTester.ant;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;

/**
 * Runs the RunTests launcher. Project and test settings go into a temporary parameter file whose
 * path is passed on the command line, and the other options are passed directly.
 */
public class GHTester extends CommandLineWrapperTask {
	private static final String APPLICATION_NAME = "RunTests";
	private String m_projectPath;
	private String m_environment;
	private String m_licence;
	private String m_resultsServerLogging = null;
	private String m_projectUser;
	private String m_projectPass;
	private String m_junitDir;
	private String m_input;
	private String m_output;
	private boolean m_loginAsAdmin;
	private Tests	m_tests;
	private AppProperties m_appProperties;
	private AdditionalOptions m_additionalOptions;
	private String m_securityToken;


	@Override
	protected void validateInputs() throws BuildException {
		if (m_projectPath == null) {
			throw new BuildException("No Project path set.");
		}
		if (m_tests == null) {
			throw new BuildException("No <tests/> element detected.");
		}
		// An empty tests element is rejected as well as a missing one, so the -run list is never
		// empty.
		if (m_tests.getTestReferences().size() == 0) {
			throw new BuildException("No Resources to run.");
		}
	}

	@Override
	protected CommandLineBuilder getCommandLineBuilder() throws BuildException {
		String application = getLauncher();
		// Called only after validateInputs, so m_tests is non-null and non-empty when the file
		// contents are built.
		File parameterFile = X_createParameterFile();
		File installationDirectory = getInstallationDirectory();
		
		CommandLineBuilder cmdlineBuilder = new CommandLineBuilder(new File(installationDirectory, application))
			.withLicence(m_licence)
			.withResultsServerLogging(m_resultsServerLogging)
			.withParameterFile(parameterFile)
			.withInput(m_input)
			.withOutput(m_output)
			.withSecurityToken(m_securityToken);
		
		if (m_appProperties != null) {
			// VM arguments are added only when an appProperties element was given. The ini path is
			// platform dependent, see getIni.
			cmdlineBuilder.withVmArgs(m_appProperties.jvmFormattedProperties(), new File(installationDirectory, getIni()));
		}

		return cmdlineBuilder;
	}

	private File X_createParameterFile() throws BuildException {
		File ret = null;
		BufferedReader inputStream = null;
		PrintWriter outputStream   = null;

		try {
			// An empty suffix gives a file name with no extension. The file is removed when the
			// JVM exits, not after the run.
			File tmpFile = File.createTempFile("ant_param", "");
			tmpFile.deleteOnExit();

			inputStream  = new BufferedReader(new StringReader(X_getParameterFileContents()));
			outputStream = new PrintWriter(new BufferedWriter(new FileWriter(tmpFile)));
			String l;
			// The contents form one line unless a value holds a line break. println ends each line
			// with the platform separator.
			while ((l = inputStream.readLine()) != null) {
				outputStream.println(l);
			}

			ret = tmpFile;

		} catch (IOException e) {
			throw new BuildException("Could not create parameter file in default temporary-file directory", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new BuildException("An error occurred while trying to write to the temporary parameter file", e);
				}
			}
			// The writer must be closed for its buffered contents to reach the file before the
			// launcher reads it.
			if (outputStream != null) {
				outputStream.close();
			}
		}

		return ret;
	}

	/**
	 * Example: project "p", environment "e", tests "a" and "b" give: -project "p" -environment "e"
	 * -run "a";"b"
	 */
	private String X_getParameterFileContents() {
		StringBuilder  b = new StringBuilder();
		b.append(new StringBuilder().append("-project \"").append(m_projectPath).append('"').toString());
		b.append(" ");
		if (m_environment != null) {
			b.append(new StringBuilder().append("-environment \"").append(m_environment).append('"').toString());
			b.append(" ");
		}
		b.append("-run ");

		// Each test reference is quoted on its own, and the references are joined by ";" with no
		// trailing separator.
		Iterator<String>	it = m_tests.getTestReferences().iterator();
		while (it.hasNext()) {
			b.append(new StringBuilder().append('"').append(it.next()).append('"').toString());
			if (it.hasNext()) {
				b.append(";");
			}
		}

		if (m_projectUser != null) {
			b.append(" -projectUser \"").append(m_projectUser).append('"');
		}

		if (m_projectPass != null) {
			b.append(" -projectPass \"").append(m_projectPass).append('"');
		}

		if (m_junitDir != null) {
			b.append(" -junitDir \"").append(m_junitDir).append('"');
		}

		if (m_loginAsAdmin) {
			b.append(" -loginAsAdmin");
		}
		
		// Additional options are appended unquoted, in declared order, after all built-in options.
		if (m_additionalOptions != null) {
			for (Option option : m_additionalOptions.getOptions()) {
				// A value without a name fails the build.
				if (option.getName() == null) {
					throw new BuildException("Additional option must have a name. Option value: " + option.getValue());
				}
				b.append(' ');
				b.append(option.getName());
				// An option with no value is appended as a bare flag.
				if (option.getValue() != null) {
					b.append(' ');
					b.append(option.getValue());
				}
			}
		}
		
		return b.toString();
	}

	@Override
	protected String getApplicationName() {
		return APPLICATION_NAME;
	}

	/**
	 * <p>The path of the project to run.</p>
	 * 
	 * @param projectPath the path of the project to run.
	 */
	public void setProject(String projectPath) {
		this.m_projectPath = projectPath;
	}

	/**
	 * <p>Name of the environment to run the tests in.</p>
	 * 
	 * @param environment name of the environment to run the tests in. 
	 */
	public void setEnvironment(String environment) {
		this.m_environment = environment;
	}

	/**
	 * <p>The path to the licence file.</p>
	 * 
	 * @param licence the path to the licence file.
	 */
	public void setLicence(String licence) {
		this.m_licence = licence;
	}

	/**
	 * <p>The server to send results to.</p>
	 * 
	 * @param resultsServerLogging the results server setting.
	 */
	public void setResultsServerLogging(String resultsServerLogging) {
		this.m_resultsServerLogging = resultsServerLogging;
	}

	/**
	 * <p>The user name used to open the project.</p>
	 * 
	 * @param projectUser the user name used to open the project.
	 */
	public void setProjectUser(String projectUser) {
		this.m_projectUser = projectUser;
	}

	/**
	 * <p>The password used to open the project.</p>
	 * 
	 * @param projectPass the password used to open the project.
	 */
	public void setProjectPass(String projectPass) {
		this.m_projectPass = projectPass;
	}

	/**
	 * <p>The directory to put JUnit test results into.</p>
	 * 
	 * @param junitDir the directory to put JUnit test results into.
	 */
	public void setJunitDir(String junitDir) {
		this.m_junitDir = junitDir;
	}

	/**
	 * <p>The input passed to the runner.</p>
	 * 
	 * @param input the input to use.
	 */
	public void setInput(String input) {
		this.m_input = input;
	}

	/**
	 * <p>The output passed to the runner.</p>
	 * 
	 * @param output the output to use.
	 */
	public void setOutput(String output) {
		this.m_output = output;
	}

    /**
     * @param loginAsAdmin if set, instructs the runner to log in as the admin user
     */
	public void setLoginAsAdmin(boolean loginAsAdmin) {
		this.m_loginAsAdmin = loginAsAdmin;
	}

	/**
	 * Allows the authentication token to be specified
	 * in order to authenticate against a secured server.
	 *
	 * @param securityToken the token value
	 */
	public void setSecurityToken(String securityToken) {
	    this.m_securityToken = securityToken;
	}

	/**
	 * <p>Used when you have multiple tests to run.</p>
	 * 
	 * <pre>
	 * &lt;tests&gt;
	 *	 &lt;TestRef value="testResource\ClientTest"/&gt;
	 *	 &lt;TestRef value="testResource\NotRunTest"/&gt;
	 * &lt;/tests&gt;
	 * </pre>
	 * @param tests the Tests to add.
	 * @throws BuildException if tests has already been added.
	 */
	public void addTests(Tests tests) throws BuildException {
		// Only one tests element is allowed. A second one fails the build.
		this.X_verifyNullTests();
		this.m_tests = tests;
	}

	/**
	 * <p>Used when you have additional application properties to set.</p> 
	 * 
	 * <pre>
	 * &lt;appProperties&gt;
	 *	 &lt;property name="prop.name" value="prop.value"/&gt;
	 *	 &lt;property name="another.prop.name" value="another.prop.value"/&gt;
	 * &lt;/appProperties&gt;
	 * </pre>
	 * 
	 */
	public void addAppProperties(AppProperties appProperties) {
		// A later appProperties element replaces an earlier one, not merged with it.
		this.m_appProperties = appProperties;
	}

	/**
	 * <p>Used to add additional options to the command line.</p>
	 * 
	 * <pre>
	 * &lt;additionalOptions&gt;
	 *	 &lt;option name="-option" value="option value"/&gt;
	 *	 &lt;option name="-option" value="option value"/&gt;
	 * &lt;/additionalOptions&gt;
	 * </pre>
	 * 
	 * @param additionalOptions implementation to use for containing, collecting and appending all of the
	 * 			instances of the option method.
	 */
	public void addAdditionalOptions(AdditionalOptions additionalOptions){
		// A later additionalOptions element replaces an earlier one.
		this.m_additionalOptions = additionalOptions;
	}
	
	private void X_verifyNullTests() throws BuildException {
		if (m_tests != null) {
			throw new BuildException("Cannot have more then one Tests child.");
		}
	}

}
