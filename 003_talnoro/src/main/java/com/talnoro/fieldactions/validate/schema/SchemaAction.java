/*
 * Validates a field's value, read as XML text, against the schema sources named by id, trying them
 * in order and stopping at the first that accepts it. For each id, process looks up the source
 * through StaticSchemaProvider and builds a W3C XML Schema validator from its inline text or its
 * URI. Unknown ids and validation errors are collected. Any other exception ends the run with
 * FATAL. If no source accepts the value, process records a WARNING carrying the collected
 * problems. The ids array is the state that process, cloneAction, getDescription and
 * saveState/restoreState share.
 */
package com.talnoro.fieldactions.validate.schema;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Checks that a field's content (an XML document held as text) is valid against the schema of the
 * schema sources specified: their document (file or URL) or inline text, read as W3C XML Schema.
 * The field passes where its content is valid against one of them.
 */
public class SchemaAction extends FieldAction {

	/**
	 * Returned by getActionName, so it also prefixes getDescription.
	 */
	public static final String NAME = "Schema Validation"; //$NON-NLS-1$

	/** Where the schema to check against comes from. */
	public enum SchemaActionSource {
		/** The schema sources named by {@link SchemaAction#setSpecifiedSchemaSourceIds(String[])}. */
		SPECIFIED
	}

	/**
	 * Config keys used by saveState and restoreState, which must keep the same keys for saved
	 * settings to load.
	 */
	private static final String SOURCE = "schemaSource"; //$NON-NLS-1$
	private static final String SOURCE_IDS = "schemaSourceIds"; //$NON-NLS-1$
	private static final String SCHEMA_TYPE = "schemaType"; //$NON-NLS-1$

	/**
	 * SPECIFIED is also the value restoreState falls back to when the stored name is missing or
	 * unknown.
	 */
	private SchemaActionSource m_source = SchemaActionSource.SPECIFIED;
	/**
	 * Stored under SCHEMA_TYPE only when non-null; restoreState turns a missing key back into
	 * null.
	 */
	private SchemaType m_schemaType;
	/**
	 * Never null, because the setter and restoreState both substitute an empty array; when it is
	 * empty, process ends with the "No schema specified" warning.
	 */
	private String[] m_specifiedSchemaSourceIds = new String[0];

	@Override
	public int getActionType() {
		return 104;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 1;
	}

	public SchemaActionSource getSource() {
		return m_source;
	}

	public void setSource(final SchemaActionSource source) {
		m_source = source;
	}

	public SchemaType getSchemaType() {
		return m_schemaType;
	}

	public void setSchemaType(final SchemaType schemaType) {
		m_schemaType = schemaType;
	}

	public String[] getSpecifiedSchemaSourceIds() {
		// Hands out a copy, so callers cannot change the ids behind the action's back.
		return m_specifiedSchemaSourceIds.clone();
	}

	public void setSpecifiedSchemaSourceIds(final String[] ids) {
		// A null argument becomes an empty array, and a non-null one is copied, which keeps the
		// never-null rule for process and saveState.
		m_specifiedSchemaSourceIds = ids == null ? new String[0] : ids.clone();
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode,
			final FieldActionObject inputNode) {
		// A null value is validated as an empty document (see the validate call below).
		final Object value = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		final List<String> problems = new ArrayList<String>();
		// Order matters: the first source that validates ends the loop with PASS, so later sources
		// are never tried.
		for (final String id : m_specifiedSchemaSourceIds) {
			final SchemaSource schemaSource = StaticSchemaProvider.getSchemaProvider().getSource(id);
			// A missing source is noted and skipped rather than failing the whole action.
			if (schemaSource == null) {
				problems.add("No schema source " + id); //$NON-NLS-1$
				continue;
			}
			try {
				// Inline schema text takes precedence over the source's URI when both are set.
				final Source schema = schemaSource.getInlineSource() != null ? new StreamSource(new StringReader(schemaSource.getInlineSource()))
						: new StreamSource(schemaSource.getURI().toString());
				final Validator validator = SchemaFactory.newDefaultInstance().newSchema(schema).newValidator();
				// An empty string for ACCESS_EXTERNAL_DTD allows no protocol, so the validator
				// will not fetch external DTDs.
				validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, ""); //$NON-NLS-1$
				validator.validate(new StreamSource(new StringReader(value == null ? "" : value.toString()))); //$NON-NLS-1$
				add(result, sourceNode, inputNode, ResultLevel.PASS, null);
				return;
			} catch (final SAXException e) {
				problems.add(schemaSource.getDisplayName() + ": " + e.getMessage()); //$NON-NLS-1$
			} catch (final Exception e) {
				add(result, sourceNode, inputNode, ResultLevel.FATAL, "Cannot validate against " + schemaSource.getDisplayName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}
		// Example: ids a and b, where a is unknown and b rejects the value, give "No schema source
		// a, b's display name: <message>".
		add(result, sourceNode, inputNode, ResultLevel.WARNING, problems.isEmpty() ? "No schema specified" : String.join(", ", problems)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level,
			final String message) {
		// Results are added only for levels the collection accepts.
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		final SchemaAction copy = new SchemaAction();
		copyBaseTo(copy);
		copy.m_source = m_source;
		copy.m_schemaType = m_schemaType;
		// The array is copied so that the original and the clone never share ids.
		copy.m_specifiedSchemaSourceIds = m_specifiedSchemaSourceIds.clone();
		return copy;
	}

	@Override
	public String getDescription() {
		return getActionName() + ": " + String.join(", ", m_specifiedSchemaSourceIds); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);
		config.set(SOURCE, m_source);
		// The ids are saved as one comma-joined string, which restoreState splits on commas.
		config.set(SOURCE_IDS, String.join(",", m_specifiedSchemaSourceIds)); //$NON-NLS-1$
		if (m_schemaType != null) {
			config.set(SCHEMA_TYPE, m_schemaType.text());
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);
		try {
			// valueOf throws for an unknown stored name, so that case is caught and reset to
			// SPECIFIED.
			m_source = SchemaActionSource.valueOf(config.getString(SOURCE, SchemaActionSource.SPECIFIED.name()));
		} catch (final IllegalArgumentException e) {
			m_source = SchemaActionSource.SPECIFIED;
		}
		final String ids = config.getString(SOURCE_IDS, ""); //$NON-NLS-1$
		// "".split(",") would yield one empty id, so an empty string is mapped to an empty array
		// instead.
		m_specifiedSchemaSourceIds = ids.isEmpty() ? new String[0] : ids.split(","); //$NON-NLS-1$
		final String type = config.getString(SCHEMA_TYPE, null);
		m_schemaType = type == null ? null : new SchemaType(type);
	}
}
