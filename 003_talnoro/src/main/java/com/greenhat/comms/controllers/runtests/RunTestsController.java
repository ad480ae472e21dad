package com.greenhat.comms.controllers.runtests;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.catalog.CloseWorkspace;
import com.greenhat.comms.catalog.ProjectEvent;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.RunResource;
import com.greenhat.comms.catalog.RunResourceResponse;
import com.greenhat.comms.catalog.TaskEvent;
import com.greenhat.comms.controllers.StreamConsumer;
import com.greenhat.comms.tcp.SocketClient;
import com.talnoro.ghTester.commandline.ErrorFlags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the RunTests application of an installation as a process that it controls
 * ({@code -controlledBy tcp://...}), has it run resources of its project, and stops it. The
 * process opens the project, connects back and reports the project open; each resource then runs
 * as a task whose completion the process reports.
 */
public class RunTestsController {

	private static final String LAUNCHER = "RunTests";
	private static final long STOP_TIMEOUT_SECONDS = 60;

	private final RunTestsParameters parameters;
	private final BlockingQueue<Object> incoming = new LinkedBlockingQueue<>();
	private StreamConsumer.Callback outCallback;
	private StreamConsumer.Callback errCallback;
	private Process process;
	private Socket socket;
	private DataOutputStream out;
	private int startFailureExitCode = -1;
	private String startFailureMessage;

	public RunTestsController(final RunTestsParameters parameters) {
		this.parameters = parameters;
	}

	/** @param out told the lines the application writes to its standard output, err those of its error output */
	public void setStreamCallbacks(final StreamConsumer.Callback out, final StreamConsumer.Callback err) {
		this.outCallback = out;
		this.errCallback = err;
	}

	/**
	 * Starts the application and waits until it has opened the project.
	 *
	 * @return false where it did not; the start failure's exit code and message then say why
	 */
	public boolean startApplication() {
		final String spawnId = UUID.randomUUID().toString();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			final long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(parameters.getStartupTimeoutSeconds());
			final List<String> command = new ArrayList<>();
			final boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
			command.add(new File(parameters.getInstallDirectory(), windows ? LAUNCHER + ".exe" : LAUNCHER).getAbsolutePath());
			final List<String> args = parameters.toArguments();
			final int vm = args.indexOf("-vmargs");
			command.addAll(vm < 0 ? args : args.subList(0, vm));
			command.add("-controlledBy");
			command.add("tcp://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "?spawnId=" + spawnId);
			if (vm >= 0) {
				command.addAll(args.subList(vm, args.size()));
			}
			process = new ProcessBuilder(command).directory(new File(parameters.getInstallDirectory())).start();
			new StreamConsumer(process.getInputStream(), outCallback).start();
			new StreamConsumer(process.getErrorStream(), errCallback).start();

			socket = accept(server, deadline);
			if (socket == null) {
				return startFailed("RunTests did not connect within " + parameters.getStartupTimeoutSeconds() + " seconds");
			}
			final DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			if (!spawnId.equals(in.readUTF())) {
				return startFailed("An unknown process connected");
			}
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			final Thread reader = new Thread(() -> read(in), "RunTestsController");
			reader.setDaemon(true);
			reader.start();
			while (true) {
				final Object next = incoming.poll(Math.max(1, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (next instanceof ProjectEvent && ((ProjectEvent) next).getEventType() == ProjectEvent.EventType.PROJECT_OPENED) {
					return true;
				}
				if (next == null || next instanceof IOException) {
					return startFailed("RunTests did not open the project " + parameters.getProject());
				}
			}
		} catch (final IOException e) {
			return startFailed("Cannot start RunTests: " + e.getMessage());
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return startFailed("Interrupted while starting RunTests");
		}
	}

	private Socket accept(final ServerSocket server, final long deadline) throws IOException {
		while (System.currentTimeMillis() < deadline && process.isAlive()) {
			server.setSoTimeout((int) Math.max(1, Math.min(500, deadline - System.currentTimeMillis())));
			try {
				return server.accept();
			} catch (final SocketTimeoutException e) {
				// check the process and the time again
			}
		}
		return null;
	}

	private boolean startFailed(final String message) {
		startFailureMessage = message;
		if (process != null) {
			try {
				if (process.waitFor(5, TimeUnit.SECONDS)) {
					startFailureExitCode = process.exitValue();
				}
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process.destroyForcibly();
		}
		close();
		return false;
	}

	private void read(final DataInputStream in) {
		try {
			while (true) {
				try {
					incoming.add(SocketClient.readMessage(in));
				} catch (final MessageProcessingException e) {
					errorLine("Unreadable message from RunTests: " + e.getMessage());
				}
			}
		} catch (final IOException e) {
			incoming.add(e);
		}
	}

	/**
	 * Runs the resources and waits until all have completed.
	 *
	 * @param inParallel true to start every resource before waiting, false to run them one after
	 *            the other
	 * @return the exit code, as the command line gives it: 0 when all passed
	 */
	public int runResourcesAndWait(final List<ResourceRefInstance> resources, final boolean inParallel) {
		int exitCode = ErrorFlags.NO_ERROR;
		final Map<Integer, ResourceRefInstance> running = new HashMap<>();
		try {
			for (final ResourceRefInstance resource : resources) {
				final RunResource request = new RunResource(resource.getResource(), parameters.getEnvironment());
				SocketClient.writeMessage(out, request);
				final RunResourceResponse response = awaitResponse(request.getCorrelationId());
				if (response.getResponseCode() != ResponseCode.OK) {
					errorLine(resource + ": " + response.getResponseCode() + (response.getError() == null ? "" : " " + response.getError()));
					exitCode |= toExitCode(response.getResponseCode());
					continue;
				}
				running.put(response.getTaskId(), resource);
				if (!inParallel) {
					exitCode |= awaitCompletion(running);
				}
			}
			exitCode |= awaitCompletion(running);
		} catch (final IOException | MessageProcessingException e) {
			errorLine("Lost the connection to RunTests: " + e.getMessage());
			exitCode |= ErrorFlags.COMMS_ERROR;
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			exitCode |= ErrorFlags.UNKNOWN_ERROR;
		}
		return exitCode;
	}

	private RunResourceResponse awaitResponse(final String correlationId) throws IOException, InterruptedException {
		while (true) {
			final Object next = next();
			if (next instanceof RunResourceResponse && correlationId.equals(((Message) next).getCorrelationId())) {
				return (RunResourceResponse) next;
			}
		}
	}

	/** Waits until the running tasks have completed; @return their exit code */
	private int awaitCompletion(final Map<Integer, ResourceRefInstance> running) throws IOException, InterruptedException {
		int exitCode = ErrorFlags.NO_ERROR;
		while (!running.isEmpty()) {
			final Object next = next();
			if (next instanceof TaskEvent && ((TaskEvent) next).getPhase() == TaskEvent.Phase.COMPLETE
					&& running.remove(((TaskEvent) next).getTaskId()) != null && ((TaskEvent) next).getState() != TaskEvent.State.PASS) {
				exitCode |= ErrorFlags.HAS_FAILED_TESTS;
			}
		}
		return exitCode;
	}

	private Object next() throws IOException, InterruptedException {
		final Object next = incoming.take();
		if (next instanceof IOException) {
			incoming.add(next);
			throw (IOException) next;
		}
		return next;
	}

	private static int toExitCode(final ResponseCode code) {
		switch (code) {
		case RESOURCE_NOT_FOUND:
			return ErrorFlags.INVALID_TEST_RESOURCE;
		case ENVIRONMENT_NOT_FOUND:
			return ErrorFlags.INVALID_ENVIRONMENT;
		case COMPILE_FAILED:
			return ErrorFlags.HAS_FAILED_TESTS;
		default:
			return ErrorFlags.UNKNOWN_ERROR;
		}
	}

	/** Asks the application to close its project and waits for it to end. */
	public void stopApplication() {
		try {
			if (out != null) {
				SocketClient.writeMessage(out, new CloseWorkspace());
			}
			if (process != null && !process.waitFor(STOP_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				process.destroyForcibly();
			}
		} catch (final IOException | MessageProcessingException e) {
			if (process != null) {
				process.destroyForcibly();
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			process.destroyForcibly();
		}
		close();
	}

	/** @return the exit code of an application that failed to start, or -1 where it gave none */
	public int getStartFailureExitCode() {
		return startFailureExitCode;
	}

	/** @return why the application failed to start, or null */
	public String getStartFailureMessage() {
		return startFailureMessage;
	}

	private void errorLine(final String line) {
		if (errCallback != null) {
			errCallback.line(line);
		}
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (final IOException e) {
			// already closed
		}
		socket = null;
		out = null;
	}
}
