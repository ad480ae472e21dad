/*
 * Builds and maintains the Swing tree model for the plot tree, listing dictionary subsources,
 * their counters, the series of each counter and one check box per selected time series.
 * createModel pushes the selected execution ids into every datasource, rebuilds the root and walks
 * each subsource, loading series through getSeries1DsForCounter, which also fills the shared
 * counter-and-instance map that X_attachTimeSeries later reads. Real-time time series register
 * their Series2D with the series updater, and a "Log Values" subsource gets a polling listener;
 * both later insert nodes through X_updateModelSeries on the event dispatch thread. dispose drops
 * these registrations and must run before each rebuild.
 */
package com.talnoro.ghTester.plotting.gui.tree.model;

import com.talnoro.config.Config;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNode;
import com.talnoro.ghTester.plotting.gui.tree.PlotTree;
import com.talnoro.ghviewer.IViewerDbConnectionPool;
import com.talnoro.ghviewer.dictionary.IDictionary;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.IDictionaryDatasource;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.ISQLHandler;
import com.talnoro.ghviewer.dictionary.SQLHandlerException;
import com.talnoro.ghviewer.dictionary.impl.DictionaryPluginException;
import com.talnoro.ghviewer.dictionary.series.Series;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterEvent;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterUpdateListener;
import com.talnoro.ghviewer.dictionary.update.LogMeasurementCounterUpdater;
import com.talnoro.ghviewer.dictionary.update.SubsourceSeriesInfoEvent;
import com.talnoro.ghviewer.server.ProbeConfigParser;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

/**
 * Each rebuild adds registrations with the series updater and possibly a log-values listener, so
 * dispose is the only way this provider releases them.
 */
public class DefaultPlotTreeModelProvider implements PlotTreeModelProvider {

	private static final String DICTIONARY_SUBSOURCE_ICON = "com/talnoro/ghTester/images/counterfolder.gif"; //$NON-NLS-1$

	private static final String DICTIONARY_COUNTER_ICON = "com/talnoro/ghTester/images/gauge.png"; //$NON-NLS-1$

	private static final String PROBES_ICON = "com/talnoro/ghTester/images/project.png"; //$NON-NLS-1$

	/**
	 * Supplies the dictionary, SQL handler, series updater and log-measurement updaters used
	 * throughout, and holds the currently selected queries.
	 */
	private final ChartQueryManager m_queryManager;

	/**
	 * Replaced by updateSelectedSeries and read by nearly every method, so those methods always
	 * see the latest selection.
	 */
	private List<SelectedTimeSeries> m_selectedTimeSeries;

	private final ChartManager m_chartManager;

	private final PlotTree m_parentTree;
	/**
	 * Written by createModel and read by the log-values listener's reload runnable on the event
	 * dispatch thread; volatile makes the latest model visible to that thread.
	 */
	private volatile PlotTreeModel m_treeModel;

	/** The log-values listener of the current model, removed again by dispose. */
	private LogMeasurementCounterUpdateListener m_logValuesListener;

	/**
	 * Orders series by the fixed values of their Series members, compared as locale-sensitive
	 * strings.
	 */
	private class SeriesInfoComparator implements Comparator<Series1D> {

		@Override
		public int compare(Series1D one, Series1D two) {
			int ret = 0;
			Collection<Series> countersOne = one.getSeries();
			Collection<Series> countersTwo = two.getSeries();

			Iterator<Series> itOne = countersOne.iterator();
			Iterator<Series> itTwo = countersTwo.iterator();

			// The two collections are walked in step and ret is overwritten on each pass, so the
			// pair at the last shared position decides the result; if either collection is empty
			// the result is 0.
			while (itOne.hasNext() && itTwo.hasNext()) {
				ret = LocaleSensitiveStringComparator.compare(itOne.next().getFixedValue().toString(), itTwo.next().getFixedValue().toString());
			}

			return ret;
		}

	}

