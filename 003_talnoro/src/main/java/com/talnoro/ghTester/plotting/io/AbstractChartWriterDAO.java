/*
 * Builds one in-memory XML configuration under the chart-config root describing saved charts: the
 * selected counter queries, the open time series and reference set, and each chart's title,
 * description and per-axis styles. Every persist method adds its sections to the one shared config
 * created in the constructor. Subclasses read the result through saveState and must supply
 * persist, which the interface declares but this class does not implement.
 */
package com.talnoro.ghTester.plotting.io;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;

import java.util.List;

public abstract class AbstractChartWriterDAO implements ChartWriterDAO {
	/**
	 * Root element name, also used by ChartInfoReader when it loads a saved file.
	 */
	protected static final String ROOT_ELEMENT = "chart-config";
	private static final String CHILD_ELEMENT = "chart-style";
	
	/**
	 * Shared accumulator written by every persist method of this class.
	 */
	private final SimpleXMLConfig m_xmlConfig;
	protected final ChartManager m_chartManager;
	
	public AbstractChartWriterDAO(ChartManager chartManager) {
		this.m_chartManager = chartManager;
		this.m_xmlConfig = new SimpleXMLConfig(ROOT_ELEMENT);
	}
	
	@Override
	public boolean exists(String id) throws ChartIOException {
		return false;
	}
	
	/**
	 * Returns the field itself, so later persist calls still change the config the caller holds.
	 */
	protected final SimpleXMLConfig saveState() {
		return m_xmlConfig;
	}
	
	@Override
	public void persistQueries(List<CounterChartingQuery> queries) throws ChartIOException {
		// Each query becomes one selected-query element holding its name, data set name, axis,
		// subsource, counter, series text, summary type, test instance and time range; all go
		// under a single charting-queries element.
		SimpleXMLConfig parentConfig = new SimpleXMLConfig("charting-queries");
		
		for (CounterChartingQuery query : queries) {
			String queryName = query.getQueryName();
			String uniqueId = query.getDataSet().getUniqueName();
			int virtualAxis = query.getVirtualAxis();
			SimpleXMLConfig selectedQuery = new SimpleXMLConfig("selected-query");
			
			selectedQuery.set("query-name", queryName);
			selectedQuery.set("unique-name", uniqueId);
			selectedQuery.set("axis", virtualAxis);
			
			IDictionarySubsource dicSubsource = query.getCounter().getSubsource();
			selectedQuery.set("subsource-id", dicSubsource.getUniqueName());
			selectedQuery.set("counter-id", query.getCounter().getUniqueName());
			
			selectedQuery.set("series-info-id", query.getSeries1D().getSeriesText());
			selectedQuery.set("series-display-text", query.getDataSet().getName());
			
			selectedQuery.set("summary-type", query.getSummaryType());
			
			selectedQuery.set("start-time", query.getTestStartTime());
			selectedQuery.set("end-time", query.getTestFinishTime());
			selectedQuery.set("test-instance-id", query.getTestInstanceId());
			
			parentConfig.addChild(selectedQuery);
		}
		
		m_xmlConfig.addChild(parentConfig);
		// the selected queries relate to the open selected time series, so persist them too
		persistSelectedTimeSeries();
	}
	
	/**
	 * Writes the controller's time series under selected-time-series and, when a reference set
	 * exists, a separate reference-set element; the reference set is added to the config before
	 * the time-series list.
	 */
	public void persistSelectedTimeSeries() {
		List<SelectedTimeSeries> timeSerieses = m_chartManager.getTimeSeriesController().getTimeSeries();
		
		SimpleXMLConfig parentConfig = new SimpleXMLConfig("selected-time-series");
		for (SelectedTimeSeries timeSeries : timeSerieses) {
			SimpleXMLConfig childConfig = new SimpleXMLConfig("time-series");
			childConfig.set("app-model-id", timeSeries.getResourceID());
			childConfig.set("instance-id", timeSeries.getExecutionID());
			childConfig.set("start-time", timeSeries.getStartTime());
			childConfig.set("end-time", timeSeries.getEndTime());
			
			// get the probes
			SimpleXMLConfig probeConfig = (SimpleXMLConfig) timeSeries.saveProbeState();
			childConfig.addChild(probeConfig);
			parentConfig.addChild(childConfig);
		}
		
		// persist the reference set as well, if there is one
		SelectedTimeSeries refSet = m_chartManager.getReferenceSetController().getSelectedSet();
		if (refSet != null) {
			SimpleXMLConfig refSetConfig = new SimpleXMLConfig("reference-set");
			SimpleXMLConfig childConfig = new SimpleXMLConfig("time-series");
			childConfig.set("app-model-id", refSet.getResourceID());
			childConfig.set("instance-id", refSet.getExecutionID());
			
			childConfig.set("start-time", refSet.getStartTime());
			childConfig.set("end-time", refSet.getEndTime());
			
			SimpleXMLConfig probeConfig = (SimpleXMLConfig) refSet.saveProbeState();
			childConfig.addChild(probeConfig);
			
			refSetConfig.addChild(childConfig);
			m_xmlConfig.addChild(refSetConfig);
		}
		
		m_xmlConfig.addChild(parentConfig);
	}
	
	@Override
	public void persistStyles(List<StyledChart> chartList) throws ChartIOException {
		// Only charts without a parent are written here, each followed by its children, so a
		// nested chart is written once through its parent. Each top-level chart sets the title and
		// description again.
		for (StyledChart chartInfo : chartList) {
			if (chartInfo.getParent() == null) {
				m_xmlConfig.set("title", chartInfo.getTitle());
				m_xmlConfig.set("description", chartInfo.getDescription());
				
				writeChartInfoToConfig(m_xmlConfig, chartInfo);
				for (StyledChart child : chartInfo.getChildren()) {
					writeChartInfoToConfig(m_xmlConfig, child);
				}
			}
		}
	}
	
	/**
	 * Write the axis and its generic and specific styles as a chart style child of the given config
	 */
	private void writeChartInfoToConfig(SimpleXMLConfig xmlConfig, StyledChart chartInfo) {
		SimpleXMLConfig childConfig = new SimpleXMLConfig(CHILD_ELEMENT);
		childConfig.set("axis", chartInfo.getVirtualAxis());
		// Styles are stored as their toString text, so reading them back depends on that format.
		childConfig.set("generic-style", chartInfo.getGenericStyles().toString());
		childConfig.set("specific-style", chartInfo.getCustomStyles().toString());
		xmlConfig.addChild(childConfig);
	}

}
