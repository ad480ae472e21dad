/*
 * Tests the Swing editors for field actions, run headless. A recursive finder locates the table,
 * buttons and combo box by type and button text. The tests then drive those components directly
 * and check the FieldActionGroup behind them. The general editor lists only the actions of its
 * STORE category, toggles, adds and removes them, and notifies its listener on each change. The
 * single-filter panel replaces the group's one filter with the chosen kind or removes it, leaving
 * other actions in place.
 */
package com.talnoro.fieldactions.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.fieldactions.AbstractFieldActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.tags.DefaultTagDataStore;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ActionsEditorPanelsTest {

	/**
	 * Depth-first: each component is tested before its children are searched. A non-null text must
	 * equal a button's text, and the first match found is returned, or null if there is none.
	 */
	private static <T extends Component> T find(final Container container, final Class<T> type, final String text) {
		for (final Component c : container.getComponents()) {
			// A non-button component of the right type never matches when text is given.
			if (type.isInstance(c) && (text == null || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				final T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void editsOnlyTheActionsOfItsCategoryAndTellsItsListeners() {
		// Set before any Swing component is built in this test.
		System.setProperty("java.awt.headless", "true");
		final CopyStoreAction store = new CopyStoreAction();
		final FieldActionGroup group = new FieldActionGroup();
		group.add(new EqualityAction());
		group.add(store);
		// No supported types are offered, and every new action is a CopyStoreAction, so Add
		// creates an action the STORE-only panel shows.
		final AbstractFieldActionTypeMediator mediator = new AbstractFieldActionTypeMediator() {
			@Override
			public List<Class<? extends FieldAction>> getSupportedTypes(final FieldActionCategory category) {
				return Collections.emptyList();
			}

			@Override
			public FieldAction getNewFieldActionInstance(final FieldActionCategory category) {
				return new CopyStoreAction();
			}
		};
		// The category array limits the panel to STORE actions.
		final ActionsEditorPanel<?> panel = new DefaultActionsEditorPanel(
				new ActionEditorPanelFactory(null, new DefaultTagDataStore(), null).actions(mediator), group, mediator,
				new FieldActionCategory[] { FieldActionCategory.STORE });
		final AtomicInteger changes = new AtomicInteger();
		panel.addFieldActionEditorListener(changes::incrementAndGet);

		final JTable table = find(panel.getComponent(), JTable.class, null);
		// Only the store action is listed; the equality action stays in the group but is not
		// shown.
		assertEquals(1, table.getRowCount());
		// Column 0 writes through to the action's enabled flag.
		table.getModel().setValueAt(Boolean.FALSE, 0, 0);
		assertFalse(store.isEnabled());

		find(panel.getComponent(), AbstractButton.class, "Add").doClick();
		// Add appends to the group: 2 to 3 actions and 1 to 2 rows.
		assertEquals(3, group.size());
		assertEquals(2, table.getRowCount());
		// Remove leaves the original store in the group, so the action removed is the one just
		// added.
		find(panel.getComponent(), AbstractButton.class, "Remove").doClick();
		assertEquals(2, group.size());
		assertTrue(group.contains(store));
		assertTrue(panel.stopEditing());
		// One notification each for the toggle, the add and the remove.
		assertEquals(3, changes.get());
	}

	@Test
	void theSingleFilterOfAFieldIsReplacedByTheChosenKindOrRemoved() {
		System.setProperty("java.awt.headless", "true");
		final EqualityAction filter = new EqualityAction();
		final CopyStoreAction store = new CopyStoreAction();
		final FieldActionGroup group = new FieldActionGroup();
		group.add(store);
		group.add(filter);
		final AbstractFieldActionTypeMediator mediator = new AbstractFieldActionTypeMediator() {
			@Override
			public List<Class<? extends FieldAction>> getSupportedTypes(final FieldActionCategory category) {
				// The combo offers these kinds after its first entry: index 1 is equality and
				// index 2 is regex.
				return Arrays.<Class<? extends FieldAction>> asList(EqualityAction.class, RegexAction.class);
			}

			@Override
			public FieldAction getNewFieldActionInstance(final FieldActionCategory category) {
				return new EqualityAction();
			}
		};
		final SingleFilterActionEditorPanel panel = new SingleFilterActionEditorPanel(null, new DefaultTagDataStore(), null, null,
				new ActionEditorPanelFactory(null, new DefaultTagDataStore(), null), null);
		panel.setFieldActionGroup(group, mediator);
		final JComboBox<?> kind = find(panel.getComponent(), JComboBox.class, null);
		// The existing equality filter shows as index 1.
		assertEquals(1, kind.getSelectedIndex());

		kind.setSelectedIndex(2);
		// stopEditing commits the choice: the filter at position 1 is replaced in place by a regex
		// action, and the size stays 2.
		assertTrue(panel.stopEditing());
		assertEquals(2, group.size());
		assertTrue(group.get(1) instanceof RegexAction);

		kind.setSelectedIndex(0);
		assertTrue(panel.stopEditing());
		// Index 0 removes the filter and leaves only the store action.
		assertEquals(1, group.size());
		assertTrue(group.contains(store));
	}
}
