/*
 * Base Swing component for editors that turn their current input into a FieldActionGroup.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.FieldActionGroup;

import javax.swing.JComponent;

public abstract class FieldActionEditor extends JComponent {

    public abstract FieldActionGroup getFieldActionGroup();

    public boolean canCreateFieldAction() {
        return true;
    }
}
