/*
 * Checks that a stream resolver built over a catalog file reads a mapped schema from the catalog's
 * target, and passes any other URI to a fallback resolver while reporting it as unmapped. The
 * catalog is built in memory, written out with toXML and read back by the resolver, so that round
 * trip is covered too.
 */
package com.talnoro.ghTester.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.schema.cache.StreamResolver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLCatalogTest {

	@Test
	void aCachedSchemaIsReadFromWhereTheCatalogMapsItAndAnUnmappedOneFromItsOwnPlace(@TempDir final Path dir) throws Exception {
		Files.writeString(dir.resolve("copy.xsd"), "cached");
		final XMLCatalog catalog = new XMLCatalog();
		// The key carries a dot-dot segment and a fragment, yet the lookup below uses the plain
		// URI, so the test expects the two to match.
		catalog.addURIEntry(URI.create("http://example.com/a/../types.xsd#x"), dir.resolve("copy.xsd").toUri());
		final Path file = dir.resolve("catalog.xml");
		Files.writeString(file, catalog.toXML());

		final List<URI> unmapped = new ArrayList<>();
		final StreamResolver fallback = new StreamResolver() {
			@Override
			public InputStream open(final URI uri) throws IOException {
				// Prefixing the URI shows which resolver answered and for which URI.
				return new ByteArrayInputStream(("live " + uri).getBytes(StandardCharsets.UTF_8));
			}
		};
		final XMLCatalogStreamResolver resolver = new XMLCatalogStreamResolver(file.toUri(), fallback, unmapped::add, uri -> false);

		assertEquals("cached", read(resolver.open(URI.create("http://example.com/types.xsd"))));
		assertEquals("live http://example.com/other.xsd", read(resolver.open(URI.create("http://example.com/other.xsd"))));
		assertEquals(List.of(URI.create("http://example.com/other.xsd")), unmapped);
	}

	private static String read(final InputStream in) throws IOException {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
