package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * Tells a handler whenever the user edits any field of a panel: typing in a text component,
 * clicking a button or check box, choosing in a combo box or list, moving a spinner or slider, or
 * changing a table.
 */
public final class EditNotifier {

	/**
	 * Marks a button's action as one that changes nothing the user edits: its clicks are not
	 * reported.
	 */
	public interface IgnoredAction {
	}

	/** Hears every edit. */
	public interface OnEditHandler {
		void onEdit();
	}

	private EditNotifier() {
	}

	/**
	 * Listens to the component and everything inside it.
	 */
	public static void create(OnEditHandler handler, Component component) {
		create(handler, component, true);
	}

	/**
	 * @param recursive false to listen to the component and its direct children only.
	 */
	public static void create(final OnEditHandler handler, Component component, boolean recursive) {
		X_listen(handler, component, recursive ? Integer.MAX_VALUE : 1);
	}

	private static void X_listen(final OnEditHandler handler, Component c, int depth) {
		if (c instanceof JTextComponent) {
			((JTextComponent) c).getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) { handler.onEdit(); }
				public void removeUpdate(DocumentEvent e) { handler.onEdit(); }
				public void changedUpdate(DocumentEvent e) { handler.onEdit(); }
			});
			return;
		}
		if (c instanceof AbstractButton) {
			if (((AbstractButton) c).getAction() instanceof IgnoredAction) {
				return;
			}
			((AbstractButton) c).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					handler.onEdit();
				}
			});
			return;
		}
		if (c instanceof JComboBox) {
			((JComboBox<?>) c).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						handler.onEdit();
					}
				}
			});
			return;
		} else if (c instanceof JSpinner) {
			((JSpinner) c).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					handler.onEdit();
				}
			});
			return;
		} else if (c instanceof JSlider) {
			((JSlider) c).addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					handler.onEdit();
				}
			});
			return;
		} else if (c instanceof JList) {
			((JList<?>) c).addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						handler.onEdit();
					}
				}
			});
			return;
		} else if (c instanceof JTable) {
			((JTable) c).getModel().addTableModelListener(new TableModelListener() {
				public void tableChanged(TableModelEvent e) {
					handler.onEdit();
				}
			});
			return;
		}
		if (c instanceof Container && depth > 0) {
			for (Component child : ((Container) c).getComponents()) {
				X_listen(handler, child, depth - 1);
			}
		}
	}
}
