package com.talnoro.ghTester.commandline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.ant.vie.stubs.ExitCode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.rtcp.RtcpServerStandIn;

/**
 * The launchers of the built product (the folder named by the system property product.dir):
 * RunTests, IntegrationTesterCmd, the Quality Center start and the Ant tasks' jars, on a project
 * with an environment E, a stub, and two tests, Checkout and Refund, whose runs stop at the job
 * licence check.
 */
class LaunchersIT {

	/**
	 * Read once when the class loads; without the product.dir property, the File constructor
	 * throws a NullPointerException and the class fails to initialise.
	 */
	private static final File PRODUCT = new File(System.getProperty("product.dir"));

	@TempDir
	Path temp;

	/**
	 * Written again before each test, inside that test's own temp folder.
	 */
	private Path project;
	private int exitCode;
	private String output;

	@BeforeEach
	void writeProject() throws Exception {
		// Project P with environment E and the stub resource first under
		// Logical/Orders.scm/buy.opr; the Ant build below refers to the project file as P.ghp.
		project = ProductHarness.writeProject(temp.resolve("project"), "P", "6e0c3b1a-53d2-4d3e-9a51-2b1d0c7f9e11", "", "E",
				"Logical/Orders.scm/buy.opr/first.stb", ProductHarness.resource("stub_resource", "first", ""));
	}

	/** Runs the command in the product's folder with its own workspace and user home, and the given input. */
	private void run(String input, String... command) throws Exception {
		final Object[] result = ProductHarness.runInProductFolder(temp, input, command);
		// The casts follow the harness's result layout: an Integer exit code first, then the
		// output String.
		exitCode = (int) result[0];
		output = (String) result[1];
	}

	private String launcher(String name) {
		return new File(PRODUCT, name).getPath();
	}

