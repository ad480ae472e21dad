/*
 * Wraps one counter charting query as a tree node's user object, together with a selected flag and
 * cached display styling: background colour, stroke colour, stroke and rendering type.
 * executeQuery sends the held query for its single counter to the query manager and replaces the
 * held query with the result. refreshStyle and setSelected look up the main chart for the query's
 * virtual axis through the chart manager. The summary type and virtual axis accessors delegate to
 * the held query, so they need a non-null query. toString returns the display text, which is what
 * a tree shows.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.StyledChart;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.QueryExecutionException;
import com.talnoro.ghTester.plotting.exceptions.ChartNotFoundException;
import com.talnoro.ghTester.plotting.styling.GHStylingError;
import com.talnoro.ghTester.plotting.styling.StyleCommand;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;

import ilog.views.chart.IlvStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a counter charting query for use in our own trees
 *
 */
public class CheckBoxCounterNode {
	private boolean selected;
	private final ChartManager chartManager;
	private final ChartQueryManager queryManager;
	private Color backgroundColour;
	private Color strokeColour;
	private BasicStroke theStroke;
	private String renderingType;
	private CounterChartingQuery chartingQuery;
	/**
	 * The key for this series in query execution and in dataset styling. displayText is what is
	 * shown, and setSelected also uses it as the selector when it reads a rendering type.
	 */
	private final String uniqueName;
	private final String displayText;

	public CheckBoxCounterNode(final ChartManager chartManager, final ChartQueryManager queryManager, final CounterChartingQuery chartingQuery, final String uniqueName, final String displayText, final boolean selected) {
		this.chartManager = chartManager;
		this.queryManager = queryManager;
		this.chartingQuery = chartingQuery;
		this.displayText = displayText;
		this.selected = selected;
		this.uniqueName = uniqueName;
	}

	/**
	 * Wraps the query's single counter in a collection, because the manager accepts a collection
	 * of counters, and passes the held query and the unique name along with it. On success the
	 * returned query replaces the held one, so later getters and style lookups see the new result.
	 */
	public CounterChartingQuery executeQuery() throws QueryExecutionException {

		final Collection<IDictionaryCounter> tmpCounters = new Vector<IDictionaryCounter>();

		tmpCounters.add(this.chartingQuery.getCounter());

		final CounterChartingQuery result = this.queryManager.executeQuery(tmpCounters, this.getChartingQuery(), this.uniqueName);

		// When the manager returns null, the held query is kept.
		if(result == null) {
			throw new QueryExecutionException(GHMessages.CheckBoxCounterNode_noCounterProbeConfiguration);
		}

		this.chartingQuery = result;
		return this.chartingQuery;

	}

	/**
	 * @return the backgroundColour
	 */
	public Color getBackgroundColour() {
		return this.backgroundColour;
	}

	/**
	 * @return the chartingQuery
	 */
	public CounterChartingQuery getChartingQuery() {
		return this.chartingQuery;
	}

	public String getDisplayText() {
		return this.displayText;
	}

	public ChartQueryManager getQueryManager() {
		return this.queryManager;
	}

	/**
	 * @return the renderingType
	 */
	public String getRenderingType() {
		return this.renderingType;
	}

	/**
	 * @return the strokeColour
	 */
	public Color getStrokeColour() {
		return this.strokeColour;
	}

	/**
	 * Throws NullPointerException while no query is held.
	 */
	public int getSummaryType() {
		return this.chartingQuery.getSummaryType();
	}

	/**
	 * @return the theStroke
	 */
	public BasicStroke getTheStroke() {
		return this.theStroke;
	}

	/**
	 * @return the uniqueName
	 */
	public String getUniqueName() {
		return this.uniqueName;
	}

	public int getVirtualAxis(){
		return this.chartingQuery.getVirtualAxis();
	}

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Returns null when no query is held, the node is unselected, the main chart for the query's
	 * virtual axis is not found, or the style lookup fails. Otherwise it returns the style that
	 * the chart holds for this node's unique name.
	 */
	public IlvStyle refreshStyle() {

		IlvStyle currentStyle = null;

		/*
		 * Query not executed yet so nothing to do.
		 */
		if(this.chartingQuery == null) {
			return null;
		}


		if(this.isSelected()) {
			try {
				final StyledChart currentInfo = this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), this.chartingQuery.getVirtualAxis());

				currentStyle = currentInfo.getStyleForDataSet(this.uniqueName);
			} catch (final ChartNotFoundException e) {
				return null;
			} catch (final GHStylingError e) {
				return null;
			}
		}

		return currentStyle;
	}

	/**
	 * @param c the background colour to set
	 */
	public void setBackgroundColour(final Color c) {
		this.backgroundColour = c;
	}

	/**
	 * @param renderingType the renderingType to set
	 */
	public void setRenderingType(final String renderingType) {
		this.renderingType = renderingType;
	}

	/**
	 * @param newValue the selected state to set
	 */
	public void setSelected(final boolean newValue) {
		// The flag is stored first, so it changes even if the chart lookup then fails and the
		// method returns early. The lookup runs before the deselect check, so a missing chart is
		// logged even when deselecting. A held query is required.
		this.selected = newValue;

		StyledChart chartInfo = null;
		try {
			chartInfo = this.chartManager.getChartAndStylingInfo(ChartManager.getMainChartName(), this.chartingQuery.getVirtualAxis());
		} catch (final ChartNotFoundException e) {
			Logger.getLogger(CheckBoxCounterNode.class.getName()).log(Level.SEVERE, null, e);
			return;
		}

		if(!newValue) {
			return;
		}

		/* Now try & get an initial chart type for this counter (if available) */
		final String declaration = "series[uniqueName=\"" + this.displayText + "\"]"; //$NON-NLS-1$ //$NON-NLS-2$
		final String rType = chartInfo.getStylingMediator().getSpecificStyle(declaration, "renderingType"); //$NON-NLS-1$
		// A null or empty result means no specific type is styled, so no command is sent.
		if (rType != null && !rType.equals("")){ //$NON-NLS-1$
			final StyleCommand chartTypeCommand = new StyleCommand(StyleCommand.CommandType.DATASET_SPECIFIC, "series[uniqueName=\"" + this.uniqueName + "\"]"); //$NON-NLS-1$ //$NON-NLS-2$
			chartTypeCommand.addCommand("renderingType", rType); //$NON-NLS-1$

			try {
				chartInfo.getStylingMediator().applyStyle(chartTypeCommand);
			} catch (final GHStylingError e) {
				// A styling failure is only printed. The selection stays set.
				e.printStackTrace();
			}
		}


	}

	/**
	 * @param c the strokeColour to set
	 */
	public void setStrokeColour(final Color c) {
		this.strokeColour = c;
	}

	public void setSummaryType(final int summaryType) {
		// Changes the held query in place and needs a non-null query, like the other delegating
		// accessors.
		this.chartingQuery.setSummaryType(summaryType);
	}

	/**
	 * @param theStroke the theStroke to set
	 */
	public void setTheStroke(final BasicStroke theStroke) {
		this.theStroke = theStroke;
	}

	public void setVirtualAxis(final int virtualAxis) {
		this.chartingQuery.setVirtualAxis(virtualAxis);
	}

	@Override
	public String toString() {
		return this.getDisplayText();
	}
}
