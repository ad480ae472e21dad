/*
 * Builds home screen sequence and group contents by hand from link entries, then checks two
 * things: activating a sequence through a section moves it forward and records the new entry in
 * the section state under the grouping's name, and sequence and group tiles report the tile format
 * of their current entry.
 */
package com.talnoro.ghTester.homescreen.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.common.base.Predicates;

/**
 * Activating a sequence tile moves the sequence to its next entry, and the section state keeps that
 * entry so the progress survives a reload.
 */
class SectionTest {

	@Test
	void activatingASequenceSavesItsNewCurrentEntry() {
		final Grouping group = new GroupingImpl("intro", Grouping.GroupType.SEQUENCE);
		final SequenceContent sequence = new SequenceContent();
		sequence.addContent(new LinkContent("first", null, "First", null, null, group, null, null, null, null));
		sequence.addContent(new LinkContent("second", null, "Second", null, null, group, null, null, null, null));
		// Called once all the entries are added and before the sequence is activated or read.
		sequence.evaluateCondition(null);
		final SectionState state = new LayoutState.DefaultSectionState("section");
		// The section gets an always-true content filter and the state created above, so the
		// pointer it writes can be read back from that same state object.
		final Section section = new Section("Section", null, state, Predicates.<Content>alwaysTrue(), null, null, "", 1);

		// The sequence starts at "first", so one activation moves it to "second". getId then
		// returns the current entry's id, and the state keeps "second" under the key "intro".
		section.contentActivated(sequence);

		assertEquals("second", sequence.getId());
		assertEquals("second", state.getSequencePointer("intro"));
	}

	@Test
	void aSequenceOrGroupTileTakesTheFormatOfItsCurrentEntry() {
		final SequenceContent sequence = new SequenceContent();
		sequence.addContent(new LinkContent("wide", null, "Wide", null, null, new GroupingImpl("intro", Grouping.GroupType.SEQUENCE), null, null, TileFormat.WIDE, null));
		sequence.evaluateCondition(null);
		final GroupContent group = new GroupContent();
		group.addContent(new LinkContent("text", null, "Text", null, null, new GroupingImpl("news", Grouping.GroupType.GROUP), null, null, TileFormat.WIDE_TEXT, null));
		group.evaluateCondition(null);

		assertEquals(TileFormat.WIDE, sequence.getTileFormat());
		assertEquals(TileFormat.WIDE_TEXT, group.getTileFormat());
	}
}
