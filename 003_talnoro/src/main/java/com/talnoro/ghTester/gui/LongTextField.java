/*
 * A text field that accepts its text only when it parses as a long between a minimum and a
 * maximum, and whose error tooltip names both bounds.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import java.text.MessageFormat;

/**
 * <code>LongTextField</code> is a text field that accepts a long within a range
 */
public class LongTextField extends ErrorTextField {

    private long m_minValue = 0;
    private long m_maxValue = Long.MAX_VALUE;
    
    
    public LongTextField(long minValue, long maxValue) {
        super();
        
        m_minValue = minValue;
        m_maxValue = maxValue;
        
        initialise();
    }
    
    public LongTextField() {
        super();
    }

    /**
     * Both bounds are inclusive: with range 1 to 10, "10" passes and "11" fails. "abc" and the
     * empty string fail through the caught NumberFormatException.
     */
    protected boolean isValid(String text) {
        try {
            long val = Long.parseLong(text);
            if (val < m_minValue || val > m_maxValue) return false;
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }

    protected String getErrorToolTipText() {
        return MessageFormat.format(GHMessages.LongTextField_valueMustBeAnLong, new Object[] {String.valueOf(m_minValue), String.valueOf(m_maxValue)});
    }

}
