package com.talnoro.ghTester.ant;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Execute;
import org.apache.tools.ant.taskdefs.condition.Os;

/**
 * Base for tasks that run an installed launcher as an external process and turn its exit code into
 * a build failure or a project property.
 */
public abstract class CommandLineWrapperTask extends Task {
	protected boolean			m_haltOnFailure = false;
	private String				m_failureProperty = null;

	protected abstract void validateInputs() throws BuildException;

	protected abstract CommandLineBuilder getCommandLineBuilder();

	protected abstract String getApplicationName();

	@Override
	public void execute() throws BuildException {
		// Inputs are checked before anything is launched, so a missing setting fails the build
		// without starting a process.
		validateInputs();

		int exitCode = runCommandLineApplication();

		final String exitMessage = String.format("%s exited with code: %d", getApplicationName(), exitCode);

		// Halting is checked before the failure property is set, so with haltOnFailure a non-zero
		// code never writes the property.
		if (m_haltOnFailure && exitCode != 0) {
			throw new BuildException(exitMessage);
		}

		if (m_failureProperty != null) {
			// setNewProperty leaves an already defined property unchanged, so the first value set
			// for that name wins.
			getProject().setNewProperty(m_failureProperty, exitCode != 0 ? "true" : "false");
		}

		log(exitMessage, Project.MSG_INFO);
	}

	private int runCommandLineApplication() throws BuildException {
		File installationDirectory = getInstallationDirectory();
		CommandLineBuilder cmdLineBuilder = getCommandLineBuilder();
		Execute execute = new Execute();
		execute.setCommandline(cmdLineBuilder.build());
		execute.setWorkingDirectory(installationDirectory);
		
		try {
			return execute.execute();
		} catch (IOException e) {
			throw new BuildException("An error occurred while running " + getApplicationName(), e);
		}
	}
	
	protected String getLauncher() throws BuildException {
		String ret = null;
		// Windows is tested first, and mac before unix, because Ant's unix family also matches
		// macOS.
		if (Os.isFamily("windows")) {
			ret = getApplicationName() + ".exe";
		} else if (Os.isFamily("mac")) {
			// On macOS the launcher sits inside the application bundle, e.g.
			// "RunTests.app/Contents/MacOS/eclipse".
			ret = getApplicationName() + ".app/Contents/MacOS/eclipse";
		} else if (Os.isFamily("unix")) {
			ret = getApplicationName();
		} else {
			throw new BuildException("Operating System not supported.");
		}
		return ret;
	}


	protected String getIni() {
		
		if (Os.isFamily("mac")) {
			return getApplicationName() + ".app/Contents/Eclipse/eclipse.ini";
		}
		return getApplicationName() + ".ini";
	}

	/**
	 * Attempts to locate and return the File handle of the installation directory and throws an
	 * exception if unsuccessful.
	 * 
	 * @return the installation directory specified by the install.dir project property.
	 * @throws BuildException
	 * 			if the location of the installation directory could not be established.
	 */
	protected File getInstallationDirectory() throws BuildException {
		File ret = null;
		// The path comes only from the install.dir project property. It must exist, but it is not
		// checked to be a directory.
		String installationDirectory = getProject().getProperty("install.dir");
		if (installationDirectory != null) {
			File install = new File(installationDirectory);
			if (install.exists()) {
				ret = install;	
			} else {
				throw new BuildException("The installation directory '" + installationDirectory + "' does not exit.");
			}
		} else {
			throw new BuildException("The installation directory '" + installationDirectory + "' does not exit.");
		}
		return ret;
	}

	/**
	 * <p>If the application exits with a non-zero code,
	 * stop the build process.</p>
	 *
	 * <p>Default is <code>false</code>.</p>
	 *
	 * @param haltOnError stop the build when a failure is detected
	 */
	public void setHaltOnFailure(boolean haltOnError) {
		this.m_haltOnFailure = haltOnError;
	}

	/**
	 * <p>The name of the property to set in the project with the failure state of the application.</p>
	 * 
	 * @param value the name of the property to set.
	 */
	public void setFailureProperty(String value) {
		this.m_failureProperty = value;
	}

}
