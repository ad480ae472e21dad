package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The {@link GuideAccessibleFeature#RETURN} feature: the user picks one of the options (one
 * option is taken without asking), it is brought into focus, and its return string is the
 * guide's return value.
 */
public abstract class ReturnFeatureImpl<T> implements GuideAccessibleFeatureImplementation {

	protected abstract String getRequestText();

	protected abstract Collection<T> getOptions();

	protected abstract DefaultListCellRenderer getOptionsRenderer();

	protected abstract String getOptionAsReturnString(T option);

	protected abstract void requestFocus(T selection);

	/** Returns null when there is no option or the user cancels. */
	public String requestReturnValue(Component parent) {
		final List<T> options = new ArrayList<>(getOptions());
		if (options.isEmpty()) {
			return null;
		}
		T selection = options.get(0);
		if (options.size() > 1) {
			final JList<T> list = new JList<>(new java.util.Vector<>(options));
			list.setCellRenderer(getOptionsRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setSelectedIndex(0);
			final Object[] message = { getRequestText(), new JScrollPane(list) };
			if (JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || list.getSelectedValue() == null) {
				return null;
			}
			selection = list.getSelectedValue();
		}
		requestFocus(selection);
		return getOptionAsReturnString(selection);
	}
}
