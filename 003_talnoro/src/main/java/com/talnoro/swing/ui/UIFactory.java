/*
 * getComponent checks the bean's type and calls form, which either expands the annotated groups
 * through group or lays out one labelled row per UI getter. editor turns each property into a
 * component: it recurses into form for nested beans, into implementations for abstract types and
 * into table for UITable lists. Every edit goes through set or the table model, which call the
 * setter reflectively and then the listener. Nothing is cached: each call builds a new component
 * tree bound to the objects it was given.
 */
package com.talnoro.swing.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.JTextComponent;

import com.google.common.base.Function;
import com.talnoro.config.Implementations;

/**
 * Builds the Swing form of a bean from its annotations: the groups of {@link UIComponents} (a
 * bean without them shows each of its {@link UI} properties), each property edited by a component
 * bound to its getter and setter. Text goes into a text field ({@link UI#bind()},
 * {@link UI#decorate()}), a boolean into a check box, a number into a spinner, a
 * {@link UIChoice} into a combo box of its items, a {@link UITable} list into a table of its
 * beans, and an interface or abstract type into a combo box of the implementations registered in
 * {@link Implementations}, with the chosen one's own form beneath. Every edit is written to the
 * bean at once and told to the listener as a PropertyChangeEvent from the edited bean, named by
 * the property.
 */
public class UIFactory {

	/**
	 * The id where group expansion starts; UIComponent.id defaults to this empty string.
	 */
	private static final String ROOT = ""; //$NON-NLS-1$

	/**
	 * The top-level form is chosen from this class's annotations, while getters and setters are
	 * looked up on the bean's runtime class.
	 */
	private final Class<?> beanClass;
	/**
	 * Asked before any reflective construction in make and decorate; when it is null, every class
	 * is constructed.
	 */
	private final Function<Class<?>, Object> context;

	/**
	 * @param context supplies the components and choices that need the caller's context, by class;
	 *        null for any other class, which is then made by its no-argument constructor
	 */
	public UIFactory(final Class<?> beanClass, final Function<Class<?>, Object> context) {
		this.beanClass = beanClass;
		this.context = context;
	}

	public JComponent getComponent(final Object bean, final PropertyChangeListener listener) {
		// A null bean fails here as well, since isInstance is false for null.
		if (!beanClass.isInstance(bean)) {
			throw new IllegalArgumentException(bean + " is no " + beanClass.getName()); //$NON-NLS-1$
		}
		return form(beanClass, bean, listener);
	}

	private JComponent form(final Class<?> type, final Object bean, final PropertyChangeListener listener) {
		// A repeated id keeps the last UIComponent declared with it.
		final Map<String, UIComponent> groups = new HashMap<String, UIComponent>();
		final UIComponents components = type.getAnnotation(UIComponents.class);
		if (components != null) {
			for (final UIComponent component : components.value()) {
				groups.put(component.id(), component);
			}
			// An annotated class must declare the empty-id group, or group throws.
			return group(groups, ROOT, bean, listener);
		}
		final JPanel panel = new JPanel(new GridBagLayout());
		// Without groups, each UI getter becomes one labelled row, ordered by property name.
		for (final Method getter : uiGetters(type)) {
			final String property = propertyOf(getter);
			row(panel, lang(getter.getAnnotation(UI.class).lang()), editor(bean, property, getter, listener));
		}
		return panel;
	}

