package com.talnoro.type;

import java.util.Set;

/**
 * Contributes types, most often aliases of native types, to the type system through the A3
 * plug-in registry.
 */
public interface TypePlugin {

	Class<TypePlugin> EXTENSION_POINT_ID = TypePlugin.class;

	/** @return the ID of the message formatter that these types belong to */
	String getMessageFormatterID();

	/** @return the types contributed */
	Set<Type> getTypes();
}
