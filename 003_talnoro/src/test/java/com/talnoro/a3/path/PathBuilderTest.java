/*
 * Tests path text parsing and the builder's rewrite steps. One test parses a three-part path, sets
 * every occurrence to zero, and checks that the leading message part stays the shared constant
 * with no occurrence. It also checks that a wildcard copy of an indexed part loses both uniqueness
 * and occurrence and prints as [*]. The other test reduces three paths with values to a minimal
 * set, where two paths that differ only in an occurrence merge under a wildcard.
 */
package com.talnoro.a3.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.utils.PairValue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Paths as text, their parts and their wildcards. */
class PathBuilderTest {

	@Test
	void aPathsPartKeepsNoOccurrenceAndAWildcardHasNone() {
		// replaceAllOccurrences(0) turns a[2] into a[0], while the HEADER part is returned as the
		// same constant with no occurrence at all.
		final List<IPathSegment> path = new PathBuilder(PathBuilder.valueOf("HEADER/a[2]/b")).replaceAllOccurrences(0).build();
		assertSame(PathRoots.HEADER, path.get(0), "the part of the message is not given an occurrence");
		assertNull(path.get(0).occurrence());
		assertEquals(Integer.valueOf(0), path.get(1).occurrence());

		final IPathSegment wildcard = PathBuilder.asWildcard(path.get(1));
		assertFalse(wildcard.isUnique());
		assertNull(wildcard.occurrence());
		assertEquals("HEADER/a[*]/b", PathBuilder.asString(Arrays.asList(path.get(0), wildcard, path.get(2))));
	}

	@Test
	void pathsThatDifferOnlyInOccurrencesBecomeOneWithAWildcard() {
		final Collection<PairValue<List<IPathSegment>, String>> minimal = PathBuilder.getMinimalPathSet(Arrays.asList(
				PairValue.of(PathBuilder.valueOf("BODY/order/line[200]/sku"), "first"),
				PairValue.of(PathBuilder.valueOf("BODY/order/line[300]/sku"), "second"),
				PairValue.of(PathBuilder.valueOf("BODY/order/total"), "third")));

		// Three paths go in: line[200] and line[300] become a single line[*] path, and total stays
		// on its own, which gives two.
		assertEquals(2, minimal.size());
		final PairValue<List<IPathSegment>, String> lines = minimal.iterator().next();
		assertEquals("BODY/order/line[*]/sku", PathBuilder.asString(lines.getFirst()));
		// The merged path keeps the value of the first path it replaced, "first" rather than
		// "second".
		assertEquals("first", lines.getSecond());
	}
}
