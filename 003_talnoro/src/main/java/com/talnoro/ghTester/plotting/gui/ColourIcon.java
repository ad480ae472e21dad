/*
 * Icon that paints a rectangle of its colour with a black outline; setColour changes what the next
 * paint draws.
 */
package com.talnoro.ghTester.plotting.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A rectangle filled with a colour and outlined in black, that shows the colour chosen on a button.
 */
public class ColourIcon implements Icon {

    private Color colour;
    private final int width;
    private final int height;

    public ColourIcon(Color colour, int width, int height) {
        this.colour = colour;
        this.width = width;
        this.height = height;
    }

    public void setColour(Color colour) {
        this.colour = colour;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The caller's Graphics colour is restored at the end so that painting after the icon
        // keeps it.
        Color old = g.getColor();
        g.setColor(colour);
        g.fillRect(x, y, width, height);
        g.setColor(Color.BLACK);
        // drawRect covers one pixel beyond its size, so width - 1 keeps the border inside the
        // icon; a width of 16 spans x to x + 15.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(old);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
