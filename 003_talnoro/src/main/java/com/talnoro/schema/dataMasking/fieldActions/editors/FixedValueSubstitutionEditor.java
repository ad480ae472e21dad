/*
 * Single text-field editor for a fixed substitution value: it starts with the action's value,
 * reports document edits as dirty, and builds a new action from the current text.
 */
package com.talnoro.schema.dataMasking.fieldActions.editors;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.masking.FixedValueSubstitutionFieldAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.DocumentAdapter;

import info.clearthought.layout.TableLayout;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

class FixedValueSubstitutionEditor extends FieldActionEditor {

    private final JTextComponent m_textComponent = new JTextField();

    FixedValueSubstitutionEditor(FixedValueSubstitutionFieldAction action) {
        setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5, TableLayout.FILL }, { TableLayout.PREFERRED } }));
        add(new JLabel(GHMessages.FixedValueSubstitutionEditor_fixedValue), "0,0");
        add(m_textComponent, "2,0");

        m_textComponent.setText(action.getFixedValue());
        // Each update passed to onUpdate fires dirty with old false and new true, so the event is
        // never dropped as unchanged.
        m_textComponent.getDocument().addDocumentListener(new DocumentAdapter.Builder() {

            @Override
            protected void onUpdate(DocumentEvent e) {
                firePropertyChange("dirty_property", false, true);
            }
        }.all().build());

        // Focus is requested later on the event queue rather than in the constructor, since the
        // field cannot take focus before it is shown.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                m_textComponent.requestFocus();
            }
        });
    }

    @Override
    public FieldActionGroup getFieldActionGroup() {
        FieldActionGroup fieldActionGroup = new FieldActionGroup();
        // An empty field yields an action with an empty string.
        fieldActionGroup.add(new FixedValueSubstitutionFieldAction(m_textComponent.getText()));

        return fieldActionGroup;
    }

}
