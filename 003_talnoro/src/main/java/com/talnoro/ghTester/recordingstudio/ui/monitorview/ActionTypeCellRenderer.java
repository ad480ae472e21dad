/*
 * Renders a table cell as an icon only. The cell value, converted to a string, is looked up in the
 * action definition registry. A match shows that definition's icon with its display type as the
 * tooltip; otherwise a fallback icon and an unknown message are shown.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ActionTypeCellRenderer extends DefaultTableCellRenderer
{
    private static final Icon UNKNOWN_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/histsmall.gif");

    public ActionTypeCellRenderer() {
        setHorizontalAlignment(CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ActionDefinition ad = ActionDefinitionRegistry.getInstance().getFactory(String.valueOf(value));

        if (ad != null) {
            setIcon(GeneralGUIUtils.getIcon(ad.getIconURL()));
            setToolTipText(ad.getDisplayType());
        }
        else {
            setIcon(UNKNOWN_ICON);
            setToolTipText(GHMessages.ActionTypeCellRenderer_unknown);
        }

        // Passes an empty string so the superclass shows no text, but it still applies the
        // selection and focus styling.
        return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
    }
}
