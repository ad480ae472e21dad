/*
 * Tests a field action group on single fields. Each check fills a tag store with expectedId =
 * A-17, puts one action into a group and runs it in a VALIDATE context over an expected and a
 * received field. The results list gathers what the run actions report. Equality and regex actions
 * pass, warn or fail fatally. A disabled action, a context whose category is FILTER, and a list
 * that keeps only WARNING produce no results.
 */
package com.talnoro.fieldactions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.tags.DefaultTagDataStore;

import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FieldActionGroupTest {

	/** A message field as the actions see it: its attributes. */
	private static final class Field implements FieldActionObject {
		/**
		 * An EnumMap keyed by attribute, holding only what the test sets: a name and a value.
		 */
		private final Map<FieldActionObjectAttribute, Object> m_attributes = new EnumMap<FieldActionObjectAttribute, Object>(FieldActionObjectAttribute.class);

		Field(final String name, final Object value) {
			m_attributes.put(FieldActionObjectAttribute.NAME, name);
			m_attributes.put(FieldActionObjectAttribute.VALUE, value);
		}

		@Override
		public Object getAttribute(final FieldActionObjectAttribute attribute) {
			return m_attributes.get(attribute);
		}

		@Override
		public void setAttribute(final FieldActionObjectAttribute attribute, final Object value) {
			m_attributes.put(attribute, value);
		}
	}

	/**
	 * Both fields are named "id", and the expected one has a null value, so the action's
	 * expression, not the field, supplies what is expected.
	 */
	private static ActionResultList validate(final FieldAction action, final Object received) {
		final DefaultTagDataStore tags = new DefaultTagDataStore();
		tags.newValue("expectedId", null, "A-17");
		final FieldActionGroup group = new FieldActionGroup();
		group.add(action);
		final ActionResultList results = new ActionResultList();
		final Field expected = new Field("id", null);
		group.process(new DefaultFieldActionProcessingContext(FieldActionCategory.VALIDATE, tags, null), results, expected, new Field("id", received));
		return results;
	}

	private static EqualityAction equality(final String expression) {
		final EqualityAction action = new EqualityAction();
		action.setExpression(expression);
		return action;
	}

	private static RegexAction regex(final String expression) {
		final RegexAction action = new RegexAction();
		action.setExpression(expression);
		return action;
	}

	@Test
	void equalityPassesOnTheTaggedValueAndFailsOnAnother() {
		// %%expectedId%% resolves to A-17 through the tag store, so A-17 passes and A-18 warns
		// with both values in the message.
		ActionResultList results = validate(equality("%%expectedId%%"), "A-17");
		assertEquals(ResultLevel.PASS, results.get(0).getStatus());

		results = validate(equality("%%expectedId%%"), "A-18");
		assertEquals(ResultLevel.WARNING, results.get(0).getStatus());
		assertEquals("Expected [A-17], received [A-18]", results.get(0).getMessage());
	}

	@Test
	void regexMustMatchTheWholeValue() {
		// A-17x warns because the pattern must match the whole value, not a prefix; "[A-Z" is not
		// a valid pattern and yields a FATAL result rather than an exception.
		assertEquals(ResultLevel.PASS, validate(regex("[A-Z]-\\d+"), "A-17").get(0).getStatus());
		assertEquals(ResultLevel.WARNING, validate(regex("[A-Z]-\\d+"), "A-17x").get(0).getStatus());
		assertEquals(ResultLevel.FATAL, validate(regex("[A-Z"), "A-17").get(0).getStatus());
	}

	@Test
	void anUnknownTagInTheExpectedValueIsFatal() {
		// A tag missing from the store makes the result FATAL, not a plain mismatch warning.
		assertEquals(ResultLevel.FATAL, validate(equality("%%nope%%"), "A-17").get(0).getStatus());
	}

	@Test
	void disabledActionsAndCategoriesTheContextTurnsOffDoNotRun() {
		final EqualityAction off = equality("x");
		off.setEnabled(false);
		assertEquals(0, validate(off, "y").size());

		final FieldActionGroup group = new FieldActionGroup();
		group.add(equality("x"));
		final ActionResultList results = new ActionResultList();
		// The same kind of equality action that runs under VALIDATE produces nothing when the
		// context's category is FILTER.
		group.process(new DefaultFieldActionProcessingContext(FieldActionCategory.FILTER, new DefaultTagDataStore(), null), results, null, new Field("f", "y"));
		assertEquals(0, results.size());
	}

	@Test
	void onlyTheSupportedLevelsAreKept() {
		final FieldActionGroup group = new FieldActionGroup();
		group.add(equality("x"));
		// The list keeps only WARNING results; the value "x" matches and passes, so the PASS
		// result is dropped. A null context is accepted here.
		final ActionResultList results = new ActionResultList(new ResultLevel[] { ResultLevel.WARNING });
		group.process(null, results, null, new Field("f", "x"));
		assertEquals(0, results.size());
	}
}
