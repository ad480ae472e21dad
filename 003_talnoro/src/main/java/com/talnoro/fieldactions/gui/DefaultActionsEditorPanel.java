/*
 * Builds one CategoryPanel, each with its own CategoryModel, for each category given, and puts
 * them in tabs unless there is only one. Every model reads its rows from the shared m_group on
 * each call, so swapping the group and firing a data change is enough to refresh a tab. Selecting
 * a row asks the factory for that action's settings component and shows it under the table.
 * Adding, removing and editing a cell change the group directly and then call fireChanged, which
 * tells every listener.
 */
package com.talnoro.fieldactions.gui;

import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionTypeMediator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * Edits a group of field actions, one tab a category: each tab lists the group's actions of that
 * category (on or off, kind, value), adds an action of a kind the mediator supports and removes
 * the one selected where the mediator allows it. The settings editor that a plug-in registers for
 * the selected action's kind shows under the list. Edits change the group itself.
 */
public class DefaultActionsEditorPanel implements ActionsEditorPanel<JPanel> {

	private final ActionEditorPanelFactory m_factory;
	private FieldActionGroup m_group;
	private FieldActionTypeMediator m_mediator;
	private final FieldActionCategory[] m_categories;
	/**
	 * A copy-on-write list lets a listener add or remove listeners while fireChanged is still
	 * iterating.
	 */
	private final List<FieldActionEditorListener> m_listeners = new CopyOnWriteArrayList<FieldActionEditorListener>();
	private final List<CategoryPanel> m_panels = new ArrayList<CategoryPanel>();
	private final JPanel m_component = new JPanel(new BorderLayout());
	private final JTabbedPane m_tabs = new JTabbedPane();

	public DefaultActionsEditorPanel(final ActionEditorPanelFactory factory, final FieldActionGroup group, final FieldActionTypeMediator mediator,
			final FieldActionCategory[] categories) {
		m_factory = factory;
		m_group = group;
		m_mediator = mediator;
		// A copy, so the tab indexes that setCategoryVisible matches against cannot shift if the
		// caller changes its array.
		m_categories = categories.clone();
		for (final FieldActionCategory category : m_categories) {
			final CategoryPanel panel = new CategoryPanel(category);
			m_panels.add(panel);
			m_tabs.addTab(category.getName(), panel);
		}
		// A Swing component has only one parent, so with one category its panel moves out of the
		// tab pane and is shown alone.
		if (m_panels.size() == 1) {
			m_component.add(m_panels.get(0), BorderLayout.CENTER);
		} else {
			m_component.add(m_tabs, BorderLayout.CENTER);
		}
	}

	@Override
	public JPanel getComponent() {
		return m_component;
	}

	@Override
	public ActionEditorPanelFactory getEditorFactory() {
		return m_factory;
	}

	@Override
	public void setFieldActionGroup(final FieldActionGroup group, final FieldActionTypeMediator mediator) {
		// Closes any open cell editor first, so it does not write into a row of the group being
		// replaced.
		cancelEditing();
		// A null group becomes an empty one, so the models never read from null.
		m_group = group == null ? new FieldActionGroup() : group;
		m_mediator = mediator;
		for (final CategoryPanel panel : m_panels) {
			panel.m_model.fireTableDataChanged();
			// Refreshes each tab's Remove button and settings component for the new group and
			// mediator.
			panel.X_selectionChanged();
		}
	}

	@Override
	public void setCategoryVisible(final FieldActionCategory category) {
		for (int i = 0; i < m_categories.length; i++) {
			// Only switches tabs when tabs are shown. For example, with categories [A, B], asking
			// for B selects tab 1.
			if (m_categories[i] == category && m_panels.size() > 1) {
				m_tabs.setSelectedIndex(i);
			}
		}
	}

	@Override
	public boolean stopEditing() {
		boolean ok = true;
		for (final CategoryPanel panel : m_panels) {
			// Uses &= rather than && so every panel is still asked to stop after one of them
			// refuses.
			ok &= panel.stopEditing();
		}
		return ok;
	}

