/*
 * Fills the two columns of a field-to-tag mapping table. Column 0 shows the data field name with a
 * test data icon. Column 1 shows the tag name with a tag icon, or a stop icon with no-mapping text
 * when there is no tag. setLabelData is static, so any JLabel can be filled the same way; the
 * renderer applies it to itself.
 */
package com.talnoro.ghTester.mapper.field.gui;

import com.talnoro.ghTester.mapper.FieldMapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class FieldTagMapperCellRenderer extends DefaultTableCellRenderer {

    /**
     * The error border wraps the look-and-feel text field border in a red line, so error cells
     * keep the same inner border.
     */
    private static Border s_emptyBorder = (Border)UIManager.getDefaults().get("TextField.border"); //$NON-NLS-1$
    private static Border s_errorBorder = new CompoundBorder( BorderFactory.createLineBorder(Color.RED), s_emptyBorder );

    private static final String NO_MAPPING_STRING = GHMessages.FieldTagMapperCellRenderer_noMapping;
    private static final String NO_MAPPING_ICON = "com/talnoro/ghTester/images/stop.gif"; //$NON-NLS-1$
    private static final String TEST_DATA_ICON_PATH = "com/talnoro/ghTester/images/Import16.gif"; //$NON-NLS-1$
    private static final String TAG_ICON_PATH = "com/talnoro/tags/gui/images/tags.gif"; //$NON-NLS-1$

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The default renderer sets colors and selection state first; setLabelData then overwrites
        // the text, tooltip and icon.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setLabelData(this, column, value);
        return this;
    }

    public static void setLabelData(JLabel label, int column, Object value) {
        String iconPath = null;
        String labelText = null;
        String tooltip = null;

        // For any column other than 0 or 1, all three values stay null, so the text and tooltip
        // are cleared.
        switch(column) {
            case 0:
                iconPath = TEST_DATA_ICON_PATH;
                if (value == null) {
                    labelText = GHMessages.FieldTagMapperCellRenderer_unknown;
                } else {
                    labelText = ((FieldMapping)value).getFieldName();
                    // A field whose data is missing gets the red border and a tooltip formatted
                    // with its field name.
                    if (((FieldMapping)value).getType().equals(FieldMapping.FieldMappingType.MISSING_DATA_FIELD)) {
                        label.setBorder(s_errorBorder);
                        tooltip = MessageFormat.format(GHMessages.FieldTagMapperCellRenderer_dataField, labelText);
                    }
                }
                break;
            case 1:
                if (value == null) {
                    iconPath = NO_MAPPING_ICON;
                    labelText = NO_MAPPING_STRING;
                } else {
                    iconPath = TAG_ICON_PATH;
                    labelText = ((FieldMapping)value).getTagName();
                    // A mapping that has no tag name is shown exactly like a null mapping.
                    if (labelText == null) {
                        iconPath = NO_MAPPING_ICON;
                        labelText = NO_MAPPING_STRING;
                    }
                }
                break;
        }

        label.setText(labelText);
        label.setToolTipText(tooltip);
        // When no icon path was chosen, the label keeps whatever icon it had before.
        if (iconPath != null) {
            label.setIcon(GeneralGUIUtils.getIcon(iconPath));
        }
    }
}
