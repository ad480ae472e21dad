/*
 * Keeps two list models, each filled in comparator order when built, and moves items between them
 * by four buttons and by double clicks, all through X_move, which removes each item from its
 * source and inserts it at its sorted place in the target. addValue adds a new item on the left
 * only when neither list holds it. After each move or addValue, the registered listeners are told;
 * the first fill is not reported.
 */
package com.talnoro.utils.genericGUI.ListEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two sorted lists side by side with buttons between them that move the selected items, or all
 * of them, from one to the other; a double click moves an item too.
 */
public class DualListPanel<T> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DefaultListModel<T> m_leftModel = new DefaultListModel<T>();
	private final DefaultListModel<T> m_rightModel = new DefaultListModel<T>();
	private final JList<T> m_left = new JList<T>(m_leftModel);
	private final JList<T> m_right = new JList<T>(m_rightModel);
	/**
	 * May be null: the lists then keep the given order and inserted items go at the end.
	 */
	private final Comparator<? super T> m_comparator;
	private final List<DualListPanelListener> m_listeners = new CopyOnWriteArrayList<DualListPanelListener>();

	public DualListPanel(List<T> left, List<T> right, String leftTitle, String rightTitle, Comparator<? super T> comparator) {
		super(new BorderLayout(5, 0));
		m_comparator = comparator;
		X_fill(m_leftModel, left);
		X_fill(m_rightModel, right);
		JScrollPane l = new JScrollPane(m_left);
		l.setBorder(BorderFactory.createTitledBorder(leftTitle));
		JScrollPane r = new JScrollPane(m_right);
		r.setBorder(BorderFactory.createTitledBorder(rightTitle));
		JPanel buttons = new JPanel(new GridLayout(4, 1, 0, 3));
		// ">" and ">>" move left to right, "<" and "<<" right to left; the last argument picks
		// every item rather than the selected ones.
		buttons.add(X_button(">", m_left, m_leftModel, m_rightModel, false));
		buttons.add(X_button(">>", m_left, m_leftModel, m_rightModel, true));
		buttons.add(X_button("<", m_right, m_rightModel, m_leftModel, false));
		buttons.add(X_button("<<", m_right, m_rightModel, m_leftModel, true));
		JPanel middle = new JPanel(new BorderLayout());
		middle.add(buttons, BorderLayout.NORTH);
		JPanel centre = new JPanel(new BorderLayout());
		centre.add(l, BorderLayout.CENTER);
		centre.add(middle, BorderLayout.EAST);
		JPanel all = new JPanel(new GridLayout(1, 2, 5, 0));
		all.add(centre);
		all.add(r);
		add(all, BorderLayout.CENTER);
		X_doubleClick(m_left, m_leftModel, m_rightModel);
		X_doubleClick(m_right, m_rightModel, m_leftModel);
	}

	public JList<T> getLeftList() {
		return m_left;
	}

	public JList<T> getRightList() {
		return m_right;
	}

	public void addDualListPanelListener(DualListPanelListener l) {
		m_listeners.add(l);
	}

	public void removeDualListPanelListener(DualListPanelListener l) {
		m_listeners.remove(l);
	}

	/**
	 * Adds a value to the left list, in order, unless either list has it.
	 */
	public void addValue(T value) {
		// contains compares with equals, so an item equal to one in either list is ignored and
		// nobody is told.
		if (!m_leftModel.contains(value) && !m_rightModel.contains(value)) {
			X_insertSorted(m_leftModel, value);
			X_fireDataChanged();
		}
	}

	/**
	 * @return the items of the left list, in order.
	 */
	public List<T> getLeftValues() {
		return Collections.list(m_leftModel.elements());
	}

	public List<T> getRightValues() {
		return Collections.list(m_rightModel.elements());
	}

	private JButton X_button(String text, final JList<T> from, final DefaultListModel<T> fromModel, final DefaultListModel<T> toModel, final boolean all) {
		JButton b = new JButton(text);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both branches give a new list, so removing from fromModel while moving does not
				// disturb it.
				List<T> moving = all ? Collections.list(fromModel.elements()) : from.getSelectedValuesList();
				X_move(moving, fromModel, toModel);
			}
		});
		return b;
	}

	private void X_doubleClick(final JList<T> list, final DefaultListModel<T> fromModel, final DefaultListModel<T> toModel) {
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The item moved is the selected value, not the row under the pointer.
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					X_move(Collections.singletonList(list.getSelectedValue()), fromModel, toModel);
				}
			}
		});
	}

	private void X_move(List<T> moving, DefaultListModel<T> fromModel, DefaultListModel<T> toModel) {
		// Returns before telling the listeners, so a button pressed with nothing selected, or a
		// move from an empty list, reports no change.
		if (moving.isEmpty()) {
			return;
		}
		// removeElement drops the first element equal to the item, then the item is placed in
		// order in the target.
		for (T item : new ArrayList<T>(moving)) {
			fromModel.removeElement(item);
			X_insertSorted(toModel, item);
		}
		X_fireDataChanged();
	}

	private void X_fill(DefaultListModel<T> model, List<T> items) {
		List<T> sorted = new ArrayList<T>(items);
		if (m_comparator != null) {
			Collections.sort(sorted, m_comparator);
		}
		for (T item : sorted) {
			model.addElement(item);
		}
	}

	/**
	 * Inserts before the first element that sorts after the item, so an equal item goes after the
	 * ones already there. Example: [1, 3, 5] with 3: compare(3,1)>0, compare(3,3)=0,
	 * compare(3,5)<0, so at is 2, giving [1, 3, 3, 5]. With no larger element, or no comparator,
	 * at stays at size and the item is appended.
	 */
	private void X_insertSorted(DefaultListModel<T> model, T item) {
		int at = model.size();
		if (m_comparator != null) {
			for (int i = 0; i < model.size(); i++) {
				if (m_comparator.compare(item, model.get(i)) < 0) {
					at = i;
					break;
				}
			}
		}
		model.add(at, item);
	}

	private void X_fireDataChanged() {
		// The listener list is copy-on-write, so a listener may add or remove listeners during
		// this loop without breaking it.
		for (DualListPanelListener l : m_listeners) {
			l.dataChanged();
		}
	}
}
