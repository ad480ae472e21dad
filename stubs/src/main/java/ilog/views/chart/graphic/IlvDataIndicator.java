/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart.graphic;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvStyle;

/** A decoration that marks a window of data space (for example a visible range) on the chart. */
public class IlvDataIndicator extends IlvChartDecoration {
	private final int yAxisIndex;
	private IlvDataWindow window;
	private final String label;
	private IlvStyle style = new IlvStyle(null, Color.DARK_GRAY, new Color(128, 128, 255, 64));

	public IlvDataIndicator(int yAxisIndex, IlvDataWindow window, String label) {
		this.yAxisIndex = yAxisIndex;
		this.window = window;
		this.label = label;
	}

	public IlvDataWindow getDataWindow() {
		return window;
	}

	public void setDataWindow(IlvDataWindow window) {
		this.window = window;
		if (getChart() != null) {
			getChart().repaint();
		}
	}

	public String getText() {
		return label;
	}

	public IlvStyle getStyle() {
		return style;
	}

	public void setStyle(IlvStyle style) {
		this.style = style;
		if (getChart() != null) {
			getChart().repaint();
		}
	}

	/** Whether a point of the chart area (in pixels) is inside the marked window. */
	public boolean contains(int x, int y) {
		Rectangle r = bounds();
		return r != null && r.contains(x, y);
	}

	private Rectangle bounds() {
		if (getChart() == null || window == null) {
			return null;
		}
		Point2D a = getChart().getChartArea().toDisplay(window.getXMin(), window.getYMax(), yAxisIndex);
		Point2D b = getChart().getChartArea().toDisplay(window.getXMax(), window.getYMin(), yAxisIndex);
		Rectangle r = new Rectangle((int) Math.min(a.getX(), b.getX()), (int) Math.min(a.getY(), b.getY()), 0, 0);
		r.add(new Point2D.Double(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY())));
		return r.intersection(getChart().getChartArea().getPlotRect());
	}

	@Override
	public void draw(Graphics2D g) {
		Rectangle r = bounds();
		if (r == null || r.isEmpty()) {
			return;
		}
		if (style.isFillOn()) {
			g.setPaint(style.getFillPaint());
			g.fill(r);
		}
		if (style.isStrokeOn()) {
			g.setPaint(style.getStrokePaint());
			g.draw(r);
		}
		if (label != null) {
			g.drawString(label, r.x + 2, r.y + 12);
		}
	}
}
