package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import org.apache.commons.lang.StringUtils;

/**
 * An implementation of <code>ErrorTextField</code> requiring non-empty text.
 */
public final class NonEmptyTextField extends ErrorTextField {
    public NonEmptyTextField() {
    }

    public NonEmptyTextField(final int size) {
        super(size);
    }

    @Override
    public boolean isValid(final String text) {
        // Null, empty and whitespace-only text is invalid; for example "  " fails while " a "
        // passes.
        return !StringUtils.isBlank(text);
    }

    @Override
    protected String getErrorToolTipText() {
        // The same message is shown for every invalid text.
        return GHMessages.NonEmptyTextField_thisField;
    }
}