	/**
	 * Finds the jar or folder a class was loaded from through its code source; used to put Ant's
	 * own jars on the child JVM's classpath.
	 */
	private static String jar(Class<?> type) throws Exception {
		return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	@Test
	void runTestsRunsEachTestUpToTheLicenceCheck() throws Exception {
		// Both tests are started although each fails the licence check, and the run's exit code is
		// that of the licence failure.
		run("", launcher("RunTests"), "-project", project.toString(), "-environment", "E", "-run", "Checkout;Refund");

		assertEquals(ErrorFlags.INVALID_LICENCE, exitCode, output);
		assertTrue(output.contains("Executing Checkout in environment E") && output.contains("Executing Refund in environment E"), output);
		assertTrue(output.contains("Error executing Refund Failed to acquire license"), output);

		// An environment name that the project lacks gives its own exit code and message.
		run("", launcher("RunTests"), "-project", project.toString(), "-environment", "F", "-run", "Checkout");

		assertEquals(ErrorFlags.INVALID_ENVIRONMENT, exitCode, output);
		assertTrue(output.contains("The specified environment (F) does not exist."), output);
	}

	@Test
	void interactiveRunTestsRunsEachBatchThatItReads() throws Exception {
		// The input supplies a second batch line followed by exit; the regex below requires the
		// command-line batch to run first and then the batch read from input.
		run("-project " + project + " -environment E -run Refund\nexit\n", launcher("RunTests"), "-project", project.toString(),
				"-environment", "E", "-run", "Checkout", "-interactive");

		assertEquals(ErrorFlags.INVALID_LICENCE, exitCode, output);
		// (?s) lets .* span lines, so the pattern requires Checkout's run and its exit code 64 to
		// come before Refund's.
		assertTrue(output.matches("(?s).*Executing Checkout.*ExitCode:64.*Executing Refund.*ExitCode:64.*"), output);
		assertFalse(output.contains("Exception"), output);
	}

	@Test
	void theAntTasksRunTheLaunchersFromTheirJars() throws Exception {
		final int port;
		// Opens and closes a socket on port 0 only to learn a free port for the HTTP server that
		// GHTester is told to use.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		final String plugins = new File(PRODUCT, "plugins").getPath();
		final StringBuilder build = new StringBuilder("<project default=\"all\" basedir=\"" + project.getParent() + "\">"
				+ "<property name=\"install.dir\" value=\"" + PRODUCT.getPath() + "\"/>");
		// Each task is declared from the jars in the plugins folder, matched with a version
		// wildcard, so the build names no exact version.
		for (String task : new String[] { "GHTester", "PublishStubs", "RunTests", "StartStub", "StopStub", "StartScenario", "StopScenario" }) {
			// the classpath that ant.AntXMLBuilder writes
			build.append("<taskdef name=\"" + task + "\" classname=\"com.talnoro.ghTester.ant." + task + "\"><classpath><fileset dir=\""
					+ plugins + "\"><include name=\"com.talnoro.ghTester.ant_1.0*.jar\"/><include name=\"com.greenhat.comms_1.0*.jar\"/>"
					+ "</fileset></classpath></taskdef>");
		}
		// The first PublishStubs names a template and an output folder and is expected to write
		// stubs.info; the second omits dockerfileTemplate, so the later checks for the
		// mandatory-option message and exit code 1 apply to it.
		build.append("<target name=\"all\"><GHTester project=\"${basedir}/P.ghp\" environment=\"E\"><tests><test ref=\"Checkout\"/><test ref=\"Refund\"/></tests>"
				+ "<appProperties><property name=\"greenhat.http.port\" value=\"" + port + "\"/></appProperties></GHTester>"
				+ "<PublishStubs project=\"${basedir}/P.ghp\" environment=\"E\" destination=\"docker\" dockerfileTemplate=\"default\" outputDirectory=\""
				+ temp.resolve("docker") + "\"/><PublishStubs project=\"${basedir}/P.ghp\" environment=\"E\" destination=\"docker\"/>"
				+ "<RunTests project=\"${basedir}/P.ghp\" environment=\"E\"><tests><test ref=\"Checkout\"/></tests></RunTests>");
		// the server tasks, on the server stand-in: Orders keeps running, Prices and the scenario are stopped again
		final RtcpServerStandIn server = new RtcpServerStandIn(0).stub("d1", "Dev", "s1", "Orders", "1.0", "Shop", "buy")
				.stub("d1", "Dev", "s2", "Stock", "1.0", "Shop", "count").stub("d1", "Dev", "s3", "Prices", "1.0", "Shop", "list")
				.scenario("d1", "Dev", "sc1", "Smoke", "alice", "s2");
		final String at = " serverURL=\"" + server.getUrl() + "\" domain=\"d1\" environment=\"Dev\"";
		build.append("<StartStub" + at + " name=\"Orders\"/><StartStub" + at + " name=\"Prices\"/><StopStub" + at + " name=\"Prices\"/>"
				+ "<StartScenario" + at + " name=\"Smoke\"/><StopScenario" + at + " owner=\"alice\"/>"
				+ "<StartStub" + at + " name=\"Nobody\" failureProperty=\"failed\"/></target></project>");
		// Files.writeString takes the StringBuilder as a CharSequence and returns the path it
		// wrote.
		final Path buildFile = Files.writeString(temp.resolve("build.xml"), build);
		// Ant's Main and launcher classes are put on the classpath from the jars that this test
		// JVM loaded them from.
		final String ant = jar(org.apache.tools.ant.Main.class) + File.pathSeparator + jar(org.apache.tools.ant.launch.AntMain.class);

		try (server) {
			// the error stream is kept apart and put after the output, as Ant's pumps of the two cut into each other's lines
			run("", "sh", "-c", "java -cp \"$0\" org.apache.tools.ant.Main -f \"$1\" 2>\"$2\"; code=$?; cat \"$2\"; exit $code", ant,
					buildFile.toString(), temp.resolve("errors.txt").toString());
		}
		// Ant cuts the launchers' lines where their output and error streams meet
		output = output.replaceAll("\\R *\\[\\w+\\] ", "");

		// Exit code 0 means the build as a whole succeeded, although RunTests and one
		// IntegrationTesterCmd run ended with non-zero codes that appear only in the output.
		assertEquals(0, exitCode, output);
		assertTrue(output.contains("HTTP server listening on port " + port), output);
		assertTrue(output.contains("Executing Checkout in environment E") && output.contains("Executing Refund in environment E"), output);
		// 64 is also the code that the interactive RunTests test sees for the licence failure.
		assertTrue(output.contains("RunTests exited with code: 64"), output);
		assertTrue(output.contains("IntegrationTesterCmd exited with code: 0"), output);
		assertTrue(Files.readString(temp.resolve("docker/stubs.info")).contains("first"), output);
		assertTrue(output.contains("Mandatory option 'dockerfileTemplate' not specified."), output);
		assertTrue(output.contains("IntegrationTesterCmd exited with code: 1"), output);
		assertTrue(output.contains("Checkout: EXCEPTION Failed to acquire license"), output);
		assertTrue(output.contains("RunTests execution ended with code: " + ErrorFlags.UNKNOWN_ERROR), output);
		// Orders was started and left running at version 1.0, while Prices was started and then
		// stopped, which leaves it no instance.
		assertEquals(List.of("1.0 RUNNING"), server.instances("d1", "Dev", "s1"));
		assertEquals(List.of(), server.instances("d1", "Dev", "s3"));
		assertTrue(output.contains("StopStub exited with code 0") && output.contains("StartScenario exited with code 0"), output);
		// StopScenario by owner alice stops Smoke, which the previous task started.
		assertEquals("STOPPED", server.scenarioStatus("d1", "Dev", "sc1"));
		assertTrue(output.contains("StartStub exited with code " + ExitCode.TARGET_NOT_FOUND.code), output);
	}

	@Test
	void qualityCenterRunsTheTestsAndWritesTheirStatus() throws Exception {
		final Path results = temp.resolve("results.txt");

		// The run exits 0 although both tests fail; the failures appear only in the file named by
		// -output.
		run("", launcher("run.sh"), "ExecTest", "-project", project.toString(), "-environment", "E", "-run", "test-Checkout;test-Refund",
				"-output", results.toString());

		assertEquals(0, exitCode, output);
		final List<String> lines = Arrays.asList(Files.readString(results).split("\\R"));
		// Each failed test writes a FAILED line followed by a line ending in its error; the first
		// FAILED must belong to Checkout and the last to Refund, so the order of the runs is
		// checked too.
		assertTrue(lines.indexOf("FAILED") >= 0 && lines.get(lines.indexOf("FAILED") + 1).endsWith("Error executing Checkout Failed to acquire license"), lines.toString());
		assertTrue(lines.get(lines.lastIndexOf("FAILED") + 1).endsWith("Error executing Refund Failed to acquire license"), lines.toString());
	}

	@Test
	void syncResultsTreeEndsAfterOpeningTheProject() throws Exception {
		// This launcher takes a double-dash option and a subcommand name, unlike RunTests'
		// single-dash options.
		run("", launcher("IntegrationTesterCmd"), "--project", project.toString(), "sync-results-tree");

		assertEquals(0, exitCode, output);
		assertTrue(output.contains("Project opened") && output.contains("Closing project"), output);
	}
}
