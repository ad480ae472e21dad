/*
 * Runs a configured command as a test action, either locally through a temporary script file or on
 * a remote host over SSH, and can check what it produced. execute resolves the timeout, takes the
 * shared fair start lock and calls exec, which picks createLocalProcess or createRemoteProcess by
 * connection type; the reader threads started for the process's streams release that lock once
 * output is being drained. When waiting for the command, stdout, stderr and the exit code are
 * placed into a clone of the configured message and checked by validate; otherwise the process may
 * be stored as a Closeable variable on the context matching the chosen EndOf. cancel sets fields
 * that execute reads after its wait is interrupted, and getLogNode later attaches the captured
 * output to the log span. Two nested parameter classes supply SSH settings from tag-resolved
 * remote settings or from identity resources.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Context;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.ExecutionUser;
import com.talnoro.ghTester.gui.RemoteConnectionParameters;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.RunCommandProperties;
import com.talnoro.ghTester.identity.IdentityEditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.ScenarioContext;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.SuiteContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.TimingPoint;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.identity.IdentityResource;
import com.talnoro.ssh.ForwardingSSHConnectionParameters;
import com.talnoro.ssh.SSHCommands;
import com.talnoro.ssh.SSHConnectionParameters;
import com.talnoro.ssh.SSHProcessFactory;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.StreamGobbler;
import com.talnoro.utils.StreamUtils;
import com.talnoro.utils.net.IDNUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Instance fields carry the results of the latest execute to getLogNode and wasCancelled, while
 * the start lock and the code-page probe result are static and shared by every instance.
 */
public class RunCommandAction extends GHTesterAction {


	/**
	 * Text echoed by the probe script; the probe passes only when stdout is exactly this text
	 * followed by one newline.
	 */
	private static final String CODEPAGE_SUPPORTED = "codepage supported";

	/**
	 * Written after ECHO_OFF into UTF-8 scripts on Windows once the probe has passed; both output
	 * streams go to nul, so the line itself adds no text to the command's output.
	 */
	private static final String SET_UTF8_CODEPAGE = "chcp 65001 > nul 2> nul";

	private static final String ECHO_OFF = "@echo off";

	/**
	 * Fair lock, so waiting threads acquire it in arrival order; it is held from before exec until
	 * reader threads for the new process's streams are running, serialising process starts across
	 * all instances.
	 */
	private static ReentrantLock processStartLock = new ReentrantLock(true);

	/**
	 * Null until the first probe runs, then cached for the life of the JVM, whether true or false;
	 * only the synchronized probe method reads or writes it.
	 */
	private static Boolean isUTF8CodePageSupported = null;

	/**
	 * Chooses which context the no-wait process is attached to for destruction; toString returns
	 * the message text, and of maps that text back.
	 */
	public enum EndOf {
		Test(GHMessages.RunCommandAction_test),
		Scenario(GHMessages.RunCommandAction_scenario),
		Suite(GHMessages.RunCommandAction_suite),
		Execution(GHMessages.RunCommandAction_execution);

		String toString;
		/**
		 * Linear search over the message texts; null or unmatched text yields null, which
		 * killProcessWhenNecessary treats as no kill.
		 */
		public static EndOf of(String serializeAs) {
			for(EndOf e : values()) {
				if (e.toString.equals(serializeAs)) {
					return e;
				}
			}
			return null;
		}

		EndOf(String serializeAs) {
			toString = serializeAs;
		}

		@Override
		public String toString() {
			return toString;
		}
	}

	private TaskControl m_cancelledTaskControl;
	/**
	 * Starts at -1 and is written only on the waiting path, so a run that times out or fails keeps
	 * the previous value.
	 */
	private int m_exitCode = -1;

	private DefaultLogNode m_logNode;
	private final RunCommandProperties m_properties;
	private String m_stdError = null;

	private String m_stdOutput = null;
	/**
	 * Cleared at the start of each execute and set by cancel before the interrupt, so execute can
	 * tell a cancel apart from other failures.
	 */
	private boolean m_wasCancelled;

