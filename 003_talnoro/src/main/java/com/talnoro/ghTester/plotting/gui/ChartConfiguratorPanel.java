/*
 * Builds the tabbed chart-configuration panel, whose tabs are data sets, templates, a check-box
 * counters tree and styles. The constructor wraps one PlotTree in a tree model provider and builds
 * a first model with nothing selected. It gives that model to the query manager and only then
 * builds the tabs, which read the provider, model and managers. reloadTree rebuilds the model from
 * the currently selected queries in an Eclipse Job run under a progress dialog, then swaps the new
 * model into the same tree. As an observer, update refreshes the data-sets table on template or
 * time-series changes and passes notifications on to the styles panel.
 */
package com.talnoro.ghTester.plotting.gui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.ChartManager;
import com.talnoro.ghTester.plotting.ChartQueryManager;
import com.talnoro.ghTester.plotting.actions.ChartingEvent;
import com.talnoro.ghTester.plotting.data.CounterChartingQuery;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNodeEditor;
import com.talnoro.ghTester.plotting.gui.tree.CheckBoxCounterNodeRenderer;
import com.talnoro.ghTester.plotting.gui.tree.PlotTree;
import com.talnoro.ghTester.plotting.gui.tree.model.DefaultPlotTreeModelProvider;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModel;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProvider;
import com.talnoro.ghTester.plotting.gui.tree.model.PlotTreeModelProviderException;
import com.talnoro.ghTester.plotting.model.ChartingSession;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ChartConfiguratorPanel extends JPanel implements Observer {
	/**
	 * This job is used to reload the contents of the tree
	 */
	private static class ReloadTreeJob extends Job {
		private final PlotTreeModelProvider treeModelProvider;
		private final ChartQueryManager queryManager;

		/**
		 * Set only by run, so it stays null when createModel throws.
		 */
		private PlotTreeModel treeModel;

		public ReloadTreeJob( final PlotTreeModelProvider treeModelProvider, final ChartQueryManager queryManager ) {
			super(GHMessages.ChartConfiguratorPanel_reloadTree);

			this.treeModelProvider = treeModelProvider;
			this.queryManager = queryManager;
		}

		public PlotTreeModel getTreeModel() {
			return this.treeModel;
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			// Keyed by each selected query's data-set unique name; two queries on the same data
			// set leave only the later one in iteration order.
			final Map<String, CounterChartingQuery> selectedQueries = new HashMap<>();
			for (final CounterChartingQuery query : this.queryManager.getSelectedQueries()) {
				selectedQueries.put(query.getDataSet().getUniqueName(), query);
			}

			try {
				this.treeModel = this.treeModelProvider.createModel(selectedQueries);
			} catch (final PlotTreeModelProviderException e) {
				// The exception travels inside the ERROR status, and reloadTree pulls its message
				// back out through getResult().getException().
				return new Status(IStatus.ERROR, "com.talnoro.ghTester", e.getMessage(), e);
			}

			return Status.OK_STATUS;
		}
	}

	private final Logger log = Logger.getLogger("com.talnoro.ghTester.plotting.gui.ChartConfiguratorPanel"); //$NON-NLS-1$

	private JPanel counterDetail;
	private GenericChartStylesPanel genericStylesPanel;
	private final ChartingSession chartingSession;
	private final ChartManager chartManager;
	private final ChartQueryManager chartQueryManager;
	private ChartTemplatePanel chartTemplatePanel;
	private DataSetsSelectionPanel dataSetsSelectionPanel;
	/**
	 * The model built at construction with an empty selection. reloadTree puts its new model on
	 * the tree but never reassigns this field.
	 */
	private final PlotTreeModel probeCounterTreeModel;
	private final PlotTreeModelProvider probeTreeModelProvider;

	public ChartConfiguratorPanel(final ChartingSession chartingSession, final ChartManager chartManager,
			final ChartQueryManager chartQueryManager, final List<SelectedTimeSeries> timeSeries) throws PlotTreeModelProviderException {
		this.chartingSession = chartingSession;
		this.chartManager = chartManager;
		this.chartQueryManager = chartQueryManager;

		// The provider owns the PlotTree. The counters tab and reloadTree both fetch it through
		// getTree, so they act on the same tree instance.
		this.probeTreeModelProvider = new DefaultPlotTreeModelProvider(chartQueryManager, timeSeries, chartManager, new PlotTree(chartManager, chartQueryManager));
		// An empty map means no counter starts out selected.
		this.probeCounterTreeModel = this.probeTreeModelProvider.createModel(new HashMap<>());

		chartQueryManager.setTreeModel(this.probeCounterTreeModel);

		initGUI();
	}

	private ChartTemplatePanel createChartTemplatePanel() {
		// Templates are kept in a ChartTemplates folder at the project root, which is created here
		// if absent: force false, local true, no progress monitor.
		final IContainer root = this.chartingSession.getProject().getRoot();

		if (root.findMember("ChartTemplates") == null) { //$NON-NLS-1$
			try {
				root.getFolder(new Path("ChartTemplates")).create(false, true, null); //$NON-NLS-1$
			} catch (final CoreException e) {
				// A CoreException is rethrown unchecked, so the constructor fails through initGUI.
				throw new RuntimeException(e);
			}
		}

		return new ChartTemplatePanel(this.chartingSession, this.chartManager, this.chartQueryManager);
	}

	/**
	 * Each call replaces counterDetail and adds the shared tree to a new scroll pane. Swing moves
	 * a component to its newest parent, so a later call takes the tree out of an earlier returned
	 * panel.
	 */
	public Component createCountersLegendsPanel() {
		final JPanel canvas = new JPanel();
		canvas.setLayout(new BorderLayout());

		this.counterDetail = new JPanel();
		this.counterDetail.setLayout(new BorderLayout());
		this.counterDetail.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final PlotTree theTree = this.probeTreeModelProvider.getTree();
		theTree.setRowHeight(20);
		theTree.setModel(this.probeCounterTreeModel);
		theTree.setCellRenderer(new CheckBoxCounterNodeRenderer(this.chartManager, this.chartQueryManager));
		// The editor is used only because the tree is made editable on the next line; this is what
		// lets the node check boxes be toggled.
		theTree.setCellEditor(new CheckBoxCounterNodeEditor(theTree, this.chartManager, this.chartQueryManager));
		theTree.setEditable(true);
		theTree.setRootVisible(true);
		this.counterDetail.add(new JScrollPane(theTree), BorderLayout.CENTER);
		canvas.add(this.counterDetail, BorderLayout.CENTER);

		return canvas;
	}

	private DataSetsSelectionPanel createDataSetsPanel() {
		return new DataSetsSelectionPanel(this.chartingSession, this.probeTreeModelProvider, this.chartManager.getTimeSeriesController());
	}

	private GenericChartStylesPanel createStylesPanel() {
		return new GenericChartStylesPanel(this.chartManager);
	}

	public ChartQueryManager getChartQueryManager() {
		return this.chartQueryManager;
	}

	public ChartTemplatePanel getTemplatePanel() {
		return this.chartTemplatePanel;
	}

	private void initGUI() {
		setLayout(new BorderLayout());

		final JTabbedPane tabs = new JTabbedPane();
		// Tab order is data sets 0, templates 1, counters 2, styles 3. Each panel is stored in its
		// field as it is added, for later use by update and getTemplatePanel.
		tabs.addTab(GHMessages.ChartConfiguratorPanel_dataSet, this.dataSetsSelectionPanel = createDataSetsPanel());
		tabs.addTab(GHMessages.ChartConfiguratorPanel_templates, this.chartTemplatePanel = createChartTemplatePanel());
		tabs.addTab(GHMessages.ChartConfiguratorPanel_counters, createCountersLegendsPanel());
		tabs.addTab(GHMessages.ChartConfiguratorPanel_styles, this.genericStylesPanel = createStylesPanel());

		add(tabs, BorderLayout.CENTER);
		// Index 2 opens the panel on the Counters tab.
		tabs.setSelectedIndex(2);
	}

	public void reloadTree() {

		// the tree model is rebuilt in a job shown under a progress dialog

		final ReloadTreeJob monitorable = new ReloadTreeJob(this.probeTreeModelProvider, this.chartQueryManager);
		final ProgressDialog progressDialog = new ProgressDialog(this, new JobInfo(GHMessages.ChartConfiguratorPanel_testFinished, GHMessages.ChartConfiguratorPanel_executingQuery,
				GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/RIT_48.png")));//$NON-NLS-1$
		progressDialog.disableCancel();
		// Job.getResult is null for a job that has not finished, so the checks below rely on the
		// job being done when invokeAndWait returns.
		progressDialog.invokeAndWait(monitorable);

		// On an error the message shows the exception text, or an empty string when there is none,
		// and the tree keeps its current model.
		if (monitorable.getResult().getSeverity() == IStatus.ERROR) {
			final Throwable ex = monitorable.getResult().getException();
			final String message = ex != null ? ex.getMessage() : ""; //$NON-NLS-1$
			GeneralGUIUtils.showError(MessageFormat.format(GHMessages.ChartConfiguratorPanel_errCreatingTree, message), null);

			return;
		}

		final PlotTreeModel model = monitorable.getTreeModel();
		// A non-error result with no model is logged and then thrown unchecked to the caller.
		if (model == null) {
			this.log.severe("Failed to retrieve the Probe Model"); //$NON-NLS-1$
			throw new RuntimeException("Failed to retrieve the Probe Model"); //$NON-NLS-1$
		}

		// Any other non-OK severity, such as a warning or cancel, also leaves the tree unchanged.
		if (!monitorable.getResult().isOK()) {
			return;
		}

		final PlotTree theTree = this.probeTreeModelProvider.getTree();
		theTree.setModel(model);
		// After the model swap, nodes for selected counters are expanded and the tree is repainted
		// so the new state shows.
		theTree.expandSelected();
		theTree.repaint();
	}

	@Override
	public void update(final Observable observable, final Object command) {
		if (command instanceof ChartingEvent<?>) {
			final ChartingEvent<?> event = (ChartingEvent<?>) command;
			// Only these two event types change the data-set list. A failed table update is logged
			// and returns early, which also skips the styles panel below.
			if (event.getEventType() == ChartingEvent.EventType.TEMPLATE_LOADED || event.getEventType() == ChartingEvent.EventType.TIME_SERIES_CHANGED) {
				try {
					this.dataSetsSelectionPanel.updateTable();
				} catch (final PlotTreeModelProviderException e) {
					this.log.severe(new StringBuilder("Error Updating the Selected Data Sets ").append(e.getMessage()).toString()); //$NON-NLS-1$
					return;
				}
			}
		}

		// Every other notification reaches the styles panel, whether or not it is a ChartingEvent.
		this.genericStylesPanel.update(observable, command);
	}
}
