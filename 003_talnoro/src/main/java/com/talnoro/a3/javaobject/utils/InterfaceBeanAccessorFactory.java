package com.talnoro.a3.javaobject.utils;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the properties of a Java class through its public getters ("getX", or "isX" for a
 * boolean), those that its interfaces declare included, so that an object seen only through an
 * interface (a proxy, a callback argument) shows the same fields as its class.
 */
public class InterfaceBeanAccessorFactory {

	/** Reads one property of an object. */
	public static final class BeanAccessor {
		private final String m_name;
		private final Method m_getter;

		BeanAccessor(final String name, final Method getter) {
			m_name = name;
			m_getter = getter;
		}

		public String getName() {
			return m_name;
		}

		public Class<?> getType() {
			return m_getter.getReturnType();
		}

		/** @return the value of the property of the object */
		public Object get(final Object object) {
			try {
				return m_getter.invoke(object);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
		}
	}

	/** @return the readable properties of the class, by name, in the order the introspector gives */
	public List<BeanAccessor> getAccessors(final Class<?> type) {
		final Map<String, BeanAccessor> accessors = new LinkedHashMap<>();
		X_add(type, accessors);
		if (type.isInterface()) {
			for (final Class<?> parent : type.getInterfaces()) {
				X_add(parent, accessors);
			}
		}
		return new ArrayList<>(accessors.values());
	}

	private static void X_add(final Class<?> type, final Map<String, BeanAccessor> accessors) {
		final BeanInfo info;
		try {
			info = Introspector.getBeanInfo(type, type.isInterface() ? null : Object.class);
		} catch (IntrospectionException e) {
			return;
		}
		for (final PropertyDescriptor pd : info.getPropertyDescriptors()) {
			final Method getter = pd.getReadMethod();
			if (getter != null && Modifier.isPublic(getter.getDeclaringClass().getModifiers()) && !accessors.containsKey(pd.getName())) {
				accessors.put(pd.getName(), new BeanAccessor(pd.getName(), getter));
			}
		}
	}
}
