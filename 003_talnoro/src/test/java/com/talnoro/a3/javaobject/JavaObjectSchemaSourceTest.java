/*
 * Builds a jar that holds only the JDK's Point class file in a temporary folder. It then points a
 * schema-source config at the jar by ID and location URI, and reads the schema through the Java
 * object template. The checks are that the class becomes a root named by its simple name, that a
 * double property maps to the "#Double" ID, that a property of the class's own type refers back to
 * it by full class name, and that only one definition results.
 */
package com.talnoro.a3.javaobject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.URISchemaSource;

import java.awt.Point;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A jar read into its schema through the template that the Java object resources use. */
class JavaObjectSchemaSourceTest {

	@Test
	void readsEachPublicClassAsARootWithItsBeanProperties(@TempDir final Path dir) throws Exception {
		// The jar is written fresh in JUnit's temporary folder, so the test reads nothing but the
		// class copied in below.
		final Path jar = dir.resolve("shapes.jar");
		try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out);
				InputStream point = Point.class.getResourceAsStream("Point.class")) {
			// The entry name follows the class's package path, as a class file's path in a jar
			// does, and the bytes are copied unchanged from the JDK's own resource.
			jarOut.putNextEntry(new JarEntry("java/awt/Point.class"));
			point.transferTo(jarOut);
			jarOut.closeEntry();
		}
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.set(URISchemaSource.ID, "shapes");
		config.set(URISchemaSource.LOCATION, jar.toUri().toString());

		// The template builds the source from the config, and refresh then reads the jar and
		// returns the schema.
		final Schema schema = new JavaObjectSchemaSourceTemplate().create(config, null).refresh(null);

		final Root root = schema.getRoots().getChildrenRO().iterator().next();
		assertEquals("Point", root.getName());
		final Definition point = schema.getDefinitions().getChild(root.getID());
		final Map<String, String> fields = new HashMap<>();
		for (final AssocDef field : point.getChildrenRO()) {
			fields.put(field.getName(), field.getID());
		}
		assertEquals("#Double", fields.get("x"));
		// A property of a class type refers to that class's definition, defined once.
		assertEquals("java.awt.Point", fields.get("location"));
		assertEquals(1, schema.getDefinitions().getChildrenRO().size());
	}
}
