/*
 * Renders an operation choice in a list by looking up the value's string form in the id-to-name
 * map given at construction. The "Browse..." entry is shown as it is, and a null value as empty
 * text.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

final class OperationListCellRenderer extends DefaultListCellRenderer {
    private final Map<String, String> m_operationIdToNames;

    public OperationListCellRenderer(Map<String, String> operationIdToNames){
        this.m_operationIdToNames = operationIdToNames;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String strValue = "";
        if ("Browse...".equals(value)) {
            strValue = "Browse...";
        } else if (value != null) {
            strValue = m_operationIdToNames.get(value.toString());
            // An id that is missing from the map falls back to its own text.
            if (strValue == null) {
                strValue = value.toString();
            }
        }

        setText(strValue);
        return this;
    }
}
