package com.talnoro.swing;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/** A combo box model whose whole content can be replaced at once. */
public class MutableComboBoxModel<E> extends DefaultComboBoxModel<E> {

	private static final long serialVersionUID = 1L;

	/** Replaces the elements, keeping the selection when the new list holds it. */
	public void replaceAllElements(final List<? extends E> elements) {
		final Object selected = getSelectedItem();
		removeAllElements();
		for (final E e : elements) {
			addElement(e);
		}
		if (selected != null && getIndexOf(selected) >= 0) {
			setSelectedItem(selected);
		}
	}
}
