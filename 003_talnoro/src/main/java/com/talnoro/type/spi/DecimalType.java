/*
 * Parses values into exact BigDecimal values under the name Decimal, while sharing the double
 * kind's code and its other conversions.
 */
package com.talnoro.type.spi;

import com.talnoro.type.NativeType;
import com.talnoro.type.NativeTypes;

import java.math.BigDecimal;
import java.text.ParseException;

/** The type of exact decimal values that SPI schemas declare; stored as a double field. */
public final class DecimalType extends NativeType {

	public static final DecimalType INSTANCE = new DecimalType();

	private DecimalType() {
		super(NativeTypes.DOUBLE, "Decimal");
	}

	@Override
	public Object valueOf(final Object value) throws ParseException {
		if (value == null || value instanceof BigDecimal) {
			return value;
		}
		try {
			// Numbers go through their toString, so a Double 0.1 becomes exactly 0.1 rather than
			// its binary expansion; text is trimmed first.
			return value instanceof Number ? new BigDecimal(value.toString()) : new BigDecimal(value.toString().trim());
		} catch (final NumberFormatException e) {
			throw new ParseException("Not a Decimal value: " + value, 0);
		}
	}
}
