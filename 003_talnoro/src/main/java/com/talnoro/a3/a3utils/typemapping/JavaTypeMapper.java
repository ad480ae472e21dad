package com.talnoro.a3.a3utils.typemapping;

import java.util.HashMap;
import java.util.Map;

import com.talnoro.type.NativeTypes;

/**
 * Maps Java classes, by name, to the native types of message fields.
 */
public final class JavaTypeMapper {

	private static final JavaTypeMapper INSTANCE = new JavaTypeMapper();

	private final Map<String, Mapping> m_mappings = new HashMap<>();

	private JavaTypeMapper() {
		map(NativeTypes.STRING, String.class, CharSequence.class);
		map(NativeTypes.INT, Integer.class, int.class);
		map(NativeTypes.LONG, Long.class, long.class);
		map(NativeTypes.DOUBLE, Double.class, double.class);
		map(NativeTypes.FLOAT, Float.class, float.class);
		map(NativeTypes.BOOLEAN, Boolean.class, boolean.class);
		map(NativeTypes.SHORT, Short.class, short.class);
		map(NativeTypes.BYTE, Byte.class, byte.class);
		map(NativeTypes.CHAR, Character.class, char.class);
		map(NativeTypes.BYTE_ARRAY, byte[].class);
		map(NativeTypes.DATETIME, java.util.Date.class, java.sql.Date.class, java.sql.Timestamp.class, java.sql.Time.class,
				com.talnoro.utils.GHDate.class);
	}

	public static JavaTypeMapper getInstance() {
		return INSTANCE;
	}

	/** @return the mapping of the class of that name ({@link Class#getName()}), or null when it has none */
	public Mapping getMapping(final String className) {
		return m_mappings.get(className);
	}

	private void map(final NativeTypes type, final Class<?>... classes) {
		for (final Class<?> c : classes) {
			m_mappings.put(c.getName(), new Mapping(c.getName(), type.getInstance()));
		}
	}
}
