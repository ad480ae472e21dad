package com.talnoro.ghTester.plotting.gui.tree.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.data.MutableDisplayNameDataSet;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghviewer.dictionary.IDictionarySubsource;
import com.talnoro.ghviewer.dictionary.impl.DictionaryCounterImpl;
import com.talnoro.ghviewer.dictionary.series.Series;
import com.talnoro.ghviewer.dictionary.series.Series1D;
import com.talnoro.ghviewer.dictionary.series.Series2D;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

import org.junit.jupiter.api.Test;

class PlotTreeModelTest {

	@Test
	void seriesWithTheSameNumericGroupValueShareOneGroupNode() {
		PlotTreeNode root = new PlotTreeNode("memory_used", null, PlotTreeNode.NodeType.COUNTER, null);
		DictionaryCounterImpl port = new DictionaryCounterImpl("port", "port", null, null, null);
		Series1D first = new Series1D();
		first.addSeries(new Series(port, 8080));
		Series1D second = new Series1D();
		second.addSeries(new Series(port, 8080));

		PlotTreeModel.makeGroupsForEachSeries(root, new String[] { "port" }, List.of(first, second));

		assertEquals(1, root.getChildCount());
		assertEquals("8080", ((PlotTreeNode) root.getChildAt(0)).getDisplayText());
	}

	/** Root, subsource "Sub" and counter "memory_used", with a model that records its insert events. */
	private final PlotTreeNode m_counterNode = new PlotTreeNode("memory_used", null, PlotTreeNode.NodeType.COUNTER, null);
	private final PlotTreeModel m_model;
	private final List<TreeModelEvent> m_inserted = new ArrayList<>();

	PlotTreeModelTest() {
		PlotTreeNode root = new PlotTreeNode("Probes", null, null, null);
		PlotTreeNode subsourceNode = new PlotTreeNode("Sub", null, null, null);
		root.add(subsourceNode);
		subsourceNode.add(m_counterNode);
		m_model = new PlotTreeModel(root, "HH:mm:ss");
		m_model.addTreeModelListener(new TreeModelListener() {
			@Override
			public void treeNodesInserted(TreeModelEvent e) {
				m_inserted.add(e);
			}

			@Override
			public void treeNodesChanged(TreeModelEvent e) {
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e) {
			}

			@Override
			public void treeStructureChanged(TreeModelEvent e) {
			}
		});
	}

	/** Inserts a port=8080 series of memory_used for a run that started at startTime. */
	private void insert(String[] groups, long startTime) {
		IDictionarySubsource subsource = (IDictionarySubsource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDictionarySubsource.class }, (p, m, a) -> "Sub");
		Series1D series1d = new Series1D();
		series1d.initialise("port=8080", "8080", 1, 1, startTime, 0);
		series1d.addSeries(new Series(new DictionaryCounterImpl("port", "port", null, null, null), 8080));
		new Series2D(subsource, 1).add(series1d);
		SelectedTimeSeries timeSeries = new SelectedTimeSeries(startTime, startTime + 1000, 1, "test", "test", null);
		DictionaryCounterImpl counter = new DictionaryCounterImpl("mem", "memory_used", null, subsource, null);
		m_model.insertQueryIntoTree(groups, new CounterChartingQuery(new MutableDisplayNameDataSet("q" + startTime, "q"), 0, timeSeries, counter, series1d), null, null);
	}

	@Test
	void aSecondRunUnderAnExistingGroupAnnouncesOnlyItsNewTimeNode() {
		insert(new String[] { "port" }, 1000);
		insert(new String[] { "port" }, 61000);

		PlotTreeNode group = (PlotTreeNode) m_counterNode.getChildAt(0);
		assertEquals(1, m_counterNode.getChildCount());
		assertEquals(2, m_inserted.size());
		TreeModelEvent second = m_inserted.get(1);
		assertSame(group, second.getTreePath().getLastPathComponent());
		assertSame(group.getChildAt(1), second.getChildren()[0]);
	}

	@Test
	void aSecondRunUnderAnExistingSeriesNodeIsAnnounced() {
		insert(null, 1000);
		insert(null, 61000);

		PlotTreeNode seriesNode = (PlotTreeNode) m_counterNode.getChildAt(0);
		assertEquals(2, m_inserted.size());
		assertSame(seriesNode, m_inserted.get(1).getTreePath().getLastPathComponent());
		assertSame(seriesNode.getChildAt(1), m_inserted.get(1).getChildren()[0]);
	}
}
