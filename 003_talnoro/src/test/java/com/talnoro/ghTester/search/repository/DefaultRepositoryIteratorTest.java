/*
 * Checks that the text an iterator looks for inside files is matched literally, so a character
 * with regular-expression meaning, such as an open bracket, needs no escaping.
 */
package com.talnoro.ghTester.search.repository;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.junit.jupiter.api.Test;

class DefaultRepositoryIteratorTest {

	@Test
	void containsTextWithBracketsIsSearchedForLiterally() {
		IFile file = file("Orders.java", "int total = sum(items);\n");

		DefaultRepositoryIterator found = new DefaultRepositoryIterator(null, file, "*.java", "sum(", false, false);
		assertTrue(found.hasNext());
		assertSame(file, found.next());

		// The file does not contain "sum(x", so it yields nothing and the match rests on content.
		assertFalse(new DefaultRepositoryIterator(null, file, "*.java", "sum(x", false, false).hasNext());
	}

	private static IFile file(String name, String contents) {
		return (IFile) Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getName":
				return name;
			case "getContents":
				return new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
			// hashCode and equals return primitives, so answering null would fail on unboxing, and
			// identity keeps the proxy usable in sets and maps.
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return null;
			}
		});
	}
}
