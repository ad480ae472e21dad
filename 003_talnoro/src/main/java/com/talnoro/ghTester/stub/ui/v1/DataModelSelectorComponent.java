/*
 * Shows a labelled combo box for choosing a default data model name, but only when
 * ApplicationFeatures reports data modelling as available; otherwise the panel stays empty and the
 * getter returns null. Each item change in the combo fires a property change, so listeners then
 * read the name through getDefaultDataModelName.
 */
package com.talnoro.ghTester.stub.ui.v1;

import com.talnoro.ghTester.datamodel.ui.DataModelComboBoxes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.ApplicationFeatures;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A component for selecting the name of a data model.
 */
public class DataModelSelectorComponent extends JPanel
{
    /**
     * Property name fired on every combo item change. The event carries no name, so listeners must
     * call getDefaultDataModelName to get it.
     */
    public static final String PROPERTY_DEFAULT_DATA_MODEL_NAME = "defaultDataModelName";

    private final JComboBox combo;

    public DataModelSelectorComponent()
    {
        this.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.PREFERRED },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        // Null when data modelling is unavailable, so every method checks for null before using
        // it.
        combo = ApplicationFeatures.isDataModellingAvailable() ? DataModelComboBoxes.createWithNoneOption() : null;
        if(combo != null) {
            combo.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // The old and new values (true, false) always differ, so the event is always
                    // delivered. The selected name itself is not passed along.
                    firePropertyChange(PROPERTY_DEFAULT_DATA_MODEL_NAME, true, false);
                }
            });

            add(new JLabel(GHMessages.DataModelSelectorComponent_name), "0,0");
            add(combo, "2,0");
        }
    }

    public synchronized void setDefaultDataModelName(
            String nameOfDefaultDataModel)
    {
        if(combo != null) {
            DataModelComboBoxes.setSelectedName(combo, nameOfDefaultDataModel);
        }
    }

    public String getDefaultDataModelName()
    {
        if(combo != null) {
            return DataModelComboBoxes.getSelectedName(combo);
        } else {
            return null;
        }
    }
}
