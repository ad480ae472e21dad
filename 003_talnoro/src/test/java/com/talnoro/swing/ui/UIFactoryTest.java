/*
 * Builds Swing forms for file-monitor beans with UIFactory, finds the generated controls by
 * walking the component tree, and changes them to check that each edit reaches the bean and the
 * listener. The first test edits a RegexBean through its text field, check box and action combo;
 * the second sets a MaxSizeBean through its spinner, then edits a table built from an annotated
 * getter on an anonymous owner, adding a row with the table's + button. Headless mode and the
 * Action implementations are set up once, before any form is built.
 */
package com.talnoro.swing.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.talnoro.config.Implementations;
import com.talnoro.ghTester.filemonitor.config.action.Action;
import com.talnoro.ghTester.filemonitor.config.action.DoNotReport;
import com.talnoro.ghTester.filemonitor.config.action.Error;
import com.talnoro.ghTester.filemonitor.config.action.RegexBean;
import com.talnoro.ghTester.filemonitor.config.action.Warning;
import com.talnoro.ghTester.filemonitor.io.file.rollover.MaxSizeBean;

/** The file monitor's beans built into their editors headless, and edits written back to them. */
class UIFactoryTest {

	@BeforeAll
	static void headless() {
		// Set before any Swing component is made, since AWT decides headless mode once, when it is
		// first asked.
		System.setProperty("java.awt.headless", "true");
		// as the plug-in's Activator registers them
		Implementations.register(Action.class, DoNotReport.class, Error.class, Warning.class);
	}

	/**
	 * Depth-first with each parent before its children, and the root itself included, so get(0) is
	 * the first matching control in component order.
	 */
	private static <T extends Component> List<T> find(final Component root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (final Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	@Test
	void regexBeanFormWritesEditsBackAndTellsTheListener() {
		final RegexBean bean = new RegexBean();
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		final JComponent form = new UIFactory(RegexBean.class, c -> null).getComponent(bean, events::add);

		final JTextField regex = find(form, JTextField.class).get(0);
		regex.setText("ERROR .*");
		// setText writes through to the bean at once, with no focus change or Enter needed.
		assertEquals("ERROR .*", bean.getRegex());

		final JCheckBox enabled = find(form, JCheckBox.class).get(0);
		// A new RegexBean starts enabled, and one click turns its enabled flag off.
		assertTrue(enabled.isSelected());
		enabled.doClick();
		assertFalse(bean.isEnabled());

		@SuppressWarnings("unchecked")
		final JComboBox<Class<?>> action = find(form, JComboBox.class).get(0);
		// The combo's items are classes, not instances: selecting Warning.class makes the bean
		// hold a Warning object, and the last event names the Action property with the bean as its
		// source.
		assertEquals(Error.class, action.getSelectedItem());
		action.setSelectedItem(Warning.class);
		assertTrue(bean.getAction() instanceof Warning);
		assertEquals("Action", events.get(events.size() - 1).getPropertyName());
		assertSame(bean, events.get(events.size() - 1).getSource());
	}

	@Test
	void groupedBeanLaysOutItsPropertiesAndTablesEditTheirRows() {
		final MaxSizeBean bean = new MaxSizeBean();
		final JComponent form = new UIFactory(MaxSizeBean.class, c -> null).getComponent(bean, e -> { });
		// The spinner takes a Long, and its new value is written straight to the bean's maxSize.
		find(form, JSpinner.class).get(0).setValue(2048L);
		assertEquals(2048L, bean.getMaxSize());

		final List<RegexBean> rows = new ArrayList<RegexBean>();
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The @UI and @UITable annotations on the getter are what make the factory build a table
		// of RegexBean rows over the returned list, the same list object the test checks
		// afterwards.
		final Object owner = new Object() {
			@UI(lang = RegexBean.Regex_Lang.class)
			@UITable(RegexBean.class)
			public List<RegexBean> getRows() {
				return rows;
			}
		};
		final JComponent tableForm = new UIFactory(owner.getClass(), c -> null).getComponent(owner, events::add);
		// The + button appends the new row to the owner's own list.
		find(tableForm, javax.swing.JButton.class).stream().filter(b -> "+".equals(b.getText())).findFirst().get().doClick();
		assertEquals(1, rows.size());
		final JTable table = find(tableForm, JTable.class).get(0);
		// Of the three columns, the calls below use column 0 for the action, set as a class like
		// the combo, and column 2 for the regex; the edit event is named after the getter, Rows.
		assertEquals(3, table.getColumnCount());
		table.setValueAt("x+", 0, 2);
		table.setValueAt(DoNotReport.class, 0, 0);
		assertEquals("x+", rows.get(0).getRegex());
		assertTrue(rows.get(0).getAction() instanceof DoNotReport);
		assertEquals("Rows", events.get(events.size() - 1).getPropertyName());
	}
}
