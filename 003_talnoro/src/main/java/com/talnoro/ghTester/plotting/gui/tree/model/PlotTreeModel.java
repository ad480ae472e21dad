package com.talnoro.ghTester.plotting.gui.tree.model;

import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNode;
import com.talnoro.ghviewer.dictionary.IDictionaryCounter;
import com.talnoro.ghviewer.dictionary.series.Series;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.tree.DefaultTreeModel;

/**
 * Swing tree model over PlotTreeNode. A node counts as a leaf only when it holds a
 * CheckBoxCounterNode; group and series nodes are branches.
 */
public class PlotTreeModel extends DefaultTreeModel {
	private final PlotTreeNode m_rootNode;
	private final String m_dateFormat;
	
	public PlotTreeModel(PlotTreeNode root, String dateFormat) {
		super(root);
		this.m_rootNode = root;
		this.m_dateFormat = dateFormat;
	}
	
	/**
	 * Returns the leaves under node in depth-first order. A null node means the whole tree from
	 * the root.
	 */
	public List<PlotTreeNode> getAllLeaves(PlotTreeNode node) {
		if (null == node) {
			node = m_rootNode;
		}
		List<PlotTreeNode> leaves = new ArrayList<>();
		
		// A branch node with no children makes getFirstLeaf or getNextLeaf throw
		// NoSuchElementException. When that happens, the leaves gathered so far are returned.
		try {
			PlotTreeNode nextLeaf = (PlotTreeNode) node.getFirstLeaf();
			while (null != nextLeaf && nextLeaf.isLeaf()) {
				leaves.add(nextLeaf);
				nextLeaf = (PlotTreeNode) nextLeaf.getNextLeaf();
			}
		} catch (NoSuchElementException e) {
			
		}
		
		return leaves;
	}
	
	
	public void insertQueryIntoTree(String[] groups, CounterChartingQuery query, ChartManager chartManager, ChartQueryManager queryManager) {
		X_addQueryToTree(groups, query, chartManager, queryManager);
	}
	
	/**
	 * Shown as a leaf unless it has children and at least one descendant leaf. An empty group
	 * therefore shows no expand handle.
	 */
	@Override
	public boolean isLeaf(Object node) {
		PlotTreeNode current = (PlotTreeNode) node;
		if ((!current.isLeaf()) && current.containsLeaf()) {
			return false;
		}
		return true;
	}
	
	/**
	 * The user object must be a CheckBoxCounterNode, otherwise the cast throws ClassCastException.
	 */
	private void setSelected(PlotTreeNode selected, boolean isSelected, int virtualAxis) {
		CheckBoxCounterNode userObject = (CheckBoxCounterNode) selected.getUserObject();
		userObject.setVirtualAxis(virtualAxis);
		userObject.setSelected(isSelected);
	}
	
	/**
	 * Matches queries to leaves by data set unique name. Every matching leaf is updated. The leaf
	 * list is rebuilt for each query.
	 */
	public void updateSelectedQueries(List<CounterChartingQuery> selectedQueries, boolean selected) {
		for (Iterator<CounterChartingQuery> iterator = selectedQueries.iterator(); iterator.hasNext();) {
			CounterChartingQuery queryName = iterator.next();
			for (Iterator<PlotTreeNode> leavesItr = getAllLeaves(null).iterator(); leavesItr.hasNext();) {
				PlotTreeNode leaf = leavesItr.next();
				CheckBoxCounterNode node = (CheckBoxCounterNode) leaf.getUserObject();
				if (queryName.getDataSet().getUniqueName().equals(node.getUniqueName())) {
					setSelected(leaf, selected, queryName.getVirtualAxis());
				}
			}
		}
	}
	
