/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Stroke;

/** How a series or a decoration is drawn: a stroke, its paint and a fill paint (each may be null). */
public class IlvStyle {
	private final Stroke stroke;
	private final Paint strokePaint;
	private final Paint fillPaint;

	public IlvStyle(Stroke stroke, Paint strokePaint, Paint fillPaint) {
		this.stroke = stroke;
		this.strokePaint = strokePaint;
		this.fillPaint = fillPaint;
	}

	public IlvStyle(Paint strokePaint) {
		this(new BasicStroke(1f), strokePaint, null);
	}

	public Stroke getStroke() {
		return stroke;
	}

	public Paint getStrokePaint() {
		return strokePaint;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	public Color getStrokeColor() {
		return strokePaint instanceof Color ? (Color) strokePaint : null;
	}

	public Color getFillColor() {
		return fillPaint instanceof Color ? (Color) fillPaint : null;
	}

	public boolean isStrokeOn() {
		return strokePaint != null;
	}

	public boolean isFillOn() {
		return fillPaint != null;
	}
}
