/*
 * Shows one left-aligned toggle button per schema type descriptor, stacked vertically, and tells
 * registered change listeners whenever a button is clicked. All buttons share one ButtonGroup, so
 * at most one is selected at a time. Each button's action command is its descriptor name, and the
 * select and get methods match against and return that name. setSchemaTypesForPanel must run
 * before the select methods have any button to click.
 */
package com.talnoro.ghTester.schema.ui;

import com.talnoro.ghTester.schema.wizard.selection.AbstractSchemaSelectionPanel;
import com.talnoro.schema.SchemaTypeDescriptor;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates a list of buttons representing each of the schema type descriptors.
 */
public class SchemaTypeButtonsPanel extends JPanel implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Called in registration order on every button click; duplicates are not filtered, so a
     * listener added twice is called twice.
     */
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final ButtonGroup schemaTypeButtonGroup;
    private final TableLayout layout;
    /**
     * Buttons in the map's iteration order; index 0 is the one selectFirstSchemaType clicks.
     */
    private final List<AbstractButton> schemaTypeButtonList;

    public SchemaTypeButtonsPanel() {
        // Start with one preferred-size column and one preferred-size row. Each schema type later
        // gets a row of its own.
        super(new TableLayout(new double[][] { { TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        schemaTypeButtonGroup = new ButtonGroup();
        schemaTypeButtonList = new ArrayList<AbstractButton>();
        layout = (TableLayout) getLayout();
    }

    public void setSchemaTypesForPanel(final Map<SchemaTypeDescriptor, AbstractSchemaSelectionPanel> tabs) {

        int index = 0;
        for (final Map.Entry<SchemaTypeDescriptor, AbstractSchemaSelectionPanel> entry : tabs.entrySet()) {

            final SchemaTypeDescriptor std = entry.getKey();

            final JToggleButton button = new JToggleButton(std.getName(), GeneralGUIUtils.getIcon(std.getIconPath()));
            button.setToolTipText("<html><p width=\"400\">" + std.getDescription() + "</p></html>");
            button.setActionCommand(std.getName());
            button.setHorizontalAlignment(SwingConstants.LEFT);
            final int insertAt = index;
            // Each entry gets a new preferred-size row inserted at its own index, e.g. the third
            // entry goes into row 2, which pushes the initial row down so the buttons appear in
            // map order.
            layout.insertRow(insertAt, TableLayout.PREFERRED);
            add(button, "0 " + insertAt);
            ++index;
            schemaTypeButtonGroup.add(button);
            schemaTypeButtonList.add(button);
            button.addActionListener(this);
        }
    }

    public void addChangeListener(final ChangeListener l) {
        listeners.add(l);
    }

    public void selectFirstSchemaType() {
        if (!schemaTypeButtonList.isEmpty()) {
            // doClick selects the button through the group and fires actionPerformed, so listeners
            // also hear about programmatic selection.
            schemaTypeButtonList.get(0).doClick();
        }
    }

    public boolean setSelectedSchema(final String schemaTypeName) {
        for (final AbstractButton button : schemaTypeButtonList) {
            // Matches on the descriptor name used as action command; the first button with that
            // name is clicked, and false means no button was clicked.
            if (button.getActionCommand().equals(schemaTypeName)) {
                button.doClick();
                return true;
            }
        }

        return false;
    }

    public int getSchemaTypeCount() {
        return schemaTypeButtonGroup.getButtonCount();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        for (final ChangeListener l : listeners) {
            // Each listener gets a fresh event whose source is this panel; listeners ask
            // getSelectedSchemaType for the chosen type.
            l.stateChanged(new ChangeEvent(this));
        }
    }

    public String getSelectedSchemaType() {
        // Before the first click nothing is selected, and an empty string is returned instead of
        // null.
        if (schemaTypeButtonGroup.getSelection() == null) {
            return "";
        }
        return schemaTypeButtonGroup.getSelection().getActionCommand();
    }

}