	/**
	 * Takes the query info and displays it in the tree under the right subsource and counter node,
	 * creating the series and time series nodes if they don't exist.
	 */
	private void X_addQueryToTree(String[] groups, CounterChartingQuery query, ChartManager chartManager, ChartQueryManager queryManager) {
		Series2D series2d = query.getSeries1D().getSeries2D();
		// Nothing is added unless the subsource already sits under the root and the counter
		// already sits under it.
		PlotTreeNode subsourceNode = X_getNodeWithText(series2d.getSubsource().getFriendlyName(), (PlotTreeNode) getRoot());
		if (subsourceNode != null) {
			IDictionaryCounter counter = query.getCounter();
			PlotTreeNode counterNode = X_getNodeWithText(counter.getFriendlyName(), subsourceNode);
			if (counterNode != null) {
				PlotTreeNode seriesNode = X_getNodeWithText(query.getSeries1D().getDisplayText(), counterNode);
				PlotTreeNode counterChild = null;
				if (seriesNode == null) {
					if (groups == null) {
						seriesNode = new PlotTreeNode(query.getSeries1D().getDisplayText(), "com/talnoro/ghTester/images/counterdata.png", PlotTreeNode.NodeType.SERIES_INFO, null);
						counterChild = seriesNode;
						counterNode.add(seriesNode);
					} else {
						// With groups, the existing group path is reused or extended. If no group
						// matches the series, the single entry is counterNode itself, so the time
						// node goes directly under the counter.
						List<PlotTreeNode> list = makeGroupsForEachSeries(counterNode, groups, Collections.singletonList(query.getSeries1D()));
						// Two entries are the first newly created group node followed by the
						// deepest group node.
						if (list.size() == 2) {
							counterChild = list.get(0);
							seriesNode = list.get(1);
						} else {
							seriesNode = list.get(0);
						}
					}
				}
				
				if (seriesNode != null) {
					// Queries with the same formatted start time share one time node.
					String timeSeriesText = new SimpleDateFormat(m_dateFormat).format(new Date(query.getTestStartTime()));
					PlotTreeNode timeSeriesNode = X_getNodeWithText(timeSeriesText, seriesNode);
					// An existing time node keeps its original CheckBoxCounterNode.
					if (timeSeriesNode == null) {
						timeSeriesNode = new PlotTreeNode(timeSeriesText, null, null, null);
						timeSeriesNode.setUserObject(new CheckBoxCounterNode(chartManager, queryManager, query, query.getUniqueName(), timeSeriesText, false));
						seriesNode.add(timeSeriesNode);
						if (counterChild == null) {
							counterChild = timeSeriesNode;
						}
					}
					
					// Only the topmost new node is announced. Nodes added beneath it are covered
					// by the same event. The path ends at its parent.
					if (counterChild != null) {
						Object[] path = getPathToRoot(counterChild.getParent());
						int[] childIndices = { counterChild.getParent().getIndex(counterChild) };
						Object[] children = {counterChild};
						fireTreeNodesInserted(this, path, childIndices, children);
					}
				}
			}
		}
	}
	
	/**
	 * For each series, walks down from root one level per group name, in the order given. At each
	 * level it reuses the child whose text equals the series' fixed value, or creates one. Groups
	 * the series lacks are skipped, and the last group level is typed SERIES_INFO. The result starts
	 * with the first node created, if any, and ends with each series' deepest node. For example,
	 * groups {"host","port"} with host=a, port=1 under a COUNTER root give root/a/1 and the result
	 * [a, 1].
	 */
	public static List<PlotTreeNode> makeGroupsForEachSeries(PlotTreeNode root, String[] groups, List<Series1D> series1ds) {
		List<PlotTreeNode> nodes = new ArrayList<>();
		for (Series1D series1d : series1ds) {
			PlotTreeNode counter = root;
			for (int i = 0; i < groups.length; i++) {
				for (Series value : series1d.getSeries()) {
					if (value.getCounter().getUniqueName().equals(groups[i])) {
						boolean gotNode = false;
						for (int j = 0; j < counter.getChildCount(); j++) {
							if (((PlotTreeNode) counter.getChildAt(j)).getDisplayText().equals(value.getFixedValue().toString())) {
								PlotTreeNode current = (PlotTreeNode) counter.getChildAt(j);
								counter = current;
								gotNode = true;
								break;
							}
						}
						
						if (!gotNode) {
							PlotTreeNode current = new PlotTreeNode(value.getFixedValue().toString(), "com/talnoro/ghTester/images/counterdata.png", (i == groups.length-1) ? PlotTreeNode.NodeType.SERIES_INFO : null, series1d);
							counter.add(current);
							addCounterNode(nodes, current);
							counter = current;
						}
						
						// Only the first series entry for this group is used.
						break;
					}
				}
			}
			nodes.add(counter);
		}
		
		return nodes;
	}
	
	/**
	 * Records only the first node created, across all series.
	 */
	private static void addCounterNode(List<PlotTreeNode> nodes, PlotTreeNode child) {
		if (nodes.size() == 0) {
			nodes.add(child);
		}
	}
	
	/**
	 * Finds a node with the given text among the direct children of the given root.
	 * If no node was found then null is returned.
	 */
	private PlotTreeNode X_getNodeWithText(String text, PlotTreeNode root) {
		// Returns the first direct child with this text, or null.
		for (int i=0; i<root.getChildCount(); i++)
		{
			PlotTreeNode tmp = (PlotTreeNode)root.getChildAt(i);
			if (tmp.getDisplayText().equals(text))
			{
				return tmp;
			}
		}
		return null;
	}	
}
