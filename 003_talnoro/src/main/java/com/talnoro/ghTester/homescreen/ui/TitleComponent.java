package com.talnoro.ghTester.homescreen.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A component that provides a title for a category of items displayed in the home page.
 * <p>
 * The title is drawn with an underline and a fixed font colour, so it does not change
 * when hovered over.
 */
class TitleComponent extends JComponent {
    private static final Color FOREGROUND_COLOUR = new Color(96, 95, 92);
    private static final Color UNDERLINE_COLOUR = new Color(229, 229, 227);
    private static final float FONT_SCALE = 1.813f;

    private final JLabel titleLabel = new JLabel();

    /**
     * The label sits in the centre of a BorderLayout, so it fills the component. The one-pixel
     * bottom matte border draws the underline.
     */
    public TitleComponent(String title) {
        setLayout(new BorderLayout());

        titleLabel.setForeground(FOREGROUND_COLOUR);
        titleLabel.setFont(HomeStyleUtils.getScaledFont(FONT_SCALE));
        titleLabel.setBorder(BorderFactory.createMatteBorder(0,0,1,0, UNDERLINE_COLOUR));
        titleLabel.setText(title);

        add(titleLabel, BorderLayout.CENTER);
    }
}