	/**
	 * Writes the tag-processed script to a temporary file.
	 *
	 * @param script
	 * @return the script file
	 */
	private static File createScript(final String script, final String encoding, TagDataStore parseProp) throws IOException, InterruptedException {
		// Tags are replaced before splitting on "\n", so a tag value holding newlines becomes
		// several script lines; String.split drops trailing empty strings, so "a\nb\n\n" writes
		// only two lines.
		final File target = createTempFile();
		final String processedScript = new TagDataStoreTagReplacer(parseProp).processTaggedString(script).toString();
		writeScript(target, processedScript.split("\n"), encoding);
		return target;
	}

	protected static File createTempFile() throws IOException {
		File target;
		// On Windows the file gets a .cmd suffix so cmd treats it as a batch script; elsewhere no
		// suffix is needed because the path is handed to /bin/sh.
		if (SystemUtils.IS_OS_WINDOWS) {
		    target = File.createTempFile("commandFile", ".cmd");
		} else {
			target = File.createTempFile("commandFile", "");
		}
		return target;
	}

    public static RunCommandProcess exec(final RemoteConnectionParameters remoteParameters, final ExecutionUser executionUser, final String command, String encoding, final TagDataStore parseProp, IApplicationModel model) throws IOException, InterruptedException {
        return exec(remoteParameters, executionUser, command, encoding, parseProp, null, model);
    }

	/**
	 * preExec runs before either kind of process is created, so in execute the started event and
	 * the transaction-start timing point fire even if creation then fails. Any connection type
	 * other than LOCAL goes over SSH.
	 */
	public static RunCommandProcess exec(final RemoteConnectionParameters remoteParameters, final ExecutionUser executionUser, final String command, String encoding, final TagDataStore parseProp, Runnable preExec, IApplicationModel model) throws IOException, InterruptedException {
        if (preExec != null) {
            preExec.run();
        }
		if ( remoteParameters.getConnectionType() == RemoteConnectionParameters.ConnectionType.LOCAL) {
			return createLocalProcess(command, encoding, remoteParameters.getWorkingDirectory(), parseProp);
		} else {
			return createRemoteProcess(remoteParameters, executionUser, command, parseProp, model);
		}
	}

	private static RunCommandProcess createRemoteProcess(final RemoteConnectionParameters remoteParameters, final ExecutionUser executionUser, final String command, final TagDataStore parseProp, IApplicationModel model) throws IOException {
	    // Every exception, runtime ones included, is rethrown as an IOException with the same
	    // message, so callers handle a single checked type.
	    try {
    		// One replacer serves the connection fields and the command, so both are resolved
    		// against the same tag store.
    		TagDataStoreTagReplacer reaplcer = new TagDataStoreTagReplacer(parseProp);
    		SSHConnectionParameters scp = new TagAwareConnectionParameters(remoteParameters, reaplcer);
    		
    		// The identity wrapper is used only when the user type is IDENTITY and an identity is
    		// set; otherwise user and password come from the remote settings with tags resolved.
    		if (remoteParameters.getUserType() == RemoteConnectionParameters.UserType.IDENTITY) {
    			if (remoteParameters.getIdentity() != null) {
    			    scp = new IdentityConnectionParameters(scp, remoteParameters.getIdentity(), model, parseProp);
    			}
    		}
    		String cmd = String.valueOf(reaplcer.processTaggedString(command));
    		final SSHCommands co = buildSSHCommandObject(scp, executionUser, cmd, model, parseProp);

    		return new RunCommandProcess(SSHProcessFactory.createStandaloneProcess(scp, co));
	    } catch (Exception ex) {
	        throw new IOException(ex.getMessage(), ex);
	    }
	}

