/*
 * Uses simple panels that keep one string as their view state. Each test writes the state of
 * several of them out, restores into new panels and compares. The cases are separator escaping and
 * null, one persistence nested inside another, partial input, tabbed pane page memory, and the
 * file-backed serialiser with shared and per-instance keys.
 */
package com.talnoro.utils.genericGUI.statepersistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.base.Function;

/**
 * A screen's view state goes out as text and comes back unchanged, through the component
 * persistence, the tabbed panes and the serialiser's file.
 */
class ComponentStatePersistenceTest {

	@BeforeAll
	static void headless() {
		// Set before any Swing component is created, so the tests run without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/** Keeps whatever text it is given. */
	static class Holder extends JPanel implements SerialisableComponent {
		private static final long serialVersionUID = 1L;
		String state;

		Holder(String state) {
			this.state = state;
		}

		public String serialiseInternalState() {
			return state;
		}

		public void restoreInternalState(String s) {
			state = s;
		}
	}

	@Test
	void statesContainingTheSeparatorComeBackWhole() {
		// The state holds the default separator and a backslash, so both must be escaped on the
		// way out and restored on the way back.
		Holder a = new Holder("x;y\\z");
		Holder b = new Holder(";");
		// A null state is written, to check what it restores as.
		Holder c = new Holder(null);
		ComponentStatePersistence out = new ComponentStatePersistence(new SerialisableComponent[] { a, b, c });
		String text = out.getSerialisedState();

		Holder a2 = new Holder("old");
		Holder b2 = new Holder("old");
		Holder c2 = new Holder("old");
		// The same number and order of components on restore; states are matched by position.
		new ComponentStatePersistence(new SerialisableComponent[] { a2, b2, c2 }).restoreState(text);
		assertEquals("x;y\\z", a2.state);
		assertEquals(";", b2.state);
		// null on the way out comes back as empty text.
		assertEquals("", c2.state);
	}

	@Test
	void nestedPersistenceWithAnotherSeparatorRoundTrips() {
		Holder inner1 = new Holder("1,2");
		Holder inner2 = new Holder("3");
		// The inner persistence joins its two states with a comma instead of the default
		// separator, so inner1's own comma must be escaped at that level.
		final ComponentStatePersistence inner = new ComponentStatePersistence(new SerialisableComponent[] { inner1, inner2 }, ",");
		SerialisableComponent outer = new SerialisableComponent() {
			public String serialiseInternalState() {
				return inner.getSerialisedState();
			}

			public void restoreInternalState(String s) {
				inner.restoreState(s);
			}
		};
		// The outer text carries the inner text, commas and escapes included, as one field.
		String text = new ComponentStatePersistence(new SerialisableComponent[] { outer, new Holder("z") }).getSerialisedState();
		// Clearing the inner states shows that the values asserted below came from the text.
		inner1.state = "";
		inner2.state = "";
		// The second holder here receives z, which is not checked; only the nested states are.
		new ComponentStatePersistence(new SerialisableComponent[] { outer, new Holder("") }).restoreState(text);
		assertEquals("1,2", inner1.state);
		assertEquals("3", inner2.state);
	}

	@Test
	void shorterOrEmptyStateLeavesTheRestAsItIs() {
		Holder a = new Holder("a");
		Holder b = new Holder("b");
		ComponentStatePersistence p = new ComponentStatePersistence(new SerialisableComponent[] { a, b });
		// Empty text changes nothing.
		p.restoreState("");
		assertEquals("a", a.state);
		// A single field sets only the first component, and b keeps its value.
		p.restoreState("new");
		assertEquals("new", a.state);
		assertEquals("b", b.state);
	}

	@Test
	void tabbedPanesRememberTheirPage() {
		JTabbedPane pane = new JTabbedPane();
		pane.addTab("One", new JPanel());
		pane.addTab("Two", new JPanel());
		pane.addTab("Three", new JPanel());
		pane.setSelectedIndex(2);
		// Wraps the holder together with the pane, so the selected tab index is saved along with
		// the holder's state.
		PagedComponentSerialisationPersistence paged = new PagedComponentSerialisationPersistence(
				new SerialisableComponent[] { new Holder("h") }, pane);
		// Taken while index 2 is selected; the pane is then moved to 0, so the restore has to set
		// it back.
		String text = paged.getSerialisedState();
		pane.setSelectedIndex(0);
		paged.restoreState(text);
		assertEquals(2, pane.getSelectedIndex());

		// toValue turns a tab title into saved text and toTitle turns saved text back into a
		// title, so "Two" is saved as "TWO" and found again from it.
		Function<String, String> toValue = t -> t.toUpperCase();
		Function<String, String> toTitle = v -> v.charAt(0) + v.substring(1).toLowerCase();
		PersistenceTabbedPane titled = new PersistenceTabbedPane(toValue, toTitle);
		titled.addTab("One", new JPanel());
		titled.addTab("Two", new JPanel());
		titled.setSelectedIndex(1);
		assertEquals("TWO", titled.serialiseInternalState());
		titled.setSelectedIndex(0);
		titled.restoreInternalState("TWO");
		assertEquals(1, titled.getSelectedIndex());
		titled.restoreInternalState("MISSING");
		// An unknown saved value matches no tab, so the selection stays where it was.
		assertEquals(1, titled.getSelectedIndex());
	}

	/** Keeps one text for all instances and one for this instance. */
	static class Group extends JPanel implements SerialisableComponentGroup {
		private static final long serialVersionUID = 1L;
		String shared;
		String own;

		public String serialiseInternalState(boolean isPerInstance) {
			return isPerInstance ? own : shared;
		}

		public void restoreInternalState(String state, boolean isPerInstance) {
			if (isPerInstance) {
				own = state;
			} else {
				shared = state;
			}
		}
	}

	@Test
	void theSerialiserKeepsStatesInItsFileUnderTheirKeys(@TempDir Path dir) {
		File file = dir.resolve("state").toFile();
		JPanel screen = new JPanel();
		JPanel inside = new JPanel();
		Holder columns = new Holder("10,20");
		inside.add(columns);
		screen.add(inside);
		// The split holder sits directly on the screen, after the inner panel that holds the
		// columns holder.
		screen.add(new Holder("split"));
		Group group = new Group();
		group.shared = "shared";
		group.own = "own";

		ComponentSerialiser out = new ComponentSerialiser(file);
		// Each call stores one component tree under its key. The same Group is stored twice: once
		// shared under Group, and once per instance under Group with id1.
		out.serialiseContent(new ComponentProperties(screen, false, "Screen"));
		out.serialiseContent(new ComponentProperties(group, false, "Group"));
		out.serialiseContent(new ComponentProperties(group, true, "Group", "id1"));
		// Extra property keys are built from a prefix and a name, which the later lookup of
		// Screen.WIDTH shows are joined by a dot.
		out.setProperty(ComponentSerialiser.createPropertyKey("Screen", "WIDTH"), "300");
		out.writeToFile();

		// A second serialiser on the same file reads the saved state back.
		ComponentSerialiser in = new ComponentSerialiser(file);
		assertEquals("300", in.getProperty("Screen.WIDTH"));
		JPanel screen2 = new JPanel();
		Holder columns2 = new Holder("");
		// The restore screen is flatter than the saved one, with both holders directly on the
		// panel, yet each holder gets its own state back in order.
		screen2.add(columns2);
		Holder split2 = new Holder("");
		screen2.add(split2);
		in.restoreContent(new ComponentProperties(screen2, false, "Screen"));
		assertEquals("10,20", columns2.state);
		assertEquals("split", split2.state);

		Group group2 = new Group();
		in.restoreContent(new ComponentProperties(group2, false, "Group"));
		// Shared and per-instance state are restored by separate calls, each with its own flag.
		in.restoreContent(new ComponentProperties(group2, true, "Group", "id1"));
		assertEquals("shared", group2.shared);
		assertEquals("own", group2.own);

		in.removeProperty("Group.id1");
		// After removing the per-instance key, no property is left under it.
		assertNull(in.getProperty("Group.id1"));
	}
}
