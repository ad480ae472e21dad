/*
 * Shows items in a single-selection JList inside this scroll pane and keeps each item's checked
 * flag in a separate list indexed like the list model, not in the items themselves. The cell
 * renderer, the tooltip lookup and the toggle handlers all read that flag by row index, so both
 * lists have to be filled together, as setData does. A display strategy gives each row's text and
 * tooltip and defaults to the item's string form with no tooltip. A click inside a cell, or the
 * space bar on the selected row, flips that row's flag while the list is enabled.
 */
package com.talnoro.utils.genericGUI.checkboxlist;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A scrolling list of items, each with a check box that a click or the space bar toggles.
 */
public class CheckBoxList extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/** How an item is shown. */
	public interface CheckBoxListDisplayStrategy {
		String getText(Object value, boolean checked);

		String getToolTipText(Object value, boolean checked);

		Icon getIcon(Object value);
	}

	/**
	 * Also used when setDisplayStrategy is given null.
	 */
	private static final CheckBoxListDisplayStrategy TO_STRING = new CheckBoxListDisplayStrategy() {
		public String getText(Object value, boolean checked) {
			return String.valueOf(value);
		}

		public String getToolTipText(Object value, boolean checked) {
			return null;
		}

		public Icon getIcon(Object value) {
			return null;
		}
	};

	private final DefaultListModel<Object> m_model = new DefaultListModel<Object>();
	private final JList<Object> m_list = new JList<Object>(m_model) {
		private static final long serialVersionUID = 1L;

		@Override
		public String getToolTipText(MouseEvent e) {
			int index = locationToIndex(e.getPoint());
			// locationToIndex returns -1 only for an empty list; a point below the last row maps
			// to the nearest row, so that row's tooltip is shown.
			return index < 0 ? null : m_strategy.getToolTipText(m_model.get(index), m_checked.get(index));
		}
	};
	/**
	 * Runs parallel to m_model: entry i says whether item i is checked, and setData keeps both the
	 * same size.
	 */
	private final List<Boolean> m_checked = new ArrayList<Boolean>();
	private CheckBoxListDisplayStrategy m_strategy = TO_STRING;

	public CheckBoxList() {
		setViewportView(m_list);
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A non-null tooltip registers the list with the tooltip manager, so that the overriding
		// getToolTipText is asked for each row.
		m_list.setToolTipText("");
		// One check box paints every row, so each call resets all the state it shows.
		final JCheckBox renderer = new JCheckBox();
		m_list.setCellRenderer(new ListCellRenderer<Object>() {
			public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				boolean checked = m_checked.get(index);
				renderer.setSelected(checked);
				renderer.setText(m_strategy.getText(value, checked));
				renderer.setEnabled(list.isEnabled());
				renderer.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
				renderer.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
				return renderer;
			}
		});
		m_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int index = m_list.locationToIndex(e.getPoint());
				// A click below the last row still maps to that row, and the bounds check keeps
				// such a click from toggling it.
				if (index >= 0 && m_list.getCellBounds(index, index).contains(e.getPoint())) {
					X_toggle(index);
				}
			}
		});
		m_list.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_SPACE && m_list.getSelectedIndex() >= 0) {
					X_toggle(m_list.getSelectedIndex());
				}
			}
		});
	}

	public void setDisplayStrategy(CheckBoxListDisplayStrategy strategy) {
		m_strategy = strategy == null ? TO_STRING : strategy;
		m_list.repaint();
	}

	/**
	 * Shows the items, none checked.
	 */
	public void setData(Object[] items) {
		// A new boolean array is all false, so every item starts unchecked.
		setData(items, new boolean[items.length]);
	}

	/**
	 * Shows the items, each checked as the matching flag says.
	 */
	public void setData(Object[] items, boolean[] checked) {
		m_model.clear();
		m_checked.clear();
		for (int i = 0; i < items.length; i++) {
			// A shorter flags array leaves the remaining items unchecked, and extra flags are
			// ignored; for example, three items with {true} end up checked, unchecked, unchecked.
			m_checked.add(i < checked.length && checked[i]);
			m_model.addElement(items[i]);
		}
	}

	/**
	 * @return the checked items, in list order.
	 */
	public Object[] getCheckedItems() {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < m_model.size(); i++) {
			if (m_checked.get(i)) {
				items.add(m_model.get(i));
			}
		}
		return items.toArray();
	}

	/**
	 * @return how many items are checked.
	 */
	public int getSelectionCount() {
		int count = 0;
		for (Boolean b : m_checked) {
			if (b) {
				count++;
			}
		}
		return count;
	}

	public void checkAllCheckboxes() {
		for (int i = 0; i < m_checked.size(); i++) {
			m_checked.set(i, Boolean.TRUE);
		}
		// The flags are not model data, so changing them fires no list event and the list has to
		// be repainted by hand.
		m_list.repaint();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The inner list is disabled as well, which greys the rows and makes X_toggle ignore both
		// clicks and the space bar.
		m_list.setEnabled(enabled);
	}

	private void X_toggle(int index) {
		if (m_list.isEnabled()) {
			m_checked.set(index, !m_checked.get(index));
			// Only the toggled row's cell is repainted.
			m_list.repaint(m_list.getCellBounds(index, index));
		}
	}
}
