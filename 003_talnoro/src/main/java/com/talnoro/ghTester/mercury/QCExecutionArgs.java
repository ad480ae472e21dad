/*
 * Parses and checks the arguments of a QC-driven test run, taken either from URL query parameters,
 * possibly still wrapped in an HTTP request line, or from a parsed command line. Both constructors
 * fill the same fields. validateArguments then rejects the run with a ParseException that carries
 * a numeric return code and the output path. X_handleLogging sets the QCLogger level and logs a
 * masked summary. recognized lets a caller screen an argument array before constructing, and
 * getArgString turns the parsed values back into option/value lines.
 */
package com.talnoro.ghTester.mercury;

import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.talnoro.utils.CommandLineArguments;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class QCExecutionArgs {

    private static final Logger LOGGER = Logger.getLogger(QCExecutionArgs.class.getName());

    /**
     * As a non-static inner class it is created through a QCExecutionArgs instance, and it carries
     * the output path known at the moment parsing failed along with the return code.
     */
    public class ParseException extends Exception {
        private final int returnCode;
        private final String outputPath;

        public ParseException(final String outputPath, final String message, final int returnCode) {
            super(message);

            this.outputPath  = outputPath;
            this.returnCode  = returnCode;
        }

        public String getOutputPath() {
            return this.outputPath;
        }

        public int getReturnCode() {
            return this.returnCode;
        }
    }

    private static final String PREFIX_TO_STRIP = "GET /?";
    private static final String SUFFIX_TO_STRIP = " HTTP/1.1";
    private static final char DELIM = '=';

    private String projectPath;
    private String environment;

    private String runId;
    private String outputPath;

    //Optional parameters may or may not exist
    private String testSetName = null;
    private String testName = null;
    private Level logLevel = null;
    /**
     * Keeps the trimmed log-level text for getArgString and toString; it stays "Off" when no level
     * is given, while logLevel is then null.
     */
    private String qcLogLevel = "Off" ;
    private boolean isFirstTest = false;
    private boolean promptOnLoad = false;
    private boolean refreshProject = false;

    public QCExecutionArgs(final String[] uriArgs) throws ParseException {
        // Every argument must contain '=', unknown keys included, because X_getValue runs before
        // the key is matched; a later duplicate key overwrites an earlier one.
        for (String arg : uriArgs) {
            arg = arg.trim();
            // Strips the request-line wrapper, so "GET /?run=42 HTTP/1.1" becomes "run=42" and
            // sets the run id to "42".
            if (arg.startsWith(PREFIX_TO_STRIP)) {
                arg = arg.substring(PREFIX_TO_STRIP.length());
            }

            if (arg.endsWith(SUFFIX_TO_STRIP)) {
                arg = arg.substring(0, arg.length() - SUFFIX_TO_STRIP.length());
            }

            final String value = X_getValue(arg);

            // Keys are matched by prefix in this order, the first fitting branch wins, and
            // arguments matching none are ignored.
            if(arg.startsWith("output")) {
                this.outputPath = value;
            }
            else if(arg.startsWith("project")) {
                this.projectPath = value;
            }
            else if(arg.startsWith("run")) {
                this.runId = value;
            }
            else if(arg.startsWith("environment")) {
                this.environment = value;
            }
            else if(arg.startsWith("qcts")) {
                this.testSetName = value;
            }
            else if(arg.startsWith("qctest")) {
                this.testName = value;
            }
            else if(arg.startsWith("logLvl")) {
                this.logLevel = X_deriveLogLevel(value);
            }
            else if(arg.startsWith("isFirst")) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so a value
                // such as "yes" gives false.
                this.isFirstTest = Boolean.parseBoolean(value);
            }
            else if(arg.startsWith("prompt")) {
                this.promptOnLoad = Boolean.parseBoolean(value);
            }
            else if(arg.startsWith("refresh")) {
                this.refreshProject = Boolean.parseBoolean(value);
            }
        }

        validateArguments();
        X_handleLogging();
    }


    public QCExecutionArgs(final CommandLineArguments clargs) throws ParseException {

            // Here the flags depend on presence through hasFlag, not on a true/false value as in
            // the URL form.
            this.outputPath = clargs.getOption("output");
            this.projectPath = clargs.getOption("project");
            this.runId = clargs.getOption("run");
            this.environment = clargs.getOption("environment");
            this.testSetName = clargs.getOption("qcts");
            this.testName = clargs.getOption("qctest");
            this.logLevel = X_deriveLogLevel(clargs.getOption("logLvl"));
            this.isFirstTest = clargs.hasFlag("isFirst");
            this.promptOnLoad = clargs.hasFlag("prompt");
            this.refreshProject = clargs.hasFlag("refresh");

        // Validation runs before logging, so rejected arguments never set the QCLogger level or
        // log their summary.
        validateArguments();
        X_handleLogging();
    }

    public String getProjectPath() {
        return this.projectPath;
    }

    public String getEnvironment() {
        return this.environment;
    }

    public String getRunId() {
        return this.runId;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public String getTestSetName() {
        return this.testSetName;
    }

    public String getTestName() {
        return this.testName;
    }

    public String getProjectFileName() {
        // Takes the text after the last platform separator, e.g. "/work/demo.ghp" gives "demo.ghp"
        // where the separator is '/'; a path without a separator gives null.
        if (this.projectPath != null) {
            final int index = this.projectPath.lastIndexOf(File.separator);
            if (index > -1) {
                return this.projectPath.substring(index + 1);
            }
        }
        return null;
    }

    public Level getLogLevel() {
        return this.logLevel;
    }

    public boolean isFirstTest() {
        return this.isFirstTest;
    }

    public boolean isPromptOnLoad() {
        return this.promptOnLoad;
    }

    public boolean isRefreshProject() {
        return this.refreshProject;
    }

    public String getArgString() {
        // Writes each option as "-name" followed by its value on the next line. Null values print
        // as "null", flags appear only when true, and "-qc" always ends the text. With only prompt
        // set, the tail is "-logLvl\nOff\n-prompt\n-qc".
        return String.format("-%s\n%s\n-%s\n%s\n-%s\n%s\n-%s\n%s\n-%s\n%s\n-%s\n%s\n-%s\n%s\n%s%s%s-%s",
                "project",this.projectPath,
                "run",this.runId,
                "environment",this.environment,
                "output",this.outputPath,
                "qcts",this.testSetName,
                "qctest",this.testName,
                "logLvl", this.qcLogLevel,
                X_getFlagArg("prompt",promptOnLoad),
                X_getFlagArg("isFirst",isFirstTest),
                X_getFlagArg("refresh",refreshProject),
                "qc");
    }

    @Override
    public String toString() {

        // Feeds X_handleLogging, which masks secret values in this text before it is logged.
        return String.format("%s=%s, %s=%s, %s=%s, %s=%s, %s=%s, %s=%s, %s=%s, %s=%s, %s=%s, %s=%s",
                "project",this.projectPath,
                "run",this.runId,
                "environment",this.environment,
                "output",this.outputPath,
                "qcts",this.testSetName,
                "qctest",this.testName,
                "logLvl", this.qcLogLevel,
                "prompt", Boolean.toString(promptOnLoad) ,
                "isFirst", Boolean.toString(isFirstTest),
                "refresh", Boolean.toString(refreshProject) );
    }

    private String X_getValue(final String arg) throws ParseException {
        final int delim = arg.indexOf(DELIM);

        if (delim == -1) {
            // Carries whatever output path has been parsed so far, which is null when the output
            // argument comes later or is absent; code 32 covers both value errors.
            throw new ParseException(this.outputPath, "Query parameter is missing the value component: " + arg, 32);
        }

        try {
            // Only the text after the first '=' is decoded, so a value may itself contain '='.
            return URLDecoder.decode(arg.substring(delim + 1), "UTF-8");
        }
        catch (final UnsupportedEncodingException e) {
            throw new ParseException(this.outputPath, "Unsupported URL Query parameter encoding in request [" + arg + "]. " + e.getMessage(), 32);
        }
    }

    private void validateArguments() throws ParseException {
        // Checks run in this order and only the first missing value is reported, with codes 4, 8,
        // 2 and 2048 respectively.
        if (this.projectPath == null) {
            throw new ParseException(this.outputPath, "The '" + "project" + "' parameter is missing from the URL Query.", 4);
        }
        else if (this.runId == null) {
            throw new ParseException(this.outputPath, "The '" + "run" + "' parameter is missing from the URL Query.", 8);
        }
        else if (this.environment == null) {
            throw new ParseException(this.outputPath, "An invalid environment was passed to GH Tester", 2);
        }
        else if (this.outputPath == null) {
            throw new ParseException(this.outputPath, "The '" + "output" + "' parameter is missing from the URL Query.", 2048);
        }

    }

    public static boolean recognized(final String[] args) {
        // Looks only for output, project and run; environment is not needed to pass here, though
        // validateArguments requires it.
        boolean foundOutput = false;
        boolean foundProject = false;
        boolean foundRun = false;

        for (String arg : args) {
            if (arg != null) {
                // The else-if chain counts one key per argument. For example, {"GET /?output=o",
                // "project=p", "run=r HTTP/1.1"} is recognized, while a single argument holding
                // both "output=" and "project=" marks only output.
                if (arg.contains("output=")) {
                    foundOutput = true;
                }
                else if (arg.contains("project=")) {
                    foundProject = true;
                }
                else if (arg.contains("run=")) {
                    foundRun = true;
                }
            }
        }

        return (foundOutput && foundProject && foundRun);

    }

    private String X_getFlagArg(final String name, final boolean value) {
        return value ? String.format("-%s\n", name) : "";

    }

    private Level X_deriveLogLevel(final String value ) {
        Level result = null;
        // A null or blank value returns null and leaves qcLogLevel as it was.
        if(StringUtils.isNotBlank(value)) {
            this.qcLogLevel = value.trim();
            // Matching ignores case, and "Debug" maps to FINEST. Any other text, such as "Trace",
            // returns null but is still kept in qcLogLevel.
            if(value.equalsIgnoreCase("Severe")) {
                result = Level.SEVERE;
            }
            else if (value.equalsIgnoreCase("Warning")) {
                result = Level.WARNING;
            }
            else if (value.equalsIgnoreCase("Info")) {
                result = Level.INFO;
            }
            else if (value.equalsIgnoreCase("Debug")) {
                result = Level.FINEST;
            }
        }

        return result;
    }

    private void X_handleLogging() {
        // Must come before the log call, because QCLogger.log does nothing until setLoggingLevel
        // has created the logger; a null level makes it OFF.
        QCLogger.setLoggingLevel(this.getLogLevel());
        final String maskedString = SecretValuesMasker.getInstance().apply(this.toString());
        QCLogger.log(Level.INFO, "QCExecutionArgs: " + maskedString );
        LOGGER.info(maskedString);
    }

}
