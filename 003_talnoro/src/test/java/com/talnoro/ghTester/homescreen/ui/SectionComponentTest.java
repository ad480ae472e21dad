/*
 * Creates a section whose getContents always throws and wraps it in a SectionComponent. The test
 * then polls the component's tiles on the Swing event thread until the loading text is gone and
 * expects exactly one tile, showing the failure text.
 */
package com.talnoro.ghTester.homescreen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghTester.homescreen.model.Content;
import com.talnoro.ghTester.homescreen.model.LayoutState;
import com.talnoro.ghTester.homescreen.model.Section;
import com.talnoro.ghTester.nls.GHMessages;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.google.common.base.Predicates;

/** A section whose feed cannot be fetched tells the user so in its one tile. */
class SectionComponentTest {

	@Test
	void aFailedFetchLeavesTheFailureTextOnShow() throws Exception {
		// The anonymous subclass overrides getContents to throw, so every attempt to load the
		// section's contents fails.
		final Section section = new Section("News", null, new LayoutState.DefaultSectionState("news"), Predicates.<Content>alwaysTrue(), null, null, "", 2) {
			@Override
			public synchronized List<Content> getContents() {
				throw new IllegalStateException("feed unreachable");
			}
		};
		final SectionComponent component = new SectionComponent(section);

		final List<String> shown = new ArrayList<>();
		// Polls up to 100 times, 50 ms apart, which is about five seconds in all, because the
		// tiles can change after construction. The loop stops as soon as no tile shows the loading
		// text.
		for (int i = 0; i < 100; i++) {
			// invokeAndWait reads the tree on the event dispatch thread and blocks until it is
			// done, so shown is complete before it is checked.
			SwingUtilities.invokeAndWait(() -> {
				shown.clear();
				descriptions(component, shown);
			});
			if (!shown.contains(GHMessages.SectionComponent_loadingContentText)) {
				break;
			}
			Thread.sleep(50);
		}

		assertEquals(List.of(GHMessages.SectionComponent_loadingFailedText), shown);
	}

	/**
	 * Collects the description of every Tile in the tree, depth first; the children of a Tile are
	 * not searched.
	 */
	private static void descriptions(Container container, List<String> into) {
		for (Component child : container.getComponents()) {
			if (child instanceof Tile) {
				into.add(((Tile) child).getDescription());
			} else if (child instanceof Container) {
				descriptions((Container) child, into);
			}
		}
	}
}
