package com.talnoro.type;

/**
 * Finds the type of a native type code, as fields store it.
 */
public final class TypeManager {

	public static final TypeManager INSTANCE = new TypeManager();

	private TypeManager() {
	}

	public static TypeManager getTypeManager() {
		return INSTANCE;
	}

	/** @return true when the code is that of a native kind of value */
	public boolean isNativeType(final int type) {
		return NativeTypes.fromType(type) != null;
	}

	/**
	 * @return true when the type is the native type of its code, not a type of its own (such as a
	 *         meta type) that stores values under that code
	 */
	public boolean isNativeType(final Type type) {
		final NativeTypes nativeType = type == null ? null : NativeTypes.fromType(type.getType());
		return nativeType != null && nativeType.getInstance() == type;
	}

	/** @return the native type with that code; an unknown code gives the string type */
	public Type getNativeType(final int type) {
		final NativeTypes nativeType = NativeTypes.fromType(type);
		return nativeType == null ? NativeTypes.STRING.getInstance() : nativeType.getInstance();
	}

	/** @return the native type with that code; an unknown code gives the string type */
	public Type getPrimitiveType(final int type) {
		return getNativeType(type);
	}
}
