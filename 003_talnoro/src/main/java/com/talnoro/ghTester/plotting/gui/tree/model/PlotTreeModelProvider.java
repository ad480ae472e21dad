package com.talnoro.ghTester.plotting.gui.tree.model;

import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.PlotTree;
import com.talnoro.ghviewer.dictionary.update.ISubsourceSeriesUpdateListener;

import java.util.List;
import java.util.Map;

/**
 * A tree model provider is responsible for the business logic 
 * behind populating a tree with leaf nodes, and finding 
 * those nodes given specific data with which to look up that data
 */
public interface PlotTreeModelProvider extends ISubsourceSeriesUpdateListener {

	/**
	 * Create the tree model
	 * @param selectedQueries the queries selected by the user
	 * @return a tree model containing the available options
	 * @throws PlotTreeModelProviderException
	 */
	public abstract PlotTreeModel createModel(Map<String, CounterChartingQuery> selectedQueries) throws PlotTreeModelProviderException;
	
	/**
	 * If a selection change on the graph implies change in the tree then the provider must implement this method
	 * and the tree must update its own tree selection accordingly. For example when a new SelectedTimeSeries
	 * is unselected.
	 * @throws PlotTreeModelProviderException 
	 */
	public abstract void updateSelectedSeries(List<SelectedTimeSeries> selectedTimeSeries) throws PlotTreeModelProviderException;
	
	/**
	 * Called when the component is no longer used, this can be used to remove any listeners or resources that
	 * may be needed for the lifetime of the component.
	 */
	public abstract void dispose();

	/**
	 * Get the JTree from the model which provides the tree creating algorithm.
	 */
	public abstract PlotTree getTree();
}
