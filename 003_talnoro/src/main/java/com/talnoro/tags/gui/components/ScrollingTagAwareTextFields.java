/*
 * Builds scrolling tag-aware fields whose background turns pink while their text is neither empty,
 * nor a tag reference, nor accepted by a per-type check. Each factory passes a parsing predicate
 * to validated, which adds a document listener that re-runs the check on every insert, removal or
 * attribute change, including those made by setText. The integer, short and unsigned-short
 * variants all reduce to the long range check.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.Color;
import java.util.function.Predicate;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Tag-aware fields that take a number: the text must be a tag reference or a number in range,
 * and the field turns pink while it is neither.
 */
public final class ScrollingTagAwareTextFields {

	private static final Color INVALID = new Color(255, 200, 200);

	private ScrollingTagAwareTextFields() {
	}

	public static ScrollingTagAwareTextField createTextField(final TagDataStore store) {
		return new ScrollingTagAwareTextField(store);
	}

	public static ScrollingTagAwareTextField createIntegerTextField(final TagDataStore store) {
		return createIntegerTextField(Integer.MIN_VALUE, Integer.MAX_VALUE, store);
	}

	public static ScrollingTagAwareTextField createIntegerTextField(final int min, final int max, final TagDataStore store) {
		return createLongTextField(min, max, store);
	}

	public static ScrollingTagAwareTextField createLongTextField(final long min, final long max, final TagDataStore store) {
		// For min 0 and max 65535, "70000" parses but fails the range test, while "abc" throws
		// NumberFormatException; both turn the field pink.
		return validated(store, text -> {
			final long value = Long.parseLong(text);
			return value >= min && value <= max;
		});
	}

	public static ScrollingTagAwareTextField createShortTextField(final TagDataStore store) {
		return createLongTextField(Short.MIN_VALUE, Short.MAX_VALUE, store);
	}

	public static ScrollingTagAwareTextField createUnsignedShortTextField(final TagDataStore store) {
		return createLongTextField(0, 65535, store);
	}

	public static ScrollingTagAwareTextField createDoubleTextField(final TagDataStore store) {
		// Double.parseDouble accepts "NaN", so that text is rejected here by the NaN test.
		return validated(store, text -> !Double.isNaN(Double.parseDouble(text)));
	}

	public static ScrollingTagAwareTextField createUnsignedNonZeroDoubleTextField(final TagDataStore store) {
		return validated(store, text -> Double.parseDouble(text) > 0);
	}

	private static ScrollingTagAwareTextField validated(final TagDataStore store, final Predicate<String> valid) {
		final ScrollingTagAwareTextField field = new ScrollingTagAwareTextField(store);
		// The starting background is captured once, so valid text restores this colour rather than
		// whatever the field shows now.
		final Color normal = field.getTextComponent().getBackground();
		field.getDocument().addDocumentListener(new DocumentListener() {
			private void check() {
				// Trimming means surrounding spaces neither count as content nor reach the parser.
				final String text = field.getText().trim();
				boolean ok;
				try {
					// The predicates signal a bad number by throwing NumberFormatException, which
					// is the only exception caught here.
					ok = text.isEmpty() || TagUtils.containsTags(text) || valid.test(text);
				} catch (final NumberFormatException e) {
					ok = false;
				}
				field.getTextComponent().setBackground(ok ? normal : INVALID);
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				check();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				check();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				check();
			}
		});
		return field;
	}
}
