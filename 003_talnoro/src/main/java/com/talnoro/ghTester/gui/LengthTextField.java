package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

/**
 * A text field that validates the length of the text in its content using some
 * provided function.
 * <p>
 * This class provides two static constructors so that the text field can easily
 * be configured to only allow min to max length strings. A String length text
 * field and a encoded length text field (length of the byte representation of
 * the string in a given encoding).
 */
public class LengthTextField extends ErrorTextField {

    /**
     * Inclusive bounds on the value returned by getLength.
     */
    private final int minLength;
    private final int maxLength;
    private final transient ToIntFunction<String> getLength;
    private final String defaultTooltip;
    private final transient BiFunction<Boolean, String, String> contextAwareTooltip;

    /**
     * @param min
     *            The minimum length of the string.
     * @param max
     *            The maximum length of the string.
     * @param getLength
     *            A function to get the length of the given string
     * @param defaultTooltip
     *            The tooltip to display if the length is out of range.
     * @param contextAwareTooltip
     *            An optional context aware tool tip to use instead of the
     *            provided error tool tip.
     *            <p>
     *            The boolean argument is true if the text field is in an error
     *            state and false otherwise.
     *            <p>
     *            The string argument is the current text of the text field.
     */
    private LengthTextField(final int min, final int max, final ToIntFunction<String> getLength, final String defaultTooltip, final BiFunction<Boolean, String, String> contextAwareTooltip) {
        super();
        // min equal to max is allowed and accepts exactly one length.
        if (min > max) {
            throw new IllegalArgumentException("Cannot construct a IntegerTextField wherre the min length is greater than the max length.");
        }

        this.minLength = min;
        this.maxLength = max;
        this.getLength = getLength;
        this.defaultTooltip = defaultTooltip;
        this.contextAwareTooltip = contextAwareTooltip;
        // initialise() runs last, so every field it can reach is already assigned.
        initialise();
    }

    /**
     * Creates an {@link LengthTextField} that validates against a maximum and
     * minimum count of characters in the text field.
     *
     * @param min
     *            The minimum length of the string.
     * @param max
     *            The maximum length of the string.
     * @param contextAwareTooltip
     *            A context aware tool tip to use instead of the provided error
     *            tool tip.
     *            <p>
     *            The boolean argument is true if the text field is in an error
     *            state and false otherwise.
     *            <p>
     *            The string argument is the current text of the text field.
     * @return The constructed {@link LengthTextField}
     */
    public static LengthTextField stringLengthField(final int min, final int max, final BiFunction<Boolean, String, String> contextAwareTooltip) {
        // The tooltip is formatted once from min and max and does not change with the text.
        final String defaultTooltip = MessageFormat.format(GHMessages.LengthTextField_theLength, min, max);
        return new LengthTextField(min, max, String::length, defaultTooltip, contextAwareTooltip);
    }

    /**
     * Creates an {@link LengthTextField} that validates against a maximum and
     * minimum count of bytes where the string is converted to an array of bytes
     * using the given encoding.
     *
     * @param min
     *            The minimum length of string in bytes when encoded with the
     *            given charset.
     * @param max
     *            The maximum length of string in bytes when encoded with the
     *            given charset.
     * @param encoding
     *            The encoding to use to convert the string into an array of
     *            bytes before getting its length.
     * @param contextAwareTooltip
     *            A context aware tool tip to use instead of the provided error
     *            tool tip.
     *            <p>
     *            The boolean argument is true if the text field is in an error
     *            state and false otherwise.
     *            <p>
     *            The string argument is the current text of the text field.
     * @return The constructed {@link LengthTextField}
     */
    public static LengthTextField encodedLengthField(final int min, final int max, final Charset encoding, final BiFunction<Boolean, String, String> contextAwareTooltip) {
        final String defaultTooltip = MessageFormat.format(GHMessages.LengthTextField_theEncodedLength, min, max, encoding.name());
        // This counts bytes, not characters. For example, "é" is 1 character but 2 bytes in UTF-8,
        // so with max 1 it passes stringLengthField but fails here.
        return new LengthTextField(min, max, s -> s.getBytes(encoding).length, defaultTooltip, contextAwareTooltip);
    }

    /**
     * A null length function makes every text invalid. The bounds are inclusive: with min 2 and
     * max 4, lengths 2, 3 and 4 pass.
     */
    protected boolean isValid(final String text) {
        if (getLength == null) {
            return false;
        }
        final int val = getLength.applyAsInt(getText());
        return val >= minLength && val <= maxLength;
    }

    protected String getErrorToolTipText() {
        return defaultTooltip;

    }

    protected String getContextAwareToolTipText(boolean isInErrorState, String text) {
        // Without a context-aware function, the fixed error tooltip is returned whatever the state
        // or text.
        return contextAwareTooltip == null ? getErrorToolTipText() : contextAwareTooltip.apply(Boolean.valueOf(isInErrorState), text);
    }
}
