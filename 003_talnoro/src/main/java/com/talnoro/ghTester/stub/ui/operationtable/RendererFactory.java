/*
 * Supplies table cell renderers that show a resource's name, looked up in the project's
 * application model, in place of its id.
 */
package com.talnoro.ghTester.stub.ui.operationtable;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RendererFactory {

	/**
	 * Throws so the class cannot be instantiated, even reflectively through this constructor.
	 */
	private RendererFactory() {
		throw new RuntimeException();
	}

	public static TableCellRenderer createBasicResourceRenderer(final Project project) {
		return new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The cast assumes the column holds String ids. An id with no item in the model is
				// shown as the raw id.
				String resourceId = (String) value;
				IApplicationItem item = project.getApplicationModel().getItem(resourceId);
				return super.getTableCellRendererComponent(table, item != null ? item.getName() : resourceId, isSelected, hasFocus, row, column);
			}
		};
	}


}
