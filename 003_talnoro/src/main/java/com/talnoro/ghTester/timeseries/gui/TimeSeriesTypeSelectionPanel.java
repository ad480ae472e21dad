/*
 * Panel showing a "type" label next to a combo box filled with every time-series factory known to
 * Registry. The renderer displays each factory by its type name.
 */
package com.talnoro.ghTester.timeseries.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.timeseries.Registry;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

public class TimeSeriesTypeSelectionPanel extends JPanel {
    private final JComboBox jcbTypes = new JComboBox();
    /**
     * Casts each value to TimeSeriesFactory, so the model must hold only factories. A null value
     * is passed on as null, which DefaultListCellRenderer shows as blank text. The renderer is
     * stateless, so one static instance is shared by all panels.
     */
    private static final ListCellRenderer RENDERER = new DefaultListCellRenderer() {
        @Override public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String strValue = value == null ? null : ((TimeSeriesFactory)value).getTypeName();
            return super.getListCellRendererComponent(list, strValue, index, isSelected, cellHasFocus);
        }
    };

    /**
     * Label column at preferred width, a 5-pixel gap, then the combo box filling the rest of a
     * single row.
     */
    private static final double[][] LAYOUT = new double[][]{
        {
            TableLayout.PREFERRED,
            5,
            TableLayout.FILL
        },
        {
            TableLayout.PREFERRED
        }
    };

    /**
     * Creates a new panel for selecting the Time-Series
     * type.
     */
    TimeSeriesTypeSelectionPanel() {
        // The model is a snapshot taken at construction, so factories registered later do not
        // appear.
        jcbTypes.setModel(createTypeModel());
        jcbTypes.setRenderer(RENDERER);

        setLayout(new TableLayout(LAYOUT));
        add(new JLabel(GHMessages.TimeSeriesTypeSelectionPanel_type), "0,0");
        add(jcbTypes, "2,0");
    }

    private ComboBoxModel createTypeModel() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // Items follow the registry's iteration order; DefaultComboBoxModel selects the first
        // element added, so the first factory starts out selected.
        for (TimeSeriesFactory tsf : Registry.INSTANCE.getTimeSeriesFactories()) {
            model.addElement(tsf);
        }
        return model;
    }
}
