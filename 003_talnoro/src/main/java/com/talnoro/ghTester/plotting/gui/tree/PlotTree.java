/*
 * A Swing tree of chart counter nodes with a right-click menu offering two actions: removing the
 * charted queries under the clicked node and under any selected paths, and summarising
 * log-measurement data for one counter leaf. The mouse listener stores the node under the cursor
 * in m_selectedModelNode when the menu opens, and both menu actions later read it. Removal goes
 * through ChartManager and ChartQueryManager and then reports the removed queries to the
 * PlotTreeModel. Summarising builds SQL with the project's summary generator, shows it for review
 * and runs it as a job under a progress dialog, using a pooled connection that is released
 * afterwards.
 */
package com.talnoro.ghTester.plotting.gui.tree;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartModificationException;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModel;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeNode;
import com.talnoro.ghviewer.dictionary.impl.DictionaryCounterImpl;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.jobs.Job;

public class PlotTree extends JTree {

	private static final Logger s_logger =  Logger.getLogger("com.talnoro.ghTester.plotting.gui.tree.model.CounterProbeTree");

	private final JPopupMenu m_popupMenu;
	/**
	 * Node under the cursor at the last popup trigger, or null when the click hit empty space;
	 * read by both menu actions.
	 */
	private PlotTreeNode m_selectedModelNode;
	private final ChartManager m_chartManager;
	private final ChartQueryManager m_queryManager;

	/**
	 * Field initialisers run before the constructor body, so this action already exists when
	 * createPopupMenu adds it to the menu.
	 */
	private final Action m_summariseAction = createSummariseAction();

	public PlotTree(final ChartManager chartManager, final ChartQueryManager queryManager) {
		super();

		m_chartManager = chartManager;
		m_queryManager = queryManager;
		m_popupMenu = createPopupMenu();

		// All three mouse events are checked because which one reports isPopupTrigger differs
		// between platforms.
		final MouseListener mListener = new MouseAdapter() {

			@Override
            public void mouseClicked(final MouseEvent e) {
				showPopup(e);
			}

			@Override
            public void mouseReleased(final MouseEvent e) {
				showPopup(e);
			}

			@Override
            public void mousePressed(final MouseEvent e) {
				showPopup(e);
			}

			private void showPopup(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					final TreePath selPath = getPathForLocation(e.getX(), e.getY());
					if (selPath != null) {
						// The enabled state is set before the menu is shown, so Summarise is
						// greyed out unless the clicked node passes the log-measurement test.
						m_summariseAction.setEnabled(nodeIsLogMeasurementCheckBoxCounterNode(selPath.getLastPathComponent()));
					} else {
						m_summariseAction.setEnabled(false);
					}
					m_popupMenu.show(e.getComponent(), e.getX(), e.getY());
					m_selectedModelNode = selPath != null ? (PlotTreeNode)selPath.getLastPathComponent() : null;
				}
			}
		};