	/**
	 * Map key pairing a counter with one test execution, so series can be looked up per counter
	 * and per selected time series.
	 */
	private static class CounterAndInstance {

		private final IDictionaryCounter m_counter;

		/** Test instance. */
		private final long m_testInstanceId;

		public CounterAndInstance(IDictionaryCounter counter, long testInstanceId) {
			super();
			this.m_counter = counter;
			this.m_testInstanceId = testInstanceId;

		}

		@Override
		public boolean equals(Object rhs) {
			if (rhs instanceof CounterAndInstance) {
				CounterAndInstance other = (CounterAndInstance) rhs;
				// Counters are matched by unique name, not identity, so two counter objects with
				// the same name and execution id give equal keys.
				if (m_counter.getUniqueName().equals(other.m_counter.getUniqueName()) && m_testInstanceId == other.m_testInstanceId) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: equal keys share the name hash and the execution id
			// truncated to int; different ids may still collide, which only affects bucket spread.
			return m_counter.getUniqueName().hashCode() + (int)m_testInstanceId;
		}

	}

	/**
	 * Filled by getSeries1DsForCounter, read by getSeries1DForCounterAndInstance and cleared at
	 * each rebuild in createModel.
	 */
	private final Map<CounterAndInstance, List<Series1D>> m_counterInstanceMap = new HashMap<CounterAndInstance, List<Series1D>>();

	public DefaultPlotTreeModelProvider(ChartQueryManager queryManager, List<SelectedTimeSeries> selectedTimeSeries, ChartManager chartManager, PlotTree parentTree) {
		super();
		this.m_queryManager = queryManager;
		this.m_selectedTimeSeries = selectedTimeSeries;
		this.m_chartManager = chartManager;
		this.m_parentTree = parentTree;

		// Without registration a JTree shows no tooltips for its cells, so this lets node tooltips
		// appear.
		ToolTipManager.sharedInstance().registerComponent(parentTree);
	}

	/**
	 * The new query carries a fresh MutableDisplayNameDataSet with the given unique and display
	 * names, tied to the counter, time series and series it charts.
	 */
	private CounterChartingQuery createEmptyQuery(IDictionaryCounter counter, String uniqueName, String displayName, SelectedTimeSeries timeSeries, Series1D series1d) {
		return new CounterChartingQuery(new MutableDisplayNameDataSet(uniqueName, displayName), 0, timeSeries, counter, series1d);
	}

	/**
	 * Create a model for use in the plot tree. Selected queries contains the initial queries that are selected within the tree.
	 */
	@Override
	public PlotTreeModel createModel(Map<String, CounterChartingQuery> selectedQueries) throws PlotTreeModelProviderException {

		// Each selected time series contributes its execution id, in selection order; the first id
		// later picks the log-measurement updater.
		List<Long> testInstances = new ArrayList<Long>();
		for (SelectedTimeSeries timeSeries : m_selectedTimeSeries) {
			testInstances.add(Long.valueOf(timeSeries.getExecutionID()));
		}

		// Set the test contexts in the dictionary
		setTestContexts(m_queryManager.getDictionary().getDatasources(), testInstances);

		// The root keeps no node type or series, like subsource nodes.
		PlotTreeNode rootNode = new PlotTreeNode(GHMessages.DefaultPlotTreeModelProvider_probe, PROBES_ICON, null, null);
		// Releasing the previous model's updater interest and log listener before clearing the map
		// keeps no stale registrations pointing at series from the old tree.
		dispose();
		m_counterInstanceMap.clear();
		// The model is created before any node is added so that the log-values listener, which
		// reloads m_treeModel, always refers to this build.
		m_treeModel = createPlotTreeModel(rootNode);

		for (IDictionarySubsource subsource : getAllSubsources(m_queryManager.getDictionary())) {
			PlotTreeNode subsourceNode = new PlotTreeNode(subsource.getFriendlyName(), DICTIONARY_SUBSOURCE_ICON, null, null);
			List<IDictionaryCounter> counters = new ArrayList<IDictionaryCounter>(subsource.getTimeSeriesCounters());

			// if this sub-source has counters then read them
			if (counters.size() > 0) {
			    // A non-null result means the thread was interrupted mid-build; the partial model
			    // is returned at once and later subsources are skipped.
			    PlotTreeModel interruptedModel = X_processSubsourceWithCounters(selectedQueries, testInstances, rootNode,
			            subsource, subsourceNode, counters);
				// Continuing here would keep building nodes after an interrupt had asked the build
				// to stop.
				if (interruptedModel != null)
                    return interruptedModel;
			} else {
				/*
				 * at this point we need to check for "dynamic" counters. These are for subsources which do not predefine their counters, but read them
				 * from the input data.
				 */
				if (subsourceNode.getDisplayText().equals("Log Values")) { //$NON-NLS-1$
				    // Without predefined counters, only a subsource displayed as "Log Values" gets
				    // nodes; any other subsource with no counters is left out of the tree.
				    X_processSubsourceLogValues(testInstances, rootNode, subsource, subsourceNode);
				}
			}

		}

		return m_treeModel;
	}