	@Override
	public void cancelEditing() {
		for (final CategoryPanel panel : m_panels) {
			if (panel.m_table.isEditing()) {
				panel.m_table.getCellEditor().cancelCellEditing();
			}
		}
	}

	@Override
	public void addFieldActionEditorListener(final FieldActionEditorListener listener) {
		m_listeners.add(listener);
	}

	@Override
	public void removeFieldActionEditorListener(final FieldActionEditorListener listener) {
		m_listeners.remove(listener);
	}

	@Override
	public void dispose() {
		cancelEditing();
		m_listeners.clear();
		for (final CategoryPanel panel : m_panels) {
			// Drops each shown settings component so the panels no longer hold it.
			panel.showComponent(null);
		}
	}

	private void fireChanged() {
		for (final FieldActionEditorListener listener : m_listeners) {
			listener.fieldActionEditorChanged();
		}
	}

	/** The actions of one category, with their buttons and the selected action's settings. */
	private final class CategoryPanel extends JPanel {

		private static final long serialVersionUID = 1L;

		private final FieldActionCategory m_category;
		private final CategoryModel m_model;
		private final JTable m_table;
		private final JPanel m_settings = new JPanel(new BorderLayout());
		private final JButton m_remove = new JButton("Remove"); //$NON-NLS-1$
		private FieldActionComponent m_actionComponent;

		CategoryPanel(final FieldActionCategory category) {
			super(new BorderLayout(0, 4));
			m_category = category;
			m_model = new CategoryModel(category);
			m_table = new JTable(m_model) {
				private static final long serialVersionUID = 1L;

				@Override
				public TableCellEditor getCellEditor(final int row, final int column) {
					// The value column gets an editor made by the factory for that row's action.
					// The other columns keep the table's default editors.
					return column == 2 ? m_factory.createCellEditor(m_model.get(row)) : super.getCellEditor(row, column);
				}
			};
			m_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_table.getColumnModel().getColumn(0).setMaxWidth(25);
			m_table.getSelectionModel().addListSelectionListener(e -> {
				// Ignores intermediate events while a selection is still being dragged.
				if (!e.getValueIsAdjusting()) {
					X_selectionChanged();
				}
			});
			final JButton add = new JButton("Add"); //$NON-NLS-1$
			add.addActionListener(e -> X_showNewActionMenu(add));
			m_remove.addActionListener(e -> X_removeSelected());
			final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
			buttons.add(add);
			buttons.add(m_remove);
			add(buttons, BorderLayout.NORTH);
			add(new JScrollPane(m_table), BorderLayout.CENTER);
			add(m_settings, BorderLayout.SOUTH);
			X_selectionChanged();
		}

		boolean stopEditing() {
			// If the cell editor refuses, this returns false without asking the settings
			// component.
			if (m_table.isEditing() && !m_table.getCellEditor().stopCellEditing()) {
				return false;
			}
			return m_actionComponent == null || m_actionComponent.stopEditing();
		}

		void showComponent(final FieldActionComponent component) {
			m_settings.removeAll();
			m_actionComponent = component;
			if (component != null) {
				m_settings.add(component, BorderLayout.CENTER);
			}
			m_settings.revalidate();
			m_settings.repaint();
		}

		private FieldAction X_selected() {
			final int row = m_table.getSelectedRow();
			// A view row of -1 means no selection. Any other row is converted to its model index
			// first.
			return row < 0 ? null : m_model.get(m_table.convertRowIndexToModel(row));
		}

		private void X_selectionChanged() {
			if (m_actionComponent != null) {
				// Writes the previous action's settings before its component is replaced. A
				// refusal here is ignored.
				m_actionComponent.stopEditing();
			}
			final FieldAction selected = X_selected();
			// Remove is enabled only with a selection, and only if the mediator allows it or there
			// is no mediator.
			m_remove.setEnabled(selected != null && (m_mediator == null || m_mediator.canRemoveAction(selected.getClass(), m_group)));
			showComponent(selected == null ? null : m_factory.createComponent(selected));
		}

