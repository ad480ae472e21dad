/*
 * Runs a set of test resources from an Ant build by launching an external test application and
 * waiting for its exit code. Ant first calls the setters, which pass each attribute straight into
 * the shared parameters builder. It then calls the add methods, which store the nested tests,
 * application properties and additional options elements. execute resolves the installation
 * directory from the install.dir project property, adds JVM properties and extra arguments,
 * validates the required inputs, starts the application, runs the listed resources and stops it.
 * The exit code decides whether the build halts, what the failure property holds and what is
 * logged.
 */
package com.talnoro.ghTester.ant;

import com.greenhat.comms.controllers.StreamConsumer;
import com.greenhat.comms.controllers.runtests.ResourceRefInstance;
import com.greenhat.comms.controllers.runtests.RunTestsController;
import com.greenhat.comms.controllers.runtests.RunTestsParameters;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Ant Delegator Task to run Resources in GreenHat API Tester.
 *
 * <pre>
 * Sample Ant script usage:
 * &lt;target name="RunTests" id="RunTestRef"&gt;
 *   &lt;taskdef name="runtests" classname="com.talnoro.ghTester.ant.RunTests" /&gt;
 *   &lt;runtests project="ProjectRef"
 *            projectUser="user"
 *            projectPass="password"
 *            environment="env"
 *            output="results.logs"
 *            junitDir="junitResults"
 *            history="historyOutputFile.csv"
 *            resultsServerLogging="true"
 *            noDB="false"
 *            noResultsPublishers="false"
 *            overrideSlowFail="30000"
 *            loginAsAdmin="false"
 *            securityToken="token"
 *            processStartupTimeout="600"
 *            temporaryDirectory="/tmp"
 *            haltOnFailure="true" &gt;
 *
 *     &lt;tests&gt;
 *     &lt;/tests&gt;
 *   &lt;/runtests&gt;
 * &lt;/target&gt;
 * </pre>
 */
public class RunTests extends org.apache.tools.ant.Task {
    /**
     * Used only to report a startup timeout that cannot be parsed. The FINEST level stays hidden
     * under the default java.util.logging configuration, which logs INFO and above.
     */
    private static Logger LOGGER = Logger.getLogger(RunTests.class.getName());
    /**
     * At most one nested tests element is accepted (see addTests), and validateInputs requires it
     * to exist and to list at least one reference.
     */
    private Tests tests;
    protected boolean haltOnFailure = false;
    /**
     * Names an Ant property that receives "true" or "false" after the run. When this is null, no
     * property is set.
     */
    private String failureProperty = null;
    /**
     * Every setter fills this builder, and execute hands it whole to the controller. All
     * attributes must therefore be set before execute, which Ant ensures by configuring a task
     * before running it.
     */
    private final RunTestsParameters parameters = new RunTestsParameters();

    private AppProperties appProperties;
    private AdditionalOptions additionalOptions;

    @Override
	@SuppressWarnings("unqualified-field-access") //(haltonfailure, failureProperty)
    public void execute() throws BuildException {

        // The installation directory is resolved first, so a missing install.dir fails the build
        // before any other input is checked.
        File installationDirectory = getInstallationDirectory();
        parameters.withInstallDirectory(installationDirectory.getAbsolutePath());
        // The application properties element is optional; without it no VM arguments are added.
        if(appProperties!=null) {
        	parameters.withVmArgs(appProperties.jvmFormattedProperties());
        }

        if (additionalOptions != null) {
            // Options with the same name overwrite each other, so name="a" value="1" followed by
            // name="a" value="2" passes only a=2. A null value is accepted; only a null name stops
            // the build.
            Map<String, String> additionalArgs = new HashMap<>();
            for (Option option : additionalOptions.getOptions()) {
                if (option.getName() == null) {
                    throw new BuildException(
                        "Additional option must have a name. Option value: " + option.getValue());
                }
                additionalArgs.put(option.getName(), option.getValue());
            }
            parameters.withAdditionalArgs(additionalArgs);
        }

        // Validation runs after the parameters are filled but before the controller exists, so an
        // invalid configuration never starts the application.
        validateInputs();

        RunTestsController controller = new RunTestsController(parameters);
        controller.setStreamCallbacks(new StreamConsumer.SysOutCallback(), new StreamConsumer.SysErrCallback());
        boolean started = controller.startApplication();
        // This zero is always replaced below: by the run result when the start succeeded, or by
        // the start failure code otherwise.
        int exitCode = 0;

        if (started) {
            exitCode = controller.runResourcesAndWait(ResourceRefInstance.fromStringList(tests.getTestReferences()),  false);
            controller.stopApplication();
        } else {
            exitCode = controller.getStartFailureExitCode();
            if (exitCode == -1) {
                // exit code used when the process failed to start without reporting its own code
                exitCode = 4096;
            }

            // A start failure is logged at INFO rather than thrown. With haltOnFailure false the
            // build goes on, and only the exit code and the failure property record the problem.
            String failureMsg = controller.getStartFailureMessage();
            if (failureMsg != null)
            {
                log(failureMsg, Project.MSG_INFO);
            }
        }

        String exitMessage = "RunTests execution ended with code: " + exitCode;

        // Halting throws before the failure property is set and before the exit message is logged,
        // so a halted build does neither. The message travels inside the exception instead.
        if (haltOnFailure && exitCode != 0) {
            throw new BuildException(exitMessage);
        }

        if (failureProperty != null) {
            // setNewProperty keeps Ant properties immutable, so an already defined property keeps
            // its old value. Exit code 3 yields "true" and exit code 0 yields "false".
            getProject().setNewProperty(failureProperty, exitCode != 0 ? "true":"false");
        }

        log(exitMessage, Project.MSG_INFO);
    }

