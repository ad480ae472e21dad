/*
 * Shows a label and a row of radio buttons, one per business logic action, records the chosen
 * action and reports user choices as a BUSINESS_LOGIC_ACTION_PROPERTY event. A click runs the
 * button's BusinessLogicActionOption, which stores the new selection and fires the event.
 * setSelectedAction instead updates the stored value and the button without any event. setEnabled
 * and setToolTipText are passed on to the label and buttons so the row acts as one control.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class DataModelOptionsPanel extends JPanel {
    /**
     * Property fired on a user selection; its old and new values are BusinessLogicAction
     * constants.
     */
    public static final String                 BUSINESS_LOGIC_ACTION_PROPERTY = "DataModelAction";
    /**
     * Starts as NONE even though no button is selected until setSelectedAction is called or a
     * button is clicked.
     */
    private BusinessLogicAction currentSelection = BusinessLogicAction.NONE;

    private final JRadioButton                 none   = new JRadioButton(new BusinessLogicActionOption(BusinessLogicAction.NONE));
    private final JRadioButton                 create = new JRadioButton(new BusinessLogicActionOption(BusinessLogicAction.CREATE));
    private final JRadioButton                 update = new JRadioButton(new BusinessLogicActionOption(BusinessLogicAction.UPDATE));
    private final JRadioButton                 delete = new JRadioButton(new BusinessLogicActionOption(BusinessLogicAction.DELETE));
    private final JRadioButton                 other  = new JRadioButton(new BusinessLogicActionOption(BusinessLogicAction.OTHER));
    private final JLabel                       label  = new JLabel(GHMessages.DataModelOptionsPanel_dataModel);

    public DataModelOptionsPanel () {
        buildGUI();
    }

    public BusinessLogicAction getSelectedAction() {
        return currentSelection;
    }

    public void setSelectedAction(final BusinessLogicAction action) {
        if(action == null ) {
            // Null is rejected so currentSelection always holds a constant that callers can switch
            // on.
            throw new IllegalArgumentException("@businessLogicAction must be non null.");
        }
        this.currentSelection = action;
        switch (action) {
        case NONE:
            // JRadioButton.setSelected does not run the button's action, so this method fires no
            // property event.
            none.setSelected(true);
            break;
        case CREATE:
            create.setSelected(true);
            break;
        case UPDATE:
            update.setSelected(true);
            break;
        case DELETE:
            delete.setSelected(true);
            break;
        case OTHER:
            other.setSelected(true);
            break;
        default:
            break;
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        label.setEnabled(enabled);
        none.setEnabled(enabled);
        create.setEnabled(enabled);
        update.setEnabled(enabled);
        delete.setEnabled(enabled);
        other.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(final String text) {
        super.setToolTipText(text);

        none.setToolTipText(text);
        create.setToolTipText(text);
        update.setToolTipText(text);
        delete.setToolTipText(text);
        other.setToolTipText(text);
    }


    /**
     * Build the GUI
     */
    private void buildGUI () {
        // position, yes all radios will be on one line
        String[] comp = new String[] { "0,0", "2,0", "4,0", "6,0", "8,0", "10,0" };

        // Odd columns are 5-pixel gaps, so the label and five buttons sit at even columns 0 to 10
        // of the single row; for example, "4,0" is column 4, row 0.
        double[] l = new double[] { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED };
        double[] w = new double[] { TableLayout.PREFERRED };

        setLayout (new TableLayout (new double[][] { l, w }));
        add (label, comp[0]);
        add (none, comp[1]);
        add (create, comp[2]);
        add (update, comp[3]);
        add (delete, comp[4]);
        add (other, comp[5]);

        // The ButtonGroup keeps at most one button selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(none);
        buttonGroup.add(create);
        buttonGroup.add(update);
        buttonGroup.add(delete);
        buttonGroup.add(other);
    }

    private void fireActionChanged(final BusinessLogicAction businessLogicAction) {
        BusinessLogicAction oldValue = this.currentSelection;
        this.currentSelection = businessLogicAction;
        // No event is sent when the old and new values are equal, so clicking the button that is
        // already chosen fires nothing.
        firePropertyChange(BUSINESS_LOGIC_ACTION_PROPERTY , oldValue, businessLogicAction);
    }

    private class BusinessLogicActionOption extends AbstractAction {
        private final BusinessLogicAction businessLogicAction;

        public BusinessLogicActionOption(final BusinessLogicAction businessLogicAction) {
            // The button text is the enum constant's toString.
            super(businessLogicAction.toString());
            this.businessLogicAction = businessLogicAction;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            fireActionChanged(businessLogicAction);
        }

    }
}
