/*
 * A Swing panel that lets the user pick one of two stub activity modes using a pair of radio
 * buttons in one ButtonGroup, so only one can be selected. Calling setMode from code records the
 * mode and selects the matching button without notifying anyone, because Swing's setSelected fires
 * no ActionEvent. A user click goes through ModeSelectionListener, which updates currentMode and
 * fires a MODE_CHANGED_PROPERTY property change carrying the old and new Mode.
 */
package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.ghTester.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel which lets users choose whether they want to edit input/output or business logic
 */
final class StubActivityModeSelectorPanel extends JPanel {

    /**
     * Listeners register for this property name through addPropertyChangeListener to hear about
     * user-driven mode switches.
     */
    static final String MODE_CHANGED_PROPERTY = "ModeChanged";  //$NON-NLS-1$

    /** The possible modes of the stub activity */
    public static enum Mode {
        /** The stub is in input/output mode */
        OUTPUT,
        /** The stub is in business logic mode */
        BUSINESS_LOGIC
    }

    private final JRadioButton basicOption = new JRadioButton(GHMessages.StubActivityModeSelectorPanel_simpleOutputLabel);
    private final JRadioButton advancedOption;
    private Mode currentMode;

    /**
     * Create a new {@code StubActivityModeSelectorPanel}
     */
    public StubActivityModeSelectorPanel() {
        basicOption.setToolTipText(GHMessages.StubActivityModeSelectorPanel_simpleOutputTooltip);
        advancedOption = new JRadioButton(GHMessages.StubActivityModeSelectorPanel_businessLogicLabel);
        advancedOption.setToolTipText(GHMessages.StubActivityModeSelectorPanel_businessLogicTooltip);
        ButtonGroup bg = new ButtonGroup();
        bg.add(basicOption);
        bg.add(advancedOption);

        buildPanel();
        addListeners();
    }

    /**
     * Set the mode to highlight
     * @param mode
     */
    public void setMode(Mode mode) {
        currentMode = mode;
        // A null mode throws NullPointerException here, since a switch on an enum dereferences its
        // argument.
        switch (mode) {
        case OUTPUT:
            basicOption.setSelected(true);
            break;
        case BUSINESS_LOGIC:
            advancedOption.setSelected(true);
            break;
        }
    }


    private void addListeners() {
        basicOption.addActionListener(new ModeSelectionListener(Mode.OUTPUT));
        advancedOption.addActionListener(new ModeSelectionListener(Mode.BUSINESS_LOGIC));
    }

    private void buildPanel() {
        int padSize = 5;
        // The columns are FILL, pad, label, pad, button, pad, button, so the fill column pushes
        // the three controls to the right edge; the constraints "2, 0", "4, 0" and "6, 0" pick
        // those columns in the single row.
        double[][] layout = new double[][] {
                new double[] { TableLayout.FILL, padSize,
                        TableLayout.PREFERRED, padSize, TableLayout.PREFERRED, padSize,
                        TableLayout.PREFERRED },
                new double[] {TableLayout.PREFERRED}
        };

        setLayout(new TableLayout(layout));
        add(new JLabel(GHMessages.StubActivityModeSelectorPanel_panelLabel   ), "2, 0"); //$NON-NLS-1$
        add(basicOption , "4, 0"); //$NON-NLS-1$
        add(advancedOption, "6, 0"); //$NON-NLS-1$
    }

    /**
     * Listens for mode changes
     */
    private final  class ModeSelectionListener implements ActionListener {
        private final Mode changedTo;

        public ModeSelectionListener(Mode changedTo) {
            this.changedTo = changedTo;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Component.firePropertyChange skips equal non-null values, so clicking the button
            // that is already selected notifies nobody.
            Mode oldValue = currentMode;
            currentMode = this.changedTo;
            firePropertyChange(MODE_CHANGED_PROPERTY, oldValue, currentMode);
        }
    }
}
