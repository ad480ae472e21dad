/*
 * Shows whether an environment is new as an icon-only table cell: a Boolean value picks one of two
 * earth icons and a matching tooltip.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NewEnviromentCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object isNewEnvironment, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
        // Non-Boolean or null values leave the icon and tooltip from the previously rendered cell
        // in place.
        if (isNewEnvironment instanceof Boolean) {
            if ((Boolean) isNewEnvironment) {
                setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_add.png"));
                setToolTipText(GHMessages.NewEnviromentCellRenderer_environmentCreatedOnRTCP);
            } else {
                setIcon(GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/environment/earth_disabled.png"));
                setToolTipText(GHMessages.NewEnviromentCellRenderer_environmentExistsOnRTCP);
            }
        }
        // An empty string replaces the value so no text appears beside the icon.
        return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    }
}
