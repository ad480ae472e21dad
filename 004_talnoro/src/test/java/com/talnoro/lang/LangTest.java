/*
 * Checks three helpers of the package: a reference-counted shared resource, a predicate that stops
 * asking after its first match, and a filtered view of a collection that stays live.
 */
package com.talnoro.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LangTest {

	@Test
	void sharedResourceLivesFromFirstOpenToLastClose() {
		final List<String> events = new ArrayList<String>();
		final ReferenceCountedResource<Object> shared = ReferenceCountedResource.createFor(new ReferenceCountedResource.ResourceManager<Object>() {
			@Override
			public Object create() {
				events.add("create");
				return new Object();
			}

			@Override
			public void destroy(final Object resource) {
				events.add("destroy");
			}
		});
		// Two opens share one object, created once, and the first close only lowers the count. The
		// second close destroys the object, and the third, with the count at zero, destroys
		// nothing more. An open after that creates a new object.
		final Object first = shared.open();
		assertSame(first, shared.open());
		shared.close();
		assertEquals(Arrays.asList("create"), events);
		shared.close();
		shared.close();
		assertEquals(Arrays.asList("create", "destroy"), events);
		assertNotSame(first, shared.open());
	}

	@Test
	void onceStopsAskingAfterTheFirstMatch() {
		final List<String> asked = new ArrayList<String>();
		final com.google.common.base.Predicate<String> once = Predicates.once(new Predicate<String>() {
			@Override
			public boolean matches(final String tag) {
				asked.add(tag);
				return tag.startsWith("DM");
			}
		});
		// The wrapped predicate is asked until it first matches: "a" is asked and fails, "DM1"
		// matches, and "DM2" never reaches it.
		for (final String tag : new String[] { "a", "DM1", "DM2" }) {
			once.apply(tag);
		}
		assertEquals(Arrays.asList("a", "DM1"), asked);
	}

	@Test
	void filterIsALiveView() {
		final List<Integer> source = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
		final Iterable<Integer> even = Predicates.filter(source, new Predicate<Integer>() {
			@Override
			public boolean matches(final Integer i) {
				return i % 2 == 0;
			}
		});
		// The 4 added after the filter was made still shows up in the walk, so the filter reads
		// the source each time it is iterated.
		source.add(4);
		final List<Integer> seen = new ArrayList<Integer>();
		even.forEach(seen::add);
		assertEquals(Arrays.asList(2, 4), seen);
	}
}
