/*
 * Renders an operation ID cell as its application-model display path, with an icon for the item's
 * type. Infrastructure component items take their icon from the physical type found through their
 * logical ID, and other items use their own type's default icon. IDs not found in the application
 * model are rendered as the raw value.
 */
package com.talnoro.ghTester.run.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.RightAlignCellRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Renderer for DependencyModel operation column.
 */
public class OperationTableCellRenderer extends RightAlignCellRenderer {

    private final Project m_project;

    public OperationTableCellRenderer(Project project, TableColumn existingColumn) {
        super(existingColumn, true);
        m_project = project;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Cell values must be String IDs, or the cast fails.
        final String operationId = (String)value;
        final IApplicationItem item = m_project.getApplicationModel().getItem(operationId);
        if (item != null) {
            if ("infrastructure_component_resource".equals(item.getType())) {
                final String type = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(m_project, item.getID());
                final String iconPath = EditableResourceManagerUtils.getDefaultIconURL(type);
                setIcon(GeneralUtils.getIcon(iconPath));
            } else {
                setIcon(GeneralUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(item.getType())));
            }

            // The display path replaces the ID as the value handed to the right-aligned base
            // renderer.
            return super.getTableCellRendererComponent(table, ApplicationModelPathUtils.getDisplayPathForItem(item), isSelected, hasFocus, row, column);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
