/*
 * Pairs an IlvChart with its title, description, virtual axis number, optional parent and child
 * StyledCharts, plus a ChartStylingMediator built from a general and a specific style sheet.
 * Children are kept in insertion order and sorted by virtual axis whenever getChildren is called,
 * which also fixes the order in which getAllDataSetsInHeirachy reports their data sets. The X-axis
 * setters pass values to the chart's X axis, logging and ignoring any IllegalArgumentException the
 * axis raises.
 */
package com.talnoro.ghTester.plotting;

import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StylingCustomizer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.styling.IlvMutableStyleSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * 
 * 
 * Class stores the IlvChart object associated with the StyledChart object, retains parent, <br>
 * and child information of this IlvChart.
 * 
 *
 */
public class StyledChart {

	private final Logger log = Logger
			.getLogger("com.talnoro.ghTester.plotting.ChartAndStylingInfo");

	private String title;

	private String description;

	private final IlvChart chart;

	private ChartStylingMediator stylingMediator;

	private int virtualAxis;

	private final StyledChart parent;

	private final List<StyledChart> children = new ArrayList<StyledChart>();

	/**
	 * Both constructors overwrite this default with their customizer argument.
	 */
	private StylingCustomizer styleCustomizer = new ChartStyleCustomizer();

	public StyledChart(IlvChart theChart, StyledChart parent,
			int virtualAxis, StylingCustomizer customizer) {
		this.chart = theChart;
		this.parent = parent;
		this.virtualAxis = virtualAxis;
		this.styleCustomizer = customizer;

		// If the mediator cannot be built, the error is only logged and stylingMediator stays
		// null, while getCustomStyles and getGenericStyles read from it.
		try {
			stylingMediator = new ChartStylingMediator(theChart,
					ChartStylingMediator.createEmptyStyleSheet(theChart),
					ChartStylingMediator.createEmptyStyleSheet(theChart),
					styleCustomizer);
		} catch (GHStylingError e) {
			log.severe("Error Creating ChartStylingMediator " + e.getMessage());
			e.printStackTrace();
			
		}
	}

	
	/**
	 * Works like the other constructor but uses the given style sheets instead of two freshly
	 * created empty ones.
	 */
	public StyledChart(IlvChart chart, IlvMutableStyleSheet generalStyle, IlvMutableStyleSheet specificStyle, 
			StyledChart parent, int virtualAxis, StylingCustomizer customizer) {
		this.chart = chart;
		this.parent = parent;
		this.virtualAxis = virtualAxis;
		this.styleCustomizer = customizer;
		
		try {
			stylingMediator = new ChartStylingMediator(chart,
					generalStyle, specificStyle, styleCustomizer);
		} catch (GHStylingError e) {
			log.severe("Error Creating ChartStylingMediator " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	public synchronized void addChild(StyledChart child) {
		children.add(child);
	}

	
	public boolean chartContainsDataSet(MutableDisplayNameDataSet dataSet) {
		Iterator<IlvDataSet> dIt = null;
		// Only obtaining the iterator happens under the chart lock; the loop itself runs outside
		// it. Data sets are matched by unique name, and each one is cast to
		// MutableDisplayNameDataSet.
		synchronized (chart.getLock()) {
			dIt = chart.getDataSetIterator();
		}
		String uniqueName = dataSet.getUniqueName();
		while (dIt.hasNext()) {
			MutableDisplayNameDataSet currentSet = (MutableDisplayNameDataSet) dIt.next();
			if (currentSet.getUniqueName().equals(uniqueName)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsChildWithAxis(int virtualAxis) {
		for (StyledChart child : children) {
			if (child.getVirtualAxis() == virtualAxis) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Collects this chart's data sets, then those of its direct children in virtual-axis order;
	 * grandchildren are not visited.
	 */
	public List<MutableDisplayNameDataSet> getAllDataSetsInHeirachy() {
		List<MutableDisplayNameDataSet> dataSetList = new ArrayList<MutableDisplayNameDataSet>();
		Iterator<IlvDataSet> setIt = getChart().getDataSource().getDataSetIterator();
		while (setIt.hasNext()) {
			dataSetList.add((MutableDisplayNameDataSet) setIt.next());
		}
		
		for (StyledChart child : getChildren()) {
			setIt = child.getChart().getDataSource().getDataSetIterator();
			while (setIt.hasNext()) {
				dataSetList.add((MutableDisplayNameDataSet) setIt.next());
			}
		}
		return dataSetList;
	}
	
	public synchronized StyledChart getChild(int index) {
		// An out-of-range index, including any index on an empty list, yields null rather than an
		// exception; the index follows the list's current order, which is axis order only after
		// getChildren has sorted it.
		if (index >= 0 && index <= children.size() - 1) {
			return children.get(index);
		} else {
			return null;
		}
	}

	public List<StyledChart> getChildren() {
		// Sorts the shared list in place; Collections.sort is stable, so children with equal axes
		// keep their insertion order. For example, axes 2, 0, 2 become 0, 2, 2, with the two 2s in
		// the order they were added.
		Collections.sort(children, new Comparator<StyledChart>(){

			@Override
			public int compare(StyledChart o1, StyledChart o2) {
				if (o1.getVirtualAxis() < o2.getVirtualAxis()) {
					return -1;
				} else if (o1.getVirtualAxis() > o2.getVirtualAxis()) {
					return 1;
				} else {
					return 0;
				}
			}});
		
		// The read-only view still reflects later addChild and removeChild calls.
		return Collections.unmodifiableList(children);
	}

	public IlvMutableStyleSheet getCustomStyles() {
		return stylingMediator.getSpecificStyles();
	}

	public String getDescription() {
		return description;
	}

	public IlvMutableStyleSheet getGenericStyles() {
		return stylingMediator.getGeneralStyles();
	}

	public StyledChart getParent() {
		return parent;
	}

	public IlvStyle getStyleForDataSet(String dataSetName) throws GHStylingError {
		// The style comes from the customizer, looked up for this chart by data set name, not from
		// the mediator's sheets.
		return this.styleCustomizer.getImplementationSpecificStyle(this.chart, dataSetName);
	}

	public ChartStylingMediator getStylingMediator() {
		return stylingMediator;
	}

	public IlvChart getChart() {
		return chart;
	}

	public String getTitle() {
		return title;
	}

	public int getVirtualAxis() {
		return virtualAxis;
	}

	public synchronized void removeAllChildren() {
		children.clear();
	}

	public synchronized boolean removeChild(StyledChart child) {
		// Removal matches by equals; the returned flag tells whether the child was present.
		boolean ret = children.remove(child);
		child = null;
		return ret;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVirtualAxis(int axis) {
		virtualAxis = axis;
	}
	
	public synchronized void setXDataMax(double dataMax) {
		// An axis rejection is logged as a warning and swallowed, so callers get no signal that
		// the value was not applied.
		try {
			this.getChart().getXAxis().setDataMax(dataMax);
		} catch (IllegalArgumentException e) {
			log.warning("Illegal Data Range - ignoring");
		}
	}

	public synchronized void setXDataMin(double dataMin) {
		try {
			this.getChart().getXAxis().setDataMin(dataMin);
		} catch (IllegalArgumentException e) {
			log.warning("Illegal Data Range - ignoring");
		}
	}

	public synchronized void setXDataRange(IlvDataInterval dataRange) {
		try {
			this.getChart().getXAxis().setDataRange(dataRange);
		} catch (IllegalArgumentException e) {
			// Unlike the other setters, this one also prints the stack trace before logging.
			e.printStackTrace();
			log.warning("Illegal Data Range - ignoring");
		}
	}

	public synchronized void setXVisibleMax(double visibleMax) {
		try {
			this.getChart().getXAxis().setVisibleMax(visibleMax);
		} catch (IllegalArgumentException e) {
			log.warning("Illegal Visible Range - ignoring");
		}
	}

	public synchronized void setXVisibleMin(double visibleMin) {
		try {
			this.getChart().getXAxis().setVisibleMin(visibleMin);
		} catch (IllegalArgumentException e) {
			log.warning("Illegal Visible Range - ignoring");
		}
	}

	public synchronized void setXVisibleRange(IlvDataInterval visibleRange) {
		try {
			this.getChart().getXAxis().setVisibleRange(visibleRange);
		} catch (IllegalArgumentException e) {
			log.warning("Illegal Visbible range - ignoring");
		}
	}

}
