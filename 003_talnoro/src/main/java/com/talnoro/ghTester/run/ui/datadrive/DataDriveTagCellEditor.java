package com.talnoro.ghTester.run.ui.datadrive;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.lang.StringUtils;

/**
 * Combo box cell editor for choosing a tag name; non-blank entries are shown
 * with a tag icon.
 */
public class DataDriveTagCellEditor extends DefaultCellEditor {
    /**
     * Creates a new tag cell editor with a blank list of tag paths
     */
    public DataDriveTagCellEditor () {
        // The combo box starts with no items, and callers fill it.
        super(new JComboBox ());
        getComboBox().setRenderer(new DataDriveListCellRenderer());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCellEditorValue() {
        // Returns the combo's selected item, which may be null when nothing is selected.
        return getComboBox().getSelectedItem();
    }

    /**
     *
     * @return combo box associated with the cell editor
     */
    public JComboBox getComboBox() {
        return (JComboBox) getComponent();
    }

    private class DataDriveListCellRenderer extends BasicComboBoxRenderer {

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Items are cast to String. A null or blank entry is shown without an icon.
            if (StringUtils.isNotBlank((String) value)) {
                setIcon(GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif"));
            } else {
                setIcon(null);
            }

            // The renderer configured by the superclass call is itself the component returned.
            return this;
        }
    }
}
