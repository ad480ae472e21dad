/*
 * Converts values to and from the Java form of one NativeTypes kind: valueOf parses trimmed text
 * or hands other objects to fromObject, and toString turns values back into text. Aliases share
 * the kind's code and conversions but keep their own name, and equality compares both.
 */
package com.talnoro.type;

import com.talnoro.utils.GHDate;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;

/**
 * The type of one native kind of value, or an alias of it: an alias converts values as its native
 * type does, under its own name.
 */
public class NativeType implements Type {

	private static final String DATETIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String TIME_PATTERN = "HH:mm:ss.SSS";

	private final NativeTypes m_native;
	private final String m_name;

	protected NativeType(final NativeTypes nativeType, final String name) {
		m_native = nativeType;
		m_name = name;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public int getType() {
		return m_native.getType();
	}

	@Override
	public TypeInfo getTypeInfo() {
		// The icon comes from the kind's lower-case enum name, so an alias shows its native kind's
		// icon; INT gives images/int.gif.
		final String iconPath = "com/talnoro/type/images/" + m_native.name().toLowerCase() + ".gif";
		return () -> iconPath;
	}

	@Override
	public boolean isMessage() {
		return m_native == NativeTypes.MESSAGE;
	}

	@Override
	public Object valueOf(final Object value) throws ParseException {
		// Object and message kinds pass values through unchanged, as does null.
		if (value == null || m_native == NativeTypes.OBJECT || m_native == NativeTypes.MESSAGE) {
			return value;
		}
		if (!(value instanceof String)) {
			return fromObject(value);
		}
		// Numbers and the rest are parsed trimmed, but STRING and QNAME return the untrimmed value
		// and CHAR checks the untrimmed length, so " a" is rejected.
		final String text = ((String) value).trim();
		try {
			switch (m_native) {
			case STRING:
			case QNAME:
				return value;
			case BOOLEAN:
				// Booleans accept true or false in any case, or 1 and 0; anything else, such as
				// yes, is a ParseException.
				if (text.equalsIgnoreCase("true") || text.equals("1")) {
					return Boolean.TRUE;
				}
				if (text.equalsIgnoreCase("false") || text.equals("0")) {
					return Boolean.FALSE;
				}
				throw new ParseException("Not a boolean: " + value, 0);
			case BYTE:
				return Byte.valueOf(text);
			case SHORT:
				return Short.valueOf(text);
			case INT:
				return Integer.valueOf(text);
			case LONG:
				return Long.valueOf(text);
			case FLOAT:
				return Float.valueOf(text);
			case DOUBLE:
				return Double.valueOf(text);
			case CHAR:
				if (((String) value).length() != 1) {
					throw new ParseException("Not a single character: " + value, 0);
				}
				return ((String) value).charAt(0);
			case BYTE_ARRAY:
				return Base64.getDecoder().decode(text);
			case DATE:
				return GHDate.createDate(parse(DATE_PATTERN, text));
			case TIME:
				return GHDate.createTime(parse(TIME_PATTERN, text).getTime());
			case DATETIME:
				return GHDate.createDateTime(parse(DATETIME_PATTERN, text));
			default:
				return value;
			}
		} catch (final IllegalArgumentException e) {
			// NumberFormatException, or bad Base64
			final ParseException pe = new ParseException("Not a " + m_name + " value: " + value, 0);
			// Number and Base64 failures arrive as IllegalArgumentException and are rethrown as a
			// ParseException that keeps them as its cause, e.g. "12x" for INT.
			pe.initCause(e);
			throw pe;
		}
	}

	private Object fromObject(final Object value) throws ParseException {
		switch (m_native) {
		case STRING:
			return toString(value);
		case INT:
			// Numbers are narrowed as Number does it, so 4294967297L becomes the INT value 1 and
			// 3.9 becomes 3; other objects go through their text.
			return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : valueOf(toString(value));
		case LONG:
			return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : valueOf(toString(value));
		case DOUBLE:
			return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : valueOf(toString(value));
		case FLOAT:
			return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : valueOf(toString(value));
		case DATE:
			return value instanceof Date ? GHDate.createDate((Date) value) : valueOf(toString(value));
		case TIME:
			return value instanceof Date ? GHDate.createTime(((Date) value).getTime()) : valueOf(toString(value));
		case DATETIME:
			return value instanceof Date ? GHDate.createDateTime((Date) value) : valueOf(toString(value));
		case BYTE_ARRAY:
			// A byte[] is kept; anything else becomes the UTF-8 bytes of its text, not a Base64
			// decode as for strings.
			return value instanceof byte[] ? value : toString(value).getBytes(StandardCharsets.UTF_8);
		default:
			// Other kinds convert the object's text form, so a Boolean for BOOLEAN is parsed from
			// "true".
			return valueOf(toString(value));
		}
	}

	private static Date parse(final String pattern, final String text) throws ParseException {
		final SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		return format.parse(text);
	}

	@Override
	public String toString(final Object value) {
		if (value == null) {
			return "";
		}
		// Byte arrays are written as Base64, the form that valueOf decodes for BYTE_ARRAY.
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation, so 1E+3 is written 1000.
			return ((BigDecimal) value).toPlainString();
		}
		// Plain Dates are wrapped as a GHDate of this kind before printing; GHDate values print as
		// they are.
		if (value instanceof Date && !(value instanceof GHDate)) {
			switch (m_native) {
			case DATE:
				return GHDate.createDate((Date) value).toString();
			case TIME:
				return GHDate.createTime(((Date) value).getTime()).toString();
			default:
				return GHDate.createDateTime((Date) value).toString();
			}
		}
		return String.valueOf(value);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof NativeType)) {
			return false;
		}
		final NativeType other = (NativeType) obj;
		return m_native == other.m_native && m_name.equals(other.m_name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(m_native, m_name);
	}

	@Override
	public String toString() {
		return m_name;
	}
}