	/**
	 * Adds one counter node per counter under subsourceNode, and adds the subsource to the root
	 * only if some counter produced at least one series node or used groupings. Returns null
	 * normally, or a model over the partial root when interrupted.
	 */
	private PlotTreeModel X_processSubsourceWithCounters(Map<String, CounterChartingQuery> selectedQueries,
            List<Long> testInstances, PlotTreeNode rootNode, IDictionarySubsource subsource, PlotTreeNode subsourceNode,
            List<IDictionaryCounter> counters) throws PlotTreeModelProviderException {
	    
	    boolean addSubSource = false;
	    
        // add the counters as sub-nodes
        for (IDictionaryCounter counter : counters) {
            // Checked once per counter, since each counter may issue database queries; on
            // interrupt the registrations made so far are released.
            if (Thread.currentThread().isInterrupted()) {
                dispose();
                return createPlotTreeModel(rootNode);
            }
		    PlotTreeNode counterNode = new PlotTreeNode(counter.getFriendlyName(), DICTIONARY_COUNTER_ICON, PlotTreeNode.NodeType.COUNTER, null);
		    List<Series1D> series1ds = null;
		    try {
		        series1ds = getSeries1DsForCounter(counter, m_selectedTimeSeries);
		    	Collections.sort(series1ds, new SeriesInfoComparator());

		    } catch (SQLHandlerException e) {
		        // Any SQL failure while loading series aborts the whole model, unlike the
		        // per-series existence check below.
		        throw new PlotTreeModelProviderException(GHMessages.DefaultPlotTreeModelProvider_errCreatingProbeTree, e);
		    }

		    String[] groups = getGroupings(subsource);

		    // Null groupings, including a plugin lookup failure, mean series nodes hang directly
		    // under the counter.
		    if (groups == null) {
		        for (Series1D series1d : series1ds) {
		            boolean seriesExistsInCounter;

		        	try {
		        		seriesExistsInCounter = m_queryManager.getSQLHandler().series1DExistsForCounter(series1d, counter, testInstances);
					} catch (SQLHandlerException e) {
						// An unknown answer is treated as present, so a query failure shows the
						// series rather than hiding it.
						seriesExistsInCounter = true;
					}

		            if (seriesExistsInCounter) {
		            	addSubSource = true;
		                counterNode.add(new PlotTreeNode(series1d.getDisplayText(), "com/talnoro/ghTester/images/counterdata.png", PlotTreeNode.NodeType.SERIES_INFO, series1d)); //$NON-NLS-1$
		            }
		        }

		    } else {
		        // With groupings the counter always counts as having content, even if series1ds is
		        // empty.
		        PlotTreeModel.makeGroupsForEachSeries(counterNode, groups, series1ds);
	            addSubSource = true;
		    }

		    // attach the time series to any series info nodes in
		    // this counter
		    X_attachTimeSeries(counterNode, counter, selectedQueries);

		    subsourceNode.add(counterNode);
		}

        if (addSubSource) {
            rootNode.add(subsourceNode);
        }
        
        return null;
    }

