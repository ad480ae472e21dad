/*
 * Shows a fixed colour as a small black-outlined swatch inside a 3-pixel empty margin. The colour
 * is set once in the constructor, and getSelectedColor only returns it.
 */
package com.talnoro.ghTester.gui.messagecomparison.control;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

class ColorPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final Color m_color;
    private JPanel m_colorPanel;

    ColorPanel(final Color color) {
        super( new BorderLayout() );

        m_color = color;

        final JPanel colourPanel = new JPanel();
        colourPanel.setLayout( new BorderLayout() );

        final Border emptyBorder = BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
        colourPanel.setBorder( emptyBorder );
        colourPanel.add( X_getColorPanel(), BorderLayout.CENTER );
        add( colourPanel, BorderLayout.CENTER );
    }

    Color getSelectedColor() {
        return m_color;
    }

    /**
     * Builds the outlined inner panel on the first call and returns the same instance afterwards.
     * Its background is the colour passed to the constructor.
     */
    private JPanel X_getColorPanel() {
        if (m_colorPanel == null) {
            m_colorPanel = new JPanel( new BorderLayout() );
            m_colorPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );
            m_colorPanel.setBackground( getSelectedColor() );
            // A label of blank spaces gives the swatch a visible preferred size. Without it, the
            // panel's preferred size would come only from its border.
            m_colorPanel.add(new JLabel("        "));
        }
        return m_colorPanel;
    }

}
