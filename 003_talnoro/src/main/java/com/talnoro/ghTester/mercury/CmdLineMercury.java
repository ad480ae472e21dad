/*
 * Runs tests through the tester's batch executor in one of two ways: from parsed command-line
 * options, or through execute inside a project that is already loaded. Both paths build one
 * ExecutionSettings with the environment, the optional QC test set and test names, and one
 * StringRunTarget for each semicolon-separated resource id. A MercuryWorkspaceFactory creates the
 * workspace that records results into a shared ExecutionHistory. After the run, the tear-down asks
 * a MercuryConsole in that workspace to write its log to the output file. Failures are reported as
 * MecuryErrorFlag codes combined with bitwise OR.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.common.commandline.Console;
import com.talnoro.common.commandline.HelpWriter;
import com.talnoro.ghTester.commandline.CmdLineBase;
import com.talnoro.ghTester.commandline.CmdLineProjectWorkspace;
import com.talnoro.ghTester.commandline.CmdLineWorkspaceFactory;
import com.talnoro.ghTester.commandline.ExecutionHistory;
import com.talnoro.ghTester.commandline.ExecutionSettings;
import com.talnoro.ghTester.commandline.StringRunTarget;
import com.talnoro.ghTester.commandline.TestBatchExecutor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectException;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.DatabaseConnectionException;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

public class CmdLineMercury extends CmdLineBase {
    /**
     * Option name for the output path; validateRequiredArguments reads it and printUsageMessage
     * lists it as -output.
     */
    public static final String FILENAME_ARG = "output";

    private static final String A3_PLUGINS = "a3plugins";

    public static final String QC_FLAG = "qc";

    public static final String QC_TEST_SET_ARG = "qcts";

    public static final String QC_TEST_ARG = "qctest";

    public static final String PROMPT_BEFORE_LOAD_FLAG = "prompt";

    public static final String FIRST_TEST_FLAG = "isFirst";

    public static final String LOG_LEVEL = "logLvl";

    public static final String REFRESH_PROJECT = "refresh";

    /**
     * Set by execute or by validateRequiredArguments, and read by createTestBatchExecutor and
     * doExecutionTearDownSteps, so one of the setters must run before those two.
     */
    private String m_outputFileName = null;

    /**
     * Runs the resources in runId against the given project and returns MecuryErrorFlag bits, or 0
     * on success. A blank runId, environment or outputFile returns INVALID_PARAMETER_VALUE at
     * once, before any settings are built and without writing the output file; testSetName and
     * testName may be null.
     */
    public int execute(Project project, String runId, String environment,
            String outputFile, String testSetName, String testName) {

        int exitCode = 0x0;

        m_outputFileName = outputFile;

        if (StringUtils.isBlank(runId) || StringUtils.isBlank(environment)
                || StringUtils.isBlank(outputFile)) {
            exitCode |= MecuryErrorFlag.INVALID_PARAMETER_VALUE;
            QCLogger.log(
                    Level.SEVERE,
                    String.format(
                            "Unable to run test because null parameter was provided: runId=%s, environment=%s, outputFile=%s",
                            runId, environment, outputFile));
            return exitCode;
        }

        ExecutionSettings setting = new ExecutionSettings();
        if (environment != null) {
            setting.setEnvironmentArgument(environment);
        }

        if (testSetName != null) {
            setting.setQcTestSetName(testSetName);
        }
        if (testName != null) {
            setting.setQcTestName(testName);
        }

        // String.split keeps empty pieces between separators but drops trailing ones, so "a;;b"
        // gives three targets including an empty id, while "a;b;" gives two.
        for (String resource : runId.split(";")) {
            setting.add(new StringRunTarget(resource));
        }

        final ExecutionSettings[] settings = new ExecutionSettings[] { setting };
        final ExecutionHistory history = new ExecutionHistory();

        QCLogger.log(Level.FINEST, "Creating Test Batch Executer.");
        // The project passed in is used directly instead of being loaded from the settings, and
        // the true flag marks the workspace as running inside that project.
        TestBatchExecutor testBatchExecuter = new QCRunningProjectExecutor(
                new MercuryWorkspaceFactory(history, outputFile, true), project);
        try {
            exitCode |= testBatchExecuter.execute(settings);
        } catch (Throwable t) {
            // A thrown error replaces any code already collected. Only a
            // DatabaseConnectionException as the direct cause maps to DB_ERROR, without logging;
            // anything else is logged and mapped to UNKNOWN_ERROR.
            if ((t.getCause() != null)
                    && (t.getCause() instanceof DatabaseConnectionException)) {
                exitCode = MecuryErrorFlag.DB_ERROR;
            } else {
                QCLogger.log(Level.SEVERE,
                        "Unable to launch due to unexpected error", t);
                exitCode = MecuryErrorFlag.UNKNOWN_ERROR;
            }
        }

        // if any tests failed we set flag on the Console
        if (history.getFailedTestCount() != 0) {
            ((MercuryConsole) testBatchExecuter.getWorkspace()
                    .getApplicationConsole()).setHasFailedTests(true);
        }

        // When a workspace exists, the tear-down writes its console log to the output file.
        if (testBatchExecuter.getWorkspace() != null) {
            doExecutionTearDownSteps(testBatchExecuter.getWorkspace());
        } else {
            // the workspace was not created so we must write the error status
            // to the output file here
            DelegatedQCExecutionHandler.writeErrorStatusToOutputFile(
                    outputFile, exitCode, "Error executing test.");
        }

        // Closed only after the failure flag and the log file have been taken from the workspace's
        // console.
        testBatchExecuter.closeWorkspace();
        return exitCode;
    }

    /**
     * Builds a single job from the run, environment, qcts, qctest and project options. The run
     * option is split without a null check, so validateRequiredArguments must already have
     * confirmed that it is present.
     */
    @Override
    public void generateExecutionJobList(CommandLineArguments cla,
            List<ExecutionSettings> jobList) {
        String resources = cla.getOption("run");

        ExecutionSettings settings = new ExecutionSettings();

        String env = cla.getOption("environment");
        if (env != null)
            settings.setEnvironmentArgument(env);

        String testSet = cla.getOption(QC_TEST_SET_ARG);
        if (testSet != null)
            settings.setQcTestSetName(testSet);
        String test = cla.getOption(QC_TEST_ARG);
        if (test != null)
            settings.setQcTestName(test);

        settings.setProjectPath(cla.getOption("project"));

        for (String resource : resources.split(";")) {
            settings.add(new StringRunTarget(resource));
        }

        jobList.add(settings);

    }

    @Override
    public void initialiseArgumentList(Set<String> argumentList) {
        argumentList.add(FILENAME_ARG);
        argumentList.add(QC_TEST_SET_ARG);
        argumentList.add(QC_TEST_ARG);
        argumentList.add(A3_PLUGINS);
    }

    @Override
    public void initialiseFlagList(Set<String> flagList) {
    }

    @Override
    public void printUsageMessage() {
        // Usage goes to standard error: a message, two synopsis lines, then the argument table.
        PrintStream p = System.err;

        p.println(GHMessages.CmdLineMercury_usage);
        p.println("MercuryTests   [-noHTTP] [-ephemeralPortOverrideRange <range>] -environment <environment name> -project < file> -run <res_1>;<res_2> -output < file>");
        p.println("MercuryTests   [-noHTTP] [-ephemeralPortOverrideRange <range>] -parameterFile < file> -output < file>");
        p.println();

        // Minimal Console over System.err with a fixed width of 80, so that HelpWriter can lay out
        // the argument table.
        Console console = new Console() {
            private final PrintStream out = System.err;
            private final int width = 80;

            @Override
            public int getWidth() {
                return this.width;
            }

            @Override
            public void print(Object o) {
                this.out.print(o);
            }

            @Override
            public void println() {
                this.out.println();
            }

            @Override
            public void println(Object o) {
                this.out.println(o);
            }

            public void printStackTrace(Throwable t) {
                t.printStackTrace(this.out);
            }
        };

        // The LinkedHashMap keeps options in the order they are added below, and the help lists
        // them in that order.
        HelpWriter.MaxKeyLengthMap<String> m_usageArgMap = new HelpWriter.MaxKeyLengthMap<String>(
                new LinkedHashMap<String, String>());
        addUsageHTTP(m_usageArgMap);
        addUsageEnvironment(m_usageArgMap);
        addUsageSecrets(m_usageArgMap);
        addUsageProject(m_usageArgMap);
        addUsageRun(m_usageArgMap);
        addUsageFile(m_usageArgMap);
        addUsageInput(m_usageArgMap);
        addUsageOutput(m_usageArgMap);
        addUsageEphemeralPortOverrideRange(m_usageArgMap);
        addUsageProjectUser(m_usageArgMap);
        addUsageProjectPass(m_usageArgMap);
        addUsageLoginAsAdmin(m_usageArgMap);
        addUsageOverrideSlowFail(m_usageArgMap);
        addUsageJUnitDirectory(m_usageArgMap);
        addUsageSecurityToken(m_usageArgMap);
        addUsageInteractive(m_usageArgMap);
        addUsageInteractiveTimout(m_usageArgMap);

        // The output option belongs only to this runner, so it is added after the shared entries.
        m_usageArgMap.put("-" + FILENAME_ARG,
                GHMessages.CmdLineMercury_output);

        HelpWriter.printArgs(console, GHMessages.CmdLineMercury_arguments,
                m_usageArgMap);
    }

    /**
     * Checks run in order and the first missing option decides the code: run gives
     * INVALID_TEST_RESOURCE, project gives INVALID_PROJECT, output gives NO_OUTPUT_FILE_PATH. As a
     * side effect this sets the output file name that createTestBatchExecutor and the tear-down
     * use.
     */
    @Override
    public int validateRequiredArguments(CommandLineArguments cla) {
        if (cla.getOption("run") == null) {
            System.err.println(GHMessages.CmdLineMercury_noRscSpec);
            return MecuryErrorFlag.INVALID_TEST_RESOURCE;
        }

        if (cla.getOption("project") == null) {
            System.err.println(GHMessages.CmdLineMercury_noPrjSpec);
            return MecuryErrorFlag.INVALID_PROJECT;
        }

        m_outputFileName = cla.getOption(FILENAME_ARG);
        if (m_outputFileName == null) {
            System.err.println(GHMessages.CmdLineMercury_noOutSpec);
            return MecuryErrorFlag.NO_OUTPUT_FILE_PATH;
        }

        return 0;
    }

    /**
     * Uses m_outputFileName as the log file, so validateRequiredArguments must run first or the
     * factory gets null.
     */
    @Override
    public TestBatchExecutor createTestBatchExecutor(ExecutionHistory history) {
        return new TestBatchExecutor(new MercuryWorkspaceFactory(history,
                m_outputFileName));
    }

    /**
     * Writes the log only when the console is a MercuryConsole; a null workspace, a null console
     * or any other console type is skipped.
     */
    @Override
    public void doExecutionTearDownSteps(ProjectWorkspace workspace) {
        if (workspace != null
                && workspace.getApplicationConsole() != null
                && workspace.getApplicationConsole() instanceof MercuryConsole) {
            ((MercuryConsole) workspace.getApplicationConsole())
                    .createLogFile(m_outputFileName);
        }
    }

    /**
     * Workspace factory for creating mercury (tester workspace) runners.
     */
    class MercuryWorkspaceFactory implements CmdLineWorkspaceFactory {
        private final String m_logFilename;
        private final ExecutionHistory m_history;
        private final boolean m_isInRunningProject;

        /**
         * Used by the command-line path, where the workspace is not inside a running project.
         */
        public MercuryWorkspaceFactory(ExecutionHistory history,
                String logFilename) {
            this(history, logFilename, false);
        }

        public MercuryWorkspaceFactory(ExecutionHistory history,
                String logFilename, boolean isInRunningProject) {
            m_history = history;
            m_logFilename = logFilename;
            m_isInRunningProject = isInRunningProject;
        }

        /**
         * Each call makes a new workspace that shares this factory's history, so results from
         * every settings entry collect in one ExecutionHistory.
         */
        @Override
        public CmdLineProjectWorkspace create(TestBatchExecutor creator,
                Project project, ExecutionSettings settings) {
            return new MercuryProjectWorkspace(project, m_history, settings,
                    m_logFilename, m_isInRunningProject);
        }
    }

    /**
     * Test executor that extends the base execution class so that we can
     * override the project getter and return the given, currently loaded
     * project.
     */
    private class QCRunningProjectExecutor extends TestBatchExecutor {
        private final Project m_project;

        public QCRunningProjectExecutor(CmdLineWorkspaceFactory w,
                Project project) {
            super(w);
            m_project = project;
        }

        /**
         * Ignores runSettings and its project path, so every run uses the project given to the
         * constructor.
         */
        @Override
        protected Project getProject(ExecutionSettings runSettings)
                throws ProjectException {
            return m_project;
        }
    }
}
