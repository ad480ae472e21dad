/*
 * Shows where a dependency resolution runs, either as the localized local label or as Remote plus
 * its version. The static renderComponent lets any JLabel be given the same text.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ResolutionLocationTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		return renderComponent(value, this);
	}

	/**
	 * Gives empty text for null, live-system or as-is resolutions, and a non-DependencyResolution
	 * value fails the cast. For example, a remote resolution with version 2 reads Remote - v2.
	 */
	public static Component renderComponent(Object value, JLabel component) {
		DependencyResolution resolution = (DependencyResolution) value;
		if (resolution != null && !resolution.isLiveSystem() && !resolution.isAsIs()) {
			if (resolution.isLocal()) {
				component.setText(GHMessages.DependencyTable_local);
			} else {
				StringBuilder text = new StringBuilder();
				text.append("Remote - v"); //$NON-NLS-1$
				text.append(resolution.getRemoteVersion());
				component.setText(text.toString());
			}
		} else {
			component.setText(""); //$NON-NLS-1$
		}

		return component;
	}

}
