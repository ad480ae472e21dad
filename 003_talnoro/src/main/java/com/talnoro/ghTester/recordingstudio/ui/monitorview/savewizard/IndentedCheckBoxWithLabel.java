/*
 * Lays out a supplied checkbox and a separate label on one row, indented from the left, and makes
 * the label act as part of the checkbox: clicking the label clicks the checkbox, and the label's
 * enabled state follows the checkbox's.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import info.clearthought.layout.TableLayout;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class IndentedCheckBoxWithLabel extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final int SPACING = 0;
    private static final int INDENT = 20;
    private final JCheckBox   checkBox;

    public IndentedCheckBoxWithLabel(final JCheckBox checkBox, final String text, final Icon icon) {
        this.checkBox = checkBox;
        final JLabel label = new JLabel(text, icon, SwingConstants.LEADING);
        // The columns are the 20-pixel indent, the checkbox, a zero-width gap and the label; the
        // "col,row" constraints below place the checkbox in column 1 and the label in column 3.
        setLayout(new TableLayout(new double[][] {
                                                  { INDENT, TableLayout.PREFERRED, SPACING, TableLayout.PREFERRED},
                                                  { TableLayout.PREFERRED }}));

        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                checkBox.doClick();
            }
        });

        checkBox.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent evt) {
                if("enabled".equals(evt.getPropertyName())){
                    final boolean enabled = (Boolean)evt.getNewValue();
                    label.setEnabled(enabled);
                }
            }
        });
        // The listener only reacts to later changes, so the initial enabled state is copied here.
        label.setEnabled(checkBox.isEnabled());

        add(checkBox, "1,0");
        label.setLabelFor(checkBox);
        add(label, "3,0");
    }

    /**
     * Returns the wrapped checkbox, so callers can read or change its selection.
     */
    public JCheckBox getRadioButton() {
        return this.checkBox;
    }
}
