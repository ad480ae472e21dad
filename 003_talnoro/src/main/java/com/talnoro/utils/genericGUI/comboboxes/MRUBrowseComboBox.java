package com.talnoro.utils.genericGUI.comboboxes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * A combo box over a most-recently-used list whose last entry browses for another item: choosing
 * it asks the browser, selects and adds what it returns, and otherwise goes back to the item
 * selected before.
 */
public class MRUBrowseComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	private final ComboBrowser m_browser;
	private Object m_lastItem;

	public MRUBrowseComboBox(MRUBrowseComboBoxModel model, ComboBrowser browser) {
		super(model);
		m_browser = browser;
		m_lastItem = X_firstItem();
		if (MRUBrowseComboBoxModel.BROWSE_ITEM.equals(getSelectedItem())) {
			setSelectedItem(m_lastItem);
		}
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				X_selectionMade();
			}
		});
	}

	private Object X_firstItem() {
		return getItemCount() > 1 ? getItemAt(0) : null;
	}

	private void X_selectionMade() {
		Object selected = getSelectedItem();
		if (!MRUBrowseComboBoxModel.BROWSE_ITEM.equals(selected)) {
			m_lastItem = selected;
			return;
		}
		Object found = m_browser.getBrowserItem(m_lastItem, this);
		if (found != null) {
			String item = found.toString();
			((MRUComboBoxModel) getModel()).addElement(item);
			m_lastItem = item;
		}
		setSelectedItem(m_lastItem);
	}
}
