/*
 * Checks how TagDataStoreTagReplacer replaces tags written between %% marks with values from a tag
 * store, and how AggregatedTagDataStore layers several stores by scope. Text with tags in it comes
 * back as a string, a text that is one whole tag comes back as the value object itself, and a
 * missing tag raises TagNotFoundException. With scopes, a read takes the tag from the lowest scope
 * holding it, and setValue writes to the scope that already holds it.
 */
package com.talnoro.tags;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TagDataStoreTagReplacerTest {

	/**
	 * Scope 0 holds the local store and scope 1 the environment store; a tag in scope 0 hides the
	 * same tag in scope 1.
	 */
	private static final AggregatedTagDataStore.Scope LOCAL = AggregatedTagDataStore.asScope(0);
	private static final AggregatedTagDataStore.Scope ENVIRONMENT = AggregatedTagDataStore.asScope(1);

	@Test
	void replacesKnownTagsInText() {
		final DefaultTagDataStore store = new DefaultTagDataStore();
		store.newValue("host", null, "localhost");
		// A tag name may contain a slash, and the Integer value is written into the text as 8080.
		store.newValue("PORT/HTTP", null, 8080);

		assertEquals("http://localhost:8080/x", new TagDataStoreTagReplacer(store).processTaggedString("http://%%host%%:%%PORT/HTTP%%/x"));
	}

	@Test
	void aTextThatIsOneTagGivesTheValueWithItsType() {
		final DefaultTagDataStore store = new DefaultTagDataStore();
		final List<String> rows = Arrays.asList("a", "b");
		store.newValue("rows", null, rows);

		// The result is the stored list itself, not its text form or a copy.
		assertSame(rows, new TagDataStoreTagReplacer(store).processTaggedString("%%rows%%"));
	}

	@Test
	void anUnknownTagRaisesTagNotFoundExceptionNamingIt() {
		final DefaultTagDataStore store = new DefaultTagDataStore();
		store.newValue("known", null, "v");

		final TagNotFoundException e = assertThrows(TagNotFoundException.class,
				() -> new TagDataStoreTagReplacer(store).processTaggedString("%%known%% and %%missing%%"));
		// Only the missing tag is named; the known one in the same text is not.
		assertEquals(java.util.Collections.singleton("missing"), e.getMissingTags());
	}

	@Test
	void aLowerScopeHidesTheSameTagOfAHigherScopeUntilRemoved() {
		final DefaultTagDataStore environment = new DefaultTagDataStore();
		environment.newValue("URL", null, "http://env");
		environment.newValue("ONLY_ENV", null, "e");
		final AggregatedTagDataStore store = new AggregatedTagDataStore(new AggregatedTagDataStore.Builder()
				.with(LOCAL, new DefaultTagDataStore()).with(ENVIRONMENT, environment).build());
		// newValue on the aggregate puts URL into the local scope, which is why removing it there
		// makes the environment value visible again.
		store.newValue("URL", null, "http://local");
		final TagReplacer replacer = new TagDataStoreTagReplacer(store);

		assertEquals("http://local e", replacer.processTaggedString("%%URL%% %%ONLY_ENV%%"));

		store.getTagDataStore(LOCAL).remove("URL");
		assertEquals("http://env", replacer.processTaggedString("%%URL%%"));
	}

	@Test
	void setValueWritesToTheScopeHoldingTheTagAndResetRestoresTheDefault() {
		final DefaultTagDataStore environment = new DefaultTagDataStore();
		environment.newValue("COUNT", null, "1");
		final AggregatedTagDataStore store = new AggregatedTagDataStore(new AggregatedTagDataStore.Builder()
				.with(LOCAL, new DefaultTagDataStore()).with(ENVIRONMENT, environment).build());

		// COUNT is held only by the environment store, so the write changes it there and creates
		// nothing locally; resetAllToDefault then brings back the value first given with newValue.
		store.setValue("COUNT", "2");
		assertEquals("2", environment.getValue("COUNT"));
		assertFalse(store.getTagDataStore(LOCAL).contains("COUNT"));

		store.resetAllToDefault();
		assertEquals("1", store.getValue("COUNT"));
		// setValue never creates a tag: a name no scope holds raises TagNotFoundException.
		assertThrows(TagNotFoundException.class, () -> store.setValue("NOPE", "x"));
	}

	@Test
	void anIndexedListTagGivesTheElementOfTheCurrentRow() {
		final DefaultTagDataStore store = new DefaultTagDataStore();
		store.newValue("ids", null, Arrays.asList("10", "20"));
		final DefaultFieldActionProcessingContext context = new DefaultFieldActionProcessingContext(store);
		// Marking ids as the indexed tag at index 1 makes %%ids%% stand for the list's second
		// element, 20, instead of the whole list.
		context.setTagToBeIndexed("ids");
		context.setIndexOfTag("ids", 1);

		assertEquals("id=20", new TagDataStoreTagReplacer(store).processTaggedString("id=%%ids%%", context, null, null));
	}
}
