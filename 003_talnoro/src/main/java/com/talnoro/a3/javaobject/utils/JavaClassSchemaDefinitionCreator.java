package com.talnoro.a3.javaobject.utils;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.type.NativeTypes;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds to a schema one definition for each Java class, keyed by the class's name, with one field
 * for each bean property; the classes that the properties name are defined in turn. Simple types
 * (primitives, their wrappers, strings, dates, byte arrays) become scalars.
 */
public final class JavaClassSchemaDefinitionCreator {

	private static final Map<String, NativeTypes> SIMPLE_TYPES = new HashMap<>();

	static {
		put(NativeTypes.BOOLEAN, "boolean", "java.lang.Boolean");
		put(NativeTypes.BYTE, "byte", "java.lang.Byte");
		put(NativeTypes.CHAR, "char", "java.lang.Character");
		put(NativeTypes.SHORT, "short", "java.lang.Short");
		put(NativeTypes.INT, "int", "java.lang.Integer");
		put(NativeTypes.LONG, "long", "java.lang.Long", "java.math.BigInteger");
		put(NativeTypes.FLOAT, "float", "java.lang.Float");
		put(NativeTypes.DOUBLE, "double", "java.lang.Double", "java.math.BigDecimal");
		put(NativeTypes.STRING, "java.lang.String", "java.lang.CharSequence", "java.lang.Enum");
		put(NativeTypes.BYTE_ARRAY, "[B");
		put(NativeTypes.DATETIME, "java.util.Date", "java.util.Calendar", "java.sql.Timestamp");
		put(NativeTypes.DATE, "java.sql.Date");
		put(NativeTypes.TIME, "java.sql.Time");
		put(NativeTypes.QNAME, "javax.xml.namespace.QName");
		put(NativeTypes.OBJECT, "java.lang.Object");
	}

	private static void put(final NativeTypes type, final String... names) {
		for (final String name : names) {
			SIMPLE_TYPES.put(name, type);
		}
	}

	private final Schema m_schema;

	private JavaClassSchemaDefinitionCreator(final Schema schema) {
		m_schema = schema;
	}

	public static JavaClassSchemaDefinitionCreator create(final Schema schema) {
		return new JavaClassSchemaDefinitionCreator(schema);
	}

	/**
	 * @return the scalar ID ("#Integer", ...) of a simple Java type; for any other class, the very
	 *         name that was passed in, which is the ID of its definition
	 */
	public static String getType(final String className) {
		final NativeTypes type = SIMPLE_TYPES.get(className);
		return type == null ? className : "#" + type.getName();
	}

	/** @return the ID of the definition or scalar of the class */
	static String getType(final Class<?> type) {
		if (type.isEnum()) {
			return "#" + NativeTypes.STRING.getName();
		}
		return getType(type.getName());
	}

	/**
	 * Adds the definitions of the named classes, loaded through the class loader, and of the classes
	 * that their properties use. A class that cannot be loaded is left out.
	 */
	public void addClassDefinitions(final Collection<String> classNames, final ClassLoader classLoader,
			final InterfaceBeanAccessorFactory accessors) {
		final Deque<Class<?>> todo = new ArrayDeque<>();
		for (final String name : classNames) {
			try {
				todo.add(Class.forName(name, false, classLoader));
			} catch (ClassNotFoundException | LinkageError e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot load class " + name, e);
			}
		}
		while (!todo.isEmpty()) {
			final Class<?> type = todo.poll();
			final String id = getType(type);
			if (id.startsWith("#")) {
				X_addScalar(id);
				continue;
			}
			if (m_schema.getDefinitions().getChild(id) != null) {
				continue;
			}
			final Definition definition = SchemaElementFactory.createDefinition();
			definition.setID(id);
			definition.setName(type.getSimpleName());
			definition.setNameFixed(true);
			definition.setMetaType(type.getName());
			definition.setMinChild(0);
			definition.setMaxChild(-1);
			m_schema.getDefinitions().addChild(definition);
			if (type.isArray()) {
				definition.addChild(X_field("item", type.getComponentType(), -1, todo));
			} else {
				for (final InterfaceBeanAccessorFactory.BeanAccessor accessor : accessors.getAccessors(type)) {
					definition.addChild(X_field(accessor.getName(), accessor.getType(), 1, todo));
				}
			}
		}
	}

	private AssocDef X_field(final String name, final Class<?> type, final int maxOccurs, final Deque<Class<?>> todo) {
		final AssocDef ad = SchemaElementFactory.createAssocDef();
		final String id = getType(type);
		ad.setID(id);
		ad.setIDFixed(true);
		ad.setName(name);
		ad.setNameFixed(true);
		ad.setMetaType(type.getName());
		ad.setMinOccurs(0);
		ad.setMaxOccurs(maxOccurs);
		if (id.startsWith("#")) {
			X_addScalar(id);
		} else {
			todo.add(type);
		}
		return ad;
	}

	private void X_addScalar(final String id) {
		if (!m_schema.getScalars().containsScalar(id)) {
			m_schema.getScalars().addChild(SchemaElementFactory.createScalar(id, id));
		}
	}
}
