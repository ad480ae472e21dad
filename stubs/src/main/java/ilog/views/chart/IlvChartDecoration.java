/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.Graphics2D;

/** Something drawn on the plot area of a chart above or below its data. */
public abstract class IlvChartDecoration {
	private IlvChart chart;
	private int drawOrder;

	public IlvChart getChart() {
		return chart;
	}

	void setChart(IlvChart chart) {
		this.chart = chart;
	}

	public void setDrawOrder(int drawOrder) {
		this.drawOrder = drawOrder;
		if (chart != null) {
			chart.repaint();
		}
	}

	public int getDrawOrder() {
		return drawOrder;
	}

	/** Draws the decoration on the plot area of its chart. */
	public abstract void draw(Graphics2D g);
}