    /**
     * The "Log Values" subsource is always added to the root, even before any counter exists;
     * counters arrive later through the polling listener.
     */
    private void X_processSubsourceLogValues(List<Long> testInstances, PlotTreeNode rootNode,
            IDictionarySubsource subsource, PlotTreeNode subsourceNode) {
        rootNode.add(subsourceNode);

        // With no selected time series there is no execution id to poll, so no listener is created
        // and m_logValuesListener stays null.
        if (testInstances.size() > 0) {
        	LogMeasurementCounterUpdater updater = m_queryManager.getLogMeasurementCounterUpdater(testInstances.get(0));
        	// Kept in a field so dispose can detach it; only one listener is held, so
        	// createModel's call to dispose detaches the previous one first.
        	m_logValuesListener = new LogMeasurementCounterUpdateListener() {

        	    @Override
        	    public void onLogMeasurementCounterAdded(LogMeasurementCounterEvent event) {
        	        // Each event is matched against the datasource's current dynamic counters by
        	        // friendly name; the event's counter map values are taken as names.
        	        for (IDictionaryCounter counter : subsource.getDatasource().getDynamicCounters(subsource)) {
        	            List<String> counterFriendlyNames = new ArrayList<String>(event.getCounters().values());
        	            
                          if (counterFriendlyNames.contains(counter.getFriendlyName())) {
                          
                        	  PlotTreeNode counterNode = new PlotTreeNode(
        	                            counter.getFriendlyName(), DICTIONARY_COUNTER_ICON, PlotTreeNode.NodeType.COUNTER, null);
        	                
        	              // Stays null when loading fails, in which case the counter node is still
        	              // added but no series are inserted.
        	              List<Series1D> seriesInfoText = null;
					 
        	                try {
					                    seriesInfoText = getSeries1DsForCounter(counter, m_selectedTimeSeries);
        	                } catch (SQLHandlerException e) {
        	                    e.printStackTrace();
        	                }
        	                
        	                subsourceNode.add(counterNode);
        	                if (seriesInfoText != null) {
        	                    // Passing true makes X_updateModelSeries iterate the dynamic
        	                    // counters, since this subsource has no predefined time-series
        	                    // counters.
        	                    X_updateModelSeries(seriesInfoText, true);
        	                }
        	        		
        	        		// The node is added off the event dispatch thread, so the reload that
        	        		// makes the tree show it is posted to that thread.
        	        		GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {

                                @Override
                                public void run() {
                                    m_treeModel.reload(subsourceNode);
                                }
                            });
                          }
                      }
        	    }

        	};
        	updater.addListener(m_logValuesListener);
        	// Polling starts only after the listener is attached, so the first detected counters
        	// reach it.
        	updater.startPolling();
        }
    }

    /**
     * Asks the subsource's plugin browser branch for counter groupings by subsource unique name;
     * returns null when the plugin reports no groupings or the lookup throws, and the failure is
     * only logged.
     */
    private static String[] getGroupings(IDictionarySubsource subsource) {
        String[] groups = null;
        try {
            groups = subsource				
            		.getDictionary().getDatasourceFactory(subsource.getDatasource().getPlugin().getUniqueName())
            		.createBrowserBranch().getCounterGroupings(subsource.getUniqueName());
        } catch (DictionaryPluginException e) {
            Logger.getLogger(DefaultPlotTreeModelProvider.class.getName()).log(Level.SEVERE, null, e);
        }
        return groups;
    }

    /**
     * Every model shares the project's small date-time format.
     */
    private PlotTreeModel createPlotTreeModel(PlotTreeNode root) {
        return new PlotTreeModel(root, getSmallDateTimeFormat());
    }

