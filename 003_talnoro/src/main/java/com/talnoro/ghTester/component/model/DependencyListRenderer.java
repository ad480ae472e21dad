/*
 * Swing list renderer that shows each dependency ID as its application item's display path. It
 * also shows the default icon for the item's logical type, looking the item up in the project's
 * application model.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class DependencyListRenderer extends DefaultListCellRenderer {
    private final Project m_project;

    public DependencyListRenderer(Project project) {
        m_project = project;
    }

    @Override
    public Component getListCellRendererComponent(
            final JList list,
            final Object value,
            final int index,
            final boolean isSelected,
            final boolean cellHasFocus) {
        // The superclass sets selection colours and focus border, and text from value.toString();
        // the settings below then replace the icon and text.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Every list element must be a String item ID, because any other type makes this cast
        // throw ClassCastException.
        String itemID = (String) value;
        IApplicationItem item = m_project.getApplicationModel().getItem(itemID);

        // When the ID is not in the application model, the cell keeps the superclass rendering of
        // the raw ID text with no icon.
        if(item != null){
            String itemType = LogicalComponentUtils.getLogicalItemType(item, m_project);
            String defaultIconURL = EditableResourceManagerUtils.getDefaultIconURL(itemType);
            setIcon(GeneralGUIUtils.getIcon(defaultIconURL));
            setText(ApplicationModelPathUtils.getDisplayPathForItem(item));
        }

        // The same renderer instance is reconfigured and returned for every cell.
        return this;
    }
}
