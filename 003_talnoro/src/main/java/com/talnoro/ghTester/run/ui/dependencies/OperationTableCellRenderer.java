/*
 * Renders an operation id cell as the display path of its application model item, with an icon
 * chosen from that item's type. The project given at construction supplies the application model
 * for every lookup, while alignment and painting are left to the right-aligned superclass
 * renderer.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class OperationTableCellRenderer extends RightAlignCellRenderer {
	private final Project m_project;
	public OperationTableCellRenderer(final Project project,TableColumn existingColumn) {
		super(existingColumn, true);
		m_project = project;
    }
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The cell value must be a String id; any other type throws ClassCastException.
		String operationId = (String) value;
		 IApplicationItem item = m_project.getApplicationModel().getItem(operationId);
		 if(item != null) {
			 // Infrastructure component resources take their icon from the physical type resolved
			 // from the item's logical id; every other item uses its own type.
			 if("infrastructure_component_resource".equals(item.getType())){
				 String type = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(m_project, item.getID());
				 String iconPath = EditableResourceManagerUtils.getDefaultIconURL(type);
				 setIcon(GeneralGUIUtils.getIcon(iconPath));	 
			 }else{
				 setIcon(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(item.getType())));
			 }
			 // Passes the display path instead of the id, so the text shown differs from the model
			 // value.
			 return super.getTableCellRendererComponent(table, ApplicationModelPathUtils.getDisplayPathForItem(item), isSelected, hasFocus, row, column);
		 }
		 
		// No item exists for this id, so the raw value is rendered as given.
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
	
}
