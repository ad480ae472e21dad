/*
 * Fixed colour swatch: a black-bordered box filled with the colour given at construction, inset by
 * a 3-pixel empty margin; getSelectedColor just returns that colour, which never changes
 * afterwards.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ColorPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private final Color m_color;
    private JPanel m_colorPanel;

    public ColorPanel( final Color color ) {
        super( new BorderLayout() );
        m_color = color;

        final JPanel panel = new JPanel( new BorderLayout() );
        panel.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        panel.add( X_getColorPanel(), BorderLayout.CENTER );

        add( panel, BorderLayout.CENTER );
    }

    public Color getSelectedColor() {
        return m_color;
    }

    /**
     * Created on the first call and reused after that; it reads getSelectedColor, so m_color must
     * already be set when the constructor calls this.
     */
    private JPanel X_getColorPanel() {

        if( m_colorPanel == null ) {

            m_colorPanel = new JPanel( new BorderLayout() );
            m_colorPanel.setBorder( BorderFactory.createLineBorder( Color.black ) );
            m_colorPanel.setBackground( getSelectedColor() );
            // The blank label gives the box a non-zero preferred size; without it the empty panel
            // would shrink to its border.
            m_colorPanel.add(new JLabel("        "));
        }
        return m_colorPanel;
    }
}
