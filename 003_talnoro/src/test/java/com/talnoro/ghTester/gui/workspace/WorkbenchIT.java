package com.talnoro.ghTester.gui.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.results.model.MariaDbServer;

import standin.oslc.OslcServerStandIn;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workbench of the built product (the folder named by the system property product.dir) on a virtual X display
 * (Xvfb), begun behind the licence check by the test's own harness: WorkbenchHarness, from this test's classes,
 * joined to the product by {@link ProductHarness} (the shipped product has no such application). The harness opens a
 * new project as GHTesterGUIApplication does after its licence check, with a MariaDB results database that the test
 * starts (the MySQL driver given to the product through the library manager's settings), the OSLC server stand-in
 * on loopback and the SAP stand-in, then drives each job through the workbench; one test a job reads its outcome. Ant
 * runs the build file that the first start's External tool configuration wrote. A second start, whose project is a Git
 * clone, takes Tools' Git actions and ends with File's Exit.
 * Each start runs in a D-Bus session (with gvfs, GIO serves http there, which the JDK needs to open a URL in the
 * desktop browser) whose desktop browser, the default handler of http in the test's own XDG folders, is a script
 * that fetches the page it is given.
 */
class WorkbenchIT {

	@TempDir
	static Path temp;

	private static final Map<String, String> s_outcomes = new HashMap<String, String>();
	private static String s_log = "";
	/** What Ant printed, running the build file that External tool configuration wrote (Shop/build.xml). */
	private static String s_ant = "";
	/** The query of each creation dialog that the OSLC server stand-in showed. */
	private static List<String> s_dialogsShown = List.of();

	@BeforeAll
	static void runTheWorkbench() throws Exception {
		final String configuration = ProductHarness.configuration(temp).toString();
		final Path browser = Files.createDirectories(temp.resolve("xdg/applications")).resolve("browser.sh");
		Files.writeString(browser, "#!/bin/bash\nurl=${1#http://}; url=${url%%#*}; host=${url%%/*}\nexec 3<>/dev/tcp/${host%:*}/${host#*:}\n"
				+ "printf 'GET /%s HTTP/1.0\\r\\nHost: %s\\r\\n\\r\\n' \"${url#*/}\" \"$host\" >&3\ncat <&3 >\"$0.html\"\n");
		browser.toFile().setExecutable(true);
		Files.writeString(browser.resolveSibling("browser.desktop"), "[Desktop Entry]\nType=Application\nName=Browser\nExec=" + browser
				+ " %u\nMimeType=x-scheme-handler/http;\n");
		Files.writeString(temp.resolve("xdg/mimeapps.list"), "[Default Applications]\nx-scheme-handler/http=browser.desktop\n");
		final String display = ":" + (140 + (int) (ProcessHandle.current().pid() % 40));
		final Process xvfb = new ProcessBuilder("Xvfb", display, "-screen", "0", "1600x1000x24").redirectErrorStream(true)
				.redirectOutput(temp.resolve("xvfb.log").toFile()).start();
		try (MariaDbServer db = new MariaDbServer(Files.createDirectories(temp.resolve("db")));
				OslcServerStandIn oslc = new OslcServerStandIn(0, "alice", "secret", "Shop", "Warehouse")) {
			X_run(configuration, display, "", "librarymanager", "-processLibSettings", MariaDbServer.driverSettings(temp).toString());
			// the SAP stand-in's system: a function and an IDoc type
			final Path sap = temp.resolve("sap.xml");
			Files.writeString(sap, "<sap-standin><system host='*'><function name='Z_ECHO'><import name='TEXT' type='CHAR' length='20'/>"
					+ "<export name='ECHO' type='CHAR' length='20'/><copy from='TEXT' to='ECHO'/></function><idoc type='MATMAS05' message='MATMAS' "
					+ "description='Material master'><segment name='E1MARAM' definition='E2MARAM005' min='1' max='1'><field name='MATNR' type='CHAR' "
					+ "length='18'/></segment></idoc><idoc-monitor function='Z_RGT_GREENHAT_IDOC_SEND'/></system></sap-standin>");
			final String options = " -Dharness.report=" + temp.resolve("report.txt") + " -Dharness.results=" + db.url("results") + " -Dharness.oslc="
					+ oslc.getRootServices() + " -Dsap.standin.settings=" + sap;
			s_log = X_run(configuration, display, "-Dharness.project=" + temp.resolve("Shop") + options, "harness", WorkbenchHarness.class.getName());
			X_read();
			if (Files.exists(temp.resolve("Shop/build.xml"))) {
				final String ant = new File(org.apache.tools.ant.Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
						+ new File(org.apache.tools.ant.launch.AntMain.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				s_ant = (String) ProductHarness.runInProductFolder(temp, "", "java", "-cp", ant, "org.apache.tools.ant.Main", "-f", temp.resolve("Shop/build.xml").toString())[1];
			}
			// a second start, to end with Exit
			s_log += X_run(configuration, display, "-Dharness.exit=true -Dharness.project=" + temp.resolve("Again") + options, "harness",
					WorkbenchHarness.class.getName());
			X_read();
			s_dialogsShown = oslc.getDialogsShown();
		} finally {
			xvfb.destroy();
			xvfb.waitFor(30, TimeUnit.SECONDS);
		}
	}

	private static void X_read() throws Exception {
		for (final String line : Files.readAllLines(temp.resolve("report.txt"))) {
			final int equals = line.indexOf('=');
			if (equals > 0) {
				// a job of both starts keeps the first failure
				s_outcomes.merge(line.substring(0, equals), line.substring(equals + 1), (first, second) -> "ok".equals(first) ? second : first);
			}
		}
	}

	/** Runs {@code run.sh APPLICATION ARGS...} of the product on the display, in the configuration area; returns its output. */
	private static String X_run(final String configuration, final String display, final String javaOptions, final String... command) throws Exception {
		final List<String> line = new java.util.ArrayList<String>(List.of("dbus-run-session", "--",
				Paths.get(System.getProperty("product.dir"), "run.sh").toString(), command[0], "-configuration", configuration));
		line.addAll(List.of(command).subList(1, command.length));
		final Path output = temp.resolve(command[0] + ".log");
		final ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(output.toFile());
		builder.environment().put("DISPLAY", display);
		builder.environment().put("XDG_DATA_HOME", temp.resolve("xdg").toString());
		builder.environment().put("XDG_CONFIG_HOME", temp.resolve("xdg").toString());
		builder.environment().put("GHTESTER_DATA", temp.resolve("data" + System.nanoTime()).toString());
		builder.environment().put("JAVA_OPTS", "-Duser.home=" + Files.createDirectories(temp.resolve("home")) + " " + javaOptions);
		final Process process = builder.start();
		if (!process.waitFor(15, TimeUnit.MINUTES)) {
			process.destroyForcibly().waitFor();
		}
		return Files.readString(output);
	}

	private static void X_check(final String job) {
		assertEquals("ok", s_outcomes.get(job), () -> job + "=" + s_outcomes.get(job) + "\n" + s_log);
	}

	@Test
	void theWorkbenchOpensOnHome() {
		X_check("window");
	}

	@Test
	void eachPerspectiveOpensWithItsViews() {
		X_check("perspectives");
	}

	@Test
	void architectureSchoolAddsAServiceComponentWithTwoOperationsAndADataModelFromASchema() {
		X_check("architectureSchool");
	}

	@Test
	void testFactoryMakesATestWithStepsAndASuite() {
		X_check("testFactory");
	}

	@Test
	void testLabRunsAndResultsGalleryShowsTheResult() {
		X_check("testLab");
	}

	@Test
	void eachMenuItemOpensItsDialogOrDoesItsWork() {
		X_check("menus");
		X_check("closeProject");
		X_check("exit");
	}

	@Test
	void externalToolConfigurationWritesAnAntBuildFileThatRunsTheTestUpToTheLicenceCheck() {
		X_check("antBuildFile");
		assertTrue(s_ant.contains("Orders/buy/placeOrder: EXCEPTION Failed to acquire license") && s_ant.contains("RunTests execution ended with code: 65536"), s_ant);
	}

	@Test
	void reportBrowseListsTheTemplatesAndTheChosenOneShows() {
		X_check("reportTemplates");
	}

	@Test
	void searchFindsResourcesByTheirContentAndByTheirName() {
		X_check("search");
	}

	@Test
	void viewDataModelStartsTheToolsApplicationWhichTellsItsStartAndItsClose() {
		X_check("dataModel");
	}

	@Test
	void gitPullsCommitsAndChecksOutTheProjectsClone() {
		X_check("git");
	}

	@Test
	void theSchemaLibraryAddsAnXsdAndAWsdlAndRefusesAFileThatIsNoSchema() {
		X_check("schemas");
	}

	@Test
	void anOperationKeepsTheTransportBoundInItsEditor() {
		X_check("binding");
	}

	@Test
	void aNewSapSystemFindsItsFunctionAndIDocTypeAndASendRequestFilledFromTheFunctionsSchemaPassesAndFailsOnAWrongExpectedValue() {
		X_check("messages");
	}

	@Test
	void recordingStudiosIDocMonitorRecordsTwoPublishedIDocsAndATestIsSavedFromThem() {
		X_check("recording");
	}

	@Test
	void oslcChangeManagementSavesItsIntegrationListsTheServersCreationDialogsAndShowsOne() {
		X_check("oslc");
		// the failed test's work item, in the creation dialog that the browser fetched
		assertEquals(1, s_dialogsShown.size(), s_dialogsShown.toString());
		final String query = URLDecoder.decode(s_dialogsShown.get(0), StandardCharsets.UTF_8);
		assertTrue(query.contains("dc:name=placeOrder") && query.contains(" Project: Shop<br>") && query.contains(" Resource: Orders/buy/placeOrder"), query);
	}
}
