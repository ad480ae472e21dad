package com.talnoro.ghTester.stub.ui.v2.operationtable;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RendererFactory {
	/**
	 * Holds only static factories and is never instantiated.
	 */
	private RendererFactory() {
		throw new RuntimeException();
	}

	public static TableCellRenderer createBasicResourceRenderer(final Project project) {
		return new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// Cell values are resource ids; the cell shows the item's name from the project's
				// application model instead of the id, or the id itself when the model has no such item.
				String resourceId = (String) value;
				IApplicationItem item = project.getApplicationModel().getItem(resourceId);
				return super.getTableCellRendererComponent(table, item != null ? item.getName() : resourceId, isSelected, hasFocus, row, column);
			}
		};
	}
}
