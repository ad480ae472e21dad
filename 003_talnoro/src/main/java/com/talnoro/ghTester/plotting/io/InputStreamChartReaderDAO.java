/*
 * Parses an XML chart configuration once, when the object is built, and turns it into styled chart
 * layers and executed counter queries. readChartStyles builds one chart per chart-style element
 * and then sets the manager's title and description. readQueries first makes sure the selected
 * time series and the reference set are loaded. It then resolves each saved query against the
 * query manager's dictionary: subsource, counter, series and time series. Each resolved query is
 * executed, appended to the shared queryList, and the list is sorted by virtual axis.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghviewer.api.IDatasource;
import com.talnoro.ghviewer.api.IDatasourceFactory;
import com.talnoro.ghviewer.dictionary.ICounterProvider;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;
import com.talnoro.ghviewer.plugins.logvalue.LogValueDatasource;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.utils.throwable.GHException;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.util.styling.IlvMutableStyleSheet;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads chart definitions from an XML input stream whose format is defined
 * as follows:
 * 
 *	$charts	chart-config title="%"
 *          charting-queries
 *	            $queries	selected-query
 *	                query-name          %
 *	                unique-name         %
 *	                dataset-name        %
 *                  axis                %
 *                  summary-type        %
 *                  subsource-id        %
 *                  counter-id          %
 *                  series-info-id      %
 *                  test-instance-id    %
 *                  start-time          %
 *                  end-time            %
 *	            _queries
 *	        _charting-queries
 *	    $styles	chart-style
 *	        chart-name       %
 *	        axis             %
 *	        generic-style    %
 *	        specific-style   %
 *	    _styles
 *  _chart-config 
 *  
 * The root element for this format is the charts node, which
 * specifies the title of the chart.
 * 
 * The queries node should contain zero or more query child 
 * nodes which define individual queries
 * 
 * The styles node should contain zero or more style child
 * nodes that define the styles used by the chart.
 * 
 */
public class InputStreamChartReaderDAO implements ChartReaderDAO
{
	private final Logger log = Logger.getLogger("InputStreamChartReaderDAO");
	protected ChartingSession chartingSession;
	protected SimpleXMLConfig xmlConfig;
	/**
	 * This list is never cleared in this class, so each call to readQueries appends to whatever
	 * earlier calls left here.
	 */
	protected List<CounterChartingQuery> queryList = new ArrayList<CounterChartingQuery>();
	/**
	 * Null means not loaded yet: readQueries checks for null to load the list only once, and
	 * getTimeSeriesForTestInstance needs it to be loaded.
	 */
	protected List<SelectedTimeSeries> selectedTimeSeries;
	/**
	 * Set by readReferenceSet, and left unchanged when the configuration has no reference-set
	 * element or that element has no time-series child.
	 */
	protected SelectedTimeSeries refSeries;
	private final ChartStyleCustomizer m_customizer;

	/**
	 * The whole stream is parsed here with root element chart-config; a GHException is rethrown as
	 * ChartIOException carrying only its message.
	 */
	public InputStreamChartReaderDAO(ChartingSession chartingSession, InputStream chartConfigInput, ChartStyleCustomizer customizer) throws ChartIOException {
		this.chartingSession = chartingSession;
		m_customizer = customizer;
		try {
			xmlConfig = new SimpleXMLConfig("chart-config");
			xmlConfig.load(chartConfigInput);
		} catch (GHException e) {
			throw new ChartIOException("Failed reading InputStream "+e.getMessage());
		}
	}
	
