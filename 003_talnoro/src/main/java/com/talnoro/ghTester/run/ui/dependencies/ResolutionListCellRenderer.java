package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.run.ui.dependencies.DependencyResolutionListModel.DependencyResolutionListModelItem;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Shows a resolution choice in the combo box with its name and icon.
 */
public class ResolutionListCellRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		return render((DependencyResolutionListModelItem) value, this);
	}

	/**
	 * Shared with the table renderer: a null item shows blank.
	 */
	static Component render(DependencyResolutionListModelItem item, JLabel label) {
		label.setText(item == null ? "" : item.name); //$NON-NLS-1$
		label.setIcon(item == null ? null : DependenciesUtils.getIcon(item));
		return label;
	}
}