    @Override
    public void dispose() {
        // Cancels every series registered for real-time updates, not only those of the current
        // tree.
        m_queryManager.getSeriesUpdater().removeAllInterest();
        if (m_logValuesListener != null) {
            // The updater already exists once a listener was added, so the id is not read.
            m_queryManager.getLogMeasurementCounterUpdater(0).removeListener(m_logValuesListener);
            m_logValuesListener = null;
        }
    }

    /**
	 * Gets the subsources for the probes of the selected time series plus the
	 * built-in probes.
	 * 
	 * @param dictionary
	 *            must not be <code>null</code>.
	 * @return the subsources returned by the dictionary.
	 */
	private List<IDictionarySubsource> getAllSubsources(IDictionary dictionary) {
		// A TreeSet removes probe ids shared by several time series and keeps the set sorted
		// before the dictionary lookup.
		Collection<String> probeIds = new TreeSet<String>();

		for (SelectedTimeSeries timeSeries : m_selectedTimeSeries) {
			// Time series without saved probe state add no probe ids of their own.
			Config probeConf = timeSeries.saveProbeState();
			if (probeConf != null) {
				probeIds.addAll(ProbeConfigParser.retrieveProbeIDs(probeConf));
			}
		}

		// These ids are added for every selection, so their subsources are listed even when no
		// time series is selected.
		probeIds.add("ghviewer.plugin.ghtester"); //$NON-NLS-1$
		probeIds.add("ghviewer.plugin.testengines"); //$NON-NLS-1$
        probeIds.add("plugin.custom.LogValue"); //$NON-NLS-1$

		return dictionary.getSubsources(probeIds);
	}

    /**
     * Get a date formatter suitable for the tree
     */
    private DateFormat getDateFormat() {
        // A new formatter is built on each call from the current project setting, so a changed
        // format applies on the next use.
        return new SimpleDateFormat(getSmallDateTimeFormat());
    }

