/*
 * Builds a report holding one suite with a failed and a passed test case, totals it, and writes it
 * with CastorSerializer. The text is then parsed back with the JDK's DOM parser to check the
 * counts, the suite name, the failure message and the captured standard output.
 */
package com.talnoro.ghTester.results.model.unitOutput;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The JUnit report of a suite run, counted and written as the JUnit results writer does.
 */
class JUnitReportTest {

	@Test
	void suiteRunIsWrittenAsJUnitXmlWithItsFailure() throws Exception {
		TestSuites report = new TestSuites();
		report.setName("Nightly");
		TestSuite suite = new TestSuite();
		suite.name = "Project.Suites.Nightly";
		suite.setTime(1.5);
		report.suites.put(1L, suite);
		TestCase login = new TestCase();
		login.name = "Login-0000001";
		login.classname = "Project.Tests";
		login.setTime(0.25);
		Failure failure = new Failure();
		failure.message = "Test failed";
		failure.type = "failure";
		login.setFailure(failure);
		login.stdout = "step 1 failed";
		suite.testCases.put(2L, login);
		TestCase logout = new TestCase();
		logout.name = "Logout-0000002";
		logout.classname = "Project.Tests";
		suite.testCases.put(3L, logout);

		// The root's tests="2" and failures="1" checked below come from this call: there are two
		// cases, and only the login case has a failure set.
		report.updateTotals();
		String xml = CastorSerializer.createXML(report);

		assertNotNull(xml);
		// Parsing the returned string proves it is well-formed XML before any attribute is read
		// from it.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element root = doc.getDocumentElement();
		assertEquals("testsuites", root.getTagName());
		assertEquals("2", root.getAttribute("tests"));
		assertEquals("1", root.getAttribute("failures"));
		Element written = (Element) root.getElementsByTagName("testsuite").item(0);
		assertEquals("Project.Suites.Nightly", written.getAttribute("name"));
		assertEquals("1", written.getAttribute("failures"));
		Element first = (Element) written.getElementsByTagName("testcase").item(0);
		assertEquals("Login-0000001", first.getAttribute("name"));
		assertEquals("Test failed", ((Element) first.getElementsByTagName("failure").item(0)).getAttribute("message"));
		// The case's stdout field is expected back as the text of a system-out child element.
		assertEquals("step 1 failed", first.getElementsByTagName("system-out").item(0).getTextContent());
		// The logout case, second in document order, was given no failure, so it must have no
		// failure child at all.
		assertEquals(0, ((Element) written.getElementsByTagName("testcase").item(1)).getElementsByTagName("failure").getLength());
	}
}
