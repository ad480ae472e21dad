/*
 * Text field that accepts an integer within an inclusive minimum and maximum, and optionally a
 * blank entry, and reports the bounds in its error tooltip.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.gui.ErrorTextField;

import java.text.MessageFormat;

import org.apache.commons.lang.StringUtils;

/**
 * A {@link JTextField} containing an Integer value.
 *
 */
public class IntegerTextField extends ErrorTextField {

	private int m_minValue = 0;
	private int m_maxValue = Integer.MAX_VALUE;


	private boolean m_allowBlank = false;

	public IntegerTextField(int minValue, int maxValue) {
		m_minValue = minValue;
		m_maxValue = maxValue;
		initialise();
	}

	private IntegerTextField(int columns) {
		super(columns);
	}

	/**
	 * Creates a field that accepts non-negative integers or a blank value.
	 *
	 * @param columns the number of columns
	 * @return the new field
	 */
	public static IntegerTextField createPositiveAllowBlank(int columns) {
		// The private constructor skips initialise, so the blank flag is set before initialise
		// runs; the range stays at its default of 0 to Integer.MAX_VALUE.
		IntegerTextField ret = new IntegerTextField(columns);
		ret.m_allowBlank = true;
		ret.initialise();
		return ret;
	}


	public IntegerTextField() {
		initialise();
	}

	@Override
	protected boolean isValid(String text) {
		if (m_allowBlank && StringUtils.isBlank(text)) {
			return true;
		}

		try {
			// parseInt throws on surrounding spaces, decimals and values outside int range, which
			// lands in the catch; with bounds 1 and 10, "10" passes while "0" and "11" fail.
			int val = Integer.parseInt(text);
			if (val < m_minValue || val > m_maxValue) {
				return false;
			}
			else {
				return true;
			}
		}
		catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected String getErrorToolTipText() {
		return MessageFormat.format(GHMessages.IntegerTextField_valueMustBeAnIntegeBwteenMinAndMaxValue, String.valueOf(m_minValue), String.valueOf(m_maxValue));
	}
}
