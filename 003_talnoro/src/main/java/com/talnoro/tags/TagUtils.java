package com.talnoro.tags;

import com.talnoro.tags.user.UserTagDataStore;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The tag reference syntax: {@code %%name%%} in text, {@code tags["name"]} in scripts. */
public final class TagUtils {

	public static final String TAG_DELIMITER = "%%"; //$NON-NLS-1$

	/** A tag reference; group 1 is the tag name. */
	public static final Pattern TAG_PATTERN = Pattern.compile("%%([^%\\r\\n]+?)%%"); //$NON-NLS-1$

	private TagUtils() {
	}

	public static String asTagReference(final String name) {
		return TAG_DELIMITER + name + TAG_DELIMITER;
	}

	/** The script form of a reference: the tag looked up in the "tags" map. */
	public static String asEcmaTagReference(final String name) {
		return "tags[\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public static boolean containsTags(final String text) {
		return text != null && TAG_PATTERN.matcher(text).find();
	}

	public static boolean containsTags(final String[] texts) {
		if (texts != null) {
			for (final String text : texts) {
				if (containsTags(text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The names referenced in the text, in order of first use. */
	public static Set<String> extractTagNames(final String text) {
		final Set<String> ret = new LinkedHashSet<String>();
		extractTagNames(text, ret);
		return ret;
	}

	/** Adds the names referenced in the text to the collection, and returns it. */
	public static <C extends Collection<? super String>> C extractTagNames(final String text, final C names) {
		if (text != null) {
			final Matcher m = TAG_PATTERN.matcher(text);
			while (m.find()) {
				names.add(m.group(1));
			}
		}
		return names;
	}

	/** The names referenced in all the texts. */
	public static Set<String> extractTags2(final String[] texts) {
		final Set<String> ret = new LinkedHashSet<String>();
		if (texts != null) {
			for (final String text : texts) {
				extractTagNames(text, ret);
			}
		}
		return ret;
	}

	/** True where the whole text (trimmed) is one tag reference. */
	public static boolean isOnlyTag(final String text) {
		return text != null && TAG_PATTERN.matcher(text.trim()).matches();
	}

	/** The name in a text that is one tag reference; the text itself otherwise. */
	public static String getOnlyTagName(final String text) {
		if (text == null) {
			return null;
		}
		final Matcher m = TAG_PATTERN.matcher(text.trim());
		return m.matches() ? m.group(1) : text;
	}

	/** A detached copy of the tag, made by its own factory. */
	public static Tag copyOf(final Tag tag) {
		final Tag ret = tag.getFactory().createTag(tag.getName());
		ret.setDescription(tag.getDescription());
		ret.setDefaultValue(tag.getDefaultValue());
		ret.setValue(tag.getValue());
		ret.setActionGroup(tag.getActionGroup());
		return ret;
	}

	/**
	 * Creates a user tag named folder/set/name (empty parts left out) where the store has none, as
	 * an interface input or output and in execution scope as asked. Returns the full name.
	 */
	public static String setTag(final String name, final String folder, final String setName, final boolean input, final boolean output, final boolean executionScope, final UserTagDataStore store) {
		final StringBuilder full = new StringBuilder();
		for (final String part : new String[] { folder, setName }) {
			if (part != null && !part.isEmpty()) {
				full.append(part).append('/');
			}
		}
		full.append(name);
		final String tagName = full.toString();
		if (!store.contains(tagName)) {
			final TagProperties props = new TagProperties();
			props.putProperty(UserTagConstants.INTERFACE_INPUT, input);
			props.putProperty(UserTagConstants.INTERFACE_OUTPUT, output);
			props.putProperty(UserTagConstants.EXECUTION_SCOPE, executionScope);
			store.newValue(tagName, null, null, null, props);
		}
		return tagName;
	}
}