	/**
	 * Searches the subsource's time series counters by unique name first. If none matches and the
	 * subsource belongs to the LogValue plugin, it creates a new datasource scoped to the single
	 * test instance and searches the counters that datasource provides. It returns null when
	 * nothing matches.
	 */
	protected final IDictionaryCounter getCounter(IDictionarySubsource subSource, String counterId, ChartQueryManager queryManager, long testInstanceId) 
	{
		for (IDictionaryCounter counter : subSource.getTimeSeriesCounters()) {
			if (counter.getUniqueName().equals(counterId))
				return counter;
		}
		
		// try log value plugin
		if (subSource.getDatasource().getPlugin().getUniqueName().equals("plugin.custom.LogValue")) //$NON-NLS-1$
		{
		
			try 
			{
				IDatasourceFactory fact = queryManager.getDictionary().getDatasourceFactory("plugin.custom.LogValue"); //$NON-NLS-1$
				IDatasource datasource = fact.createDatasource();
				((LogValueDatasource)datasource).setContext(Collections.singletonList(Long.valueOf(testInstanceId)));
				
				// The connection is borrowed from the project's pool, and the finally block
				// returns it even when a match returns from inside the loop.
				DbConnectionPool dbConnPool = chartingSession.getProject().getDbConnectionPool();
				Connection conn = null;
				try {
					conn = dbConnPool.getConnection();
					for (IDictionaryCounter counter : ((ICounterProvider)datasource).getCounters(subSource, conn)) {
						if (counter.getUniqueName().equals(counterId))
							return counter;
					}
				} finally {
					if (conn != null) {
						dbConnPool.releaseConnection(conn);			
					}
				}
			} catch (Exception ex) {
				// Any failure in the plugin lookup is logged as a warning and falls through to the
				// null result.
				Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
			}
		}
		
		return null;
	}
	
	/**
	 * Asks the SQL handler which series exist for this subsource in the given test instance and
	 * returns the first one whose series text equals the id. A SQLHandlerException is treated the
	 * same as no match.
	 */
	protected Series1D getSeriesInfo(IDictionary dictionary, IDictionarySubsource subSource, String seriesInfoId, long testInstanceId) 
	{
		Series2D seriesInfo = null;
		try {
			seriesInfo = dictionary.getSQLHandler().getAvailableSeries(subSource, testInstanceId);
		} catch (SQLHandlerException e2) {
			// Do nothing, seriesInfo will be null
		}
		
		if (seriesInfo != null)
		{
			for (Series1D sInfo : seriesInfo.getSeries1D())
			{
				if (sInfo.getSeriesText().equals(seriesInfoId))
					return sInfo;
			}
		}
		return null;	
	}
	
	/**
	 * Linear search by unique name: returns the first match, or null if the dictionary has none.
	 */
	protected IDictionarySubsource getSubsource(IDictionary dictionary, String subSourceId)
	{
		for (IDictionarySubsource subSource : dictionary.getSubsources())
		{
			if (subSource.getUniqueName().equals(subSourceId)) 
				return subSource;
		}

	  return null;
	}

	/**
	 * Returns the first selected series whose execution id matches. A query saved without
	 * test-instance-id has the default -1, so it matches only a series whose id is -1.
	 */
	protected SelectedTimeSeries getTimeSeriesForTestInstance(long testInstanceId)
	{
		for (SelectedTimeSeries timeSeries : selectedTimeSeries)
			if (timeSeries.getExecutionID() == testInstanceId)
				return timeSeries;
		
		return null;
	}
	
