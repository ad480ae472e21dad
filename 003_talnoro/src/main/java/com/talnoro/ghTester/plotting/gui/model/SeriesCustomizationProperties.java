/*
 * Stores one data series' stroke settings as separate primitive fields, alongside a colour, an
 * alpha, a virtual axis index, and a current and an original label. getStroke builds a new
 * BasicStroke from those fields on every call, and setStroke splits a given stroke back into them.
 * The copy constructor takes every setting from another instance but uses a new original label.
 * setAlpha rebuilds the colour with the new alpha, while setColour takes only the red, green and
 * blue of its argument and keeps the current alpha.
 */
package com.talnoro.ghTester.plotting.gui.model;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * A class to store the colour and stroke options of a particular data series.
 */

public class SeriesCustomizationProperties {
	private float width = 1f;

	private int cap = BasicStroke.CAP_ROUND;

	private int join = BasicStroke.JOIN_ROUND;

	/**
	 * BasicStroke rejects a miter limit below 1 only for JOIN_MITER, so this default of 0 is
	 * accepted with the round join.
	 */
	private float miterLimit = 0f;

	/**
	 * A null dash array makes getStroke produce a solid line.
	 */
	private float[] dashArray;

	private float dashPhase;

	/**
	 * Kept separately from the colour's own alpha. Only setAlpha updates both.
	 */
	private int alpha;

	private Color colour;

	private int virtualAxis;

	private final String originalSeriesLabel;

	private String seriesLabel;

	/**
	 * Copy constructor.
	 * @param details
	 * @param originalSeriesLabel
	 */
	public SeriesCustomizationProperties(final SeriesCustomizationProperties details, String originalSeriesLabel) {
		this.colour = details.colour;
		// Reads the source's stroke through getStroke, which builds it from the source's fields,
		// then copies each part back into this instance's fields below.
		final BasicStroke stroke = details.getStroke();

		this.originalSeriesLabel = originalSeriesLabel;
		
		this.seriesLabel = details.getSeriesLabel();
		
		this.width = stroke.getLineWidth();
		this.cap = stroke.getEndCap();
		this.join = stroke.getLineJoin();
		this.miterLimit = stroke.getMiterLimit();
		this.dashArray = stroke.getDashArray();
		this.dashPhase = stroke.getDashPhase();
		// Copied from the source's alpha field, not from its colour.
		this.alpha = details.getAlpha();
		this.virtualAxis = details.virtualAxis;
	}

	/**
	 * @param originalSeriesLabel
	 */
	public SeriesCustomizationProperties(final String originalSeriesLabel) {
		// A new instance starts as opaque white with the round-capped 1-pixel stroke defaults. The
		// series label stays null until setSeriesLabel is called.
		this.colour = Color.WHITE;
		this.originalSeriesLabel = originalSeriesLabel;
	}

	/**
	 * @return the alpha
	 */
	public int getAlpha() {
		return this.alpha;
	}

	/**
	 * @return the colour
	 */
	public Color getColour() {
		return this.colour;
	}

	/**
	 * @return the originalSeriesLabel
	 */
	public String getOriginalSeriesLabel() {
		return this.originalSeriesLabel;
	}

	/**
	 * @return the seriesLabel
	 */
	public String getSeriesLabel() {
		return this.seriesLabel;
	}

	public BasicStroke getStroke(){
		return new BasicStroke(this.width, this.cap, this.join, this.miterLimit, this.dashArray, this.dashPhase);
	}

	/**
	 * @return the virtualAxis
	 */
	public int getVirtualAxis() {
		return this.virtualAxis;
	}

	/**
	 * @param alpha the alpha to set
	 */
	public void setAlpha(final int alpha) {
		// Color accepts alpha only in the range 0 to 255 and throws IllegalArgumentException
		// otherwise. For example, setAlpha(128) on white gives (255, 255, 255, 128).
		this.colour = new Color(this.colour.getRed(), this.colour.getGreen(), this.colour.getBlue(), alpha);
		this.alpha = alpha;
	}

	/**
	 * @param colour the colour to set
	 */
	public void setColour(final Color colour) {
		// For example, with a current alpha of 128, setColour(Color.RED) stores (255, 0, 0, 128).
		// The argument's own alpha is ignored.
		final int alpha = this.colour.getAlpha();
		this.colour = new Color(colour.getRed(), colour.getGreen(), colour.getBlue(), alpha);
	}

	/**
	 * @param seriesLabel the seriesLabel to set
	 */
	public void setSeriesLabel(final String seriesLabel) {
		this.seriesLabel = seriesLabel;
	}

	public void setStroke(final BasicStroke theStroke){
		this.width = theStroke.getLineWidth();
		this.cap = theStroke.getEndCap();
		this.join = theStroke.getLineJoin();
		// The cast to int drops the fraction before the value is stored as a float, so a limit of
		// 10.5 is kept as 10.
		this.miterLimit = (int) theStroke.getMiterLimit();
		this.dashArray = theStroke.getDashArray();
		this.dashPhase = theStroke.getDashPhase();
	}

	public void setVirtualAxis(final int virtualAxis) {
		this.virtualAxis = virtualAxis;
	}

	/**
	 * Changes only the width that the next getStroke call uses.
	 */
	public void setWidth(final float width) {
		this.width = width;
	}

}
