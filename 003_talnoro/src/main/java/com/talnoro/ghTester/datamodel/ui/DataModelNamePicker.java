/*
 * Swing panel with two radio choices: add to a model picked from the DataModels combo, or type a
 * new model name. The constructor lays out the parts, wires the listeners, then sets the starting
 * choice, which favours an existing model whenever the combo has any. Each radio enables only its
 * own field, and the text field shows an error border while it is enabled and its trimmed text
 * fails ModelIOs.isValidName. getModelName reads whichever choice is selected.
 */
package com.talnoro.ghTester.datamodel.ui;

import com.talnoro.ghTester.datamodel.model.type.io.ModelIOs;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.DocumentAdapter;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

/**
 * A text box and combo box used to pick a model name.
 */
@SuppressWarnings("serial")
public class DataModelNamePicker extends JComponent {

    private final JToggleButton useExisting = new JRadioButton(GHMessages.DataModelNamePicker_addToExistingDataModel);
    private final JToggleButton useNew = new JRadioButton(GHMessages.DataModelNamePicker_createANewDataModel);

    private final JTextComponent nameNew = new JTextField();
    private final JComboBox nameExisting = DataModelComboBoxes.create();

    public DataModelNamePicker() {
        initLayout();
        initListeners();
        initState();
    }

    /**
     * Runs on every text edit and on every enabled change, so a disabled field never keeps the
     * error border.
     */
    private void updateNameNewBorder() {
        String name = nameNew.getText().trim();
        if (nameNew.isEnabled() && !ModelIOs.isValidName(name)) {
            GeneralGUIUtils.setErrorBorder(nameNew);
        } else {
            GeneralGUIUtils.setNonErrorBorder(nameNew);
        }
    }

    private void initState() {
        // The combo is a snapshot, so this size stays fixed; with no models only the new-name
        // choice starts active, though the existing radio stays enabled and can still be picked.
        final boolean canUseExisting = nameExisting.getModel().getSize() > 0;

        useNew.setSelected(!canUseExisting);
        nameNew.setEnabled(!canUseExisting);

        useExisting.setSelected(canUseExisting);
        nameExisting.setEnabled(canUseExisting);

        updateNameNewBorder();
    }

    private final void initListeners() {
        // The group makes the two radios exclusive, so one item listener enables its field while
        // its partner's listener disables the other.
        final ButtonGroup group = new ButtonGroup();

        group.add(useExisting);
        group.add(useNew);

        useExisting.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                nameExisting.setEnabled(useExisting.isSelected());
            }
        });

        useNew.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                nameNew.setEnabled(useNew.isSelected());
            }
        });

        nameNew.addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateNameNewBorder();
            }
        });
        nameNew.getDocument().addDocumentListener(new DocumentAdapter.Builder() {
            @Override
            protected void onUpdate(DocumentEvent e) {
                updateNameNewBorder();
            }
        }.all().build());
    }

    private final void initLayout() {
        // Three columns and seven rows with 5 and 10 pixel gaps: each radio spans every column,
        // and each field sits alone in column 2 on the row below its radio.
        setLayout(new TableLayout(
            new double[][]
                {{TableLayout.PREFERRED, 5, TableLayout.PREFERRED},
                 {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,}}));
        add(useExisting, "0,0,2,0");
        add(nameExisting, "2,2");
        add(useNew, "0,4,2,4");
        add(nameNew, "2,6");
    }

    public final String getModelName() {
        // For a new name the text is trimmed and returned only if valid, so "  orders " gives
        // "orders" and an invalid name gives null; for an existing model the result is null when
        // the combo is empty.
        if (useNew.isSelected()) {
            String name = nameNew.getText().trim();
            if (ModelIOs.isValidName(name)) {
                return name;
            }
            return null;
        }
        return DataModelComboBoxes.getSelectedName(nameExisting);
    }
}
