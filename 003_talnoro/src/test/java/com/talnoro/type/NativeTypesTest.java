/*
 * Checks the native types of NativeTypes and their lookup through TypeManager: each has a numeric
 * code that gets back its shared instance, and valueOf turns text or other values into the type's
 * Java value or throws ParseException. An alias made with createAlias keeps its native type's code
 * and conversion but has its own name and does not count as native.
 */
package com.talnoro.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.utils.GHDate;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class NativeTypesTest {

	@Test
	void aFieldsTypeCodeGivesTheTypeThatConvertsItsText() throws Exception {
		final Type intType = TypeManager.INSTANCE.getNativeType(NativeTypes.INT.getType());
		assertSame(NativeTypes.INT.getInstance(), intType);
		// Spaces around the number are trimmed before parsing, and LONG also converts the Integer
		// 42 to a Long.
		assertEquals(42, intType.valueOf(" 42 "));
		assertEquals(42L, NativeTypes.LONG.getInstance().valueOf(42));

		final Object date = NativeTypes.DATE.getInstance().valueOf("2024-05-01");
		assertEquals("2024-05-01", date.toString());
		// A DATE value is a GHDate whose toString gives back the same text it was parsed from.
		assertEquals(GHDate.class, date.getClass());

		// an alias converts as its native type does, under its own name
		final Type swDate = NativeTypes.DATE.createAlias("swDate");
		assertEquals("swDate", swDate.getName());
		assertEquals(NativeTypes.DATE.getType(), swDate.getType());
		assertEquals("2024-05-01", swDate.valueOf("2024-05-01").toString());

		// An unknown code, here 999, falls back to the STRING type instead of giving null or an
		// error.
		assertSame(NativeTypes.STRING.getInstance(), TypeManager.INSTANCE.getNativeType(999));
	}

	@Test
	void anAliasIsNoNativeTypeThoughItSharesTheCode() {
		assertTrue(TypeManager.INSTANCE.isNativeType(NativeTypes.DATE.getInstance()));
		assertFalse(TypeManager.INSTANCE.isNativeType(NativeTypes.DATE.createAlias("swDate")));
		// null is reported as no native type rather than causing an exception.
		assertFalse(TypeManager.INSTANCE.isNativeType((Type) null));
	}

	@Test
	void textThatIsNoValueOfTheTypeIsAParseError() {
		assertThrows(ParseException.class, () -> NativeTypes.INT.getInstance().valueOf("4x2"));
		assertThrows(ParseException.class, () -> NativeTypes.BOOLEAN.getInstance().valueOf("maybe"));
		// A month and day out of range fail to parse rather than rolling over into a later date.
		assertThrows(ParseException.class, () -> NativeTypes.DATE.getInstance().valueOf("2024-13-45"));
	}
}
