package com.talnoro.ghTester.ant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.rtcp.RtcpServerStandIn;

/**
 * Drives the server tasks through an Ant project against the RTCP server stand-in, which each test seeds.
 * {@link #run} gives the exit code that the task logs.
 */
abstract class RtcpStandInTasks {

	private static final Pattern EXIT_CODE = Pattern.compile("exited with code (\\d+)");

	protected RtcpServerStandIn server;
	protected final Project project = new Project();
	private final List<String> messages = new ArrayList<String>();

	@BeforeEach
	void startServer() throws IOException {
		server = new RtcpServerStandIn(0);
		project.addBuildListener(new DefaultLogger() {
			@Override
			public void messageLogged(BuildEvent event) {
				messages.add(event.getMessage());
			}
		});
	}

	@AfterEach
	void stopServer() {
		server.close();
	}

	/** The task, joined to the project. */
	protected <T extends Task> T task(T task) {
		task.setProject(project);
		return task;
	}

	/** Executes the task and returns the exit code it logged. */
	protected int run(Task task) {
		messages.clear();
		task.execute();
		for (String message : messages) {
			Matcher m = EXIT_CODE.matcher(message);
			if (m.find()) {
				return Integer.parseInt(m.group(1));
			}
		}
		throw new AssertionError("No exit code logged: " + messages);
	}
}
