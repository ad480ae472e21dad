package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorComboBox;

import org.apache.commons.lang.StringUtils;

/**
 * A combo box component requiring a non-empty selection.
 */
public final class NonEmptyComboBox extends ErrorComboBox<Object> {
    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isValid(final Object selection) {
        // Null, empty and whitespace-only selections fail; because of the cast, items are treated
        // as strings.
        return !StringUtils.isBlank((String) selection);
    }

    @Override
    protected String getValidToolTipText() {
        // No tooltip text is given while the selection is valid.
        return null;
    }

    @Override
    protected String getErrorToolTipText(final Object selection) {
        // The same message is shown for every invalid selection.
        return GHMessages.NonEmptyComboBox_thisField;
    }
}
