package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.type.NativeTypes;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Turns a Java object into a message tree. A simple value (number, string, date...) becomes a
 * leaf of its native type, whose meta type is that type's name. Any other object becomes a node
 * of meta type "Object" with a "type" field (its class) and "fields" (meta type "Fields"), one for
 * each bean property; a collection or array a "Collection" with its "elements" (meta type
 * "Elements"); a map a "Map" with its "entrySet" (meta type "EntrySet") of key and value pairs;
 * an enum an "Enum" with its "type" and "value". An object already on the path is written as its
 * type alone, so cycles end.
 */
public final class JavaObjectMessageBuilder {

	private final InterfaceBeanAccessorFactory m_accessors;

	private JavaObjectMessageBuilder(final InterfaceBeanAccessorFactory accessors) {
		m_accessors = accessors;
	}

	public static JavaObjectMessageBuilder create(final InterfaceBeanAccessorFactory accessors) {
		return new JavaObjectMessageBuilder(accessors);
	}

	/**
	 * @param nodeFactory the node whose {@link MessageFieldNode#createNewNode()} makes the nodes
	 * @param setValue true to set the leaves' values, false to set them as expressions
	 * @return the tree of the object, named by its class's simple name
	 */
	public MessageFieldNode createObjectNode(final MessageFieldNode nodeFactory, final Object object, final boolean setValue) {
		return X_node(nodeFactory, object == null ? "null" : object.getClass().getSimpleName(), object, setValue,
				new IdentityHashMap<>());
	}

	private MessageFieldNode X_node(final MessageFieldNode factory, final String name, final Object object, final boolean setValue,
			final Map<Object, Boolean> path) {
		final MessageFieldNode node = factory.createNewNode();
		node.setName(name);
		if (object == null) {
			X_leaf(node, NativeTypes.STRING, null, setValue);
			return node;
		}
		final Class<?> type = object.getClass();
		final String scalar = JavaClassSchemaDefinitionCreator.getType(type);
		if (type.isEnum()) {
			X_message(node, "Enum");
			node.addChild(X_simple(factory, "type", type.getName(), setValue));
			node.addChild(X_simple(factory, "value", ((Enum<?>) object).name(), setValue));
			return node;
		}
		if (scalar.startsWith("#") && !NativeTypes.OBJECT.getName().equals(scalar.substring(1))) {
			X_leaf(node, X_nativeType(scalar.substring(1)), object, setValue);
			return node;
		}
		if (path.containsKey(object)) {
			X_message(node, "Object");
			node.addChild(X_simple(factory, "type", type.getName(), setValue));
			return node;
		}
		path.put(object, Boolean.TRUE);
		try {
			if (object instanceof Collection || type.isArray()) {
				X_message(node, "Collection");
				node.addChild(X_simple(factory, "type", type.getName(), setValue));
				final MessageFieldNode elements = X_container(factory, "elements", "Elements");
				if (type.isArray()) {
					for (int i = 0; i < Array.getLength(object); i++) {
						elements.addChild(X_node(factory, "element", Array.get(object, i), setValue, path));
					}
				} else {
					for (final Object element : (Collection<?>) object) {
						elements.addChild(X_node(factory, "element", element, setValue, path));
					}
				}
				node.addChild(elements);
			} else if (object instanceof Map) {
				X_message(node, "Map");
				node.addChild(X_simple(factory, "type", type.getName(), setValue));
				final MessageFieldNode entries = X_container(factory, "entrySet", "EntrySet");
				for (final Map.Entry<?, ?> e : ((Map<?, ?>) object).entrySet()) {
					final MessageFieldNode entry = X_container(factory, "entry", "Entry");
					entry.addChild(X_node(factory, "key", e.getKey(), setValue, path));
					entry.addChild(X_node(factory, "value", e.getValue(), setValue, path));
					entries.addChild(entry);
				}
				node.addChild(entries);
			} else {
				X_message(node, "Object");
				node.addChild(X_simple(factory, "type", type.getName(), setValue));
				final MessageFieldNode fields = X_container(factory, "fields", "Fields");
				for (final InterfaceBeanAccessorFactory.BeanAccessor accessor : m_accessors.getAccessors(type)) {
					Object value;
					try {
						value = accessor.get(object);
					} catch (IllegalStateException e) {
						continue;
					}
					fields.addChild(X_node(factory, accessor.getName(), value, setValue, path));
				}
				node.addChild(fields);
			}
		} finally {
			path.remove(object);
		}
		return node;
	}

	private static NativeTypes X_nativeType(final String name) {
		for (final NativeTypes t : NativeTypes.values()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return NativeTypes.STRING;
	}

	private static MessageFieldNode X_container(final MessageFieldNode factory, final String name, final String metaType) {
		final MessageFieldNode node = factory.createNewNode();
		node.setName(name);
		X_message(node, metaType);
		return node;
	}

	private static void X_message(final MessageFieldNode node, final String metaType) {
		node.setMetaType(metaType);
		node.setExpression((String) null, NativeTypes.MESSAGE.getInstance());
	}

	private static MessageFieldNode X_simple(final MessageFieldNode factory, final String name, final String value,
			final boolean setValue) {
		final MessageFieldNode node = factory.createNewNode();
		node.setName(name);
		X_leaf(node, NativeTypes.STRING, value, setValue);
		return node;
	}

	private static void X_leaf(final MessageFieldNode node, final NativeTypes type, final Object value, final boolean setValue) {
		node.setMetaType(type.getName());
		if (setValue) {
			node.setValue(value, type.getInstance());
		} else {
			node.setExpression(value, type.getInstance());
		}
	}
}