		/** Offers the supported kinds; with none listed, adds the mediator's new action at once. */
		private void X_showNewActionMenu(final JComponent invoker) {
			// Without a mediator there are no types and no fallback action, so Add does nothing.
			final List<Class<? extends FieldAction>> types = m_mediator == null ? null : m_mediator.getSupportedTypes(m_category);
			final JPopupMenu menu = new JPopupMenu();
			if (types != null) {
				for (final Class<? extends FieldAction> type : types) {
					if (!m_factory.isSupportedAction(type)) {
						continue;
					}
					final FieldAction prototype;
					try {
						// A prototype is built for each type through its no-argument constructor.
						// Types without one are skipped. The prototype itself is what gets added
						// when its item is chosen, so each opening of the menu builds fresh
						// instances.
						prototype = type.getDeclaredConstructor().newInstance();
					} catch (final ReflectiveOperationException e) {
						continue;
					}
					final JMenuItem item = new JMenuItem(prototype.getActionName());
					item.addActionListener(e -> X_add(prototype));
					menu.add(item);
				}
			}
			// If no type produced an item, for example because the mediator lists none for this
			// category, the mediator's new action is added straight away with no menu.
			if (menu.getComponentCount() == 0) {
				if (m_mediator != null) {
					X_add(m_mediator.getNewFieldActionInstance(m_category));
				}
			} else {
				menu.show(invoker, 0, invoker.getHeight());
			}
		}

		private void X_add(final FieldAction action) {
			if (action == null) {
				return;
			}
			m_group.add(action);
			m_model.fireTableDataChanged();
			final int row = m_model.indexOf(action);
			// Selecting the new row fires the selection listener, which shows the new action's
			// settings.
			m_table.getSelectionModel().setSelectionInterval(row, row);
			fireChanged();
		}

		private void X_removeSelected() {
			final FieldAction selected = X_selected();
			if (selected != null) {
				// Cancels an open edit so it is not written into the row being removed.
				if (m_table.isEditing()) {
					m_table.getCellEditor().cancelCellEditing();
				}
				m_group.remove(selected);
				m_model.fireTableDataChanged();
				fireChanged();
			}
		}
	}

	/** The group's actions of one category: on or off, kind and value. */
	private final class CategoryModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private final FieldActionCategory m_category;

		CategoryModel(final FieldActionCategory category) {
			m_category = category;
		}

		/** A filter's actions are checks (validate actions) that select rather than fail. */
		private List<FieldAction> X_actions() {
			// The FILTER tab shows the group's VALIDATE actions.
			final FieldActionCategory kind = m_category == FieldActionCategory.FILTER ? FieldActionCategory.VALIDATE : m_category;
			// The list is read from the group on every call and never cached, so the rows always
			// follow the group's current contents.
			return m_group.getActionsOfType(kind.getOuterType()).asList();
		}

		FieldAction get(final int row) {
			return X_actions().get(row);
		}

		int indexOf(final FieldAction action) {
			return X_actions().indexOf(action);
		}

		@Override
		public int getRowCount() {
			return X_actions().size();
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(final int column) {
			return new String[] { "", "Action", "Value" }[column]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		@Override
		public Class<?> getColumnClass(final int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(final int row, final int column) {
			// The on/off column is always editable. The value column is editable only for an
			// EditableFieldAction.
			return column == 0 || column == 2 && get(row) instanceof EditableFieldAction;
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			final FieldAction action = get(row);
			switch (column) {
			case 0:
				return Boolean.valueOf(action.isEnabled());
			case 1:
				return action.getActionName();
			default:
				// Actions with no editable value show their description instead.
				return action instanceof EditableFieldAction ? ((EditableFieldAction) action).getValue() : action.getDescription();
			}
		}

		@Override
		public void setValueAt(final Object value, final int row, final int column) {
			final FieldAction action = get(row);
			if (column == 0) {
				// Any value other than Boolean.TRUE, including null, turns the action off.
				action.setEnabled(Boolean.TRUE.equals(value));
			} else if (action instanceof EditableFieldAction) {
				((EditableFieldAction) action).setValue(value == null ? null : value.toString());
			}
			// Refreshes the cell, then tells the panel's listeners of the change.
			fireTableCellUpdated(row, column);
			fireChanged();
		}
	}
}
