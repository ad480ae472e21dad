/*
 * Runs counter queries through the SQL handler, wraps the first returned series in a
 * MutableDisplayNameDataSet and keeps each successful query in an in-memory cache. The manager
 * registers itself as listener on every data set it creates, so a contents change is matched back
 * to a cached query by unique name and passed to ChartManager. Real-time queries register their
 * series with a time-series updater. The updaters are created lazily on first request, and
 * disableRealTimeUpdates drops all interest again.
 */
package com.talnoro.ghTester.plotting;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNode;
import com.talnoro.ghTester.plotting.gui.tree.PlotTree;
import com.talnoro.ghTester.plotting.gui.tree.model.DefaultPlotTreeModelProvider;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModel;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProviderException;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.TimeSeriesData;
import com.talnoro.ghviewer.dictionary.update.ISubsourceSeriesUpdater;
import com.talnoro.ghviewer.dictionary.update.ITimeSeriesDataUpdater;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterUpdater;
import com.talnoro.ghviewer.dictionary.update.UpdateControllerFactory;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Manages queries against the GHQuicktest database and attaches them to the ILOG components.
 */
public class ChartQueryManager implements Observer, DataSetListener {

	/**
	 * Interval handed to the factory when the time-series updater is first created; the two values
	 * below play the same role for the subsource and log measurement updaters.
	 */
	private static int TIME_SERIES_UPDATE = 5000;

	private static int SUBSOURCE_SERIES_UPDATE = 15000;

	private static int LOGMEASUREMENT_UPDATE = 15000;

	private final ChartManager chartManager;

	private PlotTreeModel treeModel;

	private ITimeSeriesDataUpdater timesSereisDataUpdater;

	private ISubsourceSeriesUpdater seriesUpdater;

	private LogMeasurementCounterUpdater logMeasurementCounterUpdater;

	private final ISQLHandler sqlHandler;

	/**
	 * Lookups through indexOf, contains and remove rely on CounterChartingQuery.equals;
	 * getSelectedQueries hands out this live list.
	 */
	private final List<CounterChartingQuery> queryCache = new ArrayList<CounterChartingQuery>();

	private final Logger log = Logger
			.getLogger("com.talnoro.ghTester.plotting.ChartQueryManager");

	private final IDictionary dictionary;

	public ChartQueryManager( ChartManager chartManager, ISQLHandler sqlHandler,
			IDictionary dictionary) {
		this.chartManager = chartManager;
		this.sqlHandler = sqlHandler;
		this.dictionary = dictionary;

	}

	@Override
	public void update(Observable o, Object arg) {
	}

	/**
	 * Only the real-time updates are stopped; the cache is left intact, and clearCache empties it
	 * separately.
	 */
	public void cleanUpQueryManager() {
		disableRealTimeUpdates();
	}

	public void clearCache() {
		queryCache.clear();
	}

	/**
	 * The cast holds because this manager adds itself as listener only in getPlotData, on
	 * MutableDisplayNameDataSet instances. If several cached queries share the unique name, the
	 * last one in the cache wins.
	 */
	public void dataSetContentsChanged(DataSetContentsEvent evt) {
		MutableDisplayNameDataSet dataSet = (MutableDisplayNameDataSet) evt
				.getDataSet();
		CounterChartingQuery chartQuery = null;
		String uniqueName = dataSet.getUniqueName();
		for (CounterChartingQuery query : queryCache) {
			if (query.getUniqueName().equals(uniqueName)) {
				chartQuery = query;
			}
		}
		if (chartQuery != null) {
			chartManager.dataSetUpdated(chartQuery);
		}
	}

	public void dataSetPropertyChanged(DataSetPropertyEvent evt) {
	}

	public void disableRealTimeUpdates() {
		log.info("Disabling Real time updates");
		// These getters create the updaters if they do not exist yet, so disabling works even
		// before any query ran; the log measurement updater is stopped only if it was already
		// created.
		getTimeSeriesDataUpdater().removeAllInterest();
		getSeriesUpdater().removeAllInterest();
		if (logMeasurementCounterUpdater != null) {
			logMeasurementCounterUpdater.stopPolling();
		}
	}

