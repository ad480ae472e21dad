/*
 * Runs a MapperAction with a file stylesheet against a task whose tag store holds in and out tags.
 * It runs once with valid input, once with input that is not XML, and once with a stylesheet path
 * that does not exist. Success must leave the transformed text in out. Each failure must mark the
 * iteration FAILED and set MapperActionFailurePathAction's path variable in the test context.
 * stylesheet() writes the XSL into the JUnit temporary folder.
 */
package com.talnoro.ghTester.runtime.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.CompileContext;
import com.talnoro.ghTester.gui.MapperActionDefinition;
import com.talnoro.ghTester.gui.MapperActionProperties;
import com.talnoro.ghTester.project.TestErrorListVariable;
import com.talnoro.ghTester.project.TestLatestErrorVariable;
import com.talnoro.ghTester.results.model.NullResultsWriter;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.DefaultTagFactory;
import com.talnoro.tags.TagType;
import com.talnoro.tags.system.SystemTag;

/**
 * The mapper action transforms the XML of its input tag with its stylesheet into its output tag;
 * a failure fails the iteration and names the failure path that applies.
 */
class MapperActionTest {

	/**
	 * The template matches the root a and wraps its text in b; because the XML declaration is
	 * omitted, <a>1</a> becomes exactly <b>1</b>.
	 */
	private static final String STYLESHEET = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output omit-xml-declaration=\"yes\"/>"
			+ "<xsl:template match=\"/a\"><b><xsl:value-of select=\".\"/></b></xsl:template></xsl:stylesheet>";

	/**
	 * JUnit gives each test method a new, empty folder here and deletes it afterwards.
	 */
	@TempDir
	File dir;

	@Test
	void theInputIsTransformedIntoTheOutputTag() throws Exception {
		final DefaultTagDataStore tags = tags("<a>1</a>");
		final TestTask task = task(tags);

		assertEquals(TaskControl.NEXT_ACTION, action(stylesheet()).execute(task, new Node<Action>()));
		assertEquals("<b>1</b>", tags.getValue("out"));
	}

	@Test
	void failuresNameTheirPath() throws Exception {
		// "not xml" cannot be parsed, so the expected failure is the invalid-input path.
		final TestTask badInput = task(tags("not xml"));
		action(stylesheet()).execute(badInput, new Node<Action>());
		assertEquals(Status.FAILED, badInput.getIterationStatus());
		assertEquals(MapperActionFailurePathAction.INVALID_INPUT_PATH, badInput.getContext().getVariableValue(MapperActionFailurePathAction.PATH));

		final TestTask noStylesheet = task(tags("<a>1</a>"));
		// missing.xsl is never written, so the file location names nothing and the
		// invalid-stylesheet path is expected.
		action(new File(dir, "missing.xsl").getAbsolutePath()).execute(noStylesheet, new Node<Action>());
		assertEquals(Status.FAILED, noStylesheet.getIterationStatus());
		assertEquals(MapperActionFailurePathAction.INVALID_STYLESHEET_PATH, noStylesheet.getContext().getVariableValue(MapperActionFailurePathAction.PATH));
	}

	/**
	 * Writes map.xsl as UTF-8, replacing any earlier copy, and returns its absolute path, which
	 * the action reads as a file location.
	 */
	private String stylesheet() throws Exception {
		final File file = new File(dir, "map.xsl");
		Files.write(file.toPath(), STYLESHEET.getBytes(StandardCharsets.UTF_8));
		return file.getAbsolutePath();
	}

	private static MapperAction action(final String stylesheet) {
		final MapperActionDefinition definition = new MapperActionDefinition(null);
		// The input is read from tag in and the result written to tag out, and the stylesheet is
		// located as a file.
		final MapperActionProperties props = new MapperActionProperties("in", "out", stylesheet, MapperActionProperties.LOCATION_TYPE_FILE, false, "");
		return new MapperAction(definition, props, null);
	}

	private static DefaultTagDataStore tags(final String input) {
		final DefaultTagDataStore tags = new DefaultTagDataStore();
		final DefaultTagFactory factory = new DefaultTagFactory(TagType.USER, new DefaultTagDescriptor("Test tag", null, 0, true));
		tags.add(factory.createTag("in"));
		tags.add(factory.createTag("out"));
		// Only in gets a value; the action is what fills out.
		tags.setValue("in", input);
		// as the project's store holds them for every test, a failure written to the console is listed in these
		tags.add(new SystemTag(new TestErrorListVariable()));
		tags.add(new SystemTag(new TestLatestErrorVariable()));
		return tags;
	}

	private static TestTask task(final DefaultTagDataStore tags) {
		// Every task gets a fresh context over the given tags, no project, and a results writer of
		// NullResultsWriter.
		return new TestTask(null, new Node<Action>(), new TestContext(new CompileContext(new NullResultsWriter(), false), tags, null), null, null);
	}
}