    /**
     * Get the Query display name
     */
    private String getQueryDisplayName(IDictionaryCounter currentCounter, String timeSeriesLabel, Series1D infoLabel) {
        // The unit's short text is wrapped in parentheses; a null short text leaves the unit out.
        String unit = currentCounter.getUnit().getShortText();
        if (unit == null) {
            unit = ""; //$NON-NLS-1$
        } else {
            unit = " (" + unit + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Example: counter "CPU", unit "%", label "L" and series text "host1" give "CPU (%) L"
        // then a line break and "host1".
        return currentCounter.getFriendlyName() + unit + " " + timeSeriesLabel + "\n" + infoLabel.getDisplayText();  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Get the query name, built from the sub-source, counter, series text and time range.
     */
    private String getQueryName(IDictionaryCounter counter, Series1D series1d, SelectedTimeSeries timeSeries) {

        // Example: subsource "s", counter "c", series text "t", start 1000 and end 2000 give
        // "s:c:t:1000:2000". The same string is used as the dataset unique name, which is how
        // selected queries are matched back to tree nodes.
        String uName = counter.getSubsource().getUniqueName() + ":" + counter.getUniqueName() + ":" + series1d.getSeriesText() + ":" + timeSeries.getStartTime() + ":" + timeSeries.getEndTime();  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$

        return uName;
    }

    /**
     * For the given counter and test instance find the series with matching series text
     * 
     * @param counter
     * @param testInstanceId
     * @param seriesText
     * @return the matching series, or <code>null</code> if none
     */
    private Series1D getSeries1DForCounterAndInstance(IDictionaryCounter counter, long testInstanceId, String seriesText) {
        // Only series loaded by getSeries1DsForCounter since the last rebuild can be found; a
        // counter and instance never loaded return null.
        Series1D seriesInfo = null;
        CounterAndInstance key = new CounterAndInstance(counter, testInstanceId);
        List<Series1D> infoElements = m_counterInstanceMap.get(key);
        if (infoElements != null) {
            for (Series1D sInfo : infoElements) {
                // The first series with equal text is returned.
                if (sInfo.getSeriesText().equals(seriesText)) {
                    return sInfo;
                }
            }
        }

        return seriesInfo;
    }

    /**
     * Loads the available series of the counter for every given time series and returns them
     * deduplicated by series text and sorted by it, since the TreeMap keeps the last series seen
     * for each text. Example: two executions both offering text "A" give one returned series,
     * while the map keeps one entry per execution. Also registers real-time series for updates.
     */
    public List<Series1D> getSeries1DsForCounter(IDictionaryCounter counter, List<SelectedTimeSeries> timeSeries) throws SQLHandlerException {
        Map<String, Series1D> seriesLabels = new TreeMap<>();

        for (SelectedTimeSeries times : timeSeries) {
            // A time series with an end time of zero or less is treated as still running.
            boolean realTime = times.getEndTime() <= 0;

            Series2D series2d = null;
            ISQLHandler sqlHandler = null;
            try {
                sqlHandler = m_queryManager.getDictionary().getSQLHandler();
                series2d = sqlHandler.getAvailableSeries(counter, times.getExecutionID());
            } catch (SQLHandlerException sqlhe) {
                // Remove a possibly dead connection from the pool and
                // retry once
                try {
                    // The connection taken here is assumed dead and removed from the pool before
                    // the single retry; a retry failure of another kind propagates from the retry
                    // call itself.
                    IViewerDbConnectionPool dbConnectionPool = sqlHandler.getConnectionPool();
                    Connection cn = dbConnectionPool.getConnection();
                    if(cn != null) {
                    	dbConnectionPool.removeDeadConnection(cn);
                    }
                    series2d = sqlHandler.getAvailableSeries(counter, times.getExecutionID());
                } catch (SQLException e) {
                    // We give up so just rethrow the original exception
                    throw sqlhe;
                } catch (ClassNotFoundException e) {
                    // We give up so just rethrow the original exception
                    throw sqlhe;
                }
            }

            // If it is a real-time session then add it to the series updater
            if (realTime) {
                // Registration makes the series updater track new series for this execution, and
                // this provider is registered as a listener on the Series2D.
                m_queryManager.getSeriesUpdater().registerInterest(series2d);
                series2d.addListener(this);
            }

            for (Series1D series1d : series2d.getSeries1D()) {
                seriesLabels.put(series1d.getSeriesText(), series1d);
                // Keyed per execution, unlike seriesLabels, so X_attachTimeSeries can tell which
                // executions actually have a given series text.
                CounterAndInstance key = new CounterAndInstance(counter, times.getExecutionID());
                List<Series1D> series1ds = m_counterInstanceMap.get(key);
                if (series1ds == null) {
                    series1ds = new ArrayList<>();
                    m_counterInstanceMap.put(key, series1ds);
                }
                series1ds.add(series1d);
            }
        }

        // A copy of the map values is returned, so callers may sort or change the list without
        // touching the map.
        return new ArrayList<>(seriesLabels.values());
    }

    /**
     * Get the small date time, where small is relative to full (which includes the seconds for example).
     */
    private String getSmallDateTimeFormat() {
        // Read from the project definition on every call, so it follows the current project
        // settings.
        DateTimeFormatterSettings dateSettings = m_chartManager.getProject().getProjectDefinition().getDateTimeFormatterSettings();
        return dateSettings.getSmallDateTimeFormat();
    }

    @Override
	public PlotTree getTree() {
		return this.m_parentTree;
	}

	/***
	 * Finds if the query is covered by one of the selected time series: a query time series cannot be partly displayed
	 * 
	 * @param series
	 * @param query
	 * @return <code>true</code> if a selected time series covers the query
	 */
	private boolean isPartOfSelectedTimeSeries(List<SelectedTimeSeries> series, CounterChartingQuery query) {
		// A query counts only if it lies fully inside a single selected time series; spanning two
		// adjacent ones does not count.
		for (SelectedTimeSeries timeSeries : series) {
			// An open-ended time series is bounded by the current time. Example: selection start
			// 100 with end 0, and a query from 150 to a finish already past, returns true.
			long endTime = System.currentTimeMillis();
			if (timeSeries.getEndTime() > 0) {
				endTime = timeSeries.getEndTime();
			}
			if (query.getTestStartTime() >= timeSeries.getStartTime() && query.getTestFinishTime() <= endTime) {
				return true;
			}
		}
		return false;
	}

	/**
	 * New series reported for a subsource are inserted for its predefined time-series counters,
	 * not its dynamic ones.
	 */
	public void onTimeSubsourceSeriesEvent(SubsourceSeriesInfoEvent subsourceSeriesEvent) {
		X_updateModelSeries(new ArrayList<Series1D>(subsourceSeriesEvent.getAddedSeries()), false);
	}

	/*
	 * Update the provided contexts for all of the time series in the dictionary.
	 */
	private void setTestContexts(Collection<IDictionaryDatasource> dataSources, List<Long> context) {
		// The same list of execution ids is given to each datasource, so every datasource shares
		// one context.
		for (IDictionaryDatasource dataSource : dataSources) {
			dataSource.setContext(context);
		}
	}

	/**
	 * Updates the selected series on the tree
	 * @throws PlotTreeModelProviderException 
	 */
	@Override
	public synchronized void updateSelectedSeries(List<SelectedTimeSeries> timeSeries) throws PlotTreeModelProviderException {

		// The new selection must be stored first, because the coverage check and createModel both
		// read the field.
		m_selectedTimeSeries = timeSeries;
		// Keyed by dataset unique name, which matches the names from getQueryName, so createModel
		// can pre-select the check boxes of these queries.
		Map<String, CounterChartingQuery> counterChartingQueries = new TreeMap<String, CounterChartingQuery>();

		for (CounterChartingQuery query : m_queryManager.getSelectedQueries()) {
			counterChartingQueries.put(query.getDataSet().getUniqueName(), query);
		}

		// Do this BEFORE creating the new model - need to check against the selected time series
		for (CounterChartingQuery query : counterChartingQueries.values()) {
			try {
				if (isPartOfSelectedTimeSeries(m_selectedTimeSeries, query)) {
					// Covered queries are added to the main chart again with their current virtual
					// axis.
					m_chartManager.addQuery(ChartManager.getMainChartName(), query, query.getVirtualAxis());
				} else {
					// remove drawn series (just in case they still exist)
					m_chartManager.removeQuery(ChartManager.getMainChartName(), query, true, true);
					// Uncovered queries are also dropped from the query cache, yet stay in the map
					// passed to createModel; their check boxes appear only if the new tree still
					// has a node with the same name.
					m_queryManager.removeQueryFromCache(query.getDataSet().getUniqueName());
				}
			} catch (ChartModificationException e) {
				// A chart failure for one query is printed and the loop moves on to the rest.
				e.printStackTrace();
			}
		}

		// Note that an expansion is done.
		m_parentTree.setModel(createModel(counterChartingQueries));
		// Expansion must follow setModel, since it works on the nodes of the new model.
		m_parentTree.expandSelected();
		m_parentTree.repaint();
		m_chartManager.fireUpdateStyleListeners(null);
	}

    /**
     * Walks the subtree of parent recursively; any node that is not SERIES_INFO, such as a group
     * node, is descended into, and each series node gets one check box child per selected time
     * series that holds that series text.
     */
    private void X_attachTimeSeries(PlotTreeNode parent, IDictionaryCounter counter,
            Map<String, CounterChartingQuery> selectedQueries) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            PlotTreeNode child = (PlotTreeNode) parent.getChildAt(i);
            if (child.getNodeType() == PlotTreeNode.NodeType.SERIES_INFO) {
                /*
                 * For each selected time series add a check box node holding either the selected query or a new empty query
                 */
                for (SelectedTimeSeries time : m_selectedTimeSeries) {
                    Series1D seriesInfo = getSeries1DForCounterAndInstance(counter, time.getExecutionID(),
                            child.getSeriesInfo().getSeriesText());
                    
                    // Executions without this series text get no check box, so nodes can have
                    // fewer children than there are selected time series.
                    if (seriesInfo != null) {
                        String startTime = getDateFormat().format(Long.valueOf(time.getStartTime()));
                        
                        boolean selected = true;
                      
                        // See if the selection holds the query associated with the
						// current series info, time series and counter
                        String queryName = getQueryName(counter, seriesInfo, time);
                        // A query already selected keeps its object and its virtual axis, so
                        // re-checking the tree does not reset chart state.
                        CounterChartingQuery chartQuery = selectedQueries.get(queryName);
						if (chartQuery == null) {
							selected = false;

							// There is no query so create an empty one
							String queryDisplayName = getQueryDisplayName(counter, startTime, child.getSeriesInfo());

							chartQuery = createEmptyQuery(counter, queryName, queryDisplayName, time, seriesInfo);
							// New empty queries start on virtual axis 0.
							chartQuery.setVirtualAxis(0);
						}
                        
                        // The label is replaced by the CheckBoxCounterNode user object, which
                        // carries the check state and the query.
                        PlotTreeNode timeNode = new PlotTreeNode(startTime, null, null, null);
                        timeNode.setUserObject(new CheckBoxCounterNode(
                                m_chartManager, m_queryManager, chartQuery, queryName, startTime,
                                selected));
                        child.add(timeNode);
                    } 
                }
            } else {
                X_attachTimeSeries(child, counter, selectedQueries);
            }
        }
    }
    
