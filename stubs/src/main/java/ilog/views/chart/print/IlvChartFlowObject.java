/*
 * Stand-in for ILOG JViews Charts printing (commercial, not served by any registry): a chart
 * placed in a printed flow.
 */
package ilog.views.chart.print;

import java.awt.Graphics2D;

import ilog.views.chart.IlvChart;
import ilog.views.util.print.IlvFlow;

public class IlvChartFlowObject {
	private final IlvChart chart;
	private final int widthPercent;
	private final int heightPercent;
	private final float scale;

	/** A chart that takes the given percentages of the page width and height. */
	public IlvChartFlowObject(IlvChart chart, IlvFlow flow, int widthPercent, int heightPercent, float scale) {
		this.chart = chart;
		this.widthPercent = widthPercent;
		this.heightPercent = heightPercent;
		this.scale = scale;
	}

	/** Prints the chart at the given place; returns the height used. */
	public double print(Graphics2D g, double x, double y, double pageWidth, double pageHeight) {
		double w = pageWidth * widthPercent / 100;
		double h = pageHeight * heightPercent / 100;
		int cw = Math.max(1, chart.getWidth());
		int ch = Math.max(1, chart.getHeight());
		Graphics2D cg = (Graphics2D) g.create();
		try {
			cg.translate(x, y);
			cg.scale(w / cw * scale, h / ch * scale);
			chart.printAll(cg);
		} finally {
			cg.dispose();
		}
		return h;
	}
}