	@Override
	public List<StyledChart> readChartStyles(ChartManager chartManager) throws ChartIOException {
		IlvChart chart;
		IlvMutableStyleSheet genericStyle;
		IlvMutableStyleSheet specificStyle;
		int axis;
		List<StyledChart> chartStyles = new ArrayList<StyledChart>();
		StyledChart parentInfo = null;
		ChartStyleCustomizer customizer = m_customizer;
		// Document order matters: each non-zero-axis chart-style is attached to the most recent
		// axis-0 layer read before it.
		Iterator<Config> charts = xmlConfig.getChildrenCalled("chart-style").iterator();
		while(charts.hasNext())
		{
			Config chartInfo = charts.next();
			// A missing axis counts as 0, which makes that element a parent layer.
			axis = chartInfo.getInt("axis", 0);
			
			chart = new IlvChart();
			// Each layer gets the main chart name and its own empty data source, and both style
			// sheets below are bound to that chart.
			chart.setName(ChartManager.getMainChartName());
			chart.setDataSource(new IlvDefaultDataSource());
			// Create a stylesheet for the default generic styles and one for the specific charts.
			genericStyle = new IlvMutableStyleSheet(chart);
			specificStyle = new IlvMutableStyleSheet(chart);
			
			// Read the styles from the configuration
			genericStyle.readStyleSheet(chartInfo.getString("generic-style"));
			specificStyle.readStyleSheet(chartInfo.getString("specific-style"));
			// Example: axes 0,1,2,0,1 give a parent, two children of that first parent, a second
			// parent, and one child of the second parent. A non-zero axis that comes before any 0
			// gets a null parent.
			if (axis == 0)
			{
				parentInfo = new StyledChart(chart, null, 0, customizer);
				try {
					parentInfo.getStylingMediator().setGeneralSheet(genericStyle);
					parentInfo.getStylingMediator().setSpecificSheet(specificStyle);
					chartStyles.add(parentInfo);
				} catch (GHStylingError e) {
					log.severe(e.getMessage());
					e.printStackTrace();
				}
			}
			else
			{
				StyledChart chartInfo2 = new StyledChart(chart, parentInfo, axis, customizer);
				try {
					chartInfo2.getStylingMediator().setGeneralSheet(genericStyle);
					chartInfo2.getStylingMediator().setSpecificSheet(specificStyle);
					chartStyles.add(chartInfo2);
				} catch (GHStylingError e) {
					log.severe(e.getMessage());
					e.printStackTrace();
				}
			}			
		}
		// Title and description come from the root element and are applied after all layers are
		// built.
		String chartTitle = xmlConfig.getString("title");
		String chartDescription = xmlConfig.getString("description");
		chartManager.setTitle(chartTitle);
		chartManager.setDescription(chartDescription);
		return chartStyles;
	}
	
	@Override
	public List<CounterChartingQuery> readQueries(ChartManager chartManager, ChartQueryManager queryManager) throws ChartIOException {
		if (selectedTimeSeries == null) {
			readSelectedTimeSeries();
		}
		// The reference set is read again on every call, which refreshes refSeries.
		readReferenceSet();
		SimpleXMLConfig queryConfig = (SimpleXMLConfig)xmlConfig.getChild("charting-queries");
		// Without a charting-queries element, a new empty list is returned and queryList is left
		// untouched.
		if (queryConfig == null) {
			return new ArrayList<CounterChartingQuery>();
		}
		Iterator<Config> queries = queryConfig.getChildrenCalled("selected-query").iterator();
		CounterChartingQuery chartQuery;
		Vector<IDictionaryCounter> counters;
		while(queries.hasNext())
		{
			Config selectedQuery = queries.next();
			String queryName = selectedQuery.getString("query-name");
			String uniqueName = selectedQuery.getString("unique-name");
			int axis = selectedQuery.getInt("axis", 0);
			// summary-type is read but not used
			int summaryType = selectedQuery.getInt("summary-type", -1);
			
			String subSourceId = selectedQuery.getString("subsource-id");
			String counterId = selectedQuery.getString("counter-id");
			String seriesInfoId = selectedQuery.getString("series-info-id");
			String seriesText = selectedQuery.getString("series-display-text");
			long testInstanceId = selectedQuery.getLong("test-instance-id", -1);
			
			IDictionarySubsource subSource = getSubsource(queryManager.getDictionary(), subSourceId);		
			// A subsource that cannot be resolved skips only this query, after logging it.
			if (subSource == null) {
				log.severe("The subsource " + subSourceId + " for the chart template cannot be found in the dictionary.");
				continue;
			}
			IDictionaryCounter counter = getCounter(subSource, counterId, queryManager, testInstanceId);
			
			// The series is looked up using the saved test instance id; if it cannot be found, the
			// query is logged and skipped.
			Series1D seriesInfo = getSeriesInfo(queryManager.getDictionary(), subSource, seriesInfoId, testInstanceId);
			
			if (seriesInfo == null) {
				log.severe("The reference Series1D for the chart template cannot be found in the database.");
				continue;
			}
			
			SelectedTimeSeries timeSeries =  getTimeSeriesForTestInstance(testInstanceId);
			// A query whose test instance is not among the selected time series is dropped without
			// logging.
			if (timeSeries != null)
			{
				chartQuery = new CounterChartingQuery(new MutableDisplayNameDataSet(uniqueName, queryName),
																	axis, 
																	timeSeries, 
																	counter, 
																	seriesInfo);
				log.info("Created Query name "+queryName+" On Axis "+axis);
				counters = new Vector<IDictionaryCounter>();
				counters.add(counter);
				
				// The object returned by executeQuery replaces the one built above, so the legend
				// override is applied to the executed query.
				chartQuery = queryManager.executeQuery(counters, chartQuery, uniqueName);
				
				// An absent or empty series-display-text keeps the legend that executeQuery
				// produced.
				if (seriesText != null && !seriesText.equals("")) {
					chartQuery.setLegendDisplay(seriesText);
				}
				
				queryList.add(chartQuery);
			}
		}
		
		// Sort the list on virtual axis number
		Collections.sort(queryList, new Comparator<CounterChartingQuery>()
		{
				public int compare(CounterChartingQuery lhs, CounterChartingQuery rhs) 
				{
					CounterChartingQuery leftQuery = lhs;
					CounterChartingQuery rightQuery = rhs;
					if (leftQuery.getVirtualAxis() < rightQuery.getVirtualAxis())
					{
						return -1;
					}
					
					if (leftQuery.getVirtualAxis() > rightQuery.getVirtualAxis())
					{
						return 1;
					}
					
					return 0;
				}
		});
		
		return queryList;
	}
	
