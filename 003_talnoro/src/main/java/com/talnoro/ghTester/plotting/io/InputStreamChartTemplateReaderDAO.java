package com.talnoro.ghTester.plotting.io;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.ghTester.plotting.styling.ChartStyleCustomizer;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.series.Series1D;

import ilog.views.util.styling.IlvMutableStyleSheet;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is an extension to InputStreamChartReaderDAO which allows charts
 * to be read in as templates - that is, readQueries() will return only
 * queries whose subsources are available from the dictionary in the
 * chartQueryManager and whose counters and series are available from
 * the subsource. If all of these are satisfied, queries will be re-created
 * as defined in the file, but with the startTime, endTime and testInstanceId
 * of the new timeSeries that is currently selected.
 *
 */
public class InputStreamChartTemplateReaderDAO extends InputStreamChartReaderDAO
{
	/**
	 * Separate from the base class's private logger of the same name.
	 */
	private final Logger log = Logger.getLogger("InputStreamChartTemplateReaderDAO");
	/**
	 * Maps each saved query unique name to the name it was re-created under. It is filled by
	 * readQueries and read by readChartStyles, so restyling only happens if readQueries ran first.
	 */
	private final Map<String, String> uniqueNameMap = new HashMap<String, String>();

	public InputStreamChartTemplateReaderDAO(ChartingSession chartingSession, InputStream chartConfigInput, ChartStyleCustomizer customizer) throws ChartIOException
	{
		super(chartingSession, chartConfigInput, customizer);
	}

	/**
	 * Moves every declaration of originalSelector to newSelector. Properties are copied before
	 * removeRule because removing the rule discards them. Returns null when originalSelector has
	 * no rule.
	 */
	private IlvMutableStyleSheet changeSelector(IlvMutableStyleSheet styleSheet, String originalSelector, String newSelector) {
		//If original selector doesn't exist return null
		if(!styleSheet.containsRule(originalSelector)) {
			return null;
		}
		
		Map<String, String> propMap = new HashMap<String, String>();		
		Iterator<String> propIt = styleSheet.getDeclaredProperties(originalSelector);
		while(propIt.hasNext()) {
			String property = propIt.next();
			propMap.put(property, styleSheet.getDeclaration(originalSelector, property));
		}
		styleSheet.removeRule(originalSelector);
		for(String key : propMap.keySet())
		{
			styleSheet.setDeclaration(newSelector, key, propMap.get(key));
		}
		return styleSheet;
	}

	private String getNewUniqueName(String oldName)
	{
		String newName = null;
		if (uniqueNameMap != null)
		{
			newName = uniqueNameMap.get(oldName);
		}
		return newName;
	}

	/**
	 * Copies the selectors into a list first, so renaming rules via changeSelector does not
	 * disturb the iteration.
	 */
	private Iterator<String> X_getRulesSelectors(IlvMutableStyleSheet customStyles)
	{
		ArrayList<String> ruleSelectors = new ArrayList<String>();
		for (Iterator<String> selIt = customStyles.getRuleSelectors(); selIt.hasNext(); ) {
			ruleSelectors.add(selIt.next());
		}
		return ruleSelectors.iterator();
	}

