/*
 * Checks that a schema action validates a field's XML text against an XSD registered with the
 * static schema provider. The helper wraps the content in a minimal field object, runs the action
 * and reduces its output to the status of the single result it must produce. The test then
 * compares that status for a valid and an invalid document.
 */
package com.talnoro.fieldactions.validate.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SchemaActionTest {

	/**
	 * One element, order, holding one element, id, of type xs:int. So "17" is valid, while "x" is
	 * not an int.
	 */
	private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
			+ "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='id' type='xs:int'/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:schema>";

	private static ResultLevel validate(final SchemaAction action, final String content) {
		// The field's attributes live in this map: only VALUE is set up front, and any attribute
		// the action writes goes back into it.
		final Map<FieldActionObjectAttribute, Object> attributes = new EnumMap<FieldActionObjectAttribute, Object>(FieldActionObjectAttribute.class);
		attributes.put(FieldActionObjectAttribute.VALUE, content);
		final FieldActionObject field = new FieldActionObject() {
			@Override
			public Object getAttribute(final FieldActionObjectAttribute attribute) {
				return attributes.get(attribute);
			}

			@Override
			public void setAttribute(final FieldActionObjectAttribute attribute, final Object value) {
				attributes.put(attribute, value);
			}
		};
		final ActionResultList results = new ActionResultList();
		// The same object is passed as both field arguments, and the first argument is null.
		action.process(null, results, field, field);
		// Exactly one result is required per run, so a run that yields none or several fails here
		// instead of being hidden by get(0).
		assertEquals(1, results.size());
		return results.get(0).getStatus();
	}

	/** A field's XML content passes where the specified schema source's XSD accepts it, and fails where not. */
	@Test
	void checksAFieldsContentAgainstTheSpecifiedSchema() {
		// Registered under the ID "orders.xsd", the one the action is told to use below. The XSD
		// comes from the inline source, and refreshSchema returns null.
		StaticSchemaProvider.registerSchemaSource(new AbstractSchemaSource("orders.xsd") {
			@Override
			public SchemaType getType() {
				return new SchemaType("XSD");
			}

			@Override
			public String getInlineSource() {
				return XSD;
			}

			@Override
			protected Schema refreshSchema(final SchemaWarningHandler handler) {
				return null;
			}
		});
		final SchemaAction action = new SchemaAction();
		action.setSource(SchemaAction.SchemaActionSource.SPECIFIED);
		action.setSpecifiedSchemaSourceIds(new String[] { "orders.xsd" });

		assertEquals(ResultLevel.PASS, validate(action, "<order><id>17</id></order>"));
		// Content that breaks the schema is reported at WARNING level, not as a failure.
		assertEquals(ResultLevel.WARNING, validate(action, "<order><id>x</id></order>"));
	}
}
