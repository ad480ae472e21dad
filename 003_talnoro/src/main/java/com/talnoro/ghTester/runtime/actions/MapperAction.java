/*
 * Parses XML taken from a tag, transforms it with an XSLT stylesheet read from a file or URL, and
 * stores the text result in another tag, in four stages: parse, locate and read the stylesheet,
 * transform, store. Each stage catches its own failures and sends them through X_fail, which picks
 * the failure path from the stage and error kind. The span that execute opens when logging is
 * handed over once by getLogNode. Stylesheet reads go through the definition's identity provider,
 * so HTTPS locations can present a client certificate.
 */
package com.talnoro.ghTester.runtime.actions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.gui.MapperActionDefinition;
import com.talnoro.ghTester.gui.MapperActionProperties;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.logging.DefaultLogNode;
import com.talnoro.ghTester.runtime.logging.LogType;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.ssl.SSLUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.XSLTTransformer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The runtime step of a mapper action: the XML held in the input tag is transformed with the XSLT
 * stylesheet at the configured location, and the result is stored in the output tag. On failure
 * the iteration fails and the variable {@link MapperActionFailurePathAction#PATH} names the failure
 * path that applies (invalid input, invalid stylesheet, processing error, conversion error).
 */
public class MapperAction extends GHTesterAction {

	private final MapperActionProperties m_props;
	private final Project m_project;
	private final IdentityProvider m_identityProvider;
	/**
	 * Set by execute only when the task logs; getLogNode returns it and clears it, so a span is
	 * handed over at most once.
	 */
	private DefaultLogNode m_logNode;

	public MapperAction(final MapperActionDefinition definition, final MapperActionProperties props, final Project project) {
		super(definition);
		m_props = props;
		m_project = project;
		m_identityProvider = definition.getIdentityProvider();
	}

	@Override
	public TaskControl execute(final TestTask task, final Node<Action> subActions) {
		fireActionStarted();
		if (task.isLogging()) {
			m_logNode = task.newSpan(LogType.Action, subActions, getDescriptor());
		}
		final TagDataStore tds = task.getContext().getTagDataStore();

		final Document input;
		try {
			// A null tag value fails before parsing; any other value is parsed from its
			// toString(), so a non-string object must render as XML text.
			final Object value = tds.getValue(m_props.getInputTagName());
			if (value == null) {
				return X_fail(task, MapperActionFailurePathAction.INVALID_INPUT_PATH, "No input in tag " + m_props.getInputTagName());
			}
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness lets stylesheets match prefixed names; the features stop the
			// parser from fetching external entities or the external DTD. A parser that rejects a
			// feature throws here, and that too is reported as invalid input.
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			input = factory.newDocumentBuilder().parse(new InputSource(new StringReader(value.toString())));
		} catch (final Exception e) {
			return X_fail(task, MapperActionFailurePathAction.INVALID_INPUT_PATH, e.getMessage());
		}

		final byte[] stylesheet;
		final URI base;
		try {
			final URI location = X_getStylesheetURI(tds);
			stylesheet = X_read(location);
			// The base URI resolves relative references inside the stylesheet: the configured base
			// with tags replaced when useBaseUri is set, else the stylesheet's own location. A
			// malformed base counts as an invalid stylesheet.
			base = m_props.useBaseUri() ? new URI(TaggedFilePathUtils.resolveTaggedFilePath(m_props.getBaseUri(), tds)) : location;
		} catch (final Exception e) {
			return X_fail(task, MapperActionFailurePathAction.INVALID_STYLESHEET_PATH, e.getMessage());
		}

		final String output;
		try {
			// The stylesheet goes in as bytes with no system id, which is why the base URI must be
			// passed separately.
			output = XSLTTransformer.transform(new DOMSource(input), new ByteArrayInputStream(stylesheet), base, null, null);
		} catch (final TransformerConfigurationException e) {
			return X_fail(task, MapperActionFailurePathAction.INVALID_STYLESHEET_PATH, e.getMessageAndLocation());
		} catch (final TransformerException e) {
			return X_fail(task, MapperActionFailurePathAction.PROCESSING_ERROR_PATH, e.getMessageAndLocation());
		}

		try {
			tds.setValue(m_props.getOutputTagName(), output);
		} catch (final RuntimeException e) {
			// Only a RuntimeException from storing the string in the output tag lands here, on the
			// conversion error path.
			return X_fail(task, MapperActionFailurePathAction.CONVERSION_ERROR_PATH, e.getMessage());
		}
		return TaskControl.NEXT_ACTION;
	}

	@Override
	public DefaultLogNode getLogNode(final Node<?> node, final TestTask task) {
		final DefaultLogNode ret = m_logNode;
		m_logNode = null;
		return ret;
	}

	/**
	 * The stylesheet location with its tags replaced: a URL as it is, a file path relative to the
	 * project's root directory unless absolute.
	 */
	private URI X_getStylesheetURI(final TagDataStore tds) throws URISyntaxException {
		// Example: with project root /proj, a file location "xsl/map.xsl" becomes
		// file:/proj/xsl/map.xsl; an absolute path is kept; with no project or root, File.toURI
		// resolves a relative path against the working directory.
		final String location = TaggedFilePathUtils.resolveTaggedFilePath(m_props.getStylesheetLocation(), tds);
		if (m_props.getStylesheetLocationType() == MapperActionProperties.LOCATION_TYPE_URL) {
			return new URI(location);
		}
		final File file = new File(location);
		if (!file.isAbsolute() && m_project != null && m_project.getProjectRootURI() != null) {
			return new File(new File(m_project.getProjectRootURI()), location).toURI();
		}
		return file.toURI();
	}

	/** Reads the stylesheet, presenting the identity's client certificate to an HTTPS server. */
	private byte[] X_read(final URI location) throws IOException {
		// A one-element array lets the lambda pass the bytes out, since it may only capture
		// effectively final locals.
		final byte[][] content = new byte[1][];
		try {
			SSLUtils.runUsingIdentityForUrl(location.toURL(), m_identityProvider, () -> {
				try (InputStream in = location.toURL().openStream()) {
					content[0] = in.readAllBytes();
				} catch (final IOException e) {
					// Runnable cannot throw IOException, so it is wrapped here and unwrapped
					// below, letting callers see the original IOException.
					throw new UncheckedIOException(e);
				}
			});
		} catch (final UncheckedIOException e) {
			throw e.getCause();
		}
		return content[0];
	}

	private TaskControl X_fail(final TestTask task, final int path, final String message) {
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.error(message, this, task));
		// PATH is set before the fail action is returned, so a failure-path action reached next
		// reads this run's path.
		task.getContext().setVariableValue(MapperActionFailurePathAction.PATH, Integer.valueOf(path));
		task.setIterationStatus(Status.FAILED);
		return task.getFailAction();
	}
}
