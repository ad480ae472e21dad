/*
 * Validates a field by matching its whole text against a regular expression. The expression first
 * has its tags replaced when use-tags is on and a store is present, and is then compiled with
 * DOTALL. A missing tag or an invalid pattern gives FATAL; otherwise the value's text is matched,
 * giving PASS or a WARNING that shows the text and the resolved pattern.
 */
package com.talnoro.fieldactions.validate.regex;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Checks that the whole of the field's value matches a regular expression (tags replaced first). */
public class RegexAction extends TagExpressionAction {

	public static final String NAME = "Regex"; //$NON-NLS-1$

	@Override
	public int getActionType() {
		return 1;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return 1;
	}

	@Override
	public void process(final FieldActionProcessingContext context, final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode) {
		// A null expression becomes the empty pattern, which only matches empty text.
		String regex = getExpression() == null ? "" : getExpression(); //$NON-NLS-1$
		final Pattern pattern;
		try {
			// Replacement runs before compiling, so tag values become part of the pattern, special
			// characters included.
			if (isUseTags() && context != null && context.getTagDataStore() != null) {
				final Object value = new TagDataStoreTagReplacer(context.getTagDataStore()).processTaggedString(regex, context, result, sourceNode);
				regex = value == null ? "" : value.toString(); //$NON-NLS-1$
			}
			// DOTALL lets "." cross line breaks in multi-line values; compiling inside the try
			// turns bad syntax into a FATAL result.
			pattern = Pattern.compile(regex, Pattern.DOTALL);
		} catch (final TagNotFoundException | PatternSyntaxException e) {
			add(result, sourceNode, inputNode, ResultLevel.FATAL, e.getMessage());
			return;
		}
		final Object actual = inputNode.getAttribute(FieldActionObjectAttribute.VALUE);
		// A null value is matched as empty text, so patterns such as ".*" pass a field with no
		// value.
		final String text = actual == null ? "" : actual.toString(); //$NON-NLS-1$
		// matches() needs the whole text to match; "abc" against "b" fails, but ".*b.*" passes.
		if (pattern.matcher(text).matches()) {
			add(result, sourceNode, inputNode, ResultLevel.PASS, null);
		} else {
			// The message shows the pattern after tag replacement, which is the one actually used.
			add(result, sourceNode, inputNode, ResultLevel.WARNING, "[" + text + "] does not match the regular expression [" + regex + "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private void add(final ActionResultCollection result, final FieldActionObject sourceNode, final FieldActionObject inputNode, final ResultLevel level, final String message) {
		if (result.isStatusSupportted(level)) {
			result.add(new ActionResultImpl(sourceNode, inputNode, this, level, message));
		}
	}

	@Override
	public FieldAction cloneAction() {
		return copyTo(new RegexAction());
	}
}
