/*
 * Wraps a test context's tag replacer so that a tag that cannot be resolved yields the input
 * string instead of an exception.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;

import java.util.List;

/**
 * Handles the evaluation of tag strings on behalf of a running scenario
 */
class TagReplacerHandler implements TagReplacer {

	/**
	 * Captured at construction, so calls go to this instance and do not re-fetch it from the
	 * context.
	 */
	private final TagReplacer m_replacer;

	public TagReplacerHandler(final TestContext context) {
		m_replacer = context.getTagReplacer();
	}

	/**
	 * Results are normalised. Null stays null, while lists, byte arrays and booleans pass through
	 * unchanged. Anything else becomes its toString, so an Integer 5 returns "5".
	 */
	@Override
	public Object processTaggedString(final String str) throws TagNotFoundException {
		try {
			final Object ret = m_replacer.processTaggedString(str);
			if (ret == null) {
				return null;
			}
			if (ret instanceof List || ret instanceof byte[] || ret instanceof Boolean) {
				return ret;
			}
			return ret.toString();
		} catch (final TagNotFoundException e) {
			return str;
		}
	}

	/**
	 * Unlike the single-argument form, the resolved value is returned without normalisation; only
	 * the not-found fallback is added.
	 */
	@Override
	public Object processTaggedString(final String str, final FieldActionProcessingContext fapc, final ActionResultCollection arc, final FieldActionObject fao) throws TagNotFoundException {
		try {
			return m_replacer.processTaggedString(str, fapc, arc, fao);
		} catch (final TagNotFoundException e) {
			return str;
		}
	}
}