	/**
	 * @return The CounterChartingQuery for the given query, this includes the underlying 
	 * data set and style information, or null if query could not be executed (no data found for the specified parameters)
	 */
	public synchronized CounterChartingQuery executeQuery(
			Collection<IDictionaryCounter> counters,
			CounterChartingQuery retQuery, String uniqueName) {

		// Starts as an empty collection, so a SQLHandlerException below leaves data empty and the
		// method returns null instead of a query.
		Collection<TimeSeriesData> data = new Vector<TimeSeriesData>();
		Series1D info = retQuery.getSeries1D();
		int summary = getRequiredSampleSize(retQuery);
		// A value of -1 means no averaging is needed and the complete series is requested; any
		// positive value asks for averaged slots of that size.
		int summaryType = summary == -1 ? TimeSeriesData.DATA_SLOT_COMPLETE_SERIES
				: TimeSeriesData.DATA_SLOT_AVERAGE;

		try {
			data = sqlHandler.getSeriesData(counters, info, -1L, -1L, retQuery
					.getTestInstanceId(), summary);
		} catch (SQLHandlerException e) {
			log.severe(e.getMessage());
			e.printStackTrace();
		}
		if (data != null) {

			if (data.isEmpty()) {
				return null;
			}

			// Only the first returned series is plotted, even when several counters were passed
			// in.
			TimeSeriesData requestedSeries = data.iterator().next();

			MutableDisplayNameDataSet plotSet = getPlotData(requestedSeries,
					retQuery.getTestStartTime(), uniqueName, retQuery
							.getQueryName(), summaryType);

			int cachedIndex = queryCache.indexOf(retQuery);
			// An equal query already in the cache still has its old data set subscribed; its
			// real-time interest and this listener are dropped before the new data set replaces
			// it.
			if (cachedIndex >= 0) {
				CounterChartingQuery cachedQuery = queryCache.get(cachedIndex);
				if (cachedQuery.isQueryRealTime() && cachedQuery.getDataSet() != null) {
					getTimeSeriesDataUpdater().removeInterest(
							cachedQuery.getDataSet().getTimeSeriesData());
					cachedQuery.getDataSet().removeDataSetListener(this);
				}
			}

			retQuery.setSummaryType(summaryType);
			retQuery.setDataSet(plotSet);

			// Removing and then adding replaces the equal cached instance with retQuery and moves
			// it to the end of the cache.
			if (queryCache.contains(retQuery)) {
				log.info("Removed existing Query from Cache");
				queryCache.remove(retQuery);
			}
			log.info("Adding Query " + retQuery.getQueryName()
					+ " to Cache");
			// All successful queries are cached.
			queryCache.add(retQuery);

			// Registration uses the new data set's series, so the updater polls the data just
			// created rather than the replaced data.
			if (retQuery.isQueryRealTime()) {
				getTimeSeriesDataUpdater().registerInterest(
						retQuery.getDataSet().getTimeSeriesData());
			}

			return retQuery;
		} else {
			return null;
		}

	}

	public IDictionary getDictionary() {
		return dictionary;
	}

	public LogMeasurementCounterUpdater getLogMeasurementCounterUpdater(long instanceId) {
		// The instance id is used only when the updater is first created; later calls with a
		// different id get the existing updater.
		if (logMeasurementCounterUpdater == null) {
			logMeasurementCounterUpdater = UpdateControllerFactory
					.createLogMeasurementCounterUpdater(getSQLHandler(),
							LOGMEASUREMENT_UPDATE, instanceId, chartManager.getDbConnectionPool());
		}
		return logMeasurementCounterUpdater;
	}

	/**
	 * Returns a dataset with the same data type as the supplied timeSeriesData
	 * object, but is attached to the supplied query name, stores the
	 * displayName as a value.
	 * 
	 * @param requestedSeries
	 * @param startTime
	 * @param queryName
	 * @param displayName
	 */
	private MutableDisplayNameDataSet getPlotData(
			TimeSeriesData requestedSeries, final long startTime,
			String queryName, String displayName, int summaryType) {

		// The manager listens to each new data set so that contents changes reach
		// dataSetContentsChanged.
		final MutableDisplayNameDataSet retDataSet = new MutableDisplayNameDataSet(
				requestedSeries, queryName, displayName,
				summaryType, startTime);
		retDataSet.addDataSetListener(this);
		return retDataSet;
	}

	public CounterChartingQuery getQuery(String queryName) {

		CounterChartingQuery retQuery = null;

		// Compares against the query name, not the unique name; with duplicate names the last
		// cached match is returned, and null when none matches.
		for (CounterChartingQuery query : queryCache) {
			if (query.getQueryName().equals(queryName)) {
				retQuery = query;
			}
		}
		return retQuery;

	}