		addMouseListener(mListener);
	}

	/**
	 * Climbs from a CheckBoxCounterNode leaf to its nearest COUNTER ancestor and returns whether
	 * that ancestor's parent shows the log-values label; for example, leaf, then an inner node,
	 * then counter C, then a node labelled log values, gives true. If the check throws, the
	 * problem is logged and the climb continues upward.
	 */
	private boolean nodeIsLogMeasurementCheckBoxCounterNode(final Object node) {
		if ((node instanceof PlotTreeNode) && (((PlotTreeNode)node).getUserObject() instanceof CheckBoxCounterNode)) {
			PlotTreeNode pNode = (PlotTreeNode)node;
			while(pNode.getParent() instanceof PlotTreeNode) {
				pNode = (PlotTreeNode)pNode.getParent();
				if(pNode.getNodeType() == PlotTreeNode.NodeType.COUNTER) {
					try {
						return ((PlotTreeNode)pNode.getParent()).getDisplayText().equals(GHMessages.PlotTree_logValues);
					} catch(final Exception ex) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, GHMessages.PlotTree_nodeOfUnexpectedType, ex);
					}
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Makes every ticked counter visible by expanding the path to the parent of each selected
	 * CheckBoxCounterNode leaf returned by getAllLeaves(null).
	 */
	public void expandSelected() {
		final TreeModel model = getModel();
		if (!(model instanceof PlotTreeModel)) {
			s_logger.warning("Incorrect Tree Model is set, can't expand the paths to selected nodes");
			return;
		}

		final PlotTreeModel treeModel = (PlotTreeModel)model;
		for (DefaultMutableTreeNode node : treeModel.getAllLeaves(null)) {
			Object user = node.getUserObject();
			if (user instanceof CheckBoxCounterNode) {
				CheckBoxCounterNode check = (CheckBoxCounterNode) user;
				if (check.isSelected()) {
					TreePath pathToExpand = new TreePath(((DefaultMutableTreeNode) node.getParent()).getPath());
					expandPath(pathToExpand);
				}
			}

		}
	}

	private JPopupMenu createPopupMenu() {
		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem deleteChildren = new JMenuItem(GHMessages.PlotTree_removeQueries);
		deleteChildren.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(final ActionEvent e){
				unSelectChildQueries();
			}
		});

		menu.add(deleteChildren);
		menu.add(m_summariseAction);

		return menu;
	}

	/**
	 * Gathers leaves under the clicked node and under every selected path into a set, so a leaf
	 * reached twice is handled once, then removes each ticked leaf's query from the main chart and
	 * the query cache.
	 */
	private void unSelectChildQueries() {
		if (m_selectedModelNode == null) {
			return;
		}

		final TreeModel model = getModel();
		final PlotTreeModel treeModel = (PlotTreeModel)model;
		if (!(model instanceof PlotTreeModel)) {
			s_logger.warning("Incorrect Tree Model is set, can't expand the paths to selected nodes");
			return;
		}

		final Set<PlotTreeNode> nodes = new HashSet<PlotTreeNode>(treeModel.getAllLeaves(m_selectedModelNode));

		final List<CounterChartingQuery> queries = new ArrayList<>();

		final TreePath[] otherPaths = getSelectionPaths();
		// With no selection in the tree, nothing is removed, not even the clicked node's leaves.
		if (otherPaths == null) {
			return;
		}


		for (TreePath otherPath : otherPaths) {
			final PlotTreeNode otherNode = (PlotTreeNode)otherPath.getLastPathComponent();
			for(PlotTreeNode leaf : treeModel.getAllLeaves(otherNode)) {
				nodes.add(leaf);
			}
		}


		for(PlotTreeNode probeModelNode : nodes) {
			// Every leaf is cast to CheckBoxCounterNode, so leaves of any other type throw here.
			final CheckBoxCounterNode curNode = (CheckBoxCounterNode)probeModelNode.getUserObject();

			if (curNode.isSelected()) {
				final CounterChartingQuery currentQuery = curNode.getChartingQuery();
				// The query is recorded before removal is tried, so a query whose removal fails is
				// still reported to the model below.
				queries.add(currentQuery);

				try {
					m_chartManager.removeQuery(ChartManager.getMainChartName(), currentQuery, false, false);
					m_queryManager.removeQueryFromCache(currentQuery);
					curNode.setVirtualAxis(0);
				} catch (final ChartModificationException e) {
					// A failure is logged and shown, and the loop goes on with the remaining
					// leaves.
					s_logger.severe(GHMessages.PlotTree_errRemovingQuery + e.getMessage());
					GeneralGUIUtils.showError(e.getMessage(), this);
				}
			}
		}

		// Empty charts are pruned and a single repack is requested after all removals, not once
		// per query.
		m_chartManager.removeEmptyCharts();
		m_chartManager.fireRepackNeeded();

		treeModel.updateSelectedQueries(queries, false);
		updateUI();
	}

	private Action createSummariseAction() {
		final AbstractAction ret = new AbstractAction(GHMessages.PlotTree_summarise) {
			@Override
            public void actionPerformed(final ActionEvent e) {
				// The leaf's grandparent's display text is offered as the default counter name in
				// the settings panel.
				String counterName = ((PlotTreeNode)m_selectedModelNode.getParent().getParent()).getDisplayText();
				final SummarisationPanel summaryPanel = new SummarisationPanel(counterName);
				if (JOptionPane.showConfirmDialog(PlotTree.this, summaryPanel, GHMessages.PlotTree_summarisationSetting, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null) == JOptionPane.OK_OPTION) {
					doSummary(summaryPanel.getPeriod(), summaryPanel.getCounterName());
				}
			}

			private void doSummary(final long period, final String counterBaseName) {
				final CheckBoxCounterNode node = (CheckBoxCounterNode)m_selectedModelNode.getUserObject();
				final long mrvId = node.getChartingQuery().getSeries1D().getMrvId();
				// The counter id is the BigDecimal user object of the dictionary counter, narrowed
				// to long.
				final long counterId = ((BigDecimal) ((DictionaryCounterImpl) node.getChartingQuery().getCounter()).getUserObject()).longValue();
				final long executionId = node.getChartingQuery().getSeries1D().getSeries2D().getInstanceId();
				Connection cn = null;
				try {
					// The connection is borrowed here and returned in the finally block, on
					// success and on failure alike.
					cn = m_chartManager.getProject().getDbConnectionPool().getConnection();
					final String sql = m_chartManager.getProject().getPTSummaryGenerator().createLogMeasurementSummarySQL(cn, executionId, counterId, mrvId, period, counterBaseName);
					final ShowSQLPanel sqp = new ShowSQLPanel(sql);
					final Object [] options = { GHMessages.PlotTree_execute, GHMessages.PlotTree_cancel };
					final int result = JOptionPane.showOptionDialog(PlotTree.this, sqp, GHMessages.PlotTree_summarisationSettings, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
							options, options[0]);

					// 0 is the index of the Execute option; Cancel or closing the dialog gives a
					// different value and nothing runs.
					if (result == 0) {
						// The statement is prepared from the text the panel returns, which is not
						// necessarily the generated SQL.
						final Job job = new DoSummaryJob(cn.prepareStatement(sqp.getSQL()));
						ProgressDialog pd = new ProgressDialog(PlotTree.this, new JobInfo(GHMessages.PlotTree_summariseLogMeasurementData, GHMessages.PlotTree_summarisingLogMeasurementData, null));
						// invokeAndWait blocks until the job ends, so the connection is not
						// released while the statement is still in use.
						pd.invokeAndWait(job);
					}
				} catch (final Exception ex) {
					// Errors are only printed to standard error; the user sees no message.
					ex.printStackTrace();
				} finally {
					if (cn != null) {
						try {
							// A failure to return the connection to the pool is printed and
							// otherwise ignored.
							m_chartManager.getProject().getDbConnectionPool().releaseConnection(cn);
						}
						catch (final GHException ghe) {
							ghe.printStackTrace();
						}
					}
				}
			}
		};

		return ret;
	}
}