	@Override
	public List<StyledChart> readChartStyles(ChartManager manager) throws ChartIOException {
		List<StyledChart> charts = super.readChartStyles(manager);
		for(StyledChart chart : charts) {
			IlvMutableStyleSheet customStyles = chart.getCustomStyles();
			for (Iterator<String> selIt = X_getRulesSelectors(customStyles); selIt.hasNext(); ) {
				String selector = selIt.next();

				// The pattern is "series\[uniqueName" followed by zero or more '=' characters, so
				// any selector containing "series[uniqueName" matches.
				Pattern p = Pattern.compile("series\\[uniqueName=" + "*");
				Matcher match = p.matcher(selector);
				if(match.find()) {
					// 19 is the length of the prefix series[uniqueName=" . For example,
					// series[uniqueName="a:b"] becomes a:b"] , and the next line strips "] to
					// leave a:b.
					String oldSelector = selector.substring(19); //We only want the unique name that follows the selector
					oldSelector = oldSelector.replace("\"]", ""); //Remove trailing characters to leave just the unique name
					String newUniqueName = getNewUniqueName(oldSelector.trim());
					if(newUniqueName != null && !newUniqueName.equals(oldSelector.trim())) {
						String newSelector = selector.replace(selector, "series[uniqueName=\"" + newUniqueName + "\"]" );
						customStyles = changeSelector(customStyles, selector, newSelector);
					}
				}
			}
		}
		
		// The title and description keys come from GHMessages, and the values read here replace
		// those set by super.readChartStyles.
		String chartTitle = xmlConfig.getString(GHMessages.InputStreamChartTemplateReaderDAO_title);
		String chartDescription = xmlConfig.getString(GHMessages.InputStreamChartTemplateReaderDAO_description);
		manager.setTitle(chartTitle);
		manager.setDescription(chartDescription);
		return charts;
	}

	@Override
	public List<CounterChartingQuery> readQueries(ChartManager chartManager, ChartQueryManager queryManager) throws ChartIOException
	{
		// Uses the base implementation explicitly so the saved series come from the file. It also
		// sets the selectedTimeSeries field, so X_readQueries skips the overriding
		// readSelectedTimeSeries and matches test instances against the saved series.
		List<SelectedTimeSeries> savedSeries = super.readSelectedTimeSeries();
		SimpleDateFormat smallTime = new SimpleDateFormat(this.chartingSession.getProject().getProjectDefinition().getDateTimeFormatterSettings().getSmallDateTimeFormat());
		List<CounterChartingQuery> transformedQueryList = new ArrayList<CounterChartingQuery>();

		// Read the saved queries, keeping their original start/end times
		queryList = X_readQueries(chartManager, queryManager);

		// clear the query cache
		queryManager.clearCache();

		// Map the saved time series to the currently selected ones by position
		Map<SelectedTimeSeries, SelectedTimeSeries> timeSeriesMap = new HashMap<SelectedTimeSeries, SelectedTimeSeries>();
		// Pairs saved and current series by position, for example the second saved series with the
		// second selected one. Pairing stops at the shorter list, and any extra series are left
		// unmapped.
		for (Iterator<SelectedTimeSeries> savedSeriesIt = savedSeries.iterator(), currentSeriesIt = chartingSession.getSelectedTimeSeries().iterator(); savedSeriesIt.hasNext() && currentSeriesIt.hasNext(); ) {
			SelectedTimeSeries ref = savedSeriesIt.next();
			SelectedTimeSeries newSeries = currentSeriesIt.next();
			timeSeriesMap.put(ref, newSeries); //This map maps the saved selected time series to the new selected time series (1<->1 relationship)
		}

		// Since the serialized saved template chart may not have the same subsources, counters, seriesInfos etc. as the new project, we need to set the 
		// query series to the one that exists for the new project.
		for(CounterChartingQuery oldQuery : queryList)
		{
			IDictionaryCounter counter = oldQuery.getCounter();
			IDictionarySubsource subSource = counter.getSubsource();
			String oldSeriesInfoId = oldQuery.getSeries1D().getSeriesText();
			long startTimeOld = oldQuery.getTestStartTime();
			long endTimeOld = oldQuery.getTestFinishTime();
			SelectedTimeSeries oldTimeSeries = null;

			//Based on the timeSeriesMap find the unique time series (mapping for saved series to new current series)

			for (SelectedTimeSeries tSeries : timeSeriesMap.keySet())
			{
				// A query is tied to its saved series by exact start and end times. The first
				// match in key-set iteration wins, and a query with no match is dropped.
				if (tSeries.getStartTime() == startTimeOld && tSeries.getEndTime() == endTimeOld)
				{
					oldTimeSeries = tSeries;
					break;
				}
			}
			if (oldTimeSeries != null)
			{
				SelectedTimeSeries newTimeSeries = timeSeriesMap.get(oldTimeSeries);
				
				// The series is looked up again for the new run's execution ID. If that run lacks
				// it, the query is dropped.
				Series1D sInfo = getSeriesInfo(queryManager.getDictionary(), subSource, oldSeriesInfoId, newTimeSeries.getExecutionID());
				if (sInfo != null)
				{
					// Example: subsource S, counter C, series X, start 1000 and end 2000 give
					// "S:C:X:1000:2000".
					String uniqueName = subSource.getUniqueName() + ":"
							+ counter.getUniqueName() + ":"
							+ sInfo.getSeriesText() + ":"
							+ newTimeSeries.getStartTime() + ":"
							+ newTimeSeries.getEndTime();
					// Counter friendly name, a space, the start time in the project's small
					// date-time format, then a newline and the series display text.
					String queryName = counter.getFriendlyName() + " " + smallTime.format(newTimeSeries.getStartTime()) + "\n" + sInfo.getDisplayText();
					CounterChartingQuery newQuery = new CounterChartingQuery(new MutableDisplayNameDataSet(uniqueName, queryName), 
							
																							oldQuery.getVirtualAxis(),
																							newTimeSeries,
																							counter, sInfo);
	
					newQuery.setVirtualAxis(oldQuery.getVirtualAxis());
	
					Vector<IDictionaryCounter> counters = new Vector<IDictionaryCounter>();
					counters.add(counter);
					newQuery = queryManager.executeQuery(counters, newQuery, uniqueName);				
					// Remember the renamed query so its custom styles can be moved to the new name
					uniqueNameMap.put(oldQuery.getDataSet().getUniqueName(), uniqueName);

					transformedQueryList.add(newQuery);
				}
			}
		}
		// Only successfully re-created queries survive, so the list may be shorter than the one in
		// the file.
		queryList = transformedQueryList;
		return queryList;
	}

