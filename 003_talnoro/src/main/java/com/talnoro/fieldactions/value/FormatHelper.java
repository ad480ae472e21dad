/*
 * Holds one FormattingModel and applies its pattern to values according to their class:
 * SimpleDateFormat for Date or Calendar, DecimalFormat for Number, and String.format for anything
 * else. isActive guards format and saveState, so an absent or empty pattern leaves values
 * unchanged and saves nothing. restoreState rebuilds the model from the "format" key. copyTo gives
 * another formattable action its own copy of a source's model.
 */
package com.talnoro.fieldactions.value;

import com.talnoro.config.Config;
import com.talnoro.fieldactions.value.formatting.FormattingModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The formatting state that formattable actions delegate to. */
public class FormatHelper implements FormattableFieldAction {

	private static final String FORMAT = "format"; //$NON-NLS-1$

	private FormattingModel m_model;

	/** Gives the target (where it is formattable) a copy of the source's format. */
	public static void copyTo(final FormattableFieldAction source, final Object target, final Class<?> type) {
		// The target must be both formattable and of the given class; otherwise it is left
		// untouched.
		if (target instanceof FormattableFieldAction && type.isInstance(target)) {
			// The model is copied so that source and target never share one instance.
			final FormattingModel model = source.getFormattingModel();
			((FormattableFieldAction) target).setFormattingModel(model == null ? null : model.copy());
		}
	}

	@Override
	public FormattingModel getFormattingModel() {
		return m_model;
	}

	@Override
	public void setFormattingModel(final FormattingModel model) {
		m_model = model;
	}

	@Override
	public boolean isActive() {
		// Both a null pattern and an empty pattern count as "no format".
		return m_model != null && m_model.getPattern() != null && !m_model.getPattern().isEmpty();
	}

	@Override
	public Object format(final Object unformatted, final TagDataStore tds) {
		// Inactive formatting and null values pass through unchanged.
		if (!isActive() || unformatted == null) {
			return unformatted;
		}
		// Tags in the pattern are replaced on every call from the given store; without a store,
		// the raw pattern is used.
		final String pattern = tds == null ? m_model.getPattern() : TagDataStores.withTagsReplaced(tds, m_model.getPattern());
		try {
			// Checks run in a fixed order: Date, then Calendar (through its time), then Number,
			// and only then String.format.
			if (unformatted instanceof Date) {
				return new SimpleDateFormat(pattern).format((Date) unformatted);
			}
			if (unformatted instanceof Calendar) {
				return new SimpleDateFormat(pattern).format(((Calendar) unformatted).getTime());
			}
			if (unformatted instanceof Number) {
				return new DecimalFormat(pattern).format(unformatted);
			}
			return String.format(pattern, unformatted);
		} catch (final IllegalArgumentException e) {
			return unformatted;
		}
	}

	@Override
	public void saveState(final Config config) {
		// When inactive, no key is written, so restoreState reads null and leaves the model null.
		if (isActive()) {
			config.set(FORMAT, m_model.getPattern());
		}
	}

	@Override
	public void restoreState(final Config config) {
		final String pattern = config.getString(FORMAT, null);
		m_model = pattern == null ? null : new FormattingModel(pattern);
	}
}
