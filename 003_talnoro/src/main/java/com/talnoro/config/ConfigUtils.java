package com.talnoro.config;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Saves and loads {@link XMLObject}s, lists and maps as child nodes of a {@link Config}. An
 * object's node carries the {@link TypeId} of its class in the {@link #TYPE_ID} parameter, so
 * that loading creates the same class again (see {@link Implementations}).
 */
public final class ConfigUtils {

	/** The parameter that holds the type id of a saved object. */
	private static final String TYPE_ID = "typeId";

	private ConfigUtils() {
	}

	/**
	 * Adds a child called element holding the object; nothing is added for a null object.
	 */
	public static void save(final Config parent, final String element, final XMLObject object) {
		if (object != null) {
			final Config child = parent.createNew(element);
			final String typeId = Implementations.typeIdOf(object.getClass());
			if (typeId != null) {
				child.set(TYPE_ID, typeId);
			}
			object.saveState(child);
			parent.addChild(child);
		}
	}

	/**
	 * Adds a child called listElement with one child called itemElement for each object.
	 */
	public static void save(final Config parent, final String listElement, final String itemElement, final List<? extends XMLObject> objects) {
		if (objects != null) {
			final Config list = parent.createNew(listElement);
			for (final XMLObject object : objects) {
				save(list, itemElement, object);
			}
			parent.addChild(list);
		}
	}

	/**
	 * Adds a child called listElement with one child called itemElement for each value, the value
	 * held in its attribute parameter.
	 */
	public static void save(final Config parent, final String listElement, final String itemElement, final String attribute, final Collection<String> values) {
		if (values != null) {
			final Config list = parent.createNew(listElement);
			for (final String value : values) {
				final Config item = list.createNew(itemElement);
				item.set(attribute, value);
				list.addChild(item);
			}
			parent.addChild(list);
		}
	}

	/**
	 * Adds a child called listElement with one child called itemElement for each entry, holding
	 * the key in keyAttribute and the value in valueAttribute.
	 */
	public static void save(final Config parent, final String listElement, final String itemElement, final String keyAttribute, final String valueAttribute, final Map<String, String> entries) {
		if (entries != null) {
			final Config list = parent.createNew(listElement);
			for (final Map.Entry<String, String> entry : entries.entrySet()) {
				final Config item = list.createNew(itemElement);
				item.set(keyAttribute, entry.getKey());
				item.set(valueAttribute, entry.getValue());
				list.addChild(item);
			}
			parent.addChild(list);
		}
	}

	/**
	 * @return the object saved in the node, of the class its type id names, or null when the node
	 *         is null
	 * @throws IllegalStateException when the node names no known class of the type, or the object
	 *             cannot be created or restored
	 */
	public static <T> T load(final Class<T> type, final Config config) {
		if (config == null) {
			return null;
		}
		final String typeId = config.getString(TYPE_ID);
		final Class<? extends T> implementation = Implementations.find(type, typeId);
		if (implementation == null) {
			throw new IllegalStateException("No " + type.getName() + " is registered for the type id " + typeId + " of " + config.getName());
		}
		try {
			final T object = implementation.getDeclaredConstructor().newInstance();
			if (object instanceof XMLObject) {
				((XMLObject) object).restoreState(config);
			}
			return object;
		} catch (final ConfigException e) {
			throw new IllegalStateException("Cannot restore " + config.getName() + ": " + e.getMessage(), e);
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + implementation.getName(), e);
		}
	}

	/**
	 * Replaces the content of the list with the objects saved in the itemElement children of the
	 * node; a null node leaves the list empty.
	 */
	public static <T> void load(final List<? super T> objects, final Class<T> type, final Config list, final String itemElement) {
		objects.clear();
		if (list != null) {
			for (final Config item : list.getChildrenCalled(itemElement)) {
				objects.add(load(type, item));
			}
		}
	}

	/**
	 * Replaces the content of the collection with the attribute values of the itemElement
	 * children of the node; a null node leaves it empty.
	 */
	public static void load(final Collection<String> values, final Config list, final String itemElement, final String attribute) {
		values.clear();
		if (list != null) {
			for (final Config item : list.getChildrenCalled(itemElement)) {
				values.add(item.getString(attribute));
			}
		}
	}

	/**
	 * Replaces the content of the map with the key and value attributes of the itemElement
	 * children of the node; a null node leaves it empty.
	 */
	public static void load(final Map<String, String> entries, final Config list, final String itemElement, final String keyAttribute, final String valueAttribute) {
		entries.clear();
		if (list != null) {
			for (final Config item : list.getChildrenCalled(itemElement)) {
				entries.put(item.getString(keyAttribute), item.getString(valueAttribute));
			}
		}
	}
}
