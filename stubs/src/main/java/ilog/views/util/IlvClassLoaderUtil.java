/*
 * Stand-in for ILOG JViews' IlvClassLoaderUtil (commercial, not served by any registry): keeps
 * the class loaders through which classes named by the program (renderer aliases) are found.
 */
package ilog.views.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IlvClassLoaderUtil {
	private static final List<ClassLoader> LOADERS = new CopyOnWriteArrayList<>();

	private IlvClassLoaderUtil() {
	}

	public static void registerClassLoader(ClassLoader loader) {
		if (!LOADERS.contains(loader)) {
			LOADERS.add(loader);
		}
	}

	public static Class<?> forName(String name) throws ClassNotFoundException {
		for (ClassLoader l : LOADERS) {
			try {
				return Class.forName(name, true, l);
			} catch (ClassNotFoundException e) {
				// try the next one
			}
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		return context != null ? Class.forName(name, true, context) : Class.forName(name);
	}
}
