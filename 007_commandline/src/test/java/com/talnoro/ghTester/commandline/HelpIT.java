/*
 * Starts the product's run.sh as a separate process running the commandline application, then
 * checks its exit code and output for help, for help on one command and for an unknown command.
 * Each test calls run first, which overwrites exitCode and output for the assertions that follow.
 */
package com.talnoro.ghTester.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.commandline.api.InvalidCommandSyntaxException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line's help in the built product (run.sh in the folder named by the system
 * property product.dir).
 */
class HelpIT {

	/**
	 * JUnit gives each test its own fresh folder, under which run places the data folder.
	 */
	@TempDir
	Path temp;

	private int exitCode;
	private String output;

	private void run(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("product.dir"), "run.sh").getPath());
		command.add("commandline");
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// GHTESTER_DATA points to a new folder named with System.nanoTime, so two runs in one test
		// never share data.
		builder.environment().put("GHTESTER_DATA", temp.resolve("data" + System.nanoTime()).toString());
		Process process = builder.start();
		// Standard error is merged into standard output, so reading this one stream to its end
		// keeps the process from blocking on an unread pipe; the read ends once the process closes
		// its output.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// waitFor gives false after 60 seconds, and the message then shows whatever the process
		// printed.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), output);
		exitCode = process.exitValue();
	}

	@Test
	void helpListsTheCommands() throws Exception {
		run("help");

		assertEquals(0, exitCode, output);
		for (String id : new String[] { "help", "publish-stubs", "start-stub", "stop-stub", "start-scenario",
				"sync-results-tree", "purge-all-results", "update-managed-stub" }) {
			// (?m) makes ^ match at each line start, so the id must begin a line and be followed
			// by spaces and a colon, as in "help     : ...".
			assertTrue(Pattern.compile("(?m)^" + id + " *: ").matcher(output).find(), id + " missing from:\n" + output);
		}
	}

	@Test
	void helpOnACommandShowsItsOptions() throws Exception {
		run("help", "start-stub");

		assertEquals(0, exitCode, output);
		assertTrue(output.contains("--serverUrl/-u"), output);
		assertTrue(output.contains("--async"), output);
		assertTrue(output.contains("start-stub"), output);
	}

	@Test
	void anUnknownCommandIsASyntaxError() throws Exception {
		run("no-such-command");

		// A process exit status keeps only the low 8 bits of the application's result.
		assertEquals(InvalidCommandSyntaxException.RETURN_CODE.intValue() & 0xFF, exitCode, output);
		assertTrue(output.contains("no command found with name: no-such-command"), output);
	}
}