    /**
	 * Generate an SSHCommands object using the 'target' machines SSH credentials AND also using the ExecutionUser
	 * settings. Clearly if the ExecutionUser elects to use the target machines credentials there's no real point
	 * in building SSH credentials here in this method, but it makes the code easier to understand.
	 *
	 * @param target the target machines connection parameters
	 * @param executionUser the points ExecutionUser settings
	 * @param cmd the command to execute
	 * @return an SSHCommands object that can be used to execute the requested command using SSH
	 */
	private static SSHCommands buildSSHCommandObject(SSHConnectionParameters target, ExecutionUser executionUser, String cmd, IApplicationModel model, TagDataStore store) {
		// Builds the commands from the target's credentials, replaced by the execution user's
		// identity credentials when that user is enabled and names an identity.
		SSHCommands cmds = new SSHCommands();

		// Meaningful (non-execution-user) credentials
		ExecutionUser.ExecutionUserMethod method = ExecutionUser.ExecutionUserMethod.NONE;
		// These may already be identity credentials, when createRemoteProcess wrapped the target
		// in IdentityConnectionParameters.
		String userName = target.getUser();
		String password = target.getPassword();

		// If no ExecutionUser provided, we've got everything we need currently.
		if (executionUser.isEnabled()) {
			
			if (executionUser.getIdentity() != null) {
			    try {
    				// A null delegate is passed, so only the getters this wrapper overrides from
    				// the identity resource are usable here.
    				SSHConnectionParameters credentials = new IdentityConnectionParameters(null, executionUser.getIdentity(), model, store);
    				userName = credentials.getUser();
    
    				// If we're sudo-ing, we don't pass the password again
    				if (!executionUser.isSudo()) {
    				    password = credentials.getPassword();
    				}
			    } catch (NullPointerException e) {
                    Logger.getLogger(RunCommandAction.class.getName()).log(Level.INFO, null, e);
			    }
			}
			// The method comes from the execution user even when no identity is set; when the
			// execution user is disabled, NONE is kept but isSudo is still passed on below.
			method = executionUser.getMethod();
		}

		// Set the credentials using the correct protocol for the task parameters.
		method.appendCommands(executionUser.isSudo(), cmds, userName, password, cmd);

		return cmds;
	}

	private static RunCommandProcess createLocalProcess(final String command, String encoding, final String workingDirectory, final TagDataStore parseProp) throws IOException, InterruptedException {
		// The script file is written before the working directory is resolved, so a failure there
		// still leaves the file on disk.
		final File commandFile = createScript(command, encoding, parseProp);
		final String[] cmdArray = getCmdArray(commandFile);

		// Tags in the working directory are resolved; a blank result runs the process in the JVM's
		// current directory, otherwise in the named one. A null environment makes the child
		// inherit the JVM's environment.
		final String wd = String.valueOf(new TagDataStoreTagReplacer(parseProp).processTaggedString(workingDirectory));

		Process exec;
		if (StringUtils.isEmpty(wd.trim())) {
		    exec = Runtime.getRuntime().exec(cmdArray);
		} else {
		    File workDir = new File(wd);
		    exec = Runtime.getRuntime().exec(cmdArray, null, workDir);
		}
		
        return new RunCommandProcess(exec) {
            // Deletes the temporary script; a failed delete is only logged at WARNING and does not
            // affect the action's result.
            @Override
            protected void cleanup() {
                try {
                    Files.deleteIfExists(commandFile.toPath());
                } catch (IOException e) {
                    Logger.getLogger(RunCommandProcess.class.getName()).log(Level.WARNING, "Failed to delete file " + commandFile.toPath(), e);
                }
            }
		};
	}

	/**
	 * Windows gives ["cmd", "/c", path]; elsewhere ["/bin/sh", path], so the script file does not
	 * need execute permission.
	 */
	private static String[] getCmdArray(File commandFile) {
		String file = commandFile.getAbsolutePath();
		String [] result;
		if (SystemUtils.IS_OS_WINDOWS) {
			result = new String[3];
			result[0] = "cmd";
			result[1] = "/c";
			result[2] = file;
		} else {
			result = new String[2];
			result[0] = "/bin/sh";
			result[1] = file;
		}
		return result;
	}

	/**
	 * Starts one reader thread per stream before releasing the start lock, so the next process can
	 * start only once this one's pipes are being drained. Waits with no limit; both readers are
	 * joined after the exit so the callbacks hold the whole output on return. On interrupt the
	 * process is destroyed, the readers are interrupted and the exception is rethrown.
	 */
	public static int getExitValue(RunCommandProcess process, StreamGobbler.Callback stdout, StreamGobbler.Callback stderr, String encoding) throws InterruptedException {
		InputStream inputStream = process.getInputStream();
		InputStream errorStream = process.getErrorStream();
		Thread t1 = StreamGobbler.follow(inputStream, stdout, encoding);
		Thread t2 = StreamGobbler.follow(errorStream, stderr, encoding);
		// Unlocks only if this thread holds the lock, so callers that never took it pass through.
		if(processStartLock.isHeldByCurrentThread()) {
			processStartLock.unlock();
		}
		try {
			final int exitValue = process.waitFor();
			// the output is whole once both readers have reached the end of their streams
			t1.join();
			t2.join();
			return exitValue;
		} catch (InterruptedException i) {
			process.destroy();
			t1.interrupt();
			t2.interrupt();
			throw i;
		}
	}

