/*
 * Runs a playlist in an external player program as a test step and checks what it reports. X_play
 * writes the in-message's fields to a temporary XML file, starts the program, waits for it and
 * parses its output file; X_processOutputs copies the reported values onto a clone of the
 * out-message and runs its validate and store actions. doExecute joins these and writes a result
 * event to the console. Setup and run failures go through X_fail, which writes a console error and
 * returns a FailureException that doExecute catches to fail the iteration.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.resources.gui.testdrive7.TestDrive7ActionProperties;
import com.talnoro.ghTester.resources.guiinteraction.GUIInteractionActionDefinition;
import com.talnoro.ghTester.resources.guiinteraction.IntegrationAction;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.runtime.TestDrive7ResultsConsoleEvent;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Plays a TestDrive v7 playlist through the integration program of the TestDrive folder
 * ({@code greenhat.testdrive7.path}), the way {@code TestDrive7Integration} queries it:
 * {@code playplaylist CONNECTION PLAYLIST INPUT OUTPUT /logFile:LOG}. The input file lists the
 * in-message's fields (tags replaced) as {@code <Fields><Field name value/></Fields>}; the output
 * file is a {@code Result} element with {@code id} and {@code status} ({@code passed} passes) and
 * the played fields as {@code Field} children, which the out-message's store and assert actions
 * then process. The outcome goes to the console as a result the user can open in TestDrive.
 */
public class TestDrive7Action extends IntegrationAction {

	/**
	 * Looked up inside the folder named by the system property; see how X_play joins them.
	 */
	private static final String GH_ORIGINAL_TEST_DRIVE_EXE = "GreenHat.GHTester.Integration.Original.TestDrive.exe"; //$NON-NLS-1$
	private static final String PLAY_PLAYLIST_CMD = "playplaylist"; //$NON-NLS-1$
	private static final String FIELD = "Field"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$
	private static final String VALUE = "value"; //$NON-NLS-1$

	private final TestDrive7ActionProperties m_properties;

	public TestDrive7Action(final GUIInteractionActionDefinition definition, final Project project) {
		super(definition);
		// A definition holding any other properties type throws ClassCastException here.
		m_properties = (TestDrive7ActionProperties) definition.getProperties();
	}

