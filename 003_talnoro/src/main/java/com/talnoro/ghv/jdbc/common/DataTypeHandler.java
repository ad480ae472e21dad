package com.talnoro.ghv.jdbc.common;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Writes values of one Java type as text and reads them back, for the snapshots and workbooks of
 * database stubs.
 */
public class DataTypeHandler {

	/**
	 * The handlers of the plain value types, by class name.
	 */
	public static final Map<String, DataTypeHandler> primitiveTypes;

	static {
		Map<String, DataTypeHandler> types = new HashMap<String, DataTypeHandler>();
		X_add(types, String.class, s -> s);
		X_add(types, Integer.class, Integer::valueOf);
		X_add(types, Long.class, Long::valueOf);
		X_add(types, Short.class, Short::valueOf);
		X_add(types, Byte.class, Byte::valueOf);
		X_add(types, Boolean.class, Boolean::valueOf);
		X_add(types, Double.class, Double::valueOf);
		X_add(types, Float.class, Float::valueOf);
		X_add(types, BigDecimal.class, BigDecimal::new);
		X_add(types, BigInteger.class, BigInteger::new);
		X_add(types, java.sql.Date.class, java.sql.Date::valueOf);
		X_add(types, java.sql.Time.class, java.sql.Time::valueOf);
		X_add(types, java.sql.Timestamp.class, java.sql.Timestamp::valueOf);
		primitiveTypes = Collections.unmodifiableMap(types);
	}

	private static void X_add(Map<String, DataTypeHandler> types, Class<?> type, Function<String, Object> parse) {
		types.put(type.getName(), new DataTypeHandler(parse));
	}

	private final Function<String, Object> m_parse;

	private DataTypeHandler(Function<String, Object> parse) {
		m_parse = parse;
	}

	public String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * The connection is that of the database the value comes from; plain values do not need it.
	 */
	public String toString(Object value, Connection connection) {
		return toString(value);
	}

	public Object toObject(String text, Connection connection) {
		return text == null ? null : m_parse.apply(text);
	}
}
