package com.talnoro.utils.list;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A list of radio buttons: exactly one entry can be chosen.
 */
public class GHRadioButtonList extends JList<Object> {

	private static final long serialVersionUID = 1L;

	public GHRadioButtonList(final Object[] items) {
		super(items);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellRenderer(new GHRadioButtonRenderer());
		if (items.length > 0) {
			setSelectedIndex(0);
		}
	}
}
