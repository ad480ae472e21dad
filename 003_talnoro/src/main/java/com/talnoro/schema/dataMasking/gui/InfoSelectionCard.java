/*
 * Base for informational cards that show a page read from a file in a read-only pane inside a
 * scroll pane. The constructor calls getHtmlFileName, which runs before any subclass fields are
 * initialised, so implementations must not depend on them.
 */
package com.talnoro.schema.dataMasking.gui;

import com.talnoro.swing.SwingFactory;
import com.talnoro.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public abstract class InfoSelectionCard extends JComponent {

    InfoSelectionCard() {
        X_build();
    }

    abstract String getHtmlFileName();

    private void X_build() {
        setLayout( new BorderLayout() );
        add( new JScrollPane( X_buildEditorPane() ), BorderLayout.CENTER );
    }

    private JEditorPane X_buildEditorPane() {
        // The empty border insets the text by 10 pixels on the left, bottom and right, with none
        // on top.
        final JEditorPane editorPane = SwingFactory.createReadOnlyHtmlPane( null, new Color( 236, 233, 216 ), BorderFactory.createEmptyBorder( 0, 10, 10, 10 ) );

        try {
            editorPane.setText( StringUtils.stringFromFile( "com.talnoro.a3", "html/dataMasking", getHtmlFileName(), "UTF-8" ) );
        } catch ( final IOException e ) {
            editorPane.setText( e.getMessage() );
        }

        return editorPane;
    }

}
