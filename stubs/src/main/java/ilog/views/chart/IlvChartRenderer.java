/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;

import ilog.views.chart.data.IlvDataSet;

/** Draws the data sets of a chart that use one y axis, each as a polyline in its style. */
public abstract class IlvChartRenderer {
	private final Map<IlvDataSet, IlvStyle> styles = new HashMap<>();
	private IlvChart chart;
	private int yAxisIndex;

	public IlvChart getChart() {
		return chart;
	}

	void attach(IlvChart chart, int yAxisIndex) {
		this.chart = chart;
		this.yAxisIndex = yAxisIndex;
	}

	public int getYAxisIndex() {
		return yAxisIndex;
	}

	/** The style of a data set; index is the point index (every point of a set shares the style). */
	public IlvStyle getStyle(IlvDataSet dataSet, int index) {
		IlvStyle style = styles.get(dataSet);
		if (style != null) {
			return style;
		}
		java.awt.Color[] colors = chart == null ? IlvColor.getDefaultColors().toArray(new java.awt.Color[0]) : chart.getDefaultColors();
		int position = chart == null ? 0 : Math.max(0, chart.getDataSource().getDataSetIndex(dataSet));
		return new IlvStyle(colors[position % colors.length]);
	}

	public void setStyle(IlvDataSet dataSet, IlvStyle style) {
		styles.put(dataSet, style);
		if (chart != null) {
			chart.repaint();
		}
	}

	/** Draws the data sets on the plot area. */
	void draw(Graphics2D g, IlvChart.Area area, Iterable<IlvDataSet> dataSets) {
		for (IlvDataSet dataSet : dataSets) {
			int n = dataSet.getDataCount();
			if (n == 0) {
				continue;
			}
			IlvStyle style = getStyle(dataSet, 0);
			Path2D.Double path = new Path2D.Double();
			for (int i = 0; i < n; i++) {
				java.awt.geom.Point2D p = area.toDisplay(dataSet.getXData(i), dataSet.getYData(i), yAxisIndex);
				if (i == 0) {
					path.moveTo(p.getX(), p.getY());
				} else {
					path.lineTo(p.getX(), p.getY());
				}
			}
			if (style.isStrokeOn()) {
				g.setPaint(style.getStrokePaint());
				g.setStroke(style.getStroke() != null ? style.getStroke() : new java.awt.BasicStroke());
				g.draw(path);
			}
		}
	}
}
