/*
 * Checks that a DoubleTextField set to the UK locale accepts 12.5 but enters its error state for
 * 12abc, even though that text begins with digits.
 */
package com.talnoro.ghTester.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class DoubleTextFieldTest {

	@Test
	void numberWithTrailingLettersIsInvalid() {
		DoubleTextField field = DoubleTextField.createUnsignedNonZero();
		field.setGlobalisationLocale(Locale.UK);
		field.setText("12.5");
		assertFalse(field.inErrorState());
		field.setText("12abc");
		assertTrue(field.inErrorState());
	}
}
