package com.talnoro.ghTester.runtime.resultpublisher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.talnoro.ghTester.ProductHarness;
import com.talnoro.ghTester.commandline.ErrorFlags;
import com.talnoro.ghTester.results.model.MariaDbServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The result publishers of a suite in the built product (the folder named by the system property
 * product.dir), with the results in a MariaDB server that the test starts (the MySQL driver given
 * through the library manager's settings) and an SMTP server on loopback. RunTests stops the suite
 * at the job licence check; behind it, the test's own {@link SuiteRunHarness} runs the suite in the
 * product (joined to it by {@link ProductHarness}), which hands its results to the file and email
 * publishers that the project names.
 */
class ResultPublishersIT {

	private static final File PRODUCT = new File(System.getProperty("product.dir"));

	@TempDir
	Path temp;

	private int exitCode;

	/** Runs the command in the product's folder with its own workspace and user home; returns the output. */
	private String run(final String... command) throws Exception {
		final Object[] result = ProductHarness.runInProductFolder(temp, "", command);
		exitCode = (int) result[0];
		return (String) result[1];
	}

	/**
	 * The project P: its results database, the file publisher Files, the email publisher Mail (to
	 * two recipients and one mistaken address), a report of the suite's results as XML that Mail
	 * sends, one of the suite's detailed and summary reports (HTML), JUnit report and a coverage
	 * report that the run has no data for, that Files writes, and the suite Nightly of the tests
	 * Checkout and Refund, published by both.
	 */
	private Path project(final MariaDbServer db, final int smtpPort) throws Exception {
		return ProductHarness.writeProject(temp.resolve("P"), "P", "P-UUID", "<serverSettings><dbConnectionParameters"
				+ " driver=\"com.mysql.cj.jdbc.Driver\" url=\"" + db.url("results") + "\" user=\"ghtester\"/></serverSettings>"
				+ "<resultPublishers disableAll=\"false\"><publisher type=\"FILE\" name=\"Files\" enabled=\"true\" location=\""
				+ temp.resolve("published") + "\"/><publisher type=\"EMAIL\" name=\"Mail\" enabled=\"true\" host=\"127.0.0.1\" port=\""
				+ smtpPort + "\" from=\"tester@example.com\" subject=\"Nightly results\"><recipients address=\"alice@example.com\"/>"
				+ "<recipients address=\"bob@@example.com\"/><recipients address=\"carol@example.com\"/></publisher></resultPublishers>", "E",
				"Logical/Orders.scm/buy.opr/Nightly.gts", ProductHarness.resource("test_suite_resource", "suite-Nightly", "<resourceConfig>"
						+ "<scenario name=\"Nightly\"><testItem id=\"test-Checkout\" lkname=\"Checkout\" type=\"test_resource\"/>"
						+ "<testItem id=\"test-Refund\" lkname=\"Refund\" type=\"test_resource\"/></scenario><publishers><publisher"
						+ " publisher=\"Files\" when=\"Always\" what=\"Live\" report=\"suite\"/><publisher publisher=\"Mail\" when=\"Always\""
						+ " what=\"Live\" report=\"raw\"/></publishers></resourceConfig>"),
				"ReportTemplates/Raw.gcr", "<customreport id=\"raw\" name=\"Raw results\"><segment type=\"Report\" report=\"XML\" format=\"XML\""
						+ " attach=\"Attachment\"/></customreport>",
				"ReportTemplates/Suite.gcr", "<customreport id=\"suite\" name=\"Suite reports\"><segment report=\"DetailedTestSuite\" format=\"HTML\""
						+ " attach=\"SeparateAttachment\" filename=\"Detailed.html\"/><segment report=\"SuiteSummary\" format=\"HTML\""
						+ " attach=\"SeparateAttachment\" filename=\"Summary.html\"/><segment report=\"JUnit\" format=\"XML\" attach=\"Attachment\"/>"
						+ "<segment report=\"TIBCOBWCoverage\" format=\"HTML\" attach=\"SeparateAttachment\" filename=\"Coverage.html\"/></customreport>");
	}

	@Test
	void theSuiteHandsItsResultsToTheFileAndEmailPublishers() throws Exception {
		final String configuration = ProductHarness.configuration(temp).toString();
		final Path settings = MariaDbServer.driverSettings(temp);
		final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		try (MariaDbServer db = new MariaDbServer(Files.createDirectories(temp.resolve("db")))) {
			run(new File(PRODUCT, "run.sh").getPath(), "librarymanager", "-configuration", configuration, "-processLibSettings", settings.toString());
			assertEquals(0, exitCode);
			final String project = project(db, smtp.getSmtp().getPort()).toString();

			String output = run(new File(PRODUCT, "RunTests").getPath(), "-configuration", configuration, "-project", project, "-environment", "E",
					"-run", "Nightly");
			assertEquals(ErrorFlags.INVALID_LICENCE, exitCode, output);
			assertTrue(output.contains("Error executing Nightly Failed to acquire license"), output);
			assertEquals(0, smtp.getReceivedMessages().length);

			output = run(new File(PRODUCT, "run.sh").getPath(), "harness", "-configuration", configuration, SuiteRunHarness.class.getName(), project,
					"env-E", "suite-Nightly");
			assertEquals(1, exitCode, output);
			// the suite runs; its tests stop at the job licence check
			assertTrue(output.contains("Running Orders/buy/Checkout") && output.contains("Failed to acquire license"), output);
			assertTrue(output.contains("Publishing report Suite reports with Files") && output.contains("Publishing report Raw results with Mail"), output);
			assertTrue(output.contains("Unable to send report to recipient [bob@@example.com]"), output);

			assertTrue(output.contains("[Error] Unable to generate Custom Report Segment.\nThere was no execution: TIBCOBW coverage report"), output);
			// the suite's reports by the config/reports stylesheets, with the logo that the HTML shows; no coverage report
			final String[] published = temp.resolve("published").toFile().list();
			Arrays.sort(published);
			assertEquals(4, published.length, Arrays.toString(published));
			assertTrue(published[0].matches("Detailed_.*\\.html") && published[1].matches("Summary_.*\\.html") && published[2].matches("TEST-Nightly_.*\\.xml")
					&& published[3].equals("logo.jpg"), Arrays.toString(published));
			final String detailed = Files.readString(temp.resolve("published/" + published[0]));
			assertTrue(detailed.contains("<title>Detailed test suite report</title>") && detailed.contains("Suite <b>Nightly</b>, started"), detailed);
			final String summary = Files.readString(temp.resolve("published/" + published[1]));
			assertTrue(summary.contains("<img src=\"logo.jpg\"") && summary.matches("(?s).*<th>Suite</th>\\s*<td>Nightly</td>.*"), summary);
			final String junit = Files.readString(temp.resolve("published/" + published[2]));
			assertTrue(junit.contains("<testsuite name=\"Nightly\" tests=\"0\" errors=\"0\""), junit);

			assertTrue(smtp.waitForIncomingEmail(10000, 2));
			final MimeMessage[] sent = smtp.getReceivedMessages();
			assertEquals(2, sent.length);
			assertEquals("Nightly results", sent[0].getSubject());
			assertEquals("tester@example.com", ((InternetAddress) sent[0].getFrom()[0]).getAddress());
			assertEquals("[alice@example.com, carol@example.com]", Arrays.toString(sent[0].getRecipients(Message.RecipientType.TO)));
			final MimeMultipart parts = (MimeMultipart) sent[0].getContent();
			assertEquals("TEST-Nightly.xml", parts.getBodyPart(1).getFileName());
			final String attached = new String(parts.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(attached.contains("<TestSuite resource=\"Nightly\""), attached);
		} finally {
			smtp.stop();
		}
	}
}