	@Override
	public SelectedTimeSeries readReferenceSet() throws ChartIOException 
	{
		// Built in a local variable, then copied to the field so later readers can use the last
		// reference set read.
		SelectedTimeSeries refSeries = null;
		SimpleXMLConfig refSetConfig = (SimpleXMLConfig)xmlConfig.getChild("reference-set");
		if (refSetConfig == null) {
			return null;
		}
		SimpleXMLConfig refTimeSeriesConfig = (SimpleXMLConfig)refSetConfig.getChild("time-series");
		if (refTimeSeriesConfig == null) {
			return null;
		}
		long startTime = refTimeSeriesConfig.getLong("start-time", 0);
		long endTime = refTimeSeriesConfig.getLong("end-time", 0);
		String resourceId = refTimeSeriesConfig.getString("app-model-id");
		long instanceId = refTimeSeriesConfig.getLong("instance-id",0);
		// This child is passed through as it is and is null when the element is absent.
		SimpleXMLConfig probeConfig = (SimpleXMLConfig)refTimeSeriesConfig.getChild("peformanceTest");

		// The display path is looked up from the project's application model using the saved
		// app-model-id.
		refSeries = new SelectedTimeSeries(startTime, endTime, instanceId, resourceId, chartingSession.getProject().getApplicationModel().getItem(resourceId).getDisplayPath(), probeConfig);
		this.refSeries = refSeries;
		return refSeries;
	}
	
	@Override
	public List<SelectedTimeSeries> readSelectedTimeSeries() throws ChartIOException {
		// Each call builds a new list in document order and replaces the cached selectedTimeSeries
		// with it.
		SimpleXMLConfig timeSeriesRoot = (SimpleXMLConfig)xmlConfig.getChild("selected-time-series");
		List<SelectedTimeSeries> timeSeries = new ArrayList<SelectedTimeSeries>();
		Iterator<Config> it = timeSeriesRoot.getChildrenCalled("time-series").iterator();
		
		while (it.hasNext()) {
			Config current = it.next();
			
			// Missing start-time, end-time or instance-id default to 0.
			long startTime = current.getLong("start-time", 0);
			long endTime = current.getLong("end-time", 0);
			String resourceId = current.getString("app-model-id");
			long instanceId = current.getLong("instance-id",0);
			SimpleXMLConfig probeConfig = (SimpleXMLConfig)current.getChild("peformanceTest");
			SelectedTimeSeries newSeries = new SelectedTimeSeries(startTime, endTime, instanceId, resourceId, chartingSession.getProject().getApplicationModel().getItem(resourceId).getDisplayPath(), probeConfig);

			timeSeries.add(newSeries);
		}
		
		selectedTimeSeries = timeSeries;
		return timeSeries;
	}
}