    /**
     * Inserts, for each new series, an empty query for each selected time series and each counter
     * of that series' subsource. It does nothing unless the tree currently shows a PlotTreeModel.
     * Sorting first keeps insertions in SeriesInfoComparator order.
     */
    private void X_updateModelSeries(List<Series1D> series1ds, boolean useDynamicCounters) {
    	TreeModel model = m_parentTree.getModel();
    	if (model instanceof PlotTreeModel) {
	        final PlotTreeModel currentModel = (PlotTreeModel) model;
	
	        Collections.sort(series1ds, new SeriesInfoComparator());
	        
	        for (Series1D series1d : series1ds) {
                IDictionarySubsource subsource = series1d.getSeries2D().getSubsource();
                
                for (final SelectedTimeSeries timeSeries : m_selectedTimeSeries) {
                    // Groupings are fetched once per series and time series, and captured by the
                    // runnables below.
                    final String[] groups = getGroupings(subsource);
                    
                    // Dynamic counters serve the log-values path; predefined time-series counters
                    // serve updater events.
                    Collection<IDictionaryCounter> counters = useDynamicCounters ? subsource.getDatasource().getDynamicCounters(subsource) : subsource.getTimeSeriesCounters();
                    for (final IDictionaryCounter counter : counters) {
                        
                        String queryUniqueName = getQueryName(counter, series1d, timeSeries);
                        String queryDisplayName = getQueryDisplayName(counter, getDateFormat().format(Long.valueOf(timeSeries.getStartTime())), series1d);
                        
                        final CounterChartingQuery emptyQuery = createEmptyQuery(counter, queryUniqueName, queryDisplayName, timeSeries, series1d);
                        
                        // The insertion is posted to the event dispatch thread because the caller
                        // may be a polling or updater thread; the model captured here is used even
                        // if the tree's model changes before the runnable runs.
                        GeneralGUIUtils.executeInDispatchThreadLater(new Runnable() {
    
                            @Override
                            public void run() {
                                currentModel.insertQueryIntoTree(groups, emptyQuery, m_chartManager, m_queryManager);
                            }
                            
                        });
                    }
                }
            }
    	}
    }
    
}
