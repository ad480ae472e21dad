/*
 * Shows the description of a group's first field action in a read-only pane wrapped in a titled
 * scroll pane.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class DescriptionComponent {

    private final JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane( null, GeneralGUIUtils.getComponentColor( false ), null );
    /**
     * Field initialisers run in order, and wrapInScrollPane reads the editorPane field directly,
     * so this declaration must stay after editorPane's.
     */
    private final JScrollPane scrollPane = wrapInScrollPane(editorPane);

    public void setText( final FieldActionGroup fieldActionGroup ) {
        // setText replaces the pane's whole content, so only the latest group's description
        // remains.
        editorPane.setText(fieldActionGroup.get( 0 ).getDescription() );
    }

    public Component getComponent() {
        return this.scrollPane;
    }

    private JScrollPane wrapInScrollPane( final Component toWrap ) {
        final JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setBorder( SwingFactory.createTitledBorder( GHMessages.DescriptionComponent_techDescription ) );
        return scrollPane;
    }

}
