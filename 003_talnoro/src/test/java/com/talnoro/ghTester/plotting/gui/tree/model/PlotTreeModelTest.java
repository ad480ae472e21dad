package com.talnoro.ghTester.plotting.gui.tree.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.ghviewer.dictionary.impl.DictionaryCounterImpl;
import com.talnoro.ghviewer.dictionary.series.Series;
import com.talnoro.ghviewer.dictionary.series.Series1D;

import java.util.List;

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
}
