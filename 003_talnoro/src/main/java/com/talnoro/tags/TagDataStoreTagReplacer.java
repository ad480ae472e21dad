/*
 * Substitutes store values for the tag references that TagUtils.TAG_PATTERN finds in a string.
 * When the whole string is one reference, processTaggedString returns the tag's value object
 * itself. Otherwise each reference becomes the value's text, or empty text for null.
 * substituteTags leaves unwanted and missing references in place. Both methods collect all missing
 * names before throwing.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

/** Replaces tag references with values read from a tag data store. */
public class TagDataStoreTagReplacer implements TagReplacer {

	private final TagDataStore m_store;

	public TagDataStoreTagReplacer(final TagDataStore store) {
		m_store = store;
	}

	public TagDataStore getTagDataStore() {
		return m_store;
	}

	public static Object processTaggedString(final TagDataStore store, final String str) throws TagNotFoundException {
		return new TagDataStoreTagReplacer(store).processTaggedString(str);
	}

	/**
	 * Replaces only the references to tags of the given types (all types where none is given).
	 * Other references, and references to missing tags, are left as they are, unless
	 * failOnMissing is set, when a missing tag raises TagNotFoundException.
	 */
	public static String substituteTags(final TagDataStore store, final String str, final boolean failOnMissing, final TagType... types) throws TagNotFoundException {
		if (str == null) {
			return null;
		}
		// A null or empty types array means that tags of every TagType are replaced.
		final List<TagType> wanted = types == null || types.length == 0 ? Arrays.asList(TagType.values()) : Arrays.asList(types);
		final Set<String> missing = new LinkedHashSet<String>();
		final Matcher m = TagUtils.TAG_PATTERN.matcher(str);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final String name = m.group(1);
			// Starts as the full matched reference, so a missing tag, or one of an unwanted type,
			// is written back unchanged.
			String replacement = m.group();
			if (store.contains(name)) {
				if (wanted.contains(store.getType(name))) {
					replacement = asString(store.getValue(name));
				}
			} else {
				missing.add(name);
			}
			// quoteReplacement keeps a '$' or '\' in the value from being read by
			// appendReplacement as a group reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		if (failOnMissing && !missing.isEmpty()) {
			throw new TagNotFoundException(missing);
		}
		return sb.toString();
	}

	@Override
	public Object processTaggedString(final String str) throws TagNotFoundException {
		return processTaggedString(str, null, null, null);
	}

	@Override
	public Object processTaggedString(final String str, final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) throws TagNotFoundException {
		if (str == null) {
			return null;
		}
		// The value is returned without string conversion, so a string that is only a reference
		// keeps the value's type, such as a List or an Integer.
		if (TagUtils.isOnlyTag(str)) {
			final String name = TagUtils.getOnlyTagName(str);
			if (!m_store.contains(name)) {
				throw new TagNotFoundException(name);
			}
			return read(name, context, result, sourceObject);
		}
		final Set<String> missing = new LinkedHashSet<String>();
		final Matcher m = TagUtils.TAG_PATTERN.matcher(str);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final String name = m.group(1);
			// A missing tag adds empty text here, but it also makes missing non-empty, so the
			// method throws before the text is used.
			String replacement = ""; //$NON-NLS-1$
			if (m_store.contains(name)) {
				replacement = asString(read(name, context, result, sourceObject));
			} else {
				missing.add(name);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		// Checked only after the whole string was scanned, so the exception names every missing
		// tag.
		if (!missing.isEmpty()) {
			throw new TagNotFoundException(missing);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The tag's value; for a list-valued tag that the context reads by index, the element at that index. */
	private Object read(final String name, final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceObject) {
		final Object value = m_store.getValue(name, context, result, sourceObject);
		if (context != null && value instanceof List) {
			// A negative index from the context makes the whole list the value. An index past the
			// end gives null; for example, index 3 on a two-element list returns null.
			final int index = context.getIndexOfTag(name);
			final List<?> list = (List<?>) value;
			if (index >= 0) {
				return index < list.size() ? list.get(index) : null;
			}
		}
		return value;
	}

	private static String asString(final Object value) {
		return value == null ? "" : value.toString(); //$NON-NLS-1$
	}
}
