package com.talnoro.ghtester.rqm.qmintegration.internal;

import com.talnoro.ghtester.rqm.common.util.ConversionIterator;
import com.talnoro.ghtester.rqm.common.util.FilterIterator;
import com.talnoro.ghtester.rqm.qmintegration.internal.lib.RQMTestCase;
import com.talnoro.ghtester.rqm.qmintegration.internal.lib.RQMTestScript;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

/**
 * Utility class for working with test cases whose description conforms to
 * the pattern:<br />
 * <p>
 * <tt>#greenhat.tester.test=<i>test_id</i><br />
 * #greenhat.tester.project=<i>project_name</i><br />
 * <br />
 * <i>description</i> </tt>
 * <p>
 * The declarations, beginning with a '<tt>#</tt>' character, must be at the
 * top of the description. Their values are restricted to alphanumeric
 * characters from the ASCII character set, along with the characters
 * <tt>-_:</tt>, and may contain spaces but not begin or end with one. There is
 * no restriction on length.
 */
public class GHTestCase extends RQMTestCase {

	/**
	 * The prefix to identify fields
	 */
	static final String FIELD_PREFIX = "#";
	/**
	 * The field name holding the test id
	 */
	static final String TEST = "greenhat.tester.test";
	/**
	 * The field name holding the project name
	 */
	static final String PROJECT = "greenhat.tester.project";
	/**
	 * Regular expression for value
	 */
	static final String VALUE = "([a-zA-Z0-9\\-_:](?:[a-zA-Z0-9\\-_: ]*[a-zA-Z0-9\\-_:])?)";
	/**
	 * Regular expression for "="
	 */
	static final String EQUALS = "=";
	/**
	 * Test regular expression
	 */
	static final String TEST_REGEX = FIELD_PREFIX + TEST + EQUALS + VALUE;
	/**
	 * Project regular expression
	 */
	static final String PROJECT_REGEX = FIELD_PREFIX + PROJECT + EQUALS + VALUE;
	/**
	 * Regular expression
	 */
	static final String REGEX = TEST_REGEX + "\\s+" + PROJECT_REGEX
			+ "\\s+((?s:.*))";
	/**
	 * Regular expression pattern matcher
	 */
	static final Pattern PATTERN = Pattern.compile(REGEX);

	public static Iterator<? extends GHTestCase> fromXML(
			Iterator<Document> docs) {
		Iterator<GHTestCase> all = new ConversionIterator<Document, GHTestCase>(
				docs) {
			@Override
			protected GHTestCase convert(Document in) {
				return GHTestCase.fromXML(in);
			}
		};
		// Drops cases whose description has no header match. It also drops cases whose id or
		// project is the literal text null, which setFullDescription writes when a field was never
		// set.
		return new FilterIterator<GHTestCase>(all) {
			@Override
			protected boolean filter(GHTestCase element) {
				if (element.getGhTestId() == null
						|| "null".equals(element.getGhTestId())
						|| element.getGhProjectName() == null
						|| "null".equals(element.getGhProjectName())) {
					return false;
				}
				return true;
			}
		};
	}

	public static GHTestCase fromXML(Document xml) {
		return fromXML(xml, null);
	}

	/**
	 * Fills dest in place when given; otherwise fills a new instance.
	 */
	public static GHTestCase fromXML(Document xml, GHTestCase dest) {
		if (dest == null) {
			dest = new GHTestCase();
		}
		RQMTestCase.fromXML(xml, dest);
		return dest;
	}

	/**
	 * Returns only the free text after the header, or null when the stored description does not
	 * match the header pattern. Leading whitespace of the free text is absorbed by the separator.
	 */
	@Override
	public String getDescription() {
		String full = super.getDescription();
		if (full != null) {
			Matcher matcher = PATTERN.matcher(full);
			if (matcher.matches()) {
				return matcher.group(3);
			}
		}
		return null;
	}

	public String getFullDescription() {
		return super.getDescription();
	}

	@Override
	public void setDescription(String description) {
		// A description that already has a full header is stored unchanged. Plain text is wrapped
		// in a header built from the current id and project.
		if (PATTERN.matcher(description).matches()) {
			super.setDescription(description);
		} else {
			setFullDescription(null, null, description);
		}
	}

	public String getGhTestId() {
		String full = super.getDescription();
		if (full != null) {
			Matcher matcher = PATTERN.matcher(full);
			if (matcher.matches()) {
				// Group 1 is the test id, group 2 the project name and group 3 the free text.
				return matcher.group(1);
			}
		}
		return null;
	}

	/**
	 * A null argument to setFullDescription keeps the current value, so this changes only the id.
	 */
	public void setGhTestId(String ghTestId) {
		setFullDescription(ghTestId, null, null);
	}

	public String getGhProjectName() {
		String full = super.getDescription();
		if (full != null) {
			Matcher matcher = PATTERN.matcher(full);
			if (matcher.matches()) {
				return matcher.group(2);
			}
		}
		return null;
	}

	public void setGhProjectName(String ghProjectName) {
		setFullDescription(null, ghProjectName, null);
	}

	@Override
	public void addScript(RQMTestScript script) {
		if (!(script instanceof GHTestScript)) {
			throw new ClassCastException("Must be an instance of GHTestScript");
		}
		super.addScript(script);
	}

	/**
	 * The cast relies on {@link #addScript(RQMTestScript)} only accepting
	 * GHTestScript instances.
	 */
	@Override
	public List<? extends GHTestScript> getScripts() {
		return (List<? extends GHTestScript>) super.getScripts();
	}

	/**
	 * Rebuilds the whole header. A null argument keeps the current value, and if that is also null
	 * the text null is written. For example, id T1, project P and text d give the test line with
	 * T1, a newline, the project line with P, two newlines, then d. A value outside the VALUE
	 * characters yields a header the getters cannot match, so they return null.
	 */
	protected void setFullDescription(String ghTestId, String ghProjectName,
			String description) {
		if (ghTestId == null) {
			ghTestId = getGhTestId();
		}
		if (ghProjectName == null) {
			ghProjectName = getGhProjectName();
		}
		if (description == null) {
			description = getDescription();
		}

		StringBuilder sb = new StringBuilder();

		sb.append(FIELD_PREFIX).append(TEST);
		sb.append(EQUALS).append(ghTestId).append('\n');

		sb.append(FIELD_PREFIX).append(PROJECT);
		sb.append(EQUALS).append(ghProjectName).append("\n\n");

		sb.append(description);

		super.setDescription(sb.toString());
	}
}
