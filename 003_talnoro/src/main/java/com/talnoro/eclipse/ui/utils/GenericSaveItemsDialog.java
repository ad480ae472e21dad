/*
 * Shows a modal dialog that lists the given items as check boxes, all checked at first. The caller
 * constructs it, calls show, which blocks until the dialog closes, then reads wasCancelled and, if
 * not cancelled, getItemsToSave. Only OK clears the cancelled flag, so Cancel and the window's
 * close button both count as cancelling. Box i belongs to item i, and the selection is read
 * through that index pairing.
 */
package com.talnoro.eclipse.ui.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Asks which of the changed items to save: each item a check box, all checked at first; OK keeps
 * the checked ones, Cancel or closing the dialog cancels.
 */
public class GenericSaveItemsDialog<T> {

	/** Names an item for its check box. */
	public interface ItemNameGetter<T> {
		String get(T item);
	}

	private final List<T> m_items;
	/**
	 * Parallel to m_items by index; getItemsToSave depends on both lists having the same order and
	 * size.
	 */
	private final List<JCheckBox> m_boxes = new ArrayList<JCheckBox>();
	private final JDialog m_dialog;
	/**
	 * Starts true so that closing the window, which runs no listener, still counts as a cancel.
	 */
	private boolean m_cancelled = true;

	public GenericSaveItemsDialog(final List<T> items, final String title, final String heading, final String message, final ItemNameGetter<T> nameGetter, final Window parent) {
		// A copy, so changes to the caller's list cannot break the pairing with the boxes.
		m_items = new ArrayList<T>(items);
		// The default modality type blocks other windows, so setVisible in show does not return
		// until the dialog is disposed.
		m_dialog = new JDialog(parent, title, JDialog.DEFAULT_MODALITY_TYPE);
		final JPanel boxes = new JPanel();
		boxes.setLayout(new BoxLayout(boxes, BoxLayout.Y_AXIS));
		for (final T item : m_items) {
			final JCheckBox box = new JCheckBox(nameGetter.get(item), true);
			m_boxes.add(box);
			boxes.add(box);
		}
		final JPanel text = new JPanel();
		text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
		final JLabel headingLabel = new JLabel(heading);
		headingLabel.setFont(headingLabel.getFont().deriveFont(java.awt.Font.BOLD));
		text.add(headingLabel);
		text.add(Box.createVerticalStrut(6));
		text.add(new JLabel(message));
		final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText")); //$NON-NLS-1$
		ok.addActionListener(e -> {
			// Set before dispose, because dispose ends the blocking setVisible and the caller
			// reads the flag right after.
			m_cancelled = false;
			m_dialog.dispose();
		});
		final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
		cancel.addActionListener(e -> m_dialog.dispose());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		final JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(text, BorderLayout.NORTH);
		content.add(new JScrollPane(boxes), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		m_dialog.setContentPane(content);
		// Pressing Enter triggers OK, which saves the checked items.
		m_dialog.getRootPane().setDefaultButton(ok);
		m_dialog.pack();
		m_dialog.setLocationRelativeTo(parent);
	}

	/** Shows the dialog until it is answered. */
	public void show() {
		// Reset on each showing, so a second showing closed without OK reports a cancel.
		m_cancelled = true;
		m_dialog.setVisible(true);
	}

	public boolean wasCancelled() {
		return m_cancelled;
	}

	/** @return the checked items, in their order */
	public List<T> getItemsToSave() {
		final List<T> checked = new ArrayList<T>();
		// For example, with items A, B and C where only B is unchecked, the result is [A, C].
		for (int i = 0; i < m_items.size(); i++) {
			if (m_boxes.get(i).isSelected()) {
				checked.add(m_items.get(i));
			}
		}
		return checked;
	}
}