	// Reads the saved queries without executing them, building each series from the saved configuration.
	private List<CounterChartingQuery> X_readQueries(ChartManager chartManager, ChartQueryManager queryManager) throws ChartIOException {
		if (selectedTimeSeries == null) {
			readSelectedTimeSeries();
		}
		readReferenceSet();
		SimpleXMLConfig queryConfig = (SimpleXMLConfig)xmlConfig.getChild("charting-queries");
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
			long startTime = selectedQuery.getLong("start-time", -1);
			long endTime = selectedQuery.getLong("end-time", -1);
			// Build the series from the saved values instead of looking it up in the database
			Series1D seriesInfo = new Series1D();
			seriesInfo.initialise(seriesText, seriesInfoId, 0, 0, startTime, endTime);
			IDictionarySubsource subSource = getSubsource(queryManager.getDictionary(), subSourceId);		
			if (subSource == null) {
				log.severe("The subsource " + subSourceId + " for the chart template cannot be found in the dictionary.");
				continue;
			}
			IDictionaryCounter counter = getCounter(subSource, counterId, queryManager, testInstanceId);
			SelectedTimeSeries timeSeries =  getTimeSeriesForTestInstance(testInstanceId);

			if (timeSeries != null)
			{
				chartQuery = new CounterChartingQuery(new MutableDisplayNameDataSet(uniqueName, queryName),
																	axis, 
																	timeSeries, 
																	counter, 
																	seriesInfo);
				log.finest("Created Query name "+queryName+" On Axis "+axis);
				counters = new Vector<IDictionaryCounter>();
				counters.add(counter);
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

	// Returns the time series currently selected in the charting session rather than the saved ones
	@Override
	public List<SelectedTimeSeries> readSelectedTimeSeries()
	{
		// Returns the session's current selection and does not assign the selectedTimeSeries
		// field.
		return this.chartingSession.getSelectedTimeSeries();
	}
}
