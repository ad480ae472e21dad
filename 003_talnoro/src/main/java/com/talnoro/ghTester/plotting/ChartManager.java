/*
 * Keeps named top-level charts, each a parent chart with child charts stacked beneath it on
 * numbered virtual axes: axis 0 is the parent itself and axis n is the parent's child at list
 * index n-1. It also keeps a cache of counter queries keyed by unique name plus axis. Adding a
 * query finds or creates the chart for its axis and adds the query's data set between before and
 * after calls on the data-change handler, which may choose a different axis. Removing or moving
 * queries clears data sets, drops empty children and renumbers the rest so the axes stay
 * contiguous. Observers are told of every change through ChartingEvents, several of which are
 * posted to the Swing event thread rather than delivered at once.
 */
package com.talnoro.ghTester.plotting;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestHistoryItem;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.data.ChartManagerTimeSeriesController;
import com.talnoro.ghTester.plotting.data.DefaultReferenceSetController;
import com.talnoro.ghTester.plotting.data.ICounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.data.ReferenceSetController;
import com.talnoro.ghTester.plotting.data.TimeSeriesController;
import com.talnoro.ghTester.plotting.data.handlers.AxisModifiedException;
import com.talnoro.ghTester.plotting.data.handlers.AxisModifiedHandler;
import com.talnoro.ghTester.plotting.data.handlers.ChartDataModifiedMediator;
import com.talnoro.ghTester.plotting.data.handlers.DefaultAxisModifiedHandler;
import com.talnoro.ghTester.plotting.data.handlers.RealTimeDataChangeHandler;
import com.talnoro.ghTester.plotting.exceptions.ChartNotFoundException;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghTester.plotting.styling.ChartStylingMediator;
import com.talnoro.ghTester.plotting.styling.FamilyStylingRule;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.ghTester.plotting.util.DefaultColourRepository;
import com.talnoro.ghTester.plotting.util.QueryNameAndAxis;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.model.AbstractResultsReader;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.print.IlvChartFlowObject;
import ilog.views.util.print.IlvFlow;
import ilog.views.util.print.IlvPrintableDocument;
import ilog.views.util.print.IlvPrintingController;
import ilog.views.util.styling.IlvMutableStyleSheet;
import ilog.views.util.styling.IlvStylable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ChartManager extends Observable {

	/**
	 * Top-level charts only, keyed by the name passed to addChart; child charts are reached
	 * through their parent and never stored here. ConcurrentHashMap rejects null keys and values.
	 */
	private final Map<String, StyledChart> 						chartMap = new ConcurrentHashMap<>();

	/**
	 * Every query added through addQuery, keyed by unique name plus virtual axis, so the same name
	 * can be cached on two axes. A plain HashMap, guarded only by the methods that are
	 * synchronized on this manager.
	 */
	private final Map<QueryNameAndAxis, ICounterChartingQuery > queryCache = new HashMap<>();
	
	private DbConnectionPool dbConnectionPool;
		
	/**
	 * Full text of the style file read by the constructor, with lines joined and no separators
	 * between them; only parent charts are styled from it.
	 */
	private final String defaultStyleSheet;
	
	/**
	 * Set to the empty string by the constructor and read into each new parent chart's specific
	 * style sheet.
	 */
	private final String specificStyleSheet;
	
	private Project project;
	
	/**
	 * Created in init; every data-set add and remove is wrapped in its before and after calls.
	 */
	private RealTimeDataChangeHandler dataModifiedHandler;
	
	/**
	 * Hands out default series colours in turn; reloaded from a new parent chart's default colours
	 * whenever a parent is added.
	 */
	private DefaultColourRepository colourRepository;
	
	/**
	 * Null until setSelectedTimeSeries runs; getTimeSeriesController throws while it is null.
	 */
	private TimeSeriesController timeSeriesController;
		
	/**
	 * Passed to the data-change handler on each dataSetUpdated call.
	 */
	private boolean autoScroll = true;
	
    /**
     * One interactor instance shared by every chart styled through WrapperChartStyleCustomizer.
     */
    private final ChartManagerInteractor m_chartManagerInteractor = new ChartManagerInteractor();
    
    private ReferenceSetController referenceSetController;

	private ChartingResourceManager m_resourceManager;
	
	/**
	 * Name of the main chart. Several methods look up the main chart by this name whatever chart
	 * name they are given, so the main chart must be registered under it.
	 */
	public static String getMainChartName() {
		return "TEST_CHART";
	}
	
	private Window parentFrame;

	private final Logger log;
	
	/**
	 * Copied onto each data set as addQuery adds it, and pushed to all existing sets by
	 * setYScalingEnabled.
	 */
	private boolean yScalingEnabled;
	
	public ChartManager(String defaultStyleFile) throws IOException {
		this.log = Logger.getLogger("com.talnoro.ghTester.plotting.ChartManager");
		// Reads the whole style file into memory. A missing file ends construction with
		// FileNotFoundException, and a read error propagates as IOException after the reader is
		// closed.
		StringBuffer buff = new StringBuffer();
		
		File styleFile = new File(defaultStyleFile);
		if (styleFile.exists()) {
			BufferedReader br = null;
			
			try {
				 br = new BufferedReader(new FileReader(styleFile));
				 String tmp = "";
				 while ((tmp = br.readLine()) != null) {
					 // readLine drops line terminators and nothing is put back, so the lines
					 // "chart" and "{ opaque: true }" become "chart{ opaque: true }". Any rule in
					 // the file must still parse once its lines are joined.
					 buff.append(tmp);
				 }
				 
			} finally {
				if (br != null) {
					// Closing in finally releases the file even when readLine throws.
					br.close();
				}
			}
			defaultStyleSheet = buff.toString();
			specificStyleSheet = "";
		} else {
			// Both final style fields stay unset on this path, which is fine only because the
			// exception ends construction.
			throw new FileNotFoundException(MessageFormat.format(GHMessages.ChartManager_fileNotFound, defaultStyleFile));
		}
		
		// Runs last, after both style strings are set; it creates the reference-set controller,
		// the data-change mediator and the colour repository.
		init();
		
	}
		
	/**
	 * Adds a chart, styled from the parent's styles or, for a parent chart, from defaultStyleFile
	 * @param theChart
	 * @param virtualAxis 
	 * @throws AxisModifiedException 
	 */
	public StyledChart addChart(IlvChart theChart, String name, StyledChart parent, int virtualAxis) throws AxisModifiedException {
		// Uses a fresh DefaultAxisModifiedHandler for each call when the caller does not supply
		// one.
		AxisModifiedHandler handler = new DefaultAxisModifiedHandler();
		return addChart( theChart,name, parent, virtualAxis, handler);
	}
	
	/**
	 * Adds a chart, styled from the parent's styles or, for a parent chart, from defaultStyleFile
	 * @param theChart
	 * @param virtualAxis 
	 * @param aModifiedHandler
	 * @throws AxisModifiedException 
	 */
	public StyledChart addChart(IlvChart theChart, String name, StyledChart parent, int virtualAxis, AxisModifiedHandler aModifiedHandler) throws AxisModifiedException {
		
		IlvMutableStyleSheet generalSheet = null;
		IlvMutableStyleSheet specificSheet = null;
				
		ChartStylingMediator sMediator = null;
		StyledChart newChart = null;
		
		// The handler's before and after calls bracket the whole creation, both with the flag
		// false. An AxisModifiedException from either call propagates, and no CHART_ADDED event is
		// fired.
		aModifiedHandler.beforeAxisModified(this, virtualAxis, false);
		
		if (parent != null) {
			// Child branch: the parent's current general and specific styles are turned into text
			// and read back into new sheets bound to the new chart, so the child starts with the
			// parent's look.
			sMediator = parent.getStylingMediator();
			generalSheet = getStyleSheetFromString(sMediator.getGeneralStyles().toString(), theChart);
			specificSheet = getStyleSheetFromString(sMediator.getSpecificStyles().toString(), theChart);
			
			newChart = new StyledChart(theChart, generalSheet, specificSheet, parent, virtualAxis, createStyleCustomiser());
			
			// The child is attached only to its parent and is never put in chartMap.
			parent.addChild(newChart);
			
			// Ties the child's x axis to the parent's, so changing the parent's x range moves
			// every child with it.
			newChart.getChart().synchronizeAxis(parent.getChart(), IlvChart.X_AXIS, false);
		} else {
			// Parent branch: styled from the file text and the empty specific sheet.
			generalSheet = getStyleSheetFromString(defaultStyleSheet, theChart);
			specificSheet = getStyleSheetFromString(specificStyleSheet, theChart);			
			
			newChart = new StyledChart(theChart, generalSheet, specificSheet, parent, virtualAxis, createStyleCustomiser());
						
			// Registers the chart under name, replacing any chart already stored under that name.
			chartMap.put(name, newChart);
			// Reloads the colour repository from this new parent's default colours, so the colour
			// cycle starts again for its series.
			colourRepository.setDefaultColours(newChart.getChart().getDefaultColors());
		}
		
		aModifiedHandler.afterAxisModified(this, virtualAxis, false);
		// Delivered at once on the caller's thread, unlike the events posted with invokeLater.
		fireChartAddedEvent();
		return newChart;
	}
	
	/**
	 * Creates a new chart with the given name and adds it
	 * @param chartName
	 * @param virtualAxis 
	 * @throws AxisModifiedException 
	 */
	public StyledChart addChart(String chartName, StyledChart parent, int virtualAxis) throws AxisModifiedException {
		// Builds a bare chart with an empty default data source. chartName becomes both the
		// component name and, for a parent, the chartMap key; removeChart relies on those two
		// matching.
		IlvChart newChart = new IlvChart();
        newChart.setName(chartName);
        IlvDefaultDataSource ds =new IlvDefaultDataSource();
        newChart.setDataSource(ds);
        return addChart(newChart, chartName, parent, virtualAxis);
	}
	
	/**
	 * Adds a query to the given chart on the given virtual axis
	 * @param chartName
	 * @param theQuery
	 * @param virtualAxis
	 * @throws ChartModificationException 
	 */
	public synchronized void addQuery(String chartName, ICounterChartingQuery theQuery, int virtualAxis) throws ChartModificationException{
		
		// The query's axis is set before the cache key is built. Only the first query seen for a
		// name and axis is cached; a later one with the same key is not cached, but its data set
		// is still added below if the chart lacks it.
		MutableDisplayNameDataSet dataSet = null;
		theQuery.setVirtualAxis(virtualAxis);
		QueryNameAndAxis queryAndAxis = new QueryNameAndAxis(theQuery.getUniqueName(), virtualAxis);
		ICounterChartingQuery inCache = queryCache.get(queryAndAxis);
		if (inCache == null) {
			queryCache.put(queryAndAxis, theQuery);
		}
		
		StyledChart theChart = null;
		// Throws ChartNotFoundException when chartName is not a registered parent, even when the
		// target is a child axis.
		StyledChart parentInfo = getChartAndStylingInfo(chartName, 0);
		
		if (virtualAxis == 0) {
			theChart = parentInfo;
		} else {
			// A missing child for this axis is created under the main chart's name. The lookup
			// that follows reads the child at list index virtualAxis-1, so axis 3 is the third
			// child; this matches only while children are numbered 1..n, which defragCharts keeps
			// true.
			if (!parentInfo.containsChildWithAxis(virtualAxis)) {
				try {
					addChart(getMainChartName(), parentInfo, virtualAxis);
				} catch (AxisModifiedException e) {
					throw new ChartModificationException(MessageFormat.format(GHMessages.ChartManager_errAdding, e.getMessage()));
				}
			}
			theChart = getChildChartAndStylingInfo(chartName, virtualAxis);
		}

		
		if (theChart != null) {
			dataSet = theQuery.getDataSet();
			dataSet.setYScalingEnabled(yScalingEnabled);
	    	
			// A data set already on the chart ends the call here: no handler calls and no
			// DATASET_ADDED event.
			if(!theChart.chartContainsDataSet(dataSet)) {
				int newAxis = 0;
				// The handler returns -1 to keep the requested axis, or another axis number. The
				// set is first added to the requested chart and then moved.
				newAxis = dataModifiedHandler.beforeDataSetsModified(theChart, theQuery, virtualAxis, true);
								
				// Locked on the chart object so that adding the data set does not overlap other
				// code that synchronizes on the same chart.
				synchronized (theChart.getChart()) {
					theChart.getChart().getDataSource().addDataSet(dataSet);
				}
				
				if (newAxis != -1) {
					// The move goes through changeVirtualAxis, which removes the query and calls
					// addQuery again for the new axis. Java monitors are reentrant, so that nested
					// call does not block on this synchronized method. The after call below then
					// reports the new axis.
					changeVirtualAxis(chartName, dataSet.getUniqueName(), virtualAxis, newAxis);
					virtualAxis = newAxis;
				}
				dataModifiedHandler.afterDataSetsModified(theChart, theQuery, virtualAxis, true);
			    fireSetAdded(theQuery);
			}
		}
	}
	
	/**
	 * Sets the general "opaque" style to value while a temporary "Opaque" family rule is in place,
	 * then removes the rule. It does nothing when the current value already equals
	 * compareString.
	 */
	private void adjustOpaque(StyledChart chartInfo, boolean value) {
		String compareString = "";
		// compareString has the same form as the value stored in the general styles, so a chart
		// whose "opaque" is already "false" is left alone when false is asked for.
		compareString = value==false ? "false" : "true";


		ChartStylingMediator styleMediator = chartInfo.getStylingMediator();
		String opaque = styleMediator.getGeneralStyle("chart", "opaque");

		if (opaque == null || !opaque.equals(compareString)) {
			// The temporary family rule is added before the command and removed after it. Because
			// the catch only logs, the rule is removed even when applyStyle fails.
			FamilyStylingRule familyStyleRule = new FamilyStylingRule("Opaque", chartInfo);
			styleMediator.addStylingRule(familyStyleRule);

			StyleCommand noOpaque = new StyleCommand(StyleCommand.CommandType.GENERAL_CHART, "chart");
			noOpaque.addCommand("opaque", (new Boolean(value)).toString());
			try {
				styleMediator.applyStyle(noOpaque);
			} catch (GHStylingError e) {
				log.warning("Failed to apply command: opage: false");
			}

			styleMediator.removeStylingRule(familyStyleRule);
		}
	}
	
	/**
	 * By default, unless specified by the user, charts will cycle around the repository's colours each time a new set 
	 * is added to a chart.
	 */
	public void applyDefaultColourToSet(ICounterChartingQuery theQuery) throws GHStylingError {
		// Only queries on axis 0 get a default colour, and none once the repository reports no
		// more colours. The style always goes to the main chart, whatever chart the query is on.
		if (colourRepository.hasMoreColours() && theQuery.getVirtualAxis() == 0) { //must be on the default chart
			MutableDisplayNameDataSet dataSet = theQuery.getDataSet();
			 
			StyledChart theChart = getParentChartAndStylingInfo(getMainChartName());
			Color newColour = colourRepository.getColour();
			// Advances the cycle so the next call takes the next colour.
			colourRepository.updateIndex();
			
			// Each component becomes two lower-case hex digits and alpha is dropped, so Color(255,
			// 128, 0) gives "#ff8000".
			String colourString = new StringBuilder("#").append(String.format("%02x", newColour.getRed()))
			.append(String.format("%02x", newColour.getGreen())).append(String.format("%02x", newColour.getBlue())).toString();
			
			// The selector matches the series by unique name, so every series sharing that name
			// gets the colour.
			StyleCommand colourCommand = new StyleCommand(StyleCommand.CommandType.DATASET_SPECIFIC, new StringBuilder("series[uniqueName=\"").append(dataSet.getUniqueName()).append("\"]").toString());
			colourCommand.addCommand("color1", colourString);
			theChart.getStylingMediator().applyStyle(colourCommand);
		}
	}
		
	/**
	 * Moves a given data set to a target axis and redraws the modified charts
	 * @param chartName
	 * @param uniqueName
	 * @param originalAxis
	 * @param destAxis
	 * @throws ChartModificationException 
	 */
	public void changeVirtualAxis(String chartName, String uniqueName, int originalAxis, int destAxis) throws ChartModificationException {
		StyledChart originalChartAndStyle = null;
		
		// Children are looked up on, and created under, the main chart, while the query itself is
		// moved within chartName.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		if (originalAxis == 0) {
			originalChartAndStyle = getParentChartAndStylingInfo(chartName);
		} else {
			originalChartAndStyle = getChildChartAndStylingInfo(chartName, originalAxis);
		}
		
		if (originalChartAndStyle != null) {
			// The cached query is found under its old axis. removeQuery is called with deleteAxis
			// and cleanup false, so the data set is kept to be added again.
			ICounterChartingQuery theQuery = queryCache.get(new QueryNameAndAxis(uniqueName, originalAxis));
			// removeQuery ends with defragCharts, so child axis numbers may already have been
			// renumbered when destAxis is checked below.
			removeQuery(chartName, theQuery, false, false);
		
			theQuery.setVirtualAxis(destAxis);
			if (destAxis != 0 && !parentInfo.containsChildWithAxis(destAxis)) {
				try {
					// Failures while creating the destination child are only printed; addQuery
					// below still runs.
					addChart(getMainChartName(), parentInfo, destAxis);
				} catch (GHException e) {
					e.printStackTrace();
				}
			}
			addQuery(chartName, theQuery, destAxis);
		
			// Empty children are dropped, highest axis first, and then renumbered 1..n.
			removeEmptyCharts();
	
			defragCharts();
			
			// The VIRTUAL_AXIS event goes to the event thread, after the chart structure has
			// changed.
			fireUpdatedChartContainer(theQuery);
		}
	}
	
	public ChartStyleCustomizer createStyleCustomiser() {
		return new WrapperChartStyleCustomizer();
	}
	
	public void dataSetUpdated(ICounterChartingQuery chartQuery) {
		StyledChart chartInfo = null;
		// Axis 0 uses a lookup that returns null when the main chart is missing; any other axis
		// uses getChartAndStylingInfo, which throws instead. Both always read the main chart.
		if (chartQuery.getVirtualAxis() == 0) {
			 chartInfo = getParentChartAndStylingInfo(getMainChartName());
		} else {
			 chartInfo = getChartAndStylingInfo(getMainChartName(), chartQuery.getVirtualAxis());
		}
		// The current auto-scroll flag is passed along so the handler can decide whether to follow
		// new data.
		dataModifiedHandler.dataChanged(chartInfo, chartQuery, isAutoScroll());
		
		fireUpdatedChartContainer(chartQuery);
	}

	/***
	 * removes any virtual 'holes' in a given chart
	 */
	public boolean defragCharts() {
		// Renumbers children 1..n in list order, so children on axes 1, 3 and 4 end up on 1, 2 and
		// 3. Returns false when there are no children.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		if (parentInfo.getChildren().size() < 1) {
			return false;
		}
		
		int increment = 1;
		for (StyledChart info : parentInfo.getChildren()) {
			int originalAxis = info.getVirtualAxis();
			int newAxis = increment++;
			
			// For each child, the queries and key objects on its old axis are given the new axis
			// in place, so the entries stay in the same map.
			for (QueryNameAndAxis axisQuery : queryCache.keySet()) {
				if (axisQuery.getVirtualAxis() == originalAxis) {
					ICounterChartingQuery theQuery = queryCache.get(axisQuery);
					if (theQuery != null) {
						queryCache.remove(theQuery);
						theQuery.setVirtualAxis(newAxis);
						axisQuery.setVirtualAxis(newAxis);
					}
				}
			}
						
			// The child's own number is changed only after its queries, so the test above still
			// matches the old number.
			info.setVirtualAxis(newAxis);
		}
		return true;
	}
	
	public void fireChartAddedEvent() {
		// Observable delivers nothing unless setChanged runs first; notifyObservers clears the
		// flag again. Every fire method keeps that order.
		setChanged();
        notifyObservers(new ChartingEvent(ChartingEvent.EventType.CHART_ADDED));
	}

	public void fireChartLoadedEvent() {
		setChanged();
		// CHART_LOADED carries no payload and is delivered at once on the caller's thread.
		ChartingEvent<Object> event = new ChartingEvent<Object>(ChartingEvent.EventType.CHART_LOADED);
        notifyObservers(event);
	}
	
	/**
	 * Notifies observers that a data set has been removed
	 */
	public void fireDataSetRemoved() {
		// Always posted to the event thread, even from it; the event carries a null payload.
		SwingUtilities.invokeLater(new Runnable() {			
			@Override
			public void run() {
				setChanged();
				notifyObservers(new ChartingEvent(ChartingEvent.EventType.DATASET_REMOVED, null));
			}
		});
	}

	public void fireReferenceSetUpdated(final SelectedTimeSeries referenceSeries) {
		// Runs at once on the event thread and is posted there from any other thread, so observers
		// always see this event on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					setChanged();
					ChartingEvent<SelectedTimeSeries> event = new ChartingEvent<SelectedTimeSeries>(ChartingEvent.EventType.REFERENCE_SET_CHANGED, referenceSeries );
					notifyObservers(event);
				}
			});		
		} else {
			setChanged();
			ChartingEvent<SelectedTimeSeries> event = new ChartingEvent<SelectedTimeSeries>(ChartingEvent.EventType.REFERENCE_SET_CHANGED, referenceSeries );
			notifyObservers(event);
		}
	}
	
	public void fireRepackNeeded() {
		// Always posted to the event thread, with a null payload.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setChanged();
				notifyObservers(new ChartingEvent(ChartingEvent.EventType.REPACK_NEEDED, null));
			}
		});		
	}

	public void fireSelectedTimeSeriesChangedEvent(Collection<SelectedTimeSeries> timeSeries) {
		// Delivered at once on the caller's thread, with the caller's collection as the payload.
		setChanged();
        ChartingEvent<Collection<SelectedTimeSeries>> modifiedSeriesEvent = new ChartingEvent<Collection<SelectedTimeSeries>>(ChartingEvent.EventType.TIME_SERIES_CHANGED, timeSeries);
        notifyObservers(modifiedSeriesEvent);
	}
	
	/**
	 * Notifies observers that a data set has been added
	 * @param theQuery 
	 */
	public void fireSetAdded(ICounterChartingQuery theQuery) {
		
		setChanged();
		
		// Delivered at once on the caller's thread, which inside addQuery still holds this
		// manager's monitor.
		ChartingEvent<ICounterChartingQuery> event = new ChartingEvent<ICounterChartingQuery>(ChartingEvent.EventType.DATASET_ADDED, theQuery);
        notifyObservers(event);
	}
	
	public void fireTemplateLoadedEvent() {
		setChanged();
		// TEMPLATE_LOADED carries no payload and is delivered at once on the caller's thread.
		ChartingEvent<Object> event = new ChartingEvent<Object>(ChartingEvent.EventType.TEMPLATE_LOADED);
        notifyObservers(event);
	}
	
	public void fireTitleSetEvent() {
		setChanged();
		// TITLE_SET carries no payload and is delivered at once on the caller's thread.
		ChartingEvent<Object> event = new ChartingEvent<Object>(ChartingEvent.EventType.TITLE_SET);
        notifyObservers(event);
	}

	/**
	 * Notifies observers later on the event dispatch thread
	 * @param chartQuery
	 */
	public void fireUpdatedChartContainer(final ICounterChartingQuery chartQuery) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Synchronized on the manager, so delivering it on the event thread waits for any
				// running addQuery or getXDataInterval to finish.
				synchronized (ChartManager.this) {
					setChanged();
					ChartingEvent<ICounterChartingQuery> event = new ChartingEvent<ICounterChartingQuery>(ChartingEvent.EventType.VIRTUAL_AXIS, chartQuery);
	                notifyObservers(event);
				}
			}
		});		
	}
	
	public void fireUpdateStyleListeners(final ICounterChartingQuery chartQuery) {
		// Posted to the event thread with the query as the payload.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setChanged();
				ChartingEvent<ICounterChartingQuery> event = new ChartingEvent<ICounterChartingQuery>(ChartingEvent.EventType.STYLE_UPDATE, chartQuery);
				notifyObservers(event);
			}
		});
	}

	/**
	 * Retrieves a chart with its styling mediator from the collection
	 * @param chartName
	 * @return
	 * @throws ChartNotFoundException 
	 */
	public StyledChart getChartAndStylingInfo(String chartName, int virtualAxis) throws ChartNotFoundException {
		
		StyledChart chartInfo = null;
		// Unlike the private lookups, this one throws rather than returning null. The exception
		// must be unchecked, because callers such as removeAllQueriesInHeirarchy neither catch nor
		// declare it.
		if (virtualAxis == 0) {
			chartInfo = getParentChartAndStylingInfo(chartName);
		} else {
			chartInfo = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (chartInfo == null) {
			throw new ChartNotFoundException(chartName, virtualAxis);
		}
		
		return chartInfo;
	}

	/**
	 * 
	 * @return the interactor for this chart manager
	 */
    public ChartManagerInteractor getChartManagerInteractor()
    {
        // The same instance for the manager's lifetime; the style customizer attaches it to every
        // chart it styles.
        return m_chartManagerInteractor;
    }

	private StyledChart getChildChartAndStylingInfo(String chartName, int virtualAxis) {
		// Returns null for an unknown chart name. Axis n maps to child list index n-1.
		StyledChart parent = chartMap.get(chartName);
		if (parent != null) {
			return parent.getChild(virtualAxis - 1);
		}
		
		return null;
	}
	
	/**
	 * Retrieve a custom style from the chart manager
	 * @param selector
	 * @param property
	 * @param chartName
	 * @param virtualAxis
	 * @return
	 */
	public String getCustomStyle(String selector, String property, String chartName, int virtualAxis) {
		// Reads from the chart's specific styles; returns null when the chart or child does not
		// exist.
		StyledChart current = null;
		if (virtualAxis == 0) {
			current = getParentChartAndStylingInfo(chartName);
		} else {
			current = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (current != null) {
			return current.getStylingMediator().getSpecificStyle(selector, property);
		}
		
		return null;
	}
	
	public DbConnectionPool getDbConnectionPool() {
		// Null until setDbConnectionPool is called; testFinished needs it set.
		return dbConnectionPool;
	}
	
	public String getDescription() {
		// The description belongs to the main chart; an empty string is returned when there is
		// none.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		if (parentInfo != null) {
			return parentInfo.getDescription();
		}
		
		return "";
	}
	
	/**
	 * Retrieves a single style from the styling mediator associated with a particular chart
	 * 
	 * @param selector
	 * @param property
	 * @param chartName
	 * @return
	 */
	public String getGenericStyle(String selector, String property, String chartName, int virtualAxis) {
		// Same lookup as getCustomStyle but reads the general styles.
		StyledChart current = null;
		if (virtualAxis == 0) {
			current = getParentChartAndStylingInfo(chartName);
		} else {
			current = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (current != null) {
		return current.getStylingMediator().getGeneralStyle(selector, property);
		}
		
		return null;
	}

	private StyledChart getParentChartAndStylingInfo(String chartName) {
		return chartMap.get(chartName);
	}
	
	public Window getParentFrame() {
		return parentFrame;
	}
	
	public Project getProject() {
		return project;
	}
	
	public Map<QueryNameAndAxis, ICounterChartingQuery> getQueryCache() {
		// The live map is returned, so changes made by callers change the cache itself.
		return queryCache;
	}
	
	public List<ICounterChartingQuery> getRealTimeQueries() {
		// Lists the cached queries still flagged real-time; setQueryEndTime clears that flag.
		List<ICounterChartingQuery> queries = new ArrayList<>();
		for (QueryNameAndAxis query : queryCache.keySet()) {
			ICounterChartingQuery chartQuery = queryCache.get(query);
			if (chartQuery.isQueryRealTime()) {
				queries.add(chartQuery);
			}
		}
		return queries;
	}
	
    public ReferenceSetController getReferenceSetController()
    {
    	return referenceSetController;
    }
	
	public ChartingResourceManager getResourceManager() {
		return m_resourceManager;
	}
	
	private IlvMutableStyleSheet getStyleSheetFromString(String stringStyleSheet, IlvChart stylable) {
		
		IlvMutableStyleSheet styleSheet = null;

		// The sheet is bound to the given chart. Null text leaves it without rules; the empty
		// specific-style string is still passed to readStyleSheet.
		styleSheet = new IlvMutableStyleSheet(stylable);
		
		if (stringStyleSheet != null) {
			styleSheet.readStyleSheet(stringStyleSheet);
		}
		
		return styleSheet;
	}
	
	/**
	 * Retrieves the styling mediator for a given chart
	 * 
	 * @param chartName
	 * @return
	 */
	public ChartStylingMediator getStylingMediator(String chartName, int virtualAxis) {
		// Null when the chart or child does not exist.
		StyledChart current = null;
		if (virtualAxis == 0) {
			current = getParentChartAndStylingInfo(chartName);
		} else {
			current = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (current != null) {
			return current.getStylingMediator();
		}
		
		return null;
	}
	
	public TimeSeriesController getTimeSeriesController() {
		// Throws until setSelectedTimeSeries has created the controller.
		if (timeSeriesController == null) {
			throw new RuntimeException(GHMessages.ChartManager_errMustCall);
		}
		
		return timeSeriesController;
	}
	
	/**
	 * Returns the interval that encompasses all of the data in all of the rendered 
	 * data sets for the chart manager
	 * @return a range that covers all data held in the data sources
	 */
	public synchronized IlvDataInterval getXDataInterval()
	{
		// Takes each set's first x value as its minimum and last as its maximum, so it depends on
		// x data being stored in ascending order. For sets spanning 10..50 and 30..90 the result
		// is [10, 90].
		double dataMin = Double.MAX_VALUE;
		double dataMax = Double.MIN_VALUE;

		for( ICounterChartingQuery query : queryCache.values() )
		{
			MutableDisplayNameDataSet dataSet = query.getDataSet();
			if (dataSet.getDataCount() > 0) {
				double max = dataSet.getXData(dataSet.getDataCount() - 1);
                if(max > dataMax)
                    dataMax = max;
                
                double min = dataSet.getXData(0);
                if(min < dataMin)
                    dataMin = min;
			}
		}
		
		// No cached set with any data leaves dataMin above dataMax, and the method then returns
		// null.
		if( dataMin > dataMax )
			return null;
		
		return new IlvDataInterval( dataMin, dataMax );
	}
	
	private void init() {
		// These three collaborators are built here, after the style sheets; addChart and addQuery
		// use them.
		referenceSetController = new DefaultReferenceSetController(this);
		dataModifiedHandler = new ChartDataModifiedMediator(this, true, 10);
		colourRepository = new DefaultColourRepository();
	}
	
	public boolean isAutoScroll() {
		return autoScroll;
	}
	

		
	/**
	 * Prints the main chart and its child charts
	 */
	public void printChart() {
		// Only the main chart and its children are printed.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		
		if (parentInfo == null) {
			log.warning("No Parent Chart. Cannot Print");
			return;
		}
		
		// With no data sets anywhere in the hierarchy, a warning is shown over the chart and no
		// dialog opens.
		if (parentInfo.getAllDataSetsInHeirachy().size() == 0) {
			GeneralGUIUtils.showWarning(GHMessages.ChartManager_noDataSets, parentInfo.getChart());
			return;
		}
		 
		// Opaque is turned off while the printable document and dialog are set up, then turned
		// back on once setupDialog returns.
		adjustOpaque(parentInfo, false);
		
		IlvPrintableDocument document = new IlvPrintableDocument(GHMessages.ChartManager_RITChart);
		IlvPrintingController controller = new IlvPrintingController(document);
		setUpPrintFlow(document);
		controller.setupDialog(GeneralGUIUtils.getWindowForParent(parentInfo.getChart()),true, true);
		
		adjustOpaque(parentInfo, true);
	}
	
	public void setYScalingEnabled(boolean enabled) {
		this.yScalingEnabled = enabled;
		
		// Walks every top-level chart's whole hierarchy; fireDataUpdate tells listeners each set
		// changed so it is drawn again with the new scaling.
		for (StyledChart chart : chartMap.values()) {
			for (MutableDisplayNameDataSet dataSet : chart.getAllDataSetsInHeirachy()) {
				dataSet.setYScalingEnabled(enabled);
				dataSet.fireDataUpdate(0L);
			}
		}
	}

	/**
	 * Removes all the queries from a chart on the given virtual axis
	 * @param chartName
	 * @param virtualAxis
	 */
	public void removeAllQueriesFromChart(String chartName, int virtualAxis) {
		// Cache entries are removed by each set's unique name on the given axis only. Emptying the
		// data source is done under the chart's lock.
		StyledChart theChart = null;
		if (virtualAxis == 0) {
			theChart = getParentChartAndStylingInfo(chartName);
		} else {
			theChart = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (theChart != null) {
			Iterator<IlvDataSet> dataIt = theChart.getChart().getDataSetIterator();
			
			while(dataIt.hasNext()) {
				MutableDisplayNameDataSet dataSet = (MutableDisplayNameDataSet) dataIt.next();
				queryCache.remove(new QueryNameAndAxis(dataSet.getUniqueName(), virtualAxis));
			}
			
			synchronized (theChart.getChart().getLock()) {
				theChart.getChart().getDataSource().setDataSets(new IlvDataSet[0]);
			}
			
			// Removes the children of the chart just cleared: the main chart's children when axis
			// is 0, or the child's own children otherwise.
			theChart.removeAllChildren();
		}
	}
	
	/**
	 * Removes all queries from a chart and its children
	 * @param chartName
	 */
	public void removeAllQueriesInHeirarchy(String chartName) {
		// Children are cleared first, under their own axes, so their cache entries go before the
		// final axis-0 call detaches them from the parent.
		StyledChart parentInfo = getChartAndStylingInfo(chartName, 0); 
		if (parentInfo != null) {
			for (StyledChart child : parentInfo.getChildren()) {
				removeAllQueriesFromChart(chartName, child.getVirtualAxis());
			}
			
			removeAllQueriesFromChart(chartName, 0);
		}
	}
	
	/**
	 * Removes a chart from a specified axis (0 is not allowed - delete default chart)
	 * @param parent
	 * @param virtualAxis
	 * @return
	 */
	public boolean removeChart(StyledChart parent, int virtualAxis) {
		// Axis 0 is the parent itself and is refused.
		if (virtualAxis == 0) {
			return false;
		}
		
		StyledChart childToRemove = null;

		try {
			// The child is found through the parent chart's component name, which must match its
			// chartMap key; a failed lookup is printed and reported as false.
			childToRemove = getChartAndStylingInfo(parent.getChart().getName(), virtualAxis);
		} catch (ChartNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		boolean removeStatus = parent.removeChild(childToRemove);
		
		return removeStatus;
	}
	
	/**
	 * Removes any empty child charts, starting from the highest axis
	 * @return
	 */
	public boolean removeEmptyCharts() {
		// Collects the axes of children with no data sets. Children are not renumbered here;
		// changeVirtualAxis runs defragCharts afterwards.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		
		List<Integer> indexList = new ArrayList<>();
		boolean modified = false;
		
		for (StyledChart child : parentInfo.getChildren()) {
			if (child.getChart().getDataSource().getDataSetCount() <= 0) {
				indexList.add(child.getVirtualAxis());
				modified = true;
			}
		}
		
		// Sorted in descending order so children are removed from the highest axis down. With
		// children [1, 2, 3] where 1 and 3 are empty, axis 3 (index 2) goes first and then axis 1
		// (index 0); the other order would shift old child 3 to index 1.
		Collections.sort(indexList, new Comparator<Integer>(){
            @Override
            public int compare(Integer lhs, Integer rhs) {
                    return -(lhs.compareTo(rhs)); 
            }
		});
		
		for (Integer index : indexList) {
			removeChart(parentInfo, index);
		}
		
		return modified;
	}
	
	/**
	 * removes a given query from its chart, and then defragments the charts
	 * @param query
	 * @throws ChartModificationException 
	 */
	public void removeQuery(String chartName, ICounterChartingQuery query, boolean deleteAxis, boolean cleanup) throws ChartModificationException {
		// Stays -1 unless a data set with the query's unique name is found; if several match, the
		// last one wins.
		int index = -1;
		
		int virtualAxis = query.getVirtualAxis();
		QueryNameAndAxis key = new QueryNameAndAxis(query.getUniqueName(), virtualAxis);
		ICounterChartingQuery inCache = queryCache.get(key);
		
		//if the query has already been removed from the query cache
		if (inCache == null) {
			// A query that is no longer cached under its current axis is ignored, which makes
			// repeat calls harmless.
			return;
		}
		
		StyledChart chart;
		if (virtualAxis == 0) {
			chart = getParentChartAndStylingInfo(chartName); 
		} else {
			chart = getChildChartAndStylingInfo(chartName, virtualAxis);
		}

		String uniqueName = query.getUniqueName();
		
		Iterator<IlvDataSet> dIt = chart.getChart().getDataSetIterator();
		while (dIt.hasNext()) {
			MutableDisplayNameDataSet dataSet = (MutableDisplayNameDataSet) dIt.next();
			if (dataSet.getUniqueName().equals(uniqueName)) {
				index = chart.getChart().getDataSource().getDataSetIndex(dataSet);
			}
		}
		

		if (index > -1) {
			//add this in to signal to the the main view (which is also observing) 
			//that the data set is going to be modified
			dataModifiedHandler.beforeDataSetsModified(chart, inCache, virtualAxis, false);
			synchronized (chart.getChart().getLock()) {
				// The data-source slot is set to null under the chart's lock, so the set is taken
				// out of the source.
				chart.getChart().getDataSource().setDataSet(index, null);
			}
			
			if (deleteAxis) {
				boolean axisRemoved = false;
				// Only a child chart left with no data sets is detached; a parent chart is never
				// removed here.
				if (chart.getParent() != null && chart.getChart().getDataSource().getDataSetCount() <= 0) {
					StyledChart parent = chart.getParent();
					if (parent != null) {
						parent.removeChild(chart);
						axisRemoved = true;
					}
				}
				
				if (axisRemoved ) {
					fireUpdatedChartContainer(inCache);
				}
			}
			
			 //add this in to signal to the the main view (which is also observing) 
			//that the data set is has been modified
			dataModifiedHandler.afterDataSetsModified(chart, inCache, virtualAxis, false);
		}
		
		// Style listeners and the later removal steps run even when no matching data set was found
		// on the chart.
		fireUpdateStyleListeners(inCache);
		if (cleanup) {
			// cleanup true disposes the data set; changeVirtualAxis passes false because it adds
			// the same set back.
			inCache.getDataSet().dispose();
		}
		
		queryCache.remove(key);
			
		// Renumbering runs on every removal, so the caller's axis numbers for other children may
		// change afterwards.
		defragCharts();
		
		fireDataSetRemoved();
	}
	
	/**
	 * Removes a data set from a chart
	 * @param chartName
	 * @param uniqueName
	 * @param virtualAxis
	 * @param deleteAxis
	 * @throws ChartModificationException 
	 */
	public void removeQuery(String chartName, String uniqueName, int virtualAxis, boolean deleteAxis) throws ChartModificationException {
		
		// The lock is taken on the main chart's axis, whatever chartName is. A missing axis throws
		// ChartNotFoundException before anything is removed. The removal below disposes the data
		// set.
		StyledChart chartInfo = getChartAndStylingInfo(getMainChartName(), virtualAxis);
		synchronized (chartInfo.getChart().getLock()) {
		
			QueryNameAndAxis key = new QueryNameAndAxis(uniqueName, virtualAxis);
			ICounterChartingQuery query = queryCache.get(key);
			if (query != null) {
				removeQuery(chartName, query, deleteAxis, true);
			}
			
		}

	}
	
	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	/**
	 * Sets a style for the colour of a particular dataset
	 * @param dataSetName
	 * @param colour
	 * @throws GHStylingError 
	 */
	public void setColourStyleForDataSet(String chartName, String dataSetName, Color colour, int virtualAxis) throws GHStylingError {
		StyledChart current = null;
		// A missing chart skips the style but still sends the notification below.
		if (virtualAxis == 0) {
			current = getParentChartAndStylingInfo(chartName);
		} else {
			current = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (current != null) {
		
			// getRGB includes alpha, so the string carries eight hex digits with alpha first:
			// opaque red gives "#ffff0000".
			String colourString = new StringBuilder("#").append(Integer.toHexString(colour.getRGB())).toString();
			
			StyleCommand colourCommand = new StyleCommand(StyleCommand.CommandType.DATASET_SPECIFIC, new StringBuilder("series[uniqueName=\"").append(dataSetName).append("\"]").toString());
			colourCommand.addCommand("color1", colourString);
			// Both colour properties get the same value.
			colourCommand.addCommand("color2", colourString);
			current.getStylingMediator().applyStyle(colourCommand);
		}
		
		setChanged();
		// The notification is a plain String rather than a ChartingEvent, so observers must handle
		// both kinds of argument.
		notifyObservers(new String("STYLE_UPDATE"));
	}
	
	/**
	 * 
	 * @param connectionPool
	 */
	public void setDbConnectionPool(DbConnectionPool connectionPool) {
		// Needed by testFinished.
		this.dbConnectionPool = connectionPool;
	}
	
	public void setDescription(String description) {
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		if (parentInfo != null) {
			// Does nothing when no main chart is registered.
			parentInfo.setDescription(description);
		}
	}
	
	public void setParentFrame(Window window) {
		this.parentFrame = window;
	}
	
	/**
	 * 
	 * @param currentProject
	 */
	public void setProject(Project currentProject) {
		this.project = currentProject;
	}
	
	private void setQueryEndTime(long testInstanceId, long endTime) {
		// Every cached query for the test instance is switched to non-real-time with the finish
		// time, whether or not it was real-time before.
		for (QueryNameAndAxis key : queryCache.keySet()) {
			ICounterChartingQuery query = queryCache.get(key);
			if (query.getTestInstanceId() == testInstanceId) {
				query.setQueryRealTime(false);
				query.setTestFinishTime(endTime);
			}
		}
	}

	public void setResourceManager(ChartingResourceManager resourceManager) {
		this.m_resourceManager = resourceManager;
	}
	
	/**
	 * 
	 * @param timeSeries
	 */
	public void setSelectedTimeSeries(List<SelectedTimeSeries> timeSeries) {
		// Each call builds a new controller from the given list, replacing the old one.
		timeSeriesController = new ChartManagerTimeSeriesController(this, timeSeries);
	}

	/**
	 * Sets the stroke style of a particular dataset
	 * @param dataSetName
	 * @param optionalColour 
	 */
	public void setStrokeStyleForDataSet(String chartName, String dataSetName, BasicStroke stroke, Color optionalColour, int virtualAxis) throws GHStylingError {
		StyledChart current = null;
		if (virtualAxis == 0) {
			current = getParentChartAndStylingInfo(chartName);
		} else {
			current = getChildChartAndStylingInfo(chartName, virtualAxis);
		}
		
		if (current != null) {
		
			StyleCommand strokeCommand = new StyleCommand(StyleCommand.CommandType.DATASET_SPECIFIC, new StringBuilder("series[uniqueName=\"").append(dataSetName).append("\"]").toString());
			// The width is written as a float string, so 2 becomes "2.0".
			strokeCommand.addCommand("lineWidth", new Float(stroke.getLineWidth()).toString());
			
			if (stroke.getDashArray() != null) {
				StringBuffer lineStyle = new StringBuffer();
				// Dash lengths are joined with a trailing comma after each, so {5f, 3f} gives
				// "5.0,3.0,". A solid stroke with no dash array is written as "0.0f".
				for (int i = 0; i < stroke.getDashArray().length; i++) {
					lineStyle.append(new StringBuilder(String.valueOf(stroke.getDashArray()[i])).append(",").toString());
				}
				strokeCommand.addCommand("lineStyle", lineStyle.toString());
			} else {
				strokeCommand.addCommand("lineStyle", "0.0f");
			}
			
			// The render type is read from the main chart's specific styles for this axis. Colours
			// are set only for polyline series, and only when an optional colour is supplied.
			String renderType = getCustomStyle(new StringBuilder("series[uniqueName=\"").append(dataSetName).append("\"]").toString(), "renderType", getMainChartName(), virtualAxis);
			if (renderType != null && renderType.contains("POLYLINE")) {
				String colourString = "black";
				if (optionalColour!=null) {
					colourString = new StringBuilder("#").append(Integer.toHexString(optionalColour.getRGB())).toString();
					strokeCommand.addCommand("color1", colourString);
					strokeCommand.addCommand("color2", colourString);
				}
			}
			
			current.getStylingMediator().applyStyle(strokeCommand);
		}
		
		// Sent even when the chart was not found, as in setColourStyleForDataSet.
		setChanged();
		notifyObservers(new String("STYLE_UPDATE"));
	}
	
	/**
	 * Sets the title of the parent chart
	 * @param title
	 */
	public void setTitle(String title) {
		// Does nothing when no main chart is registered.
		StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
		if (parentInfo != null) {
			parentInfo.setTitle(title);
		}
	}
	
	private void setUpPrintFlow(IlvPrintableDocument document) {
		IlvFlow flow = document.getFlow();
		
		// Throws when the main chart is missing, so parentInfo is never null past this point.
		StyledChart parentInfo = getChartAndStylingInfo(getMainChartName(), 0);
		
		String title = "";
		String text = "";
		
		if (parentInfo != null) {
			title = parentInfo.getTitle();
			text = parentInfo.getDescription();
		}
		
		// An empty or missing description is printed as a single space and a missing title as the
		// localized placeholder, so the flow always receives text.
		if (text == null || text.equals("")) {
			text = " ";
		}
		
		if (title == null || title.equals("")) {
			title = GHMessages.ChartManager_noTitle;
		}
		IlvFlow.TextStyle style = new IlvFlow.TextStyle();
		style.setAlignment(1);
		style.setUnderline(true);
		style.setFont(new Font("Dialog", Font.BOLD, 26));
		flow.setTextStyle(style);
		flow.add(title);
		flow.newLine();			  
		
		// The parent chart is added only if it has data sets of its own, and each child only if it
		// is not empty.
		if (parentInfo.getChart().getDataSource().getDataSetCount() > 0) {
			IlvChartFlowObject chart = new IlvChartFlowObject(parentInfo.getChart(), flow, 100, 40, 1.0F);
			flow.add(chart, -2);
			flow.newLine();
		}
		
		for (StyledChart child : parentInfo.getChildren()) {
			IlvChartFlowObject childChart = new IlvChartFlowObject(child.getChart(), flow, 100, 40, 1.0F);
			if (child.getChart().getDataSource().getDataSetCount() > 0) {
				flow.add(childChart, -2);
				flow.newLine();
			}
		}
		
		// A fresh TextStyle is built for each section so that settings such as underline do not
		// carry over.
		style = new IlvFlow.TextStyle();
		style.setAlignment(0);
		style.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
		flow.setTextStyle(style);
		flow.add("Notes");
		flow.newLine();
		style = new IlvFlow.TextStyle();
		style.setAlignment(0);
		style.setFont(new Font("Dialog", Font.PLAIN, 12));
		flow.setTextStyle(style);
		flow.add(text);
		
	}

	public BufferedImage takeScreenShot(String chartName, int w, int h) {
		// Captures the named chart and its children stacked top to bottom. Needs displayable
		// components, since AWT's createImage returns null otherwise; takeShotNoGUI avoids this.
		StyledChart currentChart = getParentChartAndStylingInfo(chartName);
		int width = 0;
		int height = 0;
		
		if (currentChart == null) {
			return null;
		}
		
		List<BufferedImage> images = new ArrayList<>();
		
		BufferedImage parent = takeShot(currentChart.getChart());
		// Width comes from the parent alone while heights add up, so any part of a wider child
		// beyond the parent's width is cut off.
		width += parent.getWidth();
		height += parent.getHeight();
		images.add(parent);
		
		int childCount = currentChart.getChildren().size();
		
		// Children are read as axes 1..count, relying on the contiguous numbering from
		// defragCharts.
		for (int i = 1; i <= childCount; i++) {
			BufferedImage current = takeShot(getChildChartAndStylingInfo(chartName, i).getChart());
			height += current.getHeight();
			images.add(current);
		}
		
		// The canvas is always created from the main chart's component, whatever chartName is.
		BufferedImage retImage = (BufferedImage) getParentChartAndStylingInfo(getMainChartName()).getChart().createImage(width, height);
		
		Graphics2D g2D = (Graphics2D) retImage.getGraphics();
		
		int y = 0;
		for (BufferedImage image : images) {
			g2D.drawImage(image, 0, y, image.getWidth(), image.getHeight(), null);
			y += image.getHeight();
		}
		
		// Scales only when both w and h are non-zero. The x and y factors are independent, so an
		// 800x600 composite with w=400 and h=600 gets xScale 0.5 and yScale 1.0, changing the
		// aspect ratio.
		if (w!=0 && h!=0) {
			double xScale = ((double)w)/retImage.getWidth();
			double yScale = ((double)h)/retImage.getHeight();
			
			AffineTransform scaleTransform = AffineTransform.getScaleInstance(xScale, yScale);
			AffineTransformOp scaleOp =  new AffineTransformOp(scaleTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			retImage = scaleOp.filter(retImage, null);
		}
		
		return retImage;
	}
	
	public BufferedImage takeShotNoGUI (String chartName) {
		// Same stacking as takeScreenShot, but every image comes from the default screen
		// configuration instead of from the components.
		StyledChart currentChart = getParentChartAndStylingInfo(chartName);
		
		int width = 0;
		int height = 0;
		
		if (currentChart == null) {
			return null;
		}
		
		int childCount = currentChart.getChildren().size();
		List<BufferedImage> images = new ArrayList<>();
		
		BufferedImage parent = takeShotNoGUI(currentChart.getChart());
		width += parent.getWidth();
		height += parent.getHeight();
		images.add(parent);
		
		for (int i= 1; i <= childCount; i++) {
			IlvChart childChart = getChildChartAndStylingInfo(chartName, i).getChart();
			BufferedImage current = takeShotNoGUI(childChart);
			height += current.getHeight();
			images.add(current);
		}

		BufferedImage retImage = getNoGUIImage(width, height);
		
		Graphics2D g2D = (Graphics2D) retImage.getGraphics();
		
		int y = 0;
		for (BufferedImage image : images) {
			g2D.drawImage(image, 0, y, image.getWidth(), image.getHeight(), null);
			
//			Draw a line to separate the charts
			if (y>0) {
				g2D.setColor(Color.black);
				g2D.drawLine(0, y + 5,image.getWidth(), y + 5);
			}
			y += image.getHeight();
		}
		return retImage;
	}
	
	private BufferedImage takeShot(IlvChart theChart) {
		// Paints the chart at its current on-screen size into an image the component creates.
		BufferedImage tmpImage = (BufferedImage) theChart.createImage(theChart.getWidth(), theChart.getHeight());
		Graphics2D g2D = (Graphics2D) tmpImage.getGraphics();
		theChart.paint(g2D);
		
		return tmpImage;
	}

	private BufferedImage takeShotNoGUI(IlvChart theChart) {

		// Paints at the chart's current width and height into an image that is independent of the
		// component.
		BufferedImage tmpImage = getNoGUIImage(theChart.getWidth(), theChart.getHeight());
		theChart.paint(tmpImage.getGraphics());
		return tmpImage;
	}

	private BufferedImage getNoGUIImage(int width, int height) {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		  GraphicsDevice gs = ge.getDefaultScreenDevice();
		  GraphicsConfiguration gc = gs.getDefaultConfiguration();
		// The image is opaque and compatible with the default screen device.
		return gc.createCompatibleImage( width,height,
				    Transparency.OPAQUE);
	}
	
	/**
	 * Marks real-time queries of the finished test as no longer real-time and sets their end time
	 * @throws GHException 
	 */
	public void testFinished(IApplicationItem resource) throws GHException {
		// Real-time queries are collected before the database is read, so only those are checked
		// against the run history.
		List<ICounterChartingQuery> realTimeQueries = getRealTimeQueries();
		
		Connection con = null;
		try {
			// Any failure or a null connection becomes a GHException, and no query is changed.
			con = dbConnectionPool.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
			throw new GHException(e.getMessage());
		}
		
		if (con == null) {
			throw new GHException(GHMessages.ChartManager_unableToObtain);
		}
		
		List<PerformanceTestHistoryItem> testRuns = null;
		
		try {
			testRuns = AbstractResultsReader.getPerformanceHistory(con, resource.getID(), project);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GHException(e.getMessage());
		} finally {
			// The connection goes back to the pool whether or not the history read succeeds.
			dbConnectionPool.releaseConnection(con);
		}
		
		for (PerformanceTestHistoryItem ptModel : testRuns) {
			for (ICounterChartingQuery chartQuery : realTimeQueries) {
				// A run counts as finished only when its end time is positive. Every cached query
				// for that run's test instance then stops being real-time.
				if (ptModel.getId().longValue() == chartQuery.getTestInstanceId() && ptModel.getEndTime().getTime() > 0L) {
					setQueryEndTime(ptModel.getId().longValue(), ptModel.getEndTime().getTime());
					log.info("Test End Time Set");
				}
			}
		}		
	}
	
	/**
	 * Zooms in or out on the chart according to a percentage
	 * @param zoomPercentage
	 */
	public void zoomToChartPercentage(int zoomPercentage) {
    	StyledChart parentInfo = getParentChartAndStylingInfo(getMainChartName());
    	if (parentInfo != null) {
    		// The percentage is relative to the full x data range: 200 shows half of it and 50
    		// shows twice it.
    		double percentageDouble = zoomPercentage / 100.0;
    		
    		IlvDataInterval xDataRange = parentInfo.getChart().getXAxis().getDataRange();
    		
    		double newXLength = xDataRange.getLength() / percentageDouble;
    		// Zero percent divides by 0.0 and gives infinity, in which case the zoom is skipped.
    		if (newXLength == Double.POSITIVE_INFINITY) {
    			return;
    		}
    		
    		IlvDataInterval visibleRange = parentInfo.getChart().getXAxis().getVisibleRange();
    		
    		// The new window is centred on the current visible middle and, if it overruns one end
    		// of the data range, is shifted back inside it. With data 0..100, middle 90 and 200
    		// percent, the length is 50 and 65..115 becomes 50..100.
    		double minX = visibleRange.getMiddle() - newXLength/2;
    		double maxX = visibleRange.getMiddle() + newXLength/2;
    		
    		if (minX < xDataRange.getMin()) {
    			maxX += xDataRange.getMin() - minX;
    			minX = xDataRange.getMin();
    		} else if (maxX > xDataRange.getMax()) {
    			minX -= (maxX - xDataRange.getMax());
    			maxX = xDataRange.getMax();
    		}
    		
    		// The y window always spans the full data range of y axis 0, so only x is zoomed.
    		IlvDataInterval yDataRange = parentInfo.getChart().getYAxis(0).getDataRange();
    		double minY= yDataRange.getMin();
    		double maxY = yDataRange.getMax();
    		    		
    		IlvDataWindow window = new IlvDataWindow(minX, maxX, minY, maxY);
    		parentInfo.getChart().zoom(window, 0);
    	}    	
    }
    
	
	/**
	 * Customizer given to every chart built by addChart. preApplyStyle removes the shared
	 * interactor and postApplyStyle adds it back, so restyling a chart leaves a single copy of it.
	 * Stylables that are not charts are rejected with GHStylingError.
	 */
	private class WrapperChartStyleCustomizer extends ChartStyleCustomizer {
		@Override
		public void postApplyStyle( IlvStylable stylable ) throws GHStylingError {
			super.postApplyStyle( stylable );
			if( ! ( stylable instanceof IlvChart ) ) {
				throw new GHStylingError( GHMessages.ChartManager_stylelableMustTypeIlvChart1 );
			}
			
			IlvChart chart = (IlvChart)stylable;
			try {
				// If the interactor is already attached, the library's IllegalArgumentException is
				// swallowed.
				chart.addInteractor( m_chartManagerInteractor );
			} catch( IllegalArgumentException x ) {
				/*
				 * The library throws if the interactor has already been added; 
				 * that case is ignored.
				 */
			}
		}
		
		@Override
		public void preApplyStyle( IlvStylable stylable ) throws GHStylingError {
			super.preApplyStyle(stylable);
			if( ! ( stylable instanceof IlvChart ) ) {
				throw new GHStylingError( GHMessages.ChartManager_stylelableMustTypeIlvChart2 );
			}
			
			IlvChart chart = (IlvChart)stylable;
			// First remove the interactor so that it is not added more than once
			for( IlvChartInteractor inter: chart.getInteractors() ) {
				// Stops after the first match, because the interactor is added at most once per
				// chart.
				if( inter.equals( m_chartManagerInteractor ) ) {
					chart.removeInteractor( m_chartManagerInteractor );
					return;
				}
			}
		}
	}
}
