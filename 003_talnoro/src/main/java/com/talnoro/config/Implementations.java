package com.talnoro.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the classes that may stand in a saved node for a declared {@link XMLObject}
 * type: {@link ConfigUtils#load(Class, Config)} creates the registered class whose
 * {@link TypeId} is the one saved.
 */
public final class Implementations {

	private static final Map<Class<?>, List<Class<?>>> REGISTRY = new ConcurrentHashMap<Class<?>, List<Class<?>>>();

	private Implementations() {
	}

	/**
	 * Registers the implementations of a type, replacing any registered before. A concrete type
	 * may be registered with none: it then stands for itself.
	 */
	public static void register(final Class<?> type, final Class<?>... implementations) {
		REGISTRY.put(type, new ArrayList<Class<?>>(Arrays.asList(implementations)));
	}

	/**
	 * @return the implementations registered for the type, in the order given (empty when none)
	 */
	public static List<Class<?>> registered(final Class<?> type) {
		final List<Class<?>> registered = REGISTRY.get(type);
		return registered == null ? new ArrayList<Class<?>>() : new ArrayList<Class<?>>(registered);
	}

	/**
	 * @return the class to create for a node of the declared type saved with the given type id
	 *         (null when none was saved), or null when no such class is known
	 */
	static <T> Class<? extends T> find(final Class<T> type, final String typeId) {
		final List<Class<?>> registered = REGISTRY.get(type);
		if (registered != null) {
			for (final Class<?> implementation : registered) {
				if (type.isAssignableFrom(implementation) && typeId != null && typeId.equals(typeIdOf(implementation))) {
					return implementation.asSubclass(type);
				}
			}
		}
		if (!type.isInterface() && !java.lang.reflect.Modifier.isAbstract(type.getModifiers())
				&& (typeId == null || typeId.equals(typeIdOf(type)))) {
			return type;
		}
		return null;
	}

	static String typeIdOf(final Class<?> implementation) {
		final TypeId id = implementation.getAnnotation(TypeId.class);
		return id == null ? null : id.value();
	}
}
