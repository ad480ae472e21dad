package com.talnoro.utils.genericGUI;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JToolBar;

/**
 * A fixed tool bar whose background shades from light at the top to the panel colour.
 */
public class GradientToolBar extends JToolBar {

	private static final long serialVersionUID = 1L;

	public GradientToolBar() {
		setFloatable(false);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		Color bottom = getBackground();
		g2.setPaint(new GradientPaint(0, 0, bottom.brighter(), 0, getHeight(), bottom));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
		super.paintComponent(g);
	}
}
