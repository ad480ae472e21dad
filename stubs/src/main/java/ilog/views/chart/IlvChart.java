/*
 * Stand-in for ILOG JViews Charts (commercial charting renderer, not served by any registry):
 * a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.chart;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.AxisChangeEvent;
import ilog.views.chart.event.AxisListener;
import ilog.views.chart.event.AxisRangeEvent;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.util.styling.IlvMutableStyleSheet;
import ilog.views.util.styling.IlvStylable;
import ilog.views.util.styling.IlvStylingException;

/**
 * A chart: a data source whose data sets are drawn as lines against an x axis and one or more y
 * axes, with scales, decorations and interactors. Axis ranges follow the data unless set.
 */
public class IlvChart extends JComponent implements IlvStylable {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;

	private final Object lock = new Object();
	private final IlvAxis xAxis = new IlvAxis();
	private final IlvScale xScale = new IlvScale(xAxis);
	private final List<IlvAxis> yAxes = new ArrayList<>();
	private final List<IlvScale> yScales = new ArrayList<>();
	private final List<IlvChartRenderer> renderers = new ArrayList<>();
	private final List<IlvChartInteractor> interactors = new ArrayList<>();
	private final List<IlvChartDecoration> decorations = new ArrayList<>();
	private final Area area = new Area();
	private final DataSetListener dataListener = new DataSetListener() {
		@Override
		public void dataSetContentsChanged(DataSetContentsEvent event) {
			dataChanged();
		}

		@Override
		public void dataSetPropertyChanged(DataSetPropertyEvent event) {
			repaint();
		}
	};
	private final DataSourceListener sourceListener = e -> {
		listenToDataSets();
		dataChanged();
	};
	private final List<IlvDataSet> observed = new ArrayList<>();
	private IlvDataSource dataSource;
	private String[] styleSheets = new String[0];
	private Color[] defaultColors = IlvColor.getDefaultColors().toArray(new Color[0]);