	/**
	 * Same as getExitValue but waits at most timeout milliseconds, e.g. 5000 waits up to five
	 * seconds. On false the process is still running and the readers are not joined; the caller
	 * destroys it. True is returned only after both readers have finished.
	 */
	private static boolean processWaitFor(RunCommandProcess process, StreamGobbler.Callback stdout, StreamGobbler.Callback stderr, String encoding, Long timeout) throws InterruptedException {
		InputStream inputStream = process.getInputStream();
		InputStream errorStream = process.getErrorStream();
		Thread t1 = StreamGobbler.follow(inputStream, stdout, encoding);
		Thread t2 = StreamGobbler.follow(errorStream, stderr, encoding);
		if(processStartLock.isHeldByCurrentThread()) {
			processStartLock.unlock();
		}
		try {
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
				return false;
			}
			t1.join();
			t2.join();
			return true;
		} catch (InterruptedException i) {
			process.destroy();
			t1.interrupt();
			t2.interrupt();
			throw i;
		}
	}

	/**
	 * On Windows with a UTF-8 encoding, matched case-insensitively so "utf-8" counts, the script
	 * starts with ECHO_OFF and, if the probe passed, the code-page line; any other encoding or OS
	 * gets the lines unchanged. println uses the platform line separator.
	 */
	private static void writeScript(final File file, final String[] lines, String encoding) throws IOException, InterruptedException {
		final PrintStream ps = new PrintStream(new FileOutputStream(file), false, encoding);
		try {
			if ( SystemUtils.IS_OS_WINDOWS) {
			    if (encoding.equalsIgnoreCase(StandardCharsets.UTF_8.name())) {
			        ps.println(ECHO_OFF);
			        if (isUTF8CodePageSupported()) {
                        ps.println(SET_UTF8_CODEPAGE);
			        }
			    }
	        }
			for (String command : lines) {
				ps.println(command);
			}
		} finally {
			ps.close();
		}
	}


	/**
	 * Synchronized, so only one probe runs at a time and later callers see the cached result. It
	 * runs a three-line script in the JVM's working directory and deletes the file in finally;
	 * Files.delete throws if the file is already gone.
	 */
	private static synchronized boolean isUTF8CodePageSupported() throws IOException, InterruptedException {
        if (isUTF8CodePageSupported == null) {
            File target = createTempFile();
            try {
                try (PrintStream ps = new PrintStream(new FileOutputStream(target), false, StandardCharsets.UTF_8.name())) {
                    ps.println(ECHO_OFF);
                    ps.println(SET_UTF8_CODEPAGE);
                    ps.println("echo " + CODEPAGE_SUPPORTED);

                    String[] cmdArray = getCmdArray(target);
                    RunCommandProcess prc = new RunCommandProcess(Runtime.getRuntime().exec(cmdArray, null, null));

                    StreamGobbler.Callback stdout = new StringBuilderCallback(new StringBuilder(128));
                    StreamGobbler.Callback stderr = new StringBuilderCallback(new StringBuilder(128));

                    int exitValue = RunCommandAction.getExitValue(prc, stdout, stderr, StandardCharsets.UTF_8.name());

                    String stdo = stdout.toString();
                    String stde = stderr.toString();

                    // Passes only with exit code 0, stdout exactly "codepage supported\n" and
                    // empty stderr; any extra output line or a stderr message makes the cached
                    // result false.
                    isUTF8CodePageSupported = (exitValue == 0 && (CODEPAGE_SUPPORTED + "\n").equals(stdo) && stde.isEmpty());
                }
            } finally {
                Files.delete(target.toPath());
            }
        }
        return isUTF8CodePageSupported;
    }

    public RunCommandAction(ActionDefinitionDescriptor descriptor, final RunCommandProperties props) {
        super(descriptor);
        m_properties = props;
    }

    @Override
    public void cancel(final TaskControl taskControl) {
        // Cancelling interrupts the running thread, which ends a wait in getExitValue or
        // processWaitFor. execute then returns the TaskControl given here, which is set, as the
        // flag is, before the interrupt.
        m_cancelledTaskControl = taskControl;
        m_wasCancelled = true;
        interruptExecutingThread();
    }

    @Override
    public TaskControl execute(final TestTask task, Node<Action> subActions) {
        // Reset so a cancel of an earlier run does not replace this run's result.
        m_wasCancelled = false;

        TaskControl ret = TaskControl.NEXT_ACTION;

        if (task.isLogging()) {
            m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
        }

        String timeout = m_properties.getTimeout();

        // Tags are resolved only when present, then the text is trimmed; blank leaves 0, which
        // means wait without limit. For example "30000" waits up to thirty seconds, and "abc"
        // fails the action before any process starts.
        if (TagUtils.containsTags(timeout)) {
            timeout = String.valueOf(task.getContext().getTagReplacer().processTaggedString(timeout));
        }
        timeout = timeout.trim();

        long timeoutValue = 0;
        if (!com.talnoro.utils.StringUtils.isBlankOrNull(timeout)) {
            try {
                timeoutValue = Long.parseLong(timeout);
            } catch (NumberFormatException e) {
                task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.RunCommandAction_invalidTimeoutValue, timeout), this, task));
                task.setIterationStatus(Status.FAILED);
                return task.getFailAction();
            }
        }

        String command = m_properties.getCommand();
        String encoding = m_properties.getEncoding();

        TagDataStore tagDataStore = task.getContext().getTagDataStore();

        RunCommandProcess process = null;
        try {
            // Interruptible, so a cancel while queued for the lock lands in the catch below. The
            // lock stays held through exec and is released by the stream-reading code or by
            // finally.
            processStartLock.lockInterruptibly();
            process = RunCommandAction.exec(m_properties.getRemoteConnectionParameters(), m_properties.getExecutionUser(), command, encoding, tagDataStore, new Runnable() {

                @Override
                public void run() {
                    // Runs inside exec just before the process is created.
                    fireActionStarted();
                    task.fireTimingPointHit(RunCommandAction.this, TimingPoint.TRANSACTION_START, Status.PASSED);

                }
            }, task.getContext().getProject().getApplicationModel());
	        if (m_properties.isWaitForCommandToFinish()) {
				StringBuilderCallback stdout = new StringBuilderCallback(new StringBuilder(128));
				StringBuilderCallback stderr = new StringBuilderCallback(new StringBuilder(128));
				// A timeout of 0 waits without limit; any other value goes through processWaitFor.
				if (timeoutValue == 0) {
					m_exitCode = getExitValue(process, stdout, stderr, encoding);
				} else {
					boolean finishInTime = processWaitFor(process, stdout, stderr, encoding, timeoutValue);
					// On timeout the process is destroyed, the error is reported and the fail
					// action returned; finally still releases the lock, but the cancel check and
					// the FAILED timing update at the end are skipped.
					if (!finishInTime) {
					    if (process != null) {
					        process.destroy();
					    }
					    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(MessageFormat.format(GHMessages.RunCommandAction_commandExecutionTimedOut, timeoutValue), this, task));
	                    task.setIterationStatus(Status.FAILED);

	                    if (m_logNode != null) {
	                        m_logNode.setAttribute("error", MessageFormat.format(GHMessages.RunCommandAction_commandExecutionTimedOut, timeoutValue));
	                    }
	                    return task.getFailAction();
					}
				}
				// The transaction end fires PASSED before validation; failed checks below then
				// update its state to FAILED.
				task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
				m_stdOutput = stdout.toString();
				m_stdError = stderr.toString();
				// Read from the process on both paths, since processWaitFor does not return the
				// exit value.
				m_exitCode = process.exitValue();
				Type t = getStringType();
				MessageFieldNode expected = m_properties.getMessage();
				// The configured message is cloned so it is not changed; children 0, 1 and 2
				// receive stdout, stderr and the exit code as an int.
				MessageFieldNode actual = expected.cloneNode();
				actual.getChild(0).setValue(m_stdOutput, t);
				actual.getChild(1).setValue(m_stdError, t);
				actual.getChild(2).setValue(m_exitCode, getIntType());
				ActionResultCollection results = validate(task, expected, actual);

				// Every result that is not PASS is reported and fails the iteration; the loop goes
				// on so each failed check reaches the console.
				for(ActionResult result : results.asCollection()) {
					if(result.getStatus() != ActionResultCollection.ResultLevel.PASS) {
						ValidateConsoleMessage message = ValidateConsoleMessage.getConsoleMessage(result);
						task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.ASSERT_FAILED, message.getMessage(), this , task));
						task.setIterationStatus(Status.FAILED);
						task.fireTimingPointStateUpdate(this, Status.FAILED);
					}
				}
			} else {
			    // The command's output is drained and discarded on reader threads, so the command
			    // cannot block on a full pipe. The lock is released here.
			    StreamGobbler.Callback discard = new StreamGobbler.Callback() {
			        @Override
			        public void onLine(String lineOfText, boolean eolDiscarded) {
			        }
			    };
			    // Both streams use the same discarding callback; the reader threads are not
			    // joined, as execute does not wait here.
			    StreamGobbler.follow(process.getInputStream(), discard, encoding);
			    StreamGobbler.follow(process.getErrorStream(), discard, encoding);
			    if (processStartLock.isHeldByCurrentThread()) {
			        processStartLock.unlock();
			    }
			    // Called after the lock is released, so scheduling the kill does not hold up other
			    // process starts.
			    killProcessWhenNecessary(task, process);
			    task.fireTimingPointHit(this, TimingPoint.TRANSACTION_END, Status.PASSED);
			}
		} catch (final Exception e){
			//to cater for where interrupt occurs and wait for interrupt is active
		    Logger.getLogger(RunCommandAction.class.getName()).log(Level.INFO, null, e);
		    if (process != null) {
		        process.destroy();
		    }
		    task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(e, this, task));
		    task.setIterationStatus(Status.FAILED);
		    ret = task.getFailAction();
		    if (m_logNode != null) {
		        m_logNode.setAttribute("error", e.getMessage());
		    }
		} finally {
		    // Releases the lock on paths that failed before reader threads were started, such as
		    // an exception from exec.
		    if(processStartLock.isHeldByCurrentThread()){
		        processStartLock.unlock();
		    }
		}

		// A cancel overrides the return value, even after the catch chose the fail action; the
		// FAILED status set there still triggers the update below.
		if(m_wasCancelled){
			ret = m_cancelledTaskControl;
		}

		if (task.getIterationStatus() == Status.FAILED) {
			task.fireTimingPointStateUpdate(this, Status.FAILED);
		}

		return ret;
	}

	private Type getIntType() {
		return NativeTypes.INT.getInstance();
	}

	@Override
	public DefaultLogNode getLogNode(Node<?> subActions, TestTask hostPlugin) {
		if (m_logNode != null) {
			if (m_properties.isWaitForCommandToFinish()) {
				m_logNode.createNode("stdout", m_stdOutput);
				m_logNode.createNode("stderr", m_stdError);
				m_logNode.setAttribute("exitCode", Integer.toString(m_exitCode));
			}
		}
		DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}

	private Type getStringType() {
		return NativeTypes.STRING.getInstance();
	}

	@Override
	public boolean hasCancel() {
		// Only waiting commands report that they can be cancelled, as only then does execute block
		// on the process.
		return m_properties.isWaitForCommandToFinish();
	}

	private void killProcessWhenNecessary(TestTask task, RunCommandProcess process) {
	    // Both the kill flag and an end point are needed; otherwise the process keeps running and
	    // no reference to it is kept.
	    if (m_properties.isKillProcess() && m_properties.getKillProcessAtEndOf() != null) {
	        switch (m_properties.getKillProcessAtEndOf()) {
            case Test:
                scheduleDestory(process, task.getContext(), task.getApplicationItem().getDisplayPath());
                break;
            case Scenario:
                scheduleDestory(process, getNearestContext(task.getContext(), ScenarioContext.class), task.getApplicationItem().getDisplayPath());
                break;
            case Suite:
                scheduleDestory(process, getNearestContext(task.getContext(), SuiteContext.class), task.getApplicationItem().getDisplayPath());
                break;
            case Execution:
                scheduleDestory(process, task.getContext().getRootContext(), task.getApplicationItem().getDisplayPath());
                break;
            default:
                break;
            }
	    }
	}

    /**
     * Falls back to the given context when no ancestor or self of that class exists, e.g. Scenario
     * chosen outside any scenario uses the test's own context.
     */
    private static Context getNearestContext(Context context, Class<? extends Context> clazz) {
        Context match = context.getAncestorOrSelf(clazz);
        return match == null ? context : match;
    }

    /**
     * Stores a Closeable that destroys the process under a new key on the context; a null context
     * means no destroy is scheduled.
     */
    private void scheduleDestory(final RunCommandProcess process, Context context, final String displayPath) {
        if (context != null) {
            context.setVariableValue(getFakeId(), new Closeable() {
                @Override
                public void close() throws IOException {
                    process.destroy();
                    Logger.getLogger(RunCommandAction.class.getName()).log(Level.FINE, "process destroyed from " + displayPath);
                }
            });
        }
    }

    private static String getFakeId() {
        // Joins milliseconds and nanoTime with a colon, so repeated registrations on one context
        // get different keys as long as nanoTime has advanced.
        return Long.toString(System.currentTimeMillis()) + ":" + Long.toString(System.nanoTime());
    }

    @Override
    public boolean wasCancelled() {
        return m_wasCancelled;
    }

    private ActionResultCollection createActionResultSet() {
        ActionResultCollection resultSet = new ActionResultList();
        // Enables the FATAL, WARNING and PASS flags on a fresh list; execute treats every level
        // other than PASS as a failure.
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, true);
        return resultSet;
    }

    private FieldActionProcessingContext createMessageContext(TestTask task) {
        FieldActionProcessingContext ret = task.createFieldActionProcessingContext(this);
        // Turns off the VALUE category and turns on STORE and VALIDATE, so processing the message
        // applies only the last two kinds of field action.
        ret.setActionFlag(FieldActionCategory.VALUE, false);
        ret.setActionFlag(FieldActionCategory.STORE, true);
        ret.setActionFlag(FieldActionCategory.VALIDATE, true);
        return ret;
    }

    private ActionResultCollection validate(final TestTask task, final MessageFieldNode expected, final MessageFieldNode actual) {
        ActionResultCollection actions = createActionResultSet();
        MessageActionProcessor processor = new MessageActionProcessor(expected, actual);
        // The processor works through the expected and actual nodes together and adds its results
        // to the list returned.
        processor.process(actions, createMessageContext(task), new MessageCompilationUtils.MessageCompilationResults());
        return actions;
    }

    /**
     * Rebuilds the text line by line, adding "\n" only where the reader removed a line ending, so
     * a final line without one stays without. toString is called after the readers are joined in
     * execute and in the probe.
     */
    private static final class StringBuilderCallback implements StreamGobbler.Callback {
        private final StringBuilder target;

        private StringBuilderCallback(StringBuilder target) {
            this.target = target;
        }
        
        @Override
        public void onLine(String lineOfText, boolean eolDiscarded) {
            target.append(lineOfText);
            if (eolDiscarded) {
                target.append("\n");
            }
        }
        
        @Override
        public synchronized String toString() {
            return target.toString();
        }
    }

    /**
     * Supplies user, password, passphrase and key from an identity resource; each getter looks the
     * identity up again and branches on its type, returning null for types it does not handle.
     */
    private static class IdentityConnectionParameters extends ForwardingSSHConnectionParameters {
        private final SSHConnectionParameters m_delegate;
        private final IdentityEditableResource m_resource;
        private final TagDataStore m_store;

        public IdentityConnectionParameters(final SSHConnectionParameters delegate, final ResourceReference identity, IApplicationModel model, TagDataStore store) {
            m_delegate = delegate;
            // Resolves the referenced resource through the application model and casts it to an
            // identity resource.
            m_resource = (IdentityEditableResource) model.getEditableResource(identity.getResourceID());
            m_store = store;
        }

        @Override
        protected SSHConnectionParameters delegate() {
            return m_delegate;
        }

        @Override
        public String getUser() {
            IdentityResource i = m_resource.getIdentityResource();
            // SSH identities give their SSH user name, USER identities their user name, any other
            // type null.
            switch (i.getType()) {
            case SSH:
                return i.getSshSettings().getUsername();
            case USER:
                return i.getUserSettings().getUsername();
            default:
                return null;
            }
        }

        @Override
        public String getPassword() {
            IdentityResource i = m_resource.getIdentityResource();
            // Only USER identities have a password, with tags resolved from the store; SSH
            // identities yield null here.
            switch (i.getType()) {
            case USER:
                TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_store);
                return String.valueOf(replacer.processTaggedString(i.getUserSettings().getPassword()));
            default:
                return null;
            }
        }

        @Override
        public String getPassphrase() {
            IdentityResource i = m_resource.getIdentityResource();
            switch (i.getType()) {
            // Only SSH identities give a passphrase, returned without tag resolution, unlike the
            // password.
            case SSH:
                return i.getSshSettings().getPassphrase();
            default:
                return null;
            }
        }

        @Override
        public byte[] getPrivateKey() {
            IdentityResource i = m_resource.getIdentityResource();
            // Reads the key file named by getPrivateKeyName through the project's data stream with
            // tags resolved; a missing path, missing stream or read error falls through to the
            // default branch and returns null.
            switch (i.getType()) {
            case SSH:
                String path = getPrivateKeyName();
                if (path != null) {
                    try {
                        InputStream stream = m_resource.getProject().getDataInputStream(path, m_store);
                        if (stream != null) {
                            try {
                                return StreamUtils.streamToBytes(stream);
                            } catch (IOException e) {
                            } finally {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    Logger.getLogger(RunCommandAction.class.getName()).log(Level.SEVERE, null, e);
                                }
                            }
                        }
                    } catch (IOException e) {
                    }
                }
            default:
                return null;
            }
        }

        @Override
        public String getPrivateKeyName() {
            IdentityResource i = m_resource.getIdentityResource();
            switch (i.getType()) {
            case SSH:
                return i.getSshSettings().getPrivateKeyPath();
            default:
                return null;
            }
        }
    }

    /**
     * SSH connection parameters that use TagDataStoreTagReplacer to process tags in field values.
     */
    private static class TagAwareConnectionParameters implements SSHConnectionParameters {
        private final RemoteConnectionParameters m_parameters;
        private final TagDataStoreTagReplacer m_replacer;

        public TagAwareConnectionParameters(final RemoteConnectionParameters params, TagDataStoreTagReplacer replacer) {
            m_parameters = params;
            m_replacer = replacer;
        }

        @Override
        public String getHost() {
            return parseHost()[0];
        }

        @Override
        public String getPassword() {
            // We're using plaintext password here, moreover remote connection configuration supports multiple ways
            // of specifying passwords (eg. detailed identity, profile)
            return tagReplace(m_parameters.getPlaintextPassword());
        }

        @Override
        public int getPort() {
            // "host:2222" gives port 2222; without a colon, or with a non-numeric port after
            // resolving tags, 22 is returned.
            String[] hostAndPort = parseHost();
            if (hostAndPort.length > 1) {
                try {
                    return Integer.valueOf(tagReplace(hostAndPort[1])).intValue();
                } catch (NumberFormatException e) {
                    return 22;  // Todo: Add protocol for default values as default SSH connection parameters
                }
            }
            return 22;
        }

        @Override
        public String getUser() {
            return tagReplace(m_parameters.getUser());
        }

        @Override
        public String getPassphrase() {
            // Not used by the RemoteConnectionParameters at the moment
            return null;
        }

        @Override
        public byte[] getPrivateKey() {
            // Not used by the RemoteConnectionParameters at the moment
            return null;
        }

        @Override
        public String getPrivateKeyName() {
            // Not used by the RemoteConnectionParameters at the moment
            return null;
        }

        private String tagReplace(final String value) {
            return String.valueOf(m_replacer.processTaggedString(value));
        }

        /**
         * Tags are resolved and the host is IDN-encoded before splitting on ":", so getHost
         * returns the text before the first colon.
         */
        private String[] parseHost() {
            return IDNUtils.encodeHost(tagReplace(m_parameters.getHost())).split(":");
        }
    }
}
