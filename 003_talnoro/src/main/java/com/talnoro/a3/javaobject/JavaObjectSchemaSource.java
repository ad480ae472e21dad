/*
 * Builds a schema from a jar: the class entry names are listed and sorted, and each class is
 * loaded without initialising through a class loader over the jar. The public classes that are not
 * annotations become roots. JavaClassSchemaDefinitionCreator adds their definitions, and those of
 * the classes their properties use, while the loader is still open.
 */
package com.talnoro.a3.javaobject;

import com.talnoro.a3.javaobject.utils.InterfaceBeanAccessorFactory;
import com.talnoro.a3.javaobject.utils.JavaClassSchemaDefinitionCreator;
import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.URISchemaSource;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The schema of the Java classes of a jar: one root for each public top-level class, whose
 * definition has a field for each bean property (see {@link JavaClassSchemaDefinitionCreator}).
 */
public class JavaObjectSchemaSource extends URISchemaSource {

	/** The extensions of the files that hold Java object schemas. */
	public static final Collection<String> RESOURCE_EXTENSIONS = Collections.singletonList("jar");

	public JavaObjectSchemaSource(final Config config, final IdentityProvider identityProvider) {
		super(config, identityProvider, JavaObjectPlugin.JAVA_SCHEMA_TYPE);
	}

	@Override
	protected void build(final Schema schema, final URI uri, final SchemaWarningHandler warningHandler) throws Exception {
		// new File(uri) accepts only file URIs, so the jar must be a local file.
		final File jar = new File(uri);
		final List<String> classNames = new ArrayList<>();
		try (JarFile file = new JarFile(jar)) {
			final Enumeration<JarEntry> entries = file.entries();
			while (entries.hasMoreElements()) {
				final String name = entries.nextElement().getName();
				// Names with "$" (nested and anonymous classes), module-info and package-info
				// never become roots.
				if (name.endsWith(".class") && !name.contains("$") && !name.endsWith("module-info.class")
						&& !name.endsWith("package-info.class")) {
					// "a/b/Foo.class" becomes "a.b.Foo".
					classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
				}
			}
		}
		// Sorting gives the roots an alphabetical order.
		Collections.sort(classNames);
		// The jar's classes resolve other types through this plugin's class loader. The loader
		// closes when the block ends, so the definitions must be built inside it.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader())) {
			final List<String> publicClasses = new ArrayList<>();
			for (final String name : classNames) {
				try {
					// Passing false skips static initialisers. A class that fails to load only
					// adds a warning, when there is a handler, and is left out.
					final Class<?> type = Class.forName(name, false, loader);
					if (Modifier.isPublic(type.getModifiers()) && !type.isAnnotation()) {
						publicClasses.add(name);
					}
				} catch (ClassNotFoundException | LinkageError e) {
					if (warningHandler != null) {
						warningHandler.addWarning(getID(), "Cannot load class " + name + ": " + e);
					}
				}
			}
			JavaClassSchemaDefinitionCreator.create(schema).addClassDefinitions(publicClasses, loader, new InterfaceBeanAccessorFactory());
			for (final String name : publicClasses) {
				// For a class that is not simple, getType(String) gives back the class name, which
				// is the ID of its definition.
				final Root root = SchemaElementFactory.createRoot(JavaClassSchemaDefinitionCreator.getType(name));
				root.setName(name.substring(name.lastIndexOf('.') + 1));
				root.setMetaType(name);
				schema.getRoots().addChild(root);
			}
		}
	}
}