	public IlvChart() {
		setLayout(new BorderLayout());
		add(area, BorderLayout.CENTER);
		addYAxis();
		setDataSource(new IlvDefaultDataSource());
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	private void addYAxis() {
		IlvAxis axis = new IlvAxis();
		yAxes.add(axis);
		yScales.add(new IlvScale(axis));
		IlvChartRenderer renderer = new IlvChartRenderer() {
		};
		renderer.attach(this, yAxes.size() - 1);
		renderers.add(renderer);
	}

	public Object getLock() {
		return lock;
	}

	public IlvDataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(IlvDataSource source) {
		if (dataSource != null) {
			dataSource.removeDataSourceListener(sourceListener);
		}
		dataSource = source;
		source.addDataSourceListener(sourceListener);
		listenToDataSets();
		dataChanged();
	}

	public Iterator<IlvDataSet> getDataSetIterator() {
		return dataSource.getDataSetIterator();
	}

	private void listenToDataSets() {
		observed.forEach(d -> d.removeDataSetListener(dataListener));
		observed.clear();
		observed.addAll(Arrays.asList(dataSource.getDataSets()));
		observed.forEach(d -> d.addDataSetListener(dataListener));
	}

	/** Sets the automatic data ranges from the data and repaints. */
	private void dataChanged() {
		double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
		double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
		for (IlvDataSet set : dataSource.getDataSets()) {
			for (int i = 0; i < set.getDataCount(); i++) {
				minX = Math.min(minX, set.getXData(i));
				maxX = Math.max(maxX, set.getXData(i));
				minY = Math.min(minY, set.getYData(i));
				maxY = Math.max(maxY, set.getYData(i));
			}
		}
		if (minX <= maxX) {
			xAxis.autoDataRange(minX, maxX == minX ? minX + 1 : maxX);
			for (IlvAxis y : yAxes) {
				y.autoDataRange(Math.min(0, minY), maxY == Math.min(0, minY) ? maxY + 1 : maxY);
			}
		}
		repaint();
	}

	public IlvAxis getXAxis() {
		return xAxis;
	}

	public IlvAxis getYAxis(int index) {
		while (yAxes.size() <= index) {
			addYAxis();
		}
		return yAxes.get(index);
	}

	public IlvScale getXScale() {
		return xScale;
	}

	public IlvScale getYScale(int index) {
		getYAxis(index);
		return yScales.get(index);
	}

	public IlvCoordinateSystem getCoordinateSystem(int yAxisIndex) {
		return new IlvCoordinateSystem(xAxis, getYAxis(yAxisIndex));
	}

	public Area getChartArea() {
		return area;
	}

	public Color[] getDefaultColors() {
		return defaultColors.clone();
	}

	public void setDefaultColors(Color[] colors) {
		defaultColors = colors.clone();
		repaint();
	}

	public Iterator<IlvChartRenderer> getAllRendererIterator() {
		return new ArrayList<>(renderers).iterator();
	}

	public IlvChartRenderer getRenderer(int index) {
		return renderers.get(index);
	}

	public void addInteractor(IlvChartInteractor interactor) {
		interactor.setChart(this);
		interactors.add(interactor);
	}

	public void removeInteractor(IlvChartInteractor interactor) {
		if (interactors.remove(interactor)) {
			interactor.setChart(null);
		}
	}

	public IlvChartInteractor[] getInteractors() {
		return interactors.toArray(new IlvChartInteractor[0]);
	}

	public void addDecoration(IlvChartDecoration decoration) {
		decoration.setChart(this);
		decorations.add(decoration);
		repaint();
	}

	public void removeDecoration(IlvChartDecoration decoration) {
		decorations.remove(decoration);
		decoration.setChart(null);
		repaint();
	}

	public List<IlvChartDecoration> getDecorations() {
		return new ArrayList<>(decorations);
	}

	/** Shows the given window of the x axis and one y axis. */
	public void zoom(IlvDataWindow window, int yAxisIndex) {
		xAxis.setVisibleRange(window.getXMin(), window.getXMax());
		getYAxis(yAxisIndex).setVisibleRange(window.getYMin(), window.getYMax());
		repaint();
	}

	/** Moves the visible window by the given amounts, in data units. */
	public void scroll(double dx, double dy, int yAxisIndex) {
		if (dx != 0) {
			xAxis.translateVisibleRange(dx);
		}
		if (dy != 0) {
			getYAxis(yAxisIndex).translateVisibleRange(dy);
		}
		repaint();
	}

	/**
	 * Makes an axis of this chart show what the same axis of another chart shows (axisType X_AXIS
	 * or Y_AXIS, the latter for y axis 0); bidirectional also makes the other chart follow this one.
	 */
	public void synchronizeAxis(IlvChart other, int axisType, boolean bidirectional) {
		IlvAxis mine = axisType == X_AXIS ? xAxis : getYAxis(0);
		IlvAxis theirs = axisType == X_AXIS ? other.getXAxis() : other.getYAxis(0);
		follow(mine, theirs, this);
		if (bidirectional) {
			follow(theirs, mine, other);
		}
	}

	private static void follow(IlvAxis follower, IlvAxis leader, IlvChart chart) {
		follower.setVisibleRange(leader.getVisibleMin(), leader.getVisibleMax());
		leader.addAxisListener(new AxisListener() {
			@Override
			public void axisRangeChanged(AxisRangeEvent event) {
				if (event.isVisibleRangeEvent() && event.isChangedEvent()
						&& (follower.getVisibleMin() != leader.getVisibleMin() || follower.getVisibleMax() != leader.getVisibleMax())) {
					follower.setVisibleRange(leader.getVisibleMin(), leader.getVisibleMax());
					chart.repaint();
				}
			}

			@Override
			public void axisChanged(AxisChangeEvent event) {
			}
		});
	}

	public void setStyleSheet(String css) throws IlvStylingException {
		setStyleSheets(new String[] { css });
	}

	@Override
	public void setStyleSheets(String[] sheets) throws IlvStylingException {
		for (String sheet : sheets) {
			check(sheet);
		}
		styleSheets = sheets.clone();
		repaint();
	}

	/** Style sheets are CSS text; one that does not parse is refused. */
	private void check(String sheet) throws IlvStylingException {
		try {
			new IlvMutableStyleSheet(this).readStyleSheet(sheet);
		} catch (IllegalArgumentException e) {
			throw new IlvStylingException(e.getMessage());
		}
	}

	@Override
	public void setStyleSheets(int index, String sheet) throws IlvStylingException {
		check(sheet);
		if (index >= styleSheets.length) {
			styleSheets = Arrays.copyOf(styleSheets, index + 1);
		}
		styleSheets[index] = sheet;
		repaint();
	}

	@Override
	public String[] getStyleSheets() {
		return styleSheets.clone();
	}

	/** Drops the chart's listeners on its data. */
	public void dispose() {
		observed.forEach(d -> d.removeDataSetListener(dataListener));
		observed.clear();
		dataSource.removeDataSourceListener(sourceListener);
	}

	/** The plot area: draws scales, data and decorations, and hands input to the interactors. */
	public class Area extends JComponent {
		private int top = 10;
		private int left = 50;
		private int bottom = 30;
		private int right = 10;

		Area() {
			enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
			setFocusable(true);
		}

		public IlvChart getChart() {
			return IlvChart.this;
		}

		public void setTopMargin(int m) {
			top = m;
		}

		public void setLeftMargin(int m) {
			left = m;
		}

		public void setBottomMargin(int m) {
			bottom = m;
		}

		public void setRightMargin(int m) {
			right = m;
		}

		public java.awt.Rectangle getPlotRect() {
			return new java.awt.Rectangle(left, top, Math.max(1, getWidth() - left - right), Math.max(1, getHeight() - top - bottom));
		}

		public Point2D toDisplay(double x, double y, int yAxisIndex) {
			java.awt.Rectangle r = getPlotRect();
			IlvAxis yAxis = getYAxis(yAxisIndex);
			double fx = (x - xAxis.getVisibleMin()) / span(xAxis);
			double fy = (y - yAxis.getVisibleMin()) / span(yAxis);
			return new Point2D.Double(r.x + fx * r.width, r.y + r.height - fy * r.height);
		}

		public IlvDoublePoint toData(int px, int py, int yAxisIndex) {
			java.awt.Rectangle r = getPlotRect();
			IlvAxis yAxis = getYAxis(yAxisIndex);
			return new IlvDoublePoint(xAxis.getVisibleMin() + (px - r.x) * span(xAxis) / r.width,
					yAxis.getVisibleMin() + (r.y + r.height - py) * span(yAxis) / r.height);
		}

		private double span(IlvAxis axis) {
			double s = axis.getVisibleMax() - axis.getVisibleMin();
			return s == 0 ? 1 : s;
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(IlvChart.this.getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				java.awt.Rectangle r = getPlotRect();
				g.setColor(Color.GRAY);
				g.drawRect(r.x, r.y, r.width, r.height);
				g.setColor(IlvChart.this.getForeground() == null ? Color.BLACK : IlvChart.this.getForeground());
				// Labels five evenly spaced values on the x axis and on y axis 0 only, and draws
				// no scale titles, though IlvScale keeps them; JViews places labels at the steps
				// its steps definition chooses and draws the titles that are set.
				for (int i = 0; i <= 4; i++) {
					double xv = xAxis.getVisibleMin() + i * span(xAxis) / 4;
					int px = r.x + i * r.width / 4;
					g.drawString(xScale.computeLabel(xv), px, r.y + r.height + 15);
					double yv = getYAxis(0).getVisibleMin() + i * span(getYAxis(0)) / 4;
					int py = r.y + r.height - i * r.height / 4;
					String label = yScales.get(0).computeLabel(yv);
					g.drawString(label, Math.max(0, r.x - 5 - g.getFontMetrics().stringWidth(label)), py);
				}
				List<IlvChartDecoration> sorted = getDecorations();
				sorted.sort(Comparator.comparingInt(IlvChartDecoration::getDrawOrder));
				sorted.stream().filter(d -> d.getDrawOrder() < 0).forEach(d -> d.draw(g));
				Graphics2D clip = (Graphics2D) g.create(0, 0, getWidth(), getHeight());
				clip.clipRect(r.x, r.y, r.width + 1, r.height + 1);
				List<IlvDataSet> sets = Arrays.asList(dataSource.getDataSets());
				// Only the first renderer draws, and it draws every data set of the source against
				// y axis 0, so renderers added for other y axes never paint; JViews draws each
				// renderer of the chart.
				renderers.get(0).draw(clip, this, sets);
				clip.dispose();
				sorted.stream().filter(d -> d.getDrawOrder() >= 0).forEach(d -> d.draw(g));
			} finally {
				g.dispose();
			}
		}

		@Override
		protected void processMouseEvent(MouseEvent e) {
			for (IlvChartInteractor i : getInteractors()) {
				if (!e.isConsumed()) {
					i.processMouseEvent(e);
				}
			}
			super.processMouseEvent(e);
		}

		@Override
		protected void processMouseMotionEvent(MouseEvent e) {
			for (IlvChartInteractor i : getInteractors()) {
				if (!e.isConsumed()) {
					i.processMouseMotionEvent(e);
				}
			}
			super.processMouseMotionEvent(e);
		}

		@Override
		protected void processKeyEvent(KeyEvent e) {
			for (IlvChartInteractor i : getInteractors()) {
				if (!e.isConsumed()) {
					i.processKeyEvent(e);
				}
			}
			super.processKeyEvent(e);
		}
	}
}