	private JComponent group(final Map<String, UIComponent> groups, final String id, final Object bean,
			final PropertyChangeListener listener) {
		final UIComponent component = groups.get(id);
		if (component == null) {
			throw new IllegalArgumentException("No UIComponent with the id " + id + " in " + bean.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Under TABS each entry becomes its own tab and the panel stays unused; any other layout
		// stacks the entries as rows.
		final JTabbedPane tabs = component.layout() == UILayout.TABS ? new JTabbedPane() : null;
		final JPanel panel = new JPanel(new GridBagLayout());
		for (final UIRef ref : component.refs()) {
			final UI.Lang lang;
			final JComponent part;
			// An entry is a property when property() is non-empty; otherwise it names another
			// group by id, built recursively.
			final boolean property = !ref.property().isEmpty();
			if (property) {
				// Looked up on the bean's runtime class, so a subclass's properties are found.
				final Method getter = getter(bean.getClass(), ref.property());
				final UI ui = getter.getAnnotation(UI.class);
				// UI.Lang.class in the entry means it gave no lang, and the getter's UI supplies
				// one.
				lang = lang(ref.lang() != UI.Lang.class ? ref.lang() : ui.lang());
				part = editor(bean, ref.property(), getter, listener);
			} else {
				lang = lang(ref.lang());
				part = group(groups, ref.id(), bean, listener);
			}
			if (tabs != null) {
				final JPanel tab = new JPanel(new BorderLayout());
				// NORTH keeps the part at its preferred height at the top of the tab instead of
				// stretched over it.
				tab.add(part, BorderLayout.NORTH);
				tabs.addTab(lang.label(), null, tab, lang.tooltip());
			} else if (property) {
				row(panel, lang, part);
			} else {
				// A nested group carries its label as a titled border and spans both columns.
				part.setBorder(BorderFactory.createTitledBorder(lang.label()));
				part.setToolTipText(lang.tooltip());
				row(panel, null, part);
			}
		}
		return tabs != null ? tabs : panel;
	}

	private static void row(final JPanel panel, final UI.Lang lang, final JComponent part) {
		final GridBagConstraints c = new GridBagConstraints();
		// The row index is the panel's component count. A labelled row adds two components, so
		// indexes skip: after one labelled row the count is 2 and the next row gets gridy 2. An
		// empty grid row takes no height.
		c.gridy = panel.getComponentCount();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		// The editor column takes the extra width; the label's copy resets weightx to 0.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		if (lang == null) {
			c.gridx = 0;
			c.gridwidth = 2;
		} else {
			final JLabel label = new JLabel(lang.label());
			label.setToolTipText(lang.tooltip());
			label.setLabelFor(part);
			final GridBagConstraints l = (GridBagConstraints) c.clone();
			l.gridx = 0;
			l.weightx = 0.0;
			panel.add(label, l);
			c.gridx = 1;
		}
		panel.add(part, c);
	}

	@SuppressWarnings("unchecked")
	private JComponent editor(final Object bean, final String property, final Method getter,
			final PropertyChangeListener listener) {
		// The declared return type, not the value's class, chooses the editor.
		final Class<?> type = getter.getReturnType();
		final Object value = invoke(getter, bean);
		final UITable table = getter.getAnnotation(UITable.class);
		// Checked before the setter lookup, because the table edits the returned list in place and
		// needs no setter for it.
		if (table != null) {
			return table(bean, property, (List<Object>) value, table.value(), listener);
		}
		// Needs a setter taking exactly the getter's return type, even for a nested bean that is
		// edited in place; otherwise building the form throws.
		final Method setter = setter(bean.getClass(), property, type);
		final UIChoice choice = getter.getAnnotation(UIChoice.class);
		if (choice != null) {
			final JComboBox<Object> combo = new JComboBox<Object>();
			if (!type.isPrimitive()) {
				// A non-primitive property gets a leading null item, so the choice can be cleared.
				combo.addItem(null);
			}
			// The items come from the context or from a new instance of the Iterable class, and
			// are read once, when the form is built.
			for (final Object item : (Iterable<Object>) make(choice.value())) {
				combo.addItem(item);
			}
			// A current value missing from the items is appended, so the combo can show it.
			if (value != null && ((javax.swing.DefaultComboBoxModel<Object>) combo.getModel()).getIndexOf(value) < 0) {
				combo.addItem(value);
			}
			// The selection is made before the listener is attached, so building the form writes
			// nothing back.
			combo.setSelectedItem(value);
			combo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					set(bean, property, getter, setter, combo.getSelectedItem(), listener);
				}
			});
			return combo;
		}
		if (type == boolean.class || type == Boolean.class) {
			final JCheckBox box = new JCheckBox();
			// A null Boolean shows as unchecked; the first click writes a non-null value.
			box.setSelected(Boolean.TRUE.equals(value));
			box.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					set(bean, property, getter, setter, box.isSelected(), listener);
				}
			});
			return box;
		}
		if (type == long.class || type == Long.class || type == int.class || type == Integer.class) {
			final boolean isLong = type == long.class || type == Long.class;
			// The start and the step share one boxed type, Long or Integer, so the values the
			// spinner produces keep the property's type. A null value starts at 0.
			final Number start = value != null ? (Number) value : isLong ? (Number) 0L : (Number) 0;
			final JSpinner spinner = new JSpinner(new SpinnerNumberModel(start, null, null, isLong ? (Number) 1L : (Number) 1));
			// With no bounds, any value of the type is accepted; each committed change is written
			// at once.
			spinner.addChangeListener(e -> set(bean, property, getter, setter, spinner.getValue(), listener));
			return spinner;
		}
		if (type == String.class) {
			final UI ui = getter.getAnnotation(UI.class);
			// UI.bind must name a JTextComponent class; JTextField is used when bind is left
			// unset.
			final Class<?> bind = ui.bind() != JComponent.class ? ui.bind() : JTextField.class;
			final JTextComponent field = (JTextComponent) make(bind);
			// The text is set before the listener is added, so the initial text is not written
			// back.
			field.setText((String) value);
			// Each insert and each remove writes the whole text, so a replacement can write twice.
			// changedUpdate reports only attribute changes and is ignored.
			field.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(final DocumentEvent e) {
					set(bean, property, getter, setter, field.getText(), listener);
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					set(bean, property, getter, setter, field.getText(), listener);
				}

				@Override
				public void changedUpdate(final DocumentEvent e) {
				}
			});
			return ui.decorate() != JComponent.class ? decorate(ui.decorate(), field) : field;
		}
		// An interface or abstract class can't be edited field by field, so the user picks a
		// concrete class.
		if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
			return implementations(bean, property, getter, setter, type, value, listener);
		}
		// Any other type is taken as a nested bean, whose form edits the returned object in place.
		return form(type, value, listener);
	}

	private JComponent implementations(final Object bean, final String property, final Method getter,
			final Method setter, final Class<?> type, final Object value, final PropertyChangeListener listener) {
		// One object is kept per class for as long as the form lives, so switching away and back
		// restores the earlier object and its edits.
		final Map<Class<?>, Object> made = new HashMap<Class<?>, Object>();
		final JComboBox<Class<?>> combo = new JComboBox<Class<?>>();
		for (final Class<?> implementation : implementationsOf(type)) {
			combo.addItem(implementation);
		}
		if (value != null) {
			made.put(value.getClass(), value);
			combo.setSelectedItem(value.getClass());
		}
		combo.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> list, final Object item, final int index,
					final boolean selected, final boolean focus) {
				return super.getListCellRendererComponent(list, labelOf((Class<?>) item), index, selected, focus);
			}
		});
		final JPanel panel = new JPanel(new BorderLayout());
		final JPanel chosen = new JPanel(new BorderLayout());
		panel.add(combo, BorderLayout.NORTH);
		panel.add(chosen, BorderLayout.CENTER);
		// Rebuilds the area below from what the getter returns now, and only when that object's
		// class has groups or UI getters; otherwise the area stays empty.
		final Runnable show = () -> {
			chosen.removeAll();
			final Object current = invoke(getter, bean);
			if (current != null && (current.getClass().getAnnotation(UIComponents.class) != null
					|| !uiGetters(current.getClass()).isEmpty())) {
				chosen.add(form(current.getClass(), current, listener), BorderLayout.CENTER);
			}
			chosen.revalidate();
			chosen.repaint();
		};
		show.run();
		combo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final Class<?> implementation = (Class<?>) combo.getSelectedItem();
				// A class chosen for the first time is made by its no-argument constructor,
				// without the context. set writes the object, then show rebuilds the form beneath.
				if (implementation != null) {
					set(bean, property, getter, setter, made.computeIfAbsent(implementation, UIFactory::create), listener);
					show.run();
				}
			}
		});
		return panel;
	}

	private JComponent table(final Object bean, final String property, final List<Object> rows, final Class<?> rowType,
			final PropertyChangeListener listener) {
		// The columns are the UI getters of the UITable class, not of each element's runtime
		// class.
		final List<Method> columns = uiGetters(rowType);
		// The model reads and writes the very list the getter returned, so adding, removing and
		// editing change the bean's list in place.
		final AbstractTableModel model = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getRowCount() {
				return rows.size();
			}

			@Override
			public int getColumnCount() {
				return columns.size();
			}

			@Override
			public String getColumnName(final int column) {
				return lang(columns.get(column).getAnnotation(UI.class).lang()).label();
			}

			@Override
			public Class<?> getColumnClass(final int column) {
				final Class<?> type = columns.get(column).getReturnType();
				// Boxing boolean, int and long lets JTable pick its check-box and number editors;
				// other primitives fall back to Object.
				return type == boolean.class ? Boolean.class : type == int.class ? Integer.class
						: type == long.class ? Long.class : type.isPrimitive() ? Object.class : type;
			}

			@Override
			public boolean isCellEditable(final int row, final int column) {
				// Every cell is editable, so each column needs a matching setter on the row type,
				// looked up at each write.
				return true;
			}

			@Override
			public Object getValueAt(final int row, final int column) {
				return invoke(columns.get(column), rows.get(row));
			}

			@Override
			public void setValueAt(final Object value, final int row, final int column) {
				final Method getter = columns.get(column);
				final Object rowBean = rows.get(row);
				Object newValue = value;
				// A Class comes from the implementation editor. Choosing the class already in the
				// cell keeps that object and its settings; any other class gets a new instance.
				if (value instanceof Class<?>) {
					final Object old = invoke(getter, rowBean);
					newValue = old != null && old.getClass() == value ? old : create((Class<?>) value);
				}
				final String name = propertyOf(getter);
				invoke(setter(rowType, name, getter.getReturnType()), rowBean, newValue);
				fireTableCellUpdated(row, column);
				// The event names the list property on the outer bean, with a null old value and
				// the list as the new value.
				listener.propertyChange(new PropertyChangeEvent(bean, property, null, rows));
			}
		};
		final JTable table = new JTable(model);
		for (int i = 0; i < columns.size(); i++) {
			final Class<?> type = columns.get(i).getReturnType();
			if (type.isInterface() || Modifier.isAbstract(type.getModifiers())) {
				final JComboBox<Class<?>> combo = new JComboBox<Class<?>>();
				for (final Class<?> implementation : implementationsOf(type)) {
					combo.addItem(implementation);
				}
				combo.setRenderer(new DefaultListCellRenderer() {
					private static final long serialVersionUID = 1L;

					@Override
					public Component getListCellRendererComponent(final JList<?> list, final Object item,
							final int index, final boolean selected, final boolean focus) {
						return super.getListCellRendererComponent(list, labelOf((Class<?>) item), index, selected, focus);
					}
				});
				table.getColumnModel().getColumn(i).setCellEditor(new DefaultCellEditor(combo) {
					private static final long serialVersionUID = 1L;

					@Override
					public Component getTableCellEditorComponent(final JTable t, final Object value,
							final boolean selected, final int row, final int column) {
						// The combo is given the cell's class rather than its object, so it
						// selects the matching implementation; setValueAt turns the chosen class
						// back into an object.
						return super.getTableCellEditorComponent(t, value == null ? null : value.getClass(), selected, row, column);
					}
				});
				table.getColumnModel().getColumn(i).setCellRenderer(new DefaultTableCellRenderer() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void setValue(final Object value) {
						super.setValue(value == null ? null : labelOf(value.getClass()));
					}
				});
			}
		}
		final JButton add = new JButton("+"); //$NON-NLS-1$
		add.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// A new row is made by the row type's no-argument constructor, and only that last
				// index is reported as inserted.
				rows.add(create(rowType));
				model.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
				listener.propertyChange(new PropertyChangeEvent(bean, property, null, rows));
			}
		});
		final JButton remove = new JButton("-"); //$NON-NLS-1$
		remove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// An edit in progress is cancelled first, so it can't be committed to a row whose
				// index shifts after the removal.
				if (table.isEditing()) {
					table.getCellEditor().cancelCellEditing();
				}
				final int[] selected = table.getSelectedRows();
				// getSelectedRows is ascending, so removing from the end keeps the remaining
				// indexes valid: a selection of {1, 3} removes 3, then 1.
				for (int i = selected.length - 1; i >= 0; i--) {
					rows.remove(selected[i]);
				}
				// With nothing selected, no event is fired.
				if (selected.length > 0) {
					model.fireTableDataChanged();
					listener.propertyChange(new PropertyChangeEvent(bean, property, null, rows));
				}
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		buttons.add(add);
		buttons.add(remove);
		final JPanel panel = new JPanel(new BorderLayout());
		final JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new java.awt.Dimension(400, 150));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	/** Wraps the field in the decorator whose constructor takes it first and the rest from the context. */
	private JComponent decorate(final Class<? extends JComponent> decorator, final JTextComponent field) {
		// The first public constructor that fits is used: its first parameter must accept the
		// field, and every other parameter must get an instance from the context.
		for (final Constructor<?> constructor : decorator.getConstructors()) {
			final Class<?>[] parameters = constructor.getParameterTypes();
			if (parameters.length == 0 || !parameters[0].isInstance(field)) {
				continue;
			}
			final Object[] arguments = new Object[parameters.length];
			arguments[0] = field;
			boolean resolved = true;
			for (int i = 1; i < parameters.length && resolved; i++) {
				// isInstance is false for null, so a parameter the context can't supply, or a null
				// context, rules out this constructor.
				arguments[i] = context == null ? null : context.apply(parameters[i]);
				resolved = parameters[i].isInstance(arguments[i]);
			}
			if (resolved) {
				try {
					return (JComponent) constructor.newInstance(arguments);
				} catch (final ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// no decorator can be made here (its context is missing): the bare field still edits the property
		return field;
	}

	private void set(final Object bean, final String property, final Method getter, final Method setter,
			final Object value, final PropertyChangeListener listener) {
		// The old value is read first so the event can carry it; an exception from the setter
		// means no event is fired.
		final Object old = invoke(getter, bean);
		invoke(setter, bean, value);
		listener.propertyChange(new PropertyChangeEvent(bean, property, old, value));
	}

	private Object make(final Class<?> type) {
		// The context comes first; only when it returns null is the class constructed.
		final Object supplied = context == null ? null : context.apply(type);
		return supplied != null ? supplied : create(type);
	}

	private static Object create(final Class<?> type) {
		try {
			// setAccessible lets private and package no-argument constructors be used; a class
			// without one fails with its name in the message.
			final Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot make " + type.getName(), e); //$NON-NLS-1$
		}
	}

	private static UI.Lang lang(final Class<? extends UI.Lang> type) {
		// A new Lang instance is made for every label lookup.
		return (UI.Lang) create(type);
	}

	private static String labelOf(final Class<?> implementation) {
		// A combo with no selection renders null, which shows as empty.
		if (implementation == null) {
			return null;
		}
		final UI ui = implementation.getAnnotation(UI.class);
		return ui != null ? lang(ui.lang()).label() : implementation.getSimpleName();
	}

	/** The classes registered for the type, or the type itself when it can be made and none is. */
	static List<Class<?>> implementationsOf(final Class<?> type) {
		// Registered classes come first. An unregistered concrete type offers just itself, and an
		// unregistered abstract type offers nothing, which leaves the combo empty.
		final List<Class<?>> registered = Implementations.registered(type);
		if (!registered.isEmpty()) {
			return registered;
		}
		return type.isInterface() || Modifier.isAbstract(type.getModifiers()) ? Collections.<Class<?>>emptyList()
				: Collections.<Class<?>>singletonList(type);
	}

	/** The public getters of the type marked with {@link UI}, by property name. */
	private static List<Method> uiGetters(final Class<?> type) {
		// getMethods returns public methods, inherited ones included, in no fixed order. Keying by
		// property name keeps one method per property, and sorting fixes the order: getName and
		// getAge give Age, then Name.
		final Map<String, Method> getters = new LinkedHashMap<String, Method>();
		for (final Method method : type.getMethods()) {
			// Only methods with no parameters count, so an annotated setter is skipped.
			if (method.getAnnotation(UI.class) != null && method.getParameterCount() == 0) {
				getters.put(propertyOf(method), method);
			}
		}
		final List<Method> sorted = new ArrayList<Method>(getters.values());
		Collections.sort(sorted, Comparator.comparing(UIFactory::propertyOf));
		return sorted;
	}

	private static String propertyOf(final Method getter) {
		final String name = getter.getName();
		// Drops "is", or else the first three characters, and keeps the capital: getTimeout gives
		// Timeout, isEnabled gives Enabled. That capitalised name is used in the lookups and as
		// the event's property name.
		return name.substring(name.startsWith("is") ? 2 : 3); //$NON-NLS-1$
	}

	private static Method getter(final Class<?> type, final String property) {
		// get is tried before is, so getX wins when both exist.
		for (final String prefix : new String[] { "get", "is" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				return type.getMethod(prefix + property);
			} catch (final NoSuchMethodException e) {
				// try the next form
			}
		}
		throw new IllegalArgumentException("No getter for " + property + " in " + type.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Method setter(final Class<?> type, final String property, final Class<?> valueType) {
		try {
			// The parameter must be exactly the getter's type; a setter taking a supertype or a
			// boxed form is not found.
			return type.getMethod("set" + property, valueType); //$NON-NLS-1$
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException("No setter for " + property + " in " + type.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Object invoke(final Method method, final Object target, final Object... arguments) {
		try {
			return method.invoke(target, arguments);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (final InvocationTargetException e) {
			final Throwable cause = e.getCause();
			// Unchecked exceptions from the called method pass through as they are; checked ones,
			// and access failures, become IllegalStateException.
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
		}
	}
}