	@Override
	protected TaskControl doExecute(final TestTask task) {
		try {
			// Checked before any temporary file is made; a playlist without an id counts as
			// missing.
			if (m_properties.getConnection() == null || m_properties.getPlaylist() == null || m_properties.getPlaylist().getId() == null) {
				throw X_fail(task, "No TestDrive v7 connection and playlist are set.", null); //$NON-NLS-1$
			}
			final Element result = X_play(task);
			// Assert failures in X_processOutputs mark the iteration failed but do not change
			// which TaskControl is returned; only the status attribute does.
			X_processOutputs(task, result);
			// A missing status attribute gives null, which does not equal "passed", so the step
			// fails and the message ends in "null".
			final boolean passed = "passed".equalsIgnoreCase(result.getAttributeValue("status")); //$NON-NLS-1$ //$NON-NLS-2$
			final String message = "TestDrive v7 playlist " + m_properties.getPlaylist().getName() + ": " + result.getAttributeValue("status"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			task.getContext().getConsoleWriter().writeToConsole(new TestDrive7ResultsConsoleEvent(TestActionConsoleEvent.PREFIX_RENDERER, new Date(),
					passed ? ConsoleEventType.INFORMATION : ConsoleEventType.ERROR, message, getDescriptor(), task.getApplicationItem().getID(),
					m_properties.getConnection().getId(), result.getAttributeValue("id"))); //$NON-NLS-1$
			if (passed) {
				return TaskControl.NEXT_ACTION;
			}
			task.setIterationStatus(Status.FAILED);
			return task.getFailAction();
		} catch (final FailureException e) {
			task.setIterationStatus(Status.FAILED);
			return task.getFailAction();
		}
	}

	/** Runs the playlist and returns the result element of its output file. */
	private Element X_play(final TestTask task) {
		final String path = System.getProperty("greenhat.testdrive7.path"); //$NON-NLS-1$
		if (path == null) {
			throw X_fail(task, "The Original Software v7 path is not configured in the Library Manager.", null); //$NON-NLS-1$
		}
		try {
			final File input = File.createTempFile("GHTDV7IN", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			final File output = File.createTempFile("GHTDV7OUT", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			final File log = File.createTempFile("GHTDV7PLAY", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				final TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(task.getContext().getTagDataStore());
				final Element fields = new Element("Fields"); //$NON-NLS-1$
				for (final MessageFieldNode field : m_properties.getInRoot().getChildren()) {
					final Element element = new Element(FIELD);
					element.addAttribute(new Attribute(NAME, field.getName()));
					final String expression = field.getExpression();
					// A null expression becomes an empty value; otherwise tags are replaced from
					// the task's tag store.
					element.addAttribute(new Attribute(VALUE, expression == null ? "" : replacer.processTaggedString(expression).toString())); //$NON-NLS-1$
					fields.appendChild(element);
				}
				Files.write(input.toPath(), new Document(fields).toXML().getBytes("UTF-8")); //$NON-NLS-1$
				final List<String> command = new ArrayList<String>();
				// Example: a path of "/opt/td " is trimmed and joined with '/' to "/opt/td/"
				// followed by the program name.
				command.add(String.format("%s%c%s", path.trim(), File.separatorChar, GH_ORIGINAL_TEST_DRIVE_EXE)); //$NON-NLS-1$
				command.add(PLAY_PLAYLIST_CMD);
				command.add(m_properties.getConnection().getId());
				command.add(m_properties.getPlaylist().getId());
				command.add(input.getAbsolutePath());
				command.add(output.getAbsolutePath());
				command.add("/logFile:" + log.getAbsolutePath()); //$NON-NLS-1$
				// Error output is merged into standard output and both go to this process's
				// console, so the program cannot stall on a full pipe.
				final Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
				// Closing its input means the program sees end of input instead of waiting for
				// any.
				process.getOutputStream().close();
				// The exit code is ignored; the outcome comes only from the output file, and an
				// empty or malformed file fails in the parser below.
				process.waitFor();
				// The SAX reader is set up so the output file's external entities and external DTD
				// are not fetched, then handed to XOM's Builder.
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				final org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				return new Builder(reader).build(output).getRootElement();
			} finally {
				input.delete();
				output.delete();
				log.delete();
			}
		} catch (final InterruptedException e) {
			// Restores the interrupt flag that waitFor cleared, so callers can still see the
			// interrupt.
			Thread.currentThread().interrupt();
			throw X_fail(task, "Interrupted while TestDrive v7 played the playlist.", e); //$NON-NLS-1$
		} catch (final Exception e) {
			throw X_fail(task, "TestDrive v7 could not play the playlist: " + e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/** Runs the out-message's store and assert actions against the values the playlist reported. */
	private void X_processOutputs(final TestTask task, final Element result) {
		final Map<String, String> values = new HashMap<String, String>();
		final Elements fields = result.getChildElements(FIELD);
		// If two Field elements share a name, the later value wins.
		for (int i = 0; i < fields.size(); i++) {
			values.put(fields.get(i).getAttributeValue(NAME), fields.get(i).getAttributeValue(VALUE));
		}
		final MessageFieldNode expected = m_properties.getOutRoot();
		// The configured out-message stays untouched as the expected side; the clone carries the
		// reported values, and children with no reported value keep their cloned ones.
		final MessageFieldNode actual = expected.cloneNode();
		// Only direct children are matched, by name.
		for (final MessageFieldNode field : actual.getChildren()) {
			final String value = values.get(field.getName());
			if (value != null) {
				field.setValue(value, NativeTypes.STRING.getInstance());
			}
		}
		final ActionResultCollection results = new ActionResultList(new ActionResultCollection.ResultLevel[0]);
		// These flags make the collection count FATAL and WARNING results, which the check below
		// reads.
		results.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		final FieldActionProcessingContext context = task.createFieldActionProcessingContext(this);
		// Value actions stay off so configured values do not overwrite what the playlist reported;
		// only validate and store actions run.
		context.setActionFlag(FieldActionCategory.VALUE, false);
		context.setActionFlag(FieldActionCategory.VALIDATE, true);
		context.setActionFlag(FieldActionCategory.STORE, true);
		new MessageActionProcessor(expected, actual).process(results, context, new MessageCompilationUtils.MessageCompilationResults());
		// Any warning or fatal result fails the iteration, but the step still continues to
		// doExecute's status check.
		if (results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0 || results.getStatusCount(ActionResultCollection.ResultLevel.FATAL) > 0) {
			task.setIterationStatus(Status.FAILED);
		}
	}

	private FailureException X_fail(final TestTask task, final String message, final Throwable cause) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
		// m_logNode exists only when a span was opened, so the attribute is skipped otherwise.
		if (m_logNode != null) {
			m_logNode.setAttribute("error", message); //$NON-NLS-1$
		}
		// Returned rather than thrown so callers write throw X_fail(...), and the compiler knows
		// the path ends there.
		return new FailureException(message, cause);
	}
}