    /**
     * Returns the directory named by the install.dir project property and never returns null. It
     * throws a BuildException when the property is unset or the path does not exist. Existence is
     * the only check made on the path.
     */
    private File getInstallationDirectory() throws BuildException {
        File ret = null;
        String installationDirectory  = getProject().getProperty("install.dir");
        if(installationDirectory != null) {
            File install = new File(installationDirectory );
            if(install.exists()) {
                ret = install;
            } else {
                throw new BuildException( "The installation directory '" + installationDirectory + "' does not exit." );
            }
        } else {
            throw new BuildException( "The installation directory '" + installationDirectory + "' does not exit." );
        }

        return ret;
    }

    /**
     * Stops at the first missing input, checked in this order: project, environment, tests
     * element, then an empty reference list. Each run therefore reports only one problem.
     */
    private void validateInputs() throws BuildException{

        if (parameters.getProject() == null){
            throw new BuildException("No Project path set.");
        }

        if (parameters.getEnvironment() == null){
            throw new BuildException("No environment set.");
        }

        if (tests == null){
            throw new BuildException("No Tests element detected.");
        }

        if (tests.getTestReferences().size() == 0){
            throw new BuildException("No Resources to run.");
        }
    }

    /**
     * set flag to stop build on failure
     * @param haltOnError true or false
     */
    public void setHaltOnFailure(boolean haltOnError){
        this.haltOnFailure = haltOnError;
    }


    /**
     * set property to set if tests fail
     * @param value the property to set
     */
    public void setFailureProperty(@SuppressWarnings("hiding") String value){
        this.failureProperty = value;
    }

    /**
     *
     * @param projectPath Project Path
     */
    public void setProject(String projectPath){
        parameters.withProject(projectPath);
    }

    /**
     *
     * @param environment Environment name
     */
    public void setEnvironment(String environment){
        parameters.withEnvironment(environment);
    }

    /**
     * @param resultsServerLogging results server logging setting
     */
    public void setResultsServerLogging(String resultsServerLogging){
        parameters.withResultsServerLogging(resultsServerLogging);
    }

    /**
     *
     * @param projectUser Project User name
     */
    public void setProjectUser(String projectUser){
        parameters.withProjectUser(projectUser);
    }

    /**
     *
     * @param projectPass Project Password
     */
    public void setProjectPass(String projectPass){
        parameters.withProjectPassword(projectPass);
    }

    /**
     *
     * @param junitDir directory for JUnit type results
     */
    public void setJunitDir(String junitDir){
        parameters.withJunitDir(junitDir);
    }

    /**
     *
     * @param input input file path
     */
    public void setInput(String input){
        parameters.withInput(input);
    }

    /**
     *
     * @param output output file path
     */
    public void setOutput(String output){
        parameters.withOutput(output);
    }

    /**
     *
     * @param history History File Path
     */
    public void setHistory(String history){
        parameters.withHistory(history);
    }

    public void setLoginAsAdmin(boolean  loginAsAdmin){
        parameters.withLoginAsAdmin(loginAsAdmin);
    }

    public void setSecurityToken(String securityToken){
        parameters.withSecurityToken(securityToken);
    }

    public void setNoHTTP(boolean noHTTP){
        parameters.withNoHTTP(noHTTP);
    }

    public void setNoResultsPublishers(boolean noResultsPublishers){
        parameters.withNoResultsPublishers(noResultsPublishers);
    }

    public void setUseResultsPublishers(String useResultsPublishers){
        parameters.withUseResultsPublishers(useResultsPublishers);
    }

    public void setOverrideSlowFail(String overrideSlowFail){
        parameters.withOverrideSlowFail(overrideSlowFail);
    }

    public void setNoDB(boolean noDB){
        parameters.withNoDB(noDB);
    }

    /**
     * Turns the attribute text into whole seconds, with 60 as the default. "600" gives 600. "abc"
     * and "99999999999", which overflows int, both fail to parse and fall back to 60 with only a
     * FINEST log entry. A negative number parses and is passed on unchanged.
     */
    public void setProcessStartupTimeout(String processStartupTimeout)
    {
        int maxWaitSecs = 60;

        if (processStartupTimeout != null)
        {
            try
            {
                maxWaitSecs = Integer.parseInt(processStartupTimeout);
            }
            catch (NumberFormatException e)
            {
                LOGGER.log(Level.FINEST, "startupTimeout value was invalid " + processStartupTimeout +
                    " Defaulting to " + maxWaitSecs + " seconds.");
            }
        }

        parameters.withStartupTimeout(maxWaitSecs);
    }

    public void setTemporaryDirectory(String tempDirectory)
    {
        parameters.withBaseTempDirectory(tempDirectory);
    }

    /**
     * set tests as a nested element
     * @param tests Tests to add
     * @throws BuildException if there is already a tests element defined
     */
    public void addTests(Tests tests) throws BuildException
    {
        // Ant calls this once for each nested tests element, so a second element stops the build
        // here instead of replacing the first.
        verifyNullTests();
        this.tests = tests;
    }

    public void addAppProperties(AppProperties appProperties)
    {
    	// Unlike tests, a repeated app properties element simply replaces the earlier one.
    	this.appProperties=appProperties;
    }

    public void addAdditionalOptions(AdditionalOptions additionalOptions)
    {
        // A repeated additional options element replaces the earlier one, so only the last
        // element's options reach execute.
        this.additionalOptions = additionalOptions;
    }

    private void verifyNullTests() throws BuildException
    {
        if (tests != null) {
            throw new BuildException("Cannot have more then one Tests child.");
        }
    }
}