	/**
	 * Determines the correct number of samples required for the specified query,
	 * based on the setting within the WorkspacePreferences.<BR>
	 * Will return -1 if the query will return less than the specifed limit.
	 */
	protected int getRequiredSampleSize(CounterChartingQuery retQuery) {
		Series1D info = retQuery.getSeries1D();
		int threshold = -1;
		// The preference may be absent or non-numeric; parseInt then throws and the default of 400
		// points is used.
		try {
			threshold = Integer
					.parseInt(WorkspacePreferences.getInstance()
							.getPreference(
									"Workspace.maxPointsInChart"));
		} catch (final NumberFormatException e) {
			threshold = 400;
		}
		
		// if not set (or not usable as a divisor) use the default
		if (threshold <= 0) {
			threshold = 400;
		}

		// Worked example: with a threshold of 400, a series of 1000 points spanning 80000 time
		// units gives 80000 / 400 = 200, the slot size passed to the SQL handler; a series of 300
		// points returns -1 and is fetched whole.
		if (info.getDataCount() > threshold) {
			long timeSpan = info.getEndTime() - info.getStartTime();
			
			return (int) (timeSpan / threshold);
		} else {
			return -1;
		}
	}

	/**
	 * Returns the cache itself, so callers see later additions and removals, and any change they
	 * make alters the cache.
	 */
	public List<CounterChartingQuery> getSelectedQueries() {
		return queryCache;
	}

	public ISubsourceSeriesUpdater getSeriesUpdater() {
		if (seriesUpdater == null) {
			seriesUpdater = UpdateControllerFactory
					.createSubsourceSeriesUpdater(sqlHandler,
							SUBSOURCE_SERIES_UPDATE);
		}
		return seriesUpdater;
	}

	public ISQLHandler getSQLHandler() {
		return sqlHandler;
	}

	public ITimeSeriesDataUpdater getTimeSeriesDataUpdater() {
		if (timesSereisDataUpdater == null) {
			timesSereisDataUpdater = UpdateControllerFactory
					.createTimeSeriesDataUpdater(sqlHandler,
							TIME_SERIES_UPDATE);
		}
		return timesSereisDataUpdater;
	}

	public void reInitializeQueryManager(List<CounterChartingQuery> queries, ChartManager manager, List<SelectedTimeSeries> selectedTimeSeries) {

		Map<String, CounterChartingQuery> selectedQueries = new HashMap<String, CounterChartingQuery>();
		for (CounterChartingQuery query : queries) {
			// Keyed by the data set's unique name, so every passed query must already hold a data
			// set.
			selectedQueries.put(query.getDataSet().getUniqueName(), query);
		}

		PlotTree probeTree = new PlotTree(manager, this);
		try {
			// If the provider throws, treeModel is not reassigned and the previous model is kept;
			// an error dialog is shown and the method returns before any expansion.
			treeModel = new DefaultPlotTreeModelProvider(this, selectedTimeSeries, manager, probeTree).createModel(selectedQueries);
			probeTree.setModel(treeModel);
		} catch (PlotTreeModelProviderException e) {
			log.severe("Failed to reload Tree Model " + e.getMessage());
			GeneralGUIUtils.showError(MessageFormat.format(GHMessages.ChartQueryManager_failedToReloadTree, e.getMessage()), null);
			return;
		}

		// Expand all selected queries
		for (DefaultMutableTreeNode node : treeModel.getAllLeaves(null)) {
			Object user = node.getUserObject();
			if (user instanceof CheckBoxCounterNode) {
				CheckBoxCounterNode check = (CheckBoxCounterNode) user;
				if (check.isSelected()) {
					// For each checked counter leaf, expands the path of the node that precedes it
					// in preorder traversal.
					probeTree
							.expandPath(new TreePath(node.getPreviousNode()
									.getPath()));
				}
			}
		}

		// Pushes the restored query list into the model after the tree paths are expanded.
		treeModel.updateSelectedQueries(queries, true);
		probeTree.repaint();
	}

	/**
	 * Removes only the cache entry; any real-time interest and listener on its data set stay
	 * registered.
	 */
	public void removeQueryFromCache(CounterChartingQuery theQuery) {
		queryCache.remove(theQuery);
	}

	public void removeQueryFromCache(String queryName) {
		// Matches either the query name or the unique name and removes only the first match;
		// returning right after removal avoids further iteration over the list it just modified.
		for (final CounterChartingQuery theQuery: queryCache) {
			if (theQuery.getQueryName().equals(queryName) || theQuery.getUniqueName().equals(queryName)) {
				removeQueryFromCache(theQuery);
				if (theQuery.isQueryRealTime()) {
					this.getTimeSeriesDataUpdater().removeInterest(
							theQuery.getDataSet().getTimeSeriesData());
					theQuery.getDataSet().removeDataSetListener(this);
				}
				return;
			}
		}
	}

	public void setTreeModel(PlotTreeModel treeModel) {
		this.treeModel = treeModel;
	}

}
