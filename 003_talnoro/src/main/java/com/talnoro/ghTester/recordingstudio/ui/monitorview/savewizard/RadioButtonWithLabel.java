/*
 * Pairs a radio button with a separate icon-and-text label laid out beside it, so the label acts
 * as part of the button. Clicking the label clicks the button, and the label's enabled state
 * follows the button's enabled state, both now and on later changes.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class RadioButtonWithLabel extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final int SPACING = 0;

    private final JRadioButton radioButton;

    public RadioButtonWithLabel(final JRadioButton radioButton, final String text, final Icon icon) {
        this.radioButton = radioButton;
        final JLabel label = new JLabel(text, icon, JLabel.LEADING);
        // Three columns: button, a gap of SPACING pixels (0 here), then the label. The gap column
        // is why the label goes in column 2, not 1.
        setLayout(new TableLayout(new double[][] {{TableLayoutConstants.PREFERRED, SPACING, TableLayoutConstants.PREFERRED}, {TableLayoutConstants.PREFERRED}}));

        label.addMouseListener(new MouseAdapter() {
           @Override
            public void mouseClicked(final MouseEvent e) {
               // doClick selects the button and fires its action listeners, as a real click on the
               // button would.
               radioButton.doClick();

           }
       });

        radioButton.addPropertyChangeListener(new PropertyChangeListener() {
           @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if ("enabled".equals(evt.getPropertyName())) {
                    // The "enabled" property event carries a Boolean, so this unboxing holds for
                    // that property.
                    final boolean enabled = (Boolean) evt.getNewValue();
                    label.setEnabled(enabled);
                }
            }
        });
        // The listener only sees later changes, so the label is synced once here to the button's
        // current state.
        label.setEnabled(radioButton.isEnabled());
        add(radioButton, "0,0");
        label.setLabelFor(radioButton);
        add(label, "2,0");
    }

    public JRadioButton getRadioButton() {
        return radioButton;
    }
}
