/*
 * Shows the stored results of one suite execution, or of one test cycle, as a results tree table
 * with a reports area below it. The head holds an instance combo box whose model lists the
 * executions of the current suite; a change in that combo, a toolbar reload or a test cycle
 * display all end in X_reloadTree, which loads children on a SwingWorker and then rebuilds the
 * tree table through X_refreshTreeTable. A card panel switches between loading, error and table
 * views while this happens. Deep links are opened by background threads that wait on two latch
 * maps, one keyed by suite id and one by execution URI, then select the linked row on the event
 * thread. Layout state is saved to and restored from a Config subtree.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProvider;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSourceProviderFactory;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorWindowBuilder;
import com.talnoro.ghTester.gui.messagecomparison.ShowComparatorWindowAction;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.PerformanceTestResultsView;
import com.talnoro.ghTester.gui.testrun.TestCycleUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.plotting.gui.model.SelectedTimeSeries;
import com.talnoro.ghTester.plotting.util.resources.ChartingResourceManager;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceTreePathIdentity;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.runtime.TestActionConsoleEvent;
import com.talnoro.ghTester.suite.archive.policies.ui.ModifySuiteRunArchivePolicyAction;
import com.talnoro.ghTester.testrun.TestCycleDefinition;
import com.talnoro.ghTester.unifiedreporting.ui.URBulkPublishingAction;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.lang.Provider;
import com.talnoro.utils.concurrent.Futures;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.TableColumnPersistor;
import com.talnoro.utils.genericGUI.TreePathSnapShot;
import com.talnoro.utils.genericGUI.table.WrappingTableHeader;
import com.jidesoft.action.CommandBar;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableModel;

/**
 * Serves both as a gallery view of results and as the source of settings for a results deletion
 * action; the members at the end supply the deletion dialog's texts and type.
 */
public class SuiteResultsView implements ResultsGalleryView, DeletableTestResults {
	/**
	 * Config keys under CONFIG_CONSTANT and then TABLE_PANEL_CONFIG; saveState and restoreState
	 * must use the same nesting.
	 */
	private static final String COLUMN_WIDTHS             = "columnWidths";
	private static final String SELECTED_ROW              = "selectedRow";
	private static final String CURRENT_REPORT            = "selectedTab";
	private static final String SPLIT_LOCATION_CONFIG     = "splitLocation";
	private static final String TABLE_PANEL_CONFIG        = "tablePanel";
	private static final String CONFIG_CONSTANT           = "suitePanel";

	private final JPanel m_body = new JPanel();
	private final JPanel m_head = new JPanel();

	/**
	 * Built by X_doHeadLayout during construction; m_testCycle is still null then, so the
	 * constructor always creates it.
	 */
	private InstanceComboBoxFactory.Model m_model;
	private JSplitPane m_splitPane;

	private IApplicationItem                m_suiteResource;

	private ReportsComponent                m_reportsComponent;
	private ResultsTreeTable                m_treeTable;
	private ResultsTreeTableModel           m_treeTableModel;
	private JScrollPane                     m_treeTablePane;

	private final IWorkbenchWindow              m_window;
	private final ChartingResourceManager		m_resourceManager;
	private final GHTesterWorkspace             m_workspace;
	/**
	 * Expansion snapshot of the tree table being replaced; null until a second tree is built,
	 * which is what makes X_refreshTreeTable treat the first load differently.
	 */
	private TreePathSnapShot                m_treeState= null;
	private JComboBox                       m_instanceComboBox;
	/**
	 * Latches for deep links waiting on the instance list, keyed by suite id; they reach the model
	 * through reloadInstances and are removed by the waiting thread whether or not they were
	 * counted down.
	 */
	private final Map<String, CountDownLatch> instanceComboLatches = new HashMap<String, CountDownLatch>();
	/**
	 * Latches for deep links waiting on a tree load, keyed by the URI "scenario-execution-data:"
	 * plus the suite execution id; X_refreshTreeTable counts one down when the root scenario URI
	 * matches.
	 */
	private final Map<URI, CountDownLatch>    treeLatches = new HashMap<URI, CountDownLatch>();
	private TestCycleDefinition             m_testCycle;

	/**
	 * Holds the table, error and loading cards; only one is visible, chosen by name through the
	 * CardLayout.
	 */
	private final JPanel m_cards = new JPanel( new CardLayout());
	private static final String TABLE_CARD = "table";
	private static final String ERROR_CARD = "error";
	private static final String LOADING_CARD = "loading";

	/**
	 * Toolbar action opening probe charts for the selected row; setProbeResultsEnabledState
	 * enables it only while a suitable row is selected.
	 */
	@SuppressWarnings("serial")
	private final Action showProbeResultsAction = new AbstractAction(
	        GHMessages.SuiteResultsView_probeResult1,
            GeneralGUIUtils.getIcon("com/talnoro/ghTester/report/chart16.png")) {{
                putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteResultsView_probeResult2);
            }
        @Override
        public void actionPerformed(ActionEvent e) {
            showProbeResults();
        }
    };

	private static final Logger log = Logger.getLogger(SuiteResultsView.class.getName());

	/**
	 * Builds the head and body at once, so m_model, the combo box, the cards and the split pane
	 * exist before any other method runs.
	 */
	public SuiteResultsView(GHTesterWorkspace workspace, IWorkbenchWindow window, ChartingResourceManager resourceManager ) {
		m_workspace = workspace;
		m_window = window;
		this.m_resourceManager = resourceManager;
		m_suiteResource  = null;
		X_doLayout();
	}

	/**
	 * Passes the pending instance latches along with the refresh so deep links that wait on the
	 * instance list can learn when it has loaded.
	 */
	public void reloadInstances(){
		m_model.refresh(instanceComboLatches);
	}

	/**
	 * Everything showProbeResults needs for one selection, gathered in one place so the enabled
	 * state and the action use the same lookup.
	 */
	private static class ProbeResultInfo {
	    public final long testId;
        public final ExecutedScenarioDetails details;
        public final EditableResource resource;

        public ProbeResultInfo(long testId, ExecutedScenarioDetails details, EditableResource resource) {
            this.testId = testId;
            this.details = details;
            this.resource = resource;
        }
    }

    /**
     * Returns null when there is no tree table, no selected row, or no editable resource for the
     * owning suite. The test id is parsed from the scheme-specific part of the scenario URI, so a
     * part of "42" gives 42; the parent chain is then walked up to the nearest
     * ExecutedSuiteDetails, whose resource id finds the resource.
     */
    private ProbeResultInfo getSelectedProbeResultInfo() {
        if( m_treeTable == null || m_treeTable.getTree().getSelectionPath() == null ) {
            return null;
        }

        ExecutedResourceTreePathIdentity selection = (ExecutedResourceTreePathIdentity) m_treeTable.getTree().getSelectionPath().getLastPathComponent();
        ExecutedScenarioDetails details = selection.getDetails().getExecutedScenarioDetails();
        long testId = Long.parseLong( details.getURI().getRawSchemeSpecificPart() );

        ExecutedResourceDetails suite = details.getParent();
        while( !(suite instanceof ExecutedSuiteDetails) ) {
            suite = suite.getParent();
        }

        String resourceId = ((ExecutedSuiteDetails) suite).getResourceID();
        EditableResource resource = this.m_workspace.getProject().getApplicationModel().getEditableResource( resourceId );
        if( resource == null ) {
            return null;
        }

        return new ProbeResultInfo( testId, details, resource );
    }

    /**
     * Returns quietly when nothing suitable is selected; any failure in saving probe state or
     * opening the frame is rethrown unchecked.
     */
    public void showProbeResults() {
        try {
            ProbeResultInfo info = getSelectedProbeResultInfo();
            if( info == null ) {
                return;
            }
            Config probeConfig = this.m_workspace.getProject().getResultReader().saveProbeState( info.details );
            // Opens one time series spanning the scenario's start to its end time, or to the
            // current time when no end time is recorded.
            PerformanceTestResultsView.openResultsFrame(this.m_body, this.m_resourceManager, info.resource, Collections.singletonList(new SelectedTimeSeries(info.details.getResult().getStartTime(), X_nowOrThen(info.details.getResult().getEndTime()), info.testId, null, info.details.getDisplayLabel(), probeConfig)));
        } catch (Exception e) {
            throw new RuntimeException( e );
        }
    }

    /**
     * The combo model's selected execution, or null when none is selected; getExecutionIds relies
     * on that null.
     */
    public Object getSuiteExecutionId(){
		return m_model.getSelectedItem();
	}

	public String getSuiteId(){
		return m_suiteResource.getID();
	}

	@Override
	public JComponent getBodyComponent() {
		return m_body;
	}

	@Override
	public JComponent getHeadComponent() {
		return m_head;
	}

	/**
	 * Each missing Config level ends the restore early, so a partial config leaves the divider and
	 * report tab as they are.
	 */
	@Override
	public void restoreState(Config config) {
		Config suiteResultsViewConfig = config.getChild(CONFIG_CONSTANT);

		if (suiteResultsViewConfig == null) {
			return;
		}

		Config tablePanelConfig = suiteResultsViewConfig.getChild(TABLE_PANEL_CONFIG);
		if (tablePanelConfig == null) {
			return;
		}

		if (m_treeTable != null) {
			// An unsaved row reads as -1 and is treated as row 0; a saved row at or beyond the
			// current row count is ignored, so 7 with 5 rows selects nothing.
			int selectedRow = tablePanelConfig.getInt(SELECTED_ROW, -1);
			if (selectedRow < m_treeTable.getRowCount()) {
				if (selectedRow == -1) {
					selectedRow = 0;
				}
				m_treeTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
			}

			String widths = tablePanelConfig.getString(COLUMN_WIDTHS);
			if (widths != null) {
				TableColumnPersistor.applyColumnWidths(widths, m_treeTable);
			}
		}

		// Report tab and divider are restored even when no tree table exists yet.
		int selectedTab = tablePanelConfig.getInt(CURRENT_REPORT, -1);
		if (selectedTab != -1) {
			m_reportsComponent.setCurrentReport(selectedTab);
		}
		int dividerLocation = tablePanelConfig.getInt(SPLIT_LOCATION_CONFIG, -1);
		if (dividerLocation != -1) {
			m_splitPane.setDividerLocation(dividerLocation);
		} else {
			// With no saved divider position, the top pane gets a fifth of the height as a
			// proportional location.
			m_splitPane.setDividerLocation(0.2d);
		}
	}

	@Override
	public void saveState(Config config) {
		// Creates fresh child configs each time rather than updating existing ones.
		Config suiteResultsViewConfig = config.createNew(CONFIG_CONSTANT);
		Config tablePanelConfig = suiteResultsViewConfig.createNew(TABLE_PANEL_CONFIG);
		if (m_treeTable != null) {
			int selectedRow = m_treeTable.getSelectedRow();
			// No selection is simply not written, which restoreState later reads as -1 and turns
			// into row 0.
			if (selectedRow != -1) {
				tablePanelConfig.set(SELECTED_ROW, selectedRow);
			}
			tablePanelConfig.set(COLUMN_WIDTHS, TableColumnPersistor.getColumnWidths(m_treeTable));
		}

		tablePanelConfig.set(CURRENT_REPORT, m_reportsComponent.getCurrentReport());
		tablePanelConfig.set(SPLIT_LOCATION_CONFIG, m_splitPane.getDividerLocation());

		suiteResultsViewConfig.addChild(tablePanelConfig);
		config.addChild(suiteResultsViewConfig);
	}

	/**
	 * Opens a deep link in one of two ways: test cycle ids need no instance list, while suite ids
	 * first wait for the combo to load and then choose the linked execution.
	 */
	@Override
	public void setSelection(DeepLink link) {
		try {
			final String suiteId = link.getSuiteId();
			// This URI must equal the root scenario URI that X_refreshTreeTable checks, or the
			// tree latch is never counted down and the wait times out.
			final URI suiteExecutionAwaitingTreePopulation = new URI("scenario-execution-data:" + link.getSuiteExecutionId());

			// For a test cycle the tree is rebuilt directly, and
			// X_selectResourceExecutionInTreeTable skips its latch wait in this case.
			if (TestCycleUtils.isResourceId(suiteId)) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						X_selectResourceExecutionInTreeTable(link, suiteExecutionAwaitingTreePopulation);
						X_displayTestCycle();
					}
				});
			} else {
				// Both latches are registered before reloadInstances runs, so the refresh and the
				// next tree build can find them.
				final CountDownLatch latch = new CountDownLatch(1);
				instanceComboLatches.put(suiteId, latch);
				treeLatches.put(suiteExecutionAwaitingTreePopulation, new CountDownLatch(1));

				Thread awaitInstancesThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Waits at most five seconds for the instance list; the map entry is
							// dropped whatever the outcome so a later link for the same suite
							// starts fresh.
							boolean countedDown = latch.await(5, TimeUnit.SECONDS);
							instanceComboLatches.remove(suiteId);

							if (countedDown) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										String suiteExecutionId = link.getSuiteExecutionId();

										X_selectResourceExecutionInTreeTable(link, suiteExecutionAwaitingTreePopulation);

										// If the linked execution is already selected, setting it
										// again would not change the combo, so the tree is
										// reloaded directly; otherwise the new combo selection is
										// relied on to load the tree and count down the tree
										// latch.
										Long suiteExecutionIdAsLong = Long.valueOf(suiteExecutionId);
										// this reloads the tree with the results from the suite execution
										if (suiteExecutionIdAsLong.equals(m_instanceComboBox.getSelectedItem())) {
											ExecutedScenarioDetails selectedDetails = m_model.getValue();
											X_reloadTree(selectedDetails);
										} else {
											// Passing a long boxes it to Long, matching the Long
											// compared against the combo's selected item just
											// above.
											m_instanceComboBox.setSelectedItem(suiteExecutionIdAsLong.longValue());
										}
									}
								});
							} else {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										log.warning("Problem (instance combo latch timeout) attempting to open DeepLink: " + link);
										GeneralGUIUtils.showWarning(MessageFormat.format(
												GHMessages.SuiteResultsView_thereWasAProblemFinding,
												suiteId), m_treeTable);
									}
								});
							}

						} catch (InterruptedException e) {
							// Restores the interrupt flag so the thread's owner can still see it.
							Thread.currentThread().interrupt();
						}
					}
				});

				awaitInstancesThread.setName(GHMessages.SuiteResultsView_awaitingSuite);
				awaitInstancesThread.start();

				// Runs after the waiting thread starts, so the latch is already being awaited when
				// the refresh begins.
				reloadInstances();
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ResourceSelection getSelection() {
		// Needs a tree table, which exists only after the first tree load has finished.
		return m_treeTable.getTreeSelection();
	}

	@Override
	public EditableResource getResource() {
		// Looked up by id on every call, so a resource replaced in the application model is still
		// found.
		if (m_suiteResource == null) {
			return null;
		}
		return m_workspace.getProject().getApplicationModel().getEditableResource(m_suiteResource.getID());
	}

	@Override
	public void setResource(EditableResource resource) {
		// Suite and test cycle modes exclude each other: setting a resource clears the cycle, and
		// setTestCycle clears the resource.
		m_testCycle = null;
		m_suiteResource = m_workspace.getProject().getApplicationModel().getItem(resource.getID());
		X_refreshState();
	}

	@Override
	public TestCycleDefinition getTestCycle() {
		return m_testCycle;
	}

	@Override
	public void setTestCycle(TestCycleDefinition testCycle) {
		m_suiteResource = null;
		m_testCycle = testCycle;
		// Refresh comes first so the combo is disabled and cleared before the cycle's own tree is
		// loaded.
		X_refreshState();
		X_displayTestCycle();
	}

	@Override
	public IAction getDeleteAction() {
		// Results of a test cycle cannot be deleted from this view, so no action is returned for
		// them.
		return m_testCycle != null ? null : new DeleteTestResultsAction(m_workspace.getProject(), this);
	}

	private void X_refreshState() {
		// The instance combo only applies to suites, so it is disabled in test cycle mode.
		m_instanceComboBox.setEnabled( m_testCycle == null );

		m_model.setSelectedItem(null);
		reloadInstances();
		// Old and new values are the negated pair of the cycle test, telling listeners whether
		// deletion is now available.
		getBodyComponent().firePropertyChange("deleteProperty", m_testCycle != null, m_testCycle == null);

		setProbeResultsEnabledState();
	}

	/**
	 * A change of the model's instance property rebuilds the tree for the new execution, and
	 * opening the popup refreshes the list so executions added since the last load appear.
	 */
	private JComboBox X_createInstanceComboBox(InstanceComboBoxFactory.Model model) {
		InstanceComboBoxFactory.Component comboBox = InstanceComboBoxFactory.createComponent(model, m_workspace.getProject());

		comboBox.addPropertyChangeListener( "INSTANCE_PROPERTY", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				ExecutedScenarioDetails executedScenarioDetails = (ExecutedScenarioDetails)evt.getNewValue();
				X_reloadTree(executedScenarioDetails);
			}
		});
		comboBox.addPopupMenuListener( new PopupMenuListener() {
			@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) { reloadInstances(); }
			@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
			@Override public void popupMenuCanceled(PopupMenuEvent e) {}
		});
		GuideAccessibles.guideEnable( comboBox, "instance" );
		return comboBox;
	}

	/**
	 * A null time means no recorded end, so the current time is used.
	 */
	private long X_nowOrThen( Long time ) {
		return time == null ? System.currentTimeMillis() : time.longValue();
    }
	/**
	 * Needs m_testCycle to be set; builds the cycle's executed details from its name, id, dates
	 * and execution id and loads them like any suite execution.
	 */
	private void X_displayTestCycle() {
		ExecutedScenarioDetails executedScenarioDetails = TestCycleUtils.createTestCycleExecutedScenarioDetails(m_workspace.getProject(), m_testCycle.getName(), m_testCycle.getId(), m_testCycle.getCreatedOn(), m_testCycle.getClosedOn(), m_testCycle.getExecutionId());
		X_reloadTree(executedScenarioDetails);
	}

	private void X_doHeadLayout() {
		if (m_testCycle != null) {
			X_displayTestCycle();
		} else {
			// The provider reads m_suiteResource on every fetch, so later setResource calls reach
			// the same model without rebuilding it; SQL errors from fetching show the error card.
			m_model = InstanceComboBoxFactory.createModel(InstanceComboBoxFactory.createFetcher(m_workspace.getProject(), new Provider<IApplicationItem>() {
				@Override
				public IApplicationItem get() {
					return m_suiteResource;
				}
			}, sqle -> X_setError(sqle) ));
		}

		// Label in column 0, a 5 pixel gap, then the combo in column 2.
		m_head.setLayout( new TableLayout(
			new double   [][] { {TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, // Columns
								 {TableLayout.PREFERRED}}));                       // Rows
		m_head.add( new JLabel( GHMessages.SuiteResultsView_instance ), "0,0" );
		m_instanceComboBox = X_createInstanceComboBox(m_model);
		m_head.add( m_instanceComboBox,"2,0" );

	}

	/**
	 * Shows only the first line of the SQL message, so "a\nb" displays "a"; a null message gives
	 * an empty label. The error card then replaces whatever was showing.
	 */
	private void X_setError(SQLException sqle){
		String msg = sqle.getLocalizedMessage();

        if (msg != null) {
            msg = msg.split("\\n")[0];
        } else {
            msg = "";
        }

        errorLabel.setText(msg);

        ((CardLayout) m_cards.getLayout()).show(m_cards, ERROR_CARD);
	}

	/**
	 * Shared by X_setError and the error panel, so setting its text updates the visible error
	 * card.
	 */
	private final JLabel errorLabel = new JLabel("");
	/**
	 * The tree load still running, or null when none is; X_reloadTree cancels it before starting
	 * another.
	 */
	private SwingWorker<Void, Void> m_resultsLoader;

	private JPanel createErrorPanel() {
		JPanel ret = new JPanel(new BorderLayout());

		JPanel errorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		errorPanel.add(new JLabel(GHMessages.TabularResultsPanel_errGetting));
		ret.add(errorPanel, BorderLayout.NORTH);

		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		msgPanel.add(errorLabel);
		ret.add(msgPanel, BorderLayout.CENTER);

		return ret;
	}

	private JPanel createLoadingPanel() {
		JPanel ret = new JPanel(new BorderLayout());

		JPanel msgPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		msgPanel.add(new JLabel(GHMessages.SuiteResultsView_loadingResults));
		ret.add(msgPanel, BorderLayout.CENTER);

		return ret;
	}

	private void X_doBodyLayout() {
		m_treeTablePane = new JScrollPane();
		// Minimum height keeps the table pane visible when the split divider is dragged up.
		m_treeTablePane.setMinimumSize(new Dimension(0,64));

		m_cards.add(m_treeTablePane, TABLE_CARD);
		m_cards.add(createErrorPanel(), ERROR_CARD);
		m_cards.add(createLoadingPanel(), LOADING_CARD);


		m_reportsComponent = new ReportsComponent(m_workspace, m_window);
		// Cards on top and reports below, so error and loading states hide only the table part.
		m_splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT, m_cards, m_reportsComponent.getComponent());
		m_splitPane.setBorder(null);

		// One fill column; rows are the toolbar, a 5 pixel gap, then the split pane taking the
		// rest.
		m_body.setLayout(new TableLayout(
				new double	[][] {
						{TableLayout.FILL},
						{TableLayout.PREFERRED, 5, TableLayout.FILL}
						}));

		CommandBar toolbar = new CommandBar();

        toolbar.add(new AbstractAction(GHMessages.SuiteResultsView_reload1,
            ImageRegistry.getImage(SharedImages.REFRESH)) {{
                putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteResultsView_reload2);
            }
        		@Override
        		public void actionPerformed(ActionEvent e) {
        			// In test cycle mode the whole cycle is set again; otherwise the instance list
        			// is refreshed keeping the current selection and the tree is reloaded for it.
        			if (m_testCycle != null && m_suiteResource == null) {
        				setTestCycle(m_testCycle);
        			} else {
        				m_model.refresh(m_model.getSelectedItem());
        				X_reloadTree(m_model.getValue());
        			}
        		}
        	});

        toolbar.addSeparator();
        toolbar.add(this.showProbeResultsAction);

        GeneralGUIUtils.addActions(toolbar, X_getActions());

        toolbar.addSeparator();

        // Archive policy and publishing actions only act on test suite resources; any other
        // resource gives them null.
        toolbar.add(new ModifySuiteRunArchivePolicyAction(m_window.getFrame(), m_workspace.getProject(), new Provider<EditableResource>() {
            @Override
            public EditableResource get() {
                EditableResource resource = getResource();
                if (resource instanceof TestSuiteResource) {
                    return (TestSuiteResource) resource;
                }
                return null;
            }
        }));

        toolbar.addSeparator();
        toolbar.add( new URBulkPublishingAction(
                m_window.getFrame(),
                m_workspace.getProject(),
                new Provider<EditableResource>() {
                    @Override
                    public EditableResource get() {
                        EditableResource resource = getResource();
                        if (resource instanceof TestSuiteResource) {
                            return (TestSuiteResource) resource;
                        }
                        return null;
                    }
                },
                new Provider<ExecutedScenarioDetails>() {
                    @Override
                    public ExecutedScenarioDetails get() {
                        // The model value is type-checked so a missing or unexpected value reaches
                        // the action as null.
                        Object obj = m_model.getValue();
                        if (obj instanceof ExecutedScenarioDetails) {
                            return (ExecutedScenarioDetails) obj;
                        }
                        return null;
                    }
                }
        ));

		m_body.add(toolbar,	"0,0");
		m_body.add(m_splitPane, "0,2");
	}

	private void X_doLayout() {
		X_doHeadLayout();
		X_doBodyLayout();
	}

	private Action [] X_getActions() {
		// The tree table is replaced on every reload, so the actions get the current tree through
		// a provider, null before the first load.
		return ResultsTreeTable.getActions( new Provider<JTree>() { public JTree get() { return m_treeTable == null ? null : m_treeTable.getTree(); }}, true);
	}

	/**
	 * A null root clears the table view and starts no load. Otherwise any earlier load is
	 * cancelled and the loading card shown, so a slow earlier load cannot replace a newer one.
	 */
	private void X_reloadTree(final ExecutedScenarioDetails rootScenario) {
		if (rootScenario == null) {
			m_treeTablePane.setViewportView(null);
			return;
		}
		if( m_resultsLoader != null ) {
			m_resultsLoader.cancel(true);
		}

		((CardLayout) m_cards.getLayout()).show(m_cards, LOADING_CARD);

		m_resultsLoader = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				//pull in the stuff that could take a while in the background thread
				rootScenario.getTreePathIdentity().getDetails().getChildren();
				return null;
			}

			@Override
			protected void done(){
				// A cancelled worker has been superseded, so it must not clear m_resultsLoader or
				// touch the view.
				if( isCancelled() ){
					return;
				}
				m_resultsLoader = null;
				X_refreshTreeTable(rootScenario);
				((CardLayout) m_cards.getLayout()).show(m_cards, TABLE_CARD);
			}
		};
		m_resultsLoader.execute();
	}

	/**
	 * Builds a new tree table for the root scenario, carrying over column widths and expanded
	 * paths from the previous table, then tells any waiting deep link that this root has loaded.
	 */
	private void X_refreshTreeTable( final ExecutedScenarioDetails rootScenario ) {
		String widths = null;
		if (m_treeTable != null) {
			widths = TableColumnPersistor.getColumnWidths(m_treeTable);
			m_treeState= new TreePathSnapShot(m_treeTable.getTree());
		}

		m_treeTableModel = new ResultsTreeTableModel(rootScenario);
		( (ExecutedSuiteDetails)rootScenario.getParent() ).addPropertyChangeListener( new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A label change is also written to the result database, keyed by the suite URI's
				// scheme-specific part.
				if( "label".equals( evt.getPropertyName() ) ) {
					String id = ((ExecutedSuiteDetails)evt.getSource()).getURI().getSchemeSpecificPart();
					m_workspace.getProject().getDatabaseResultWriter().setLabel( Futures.of( id ), (String)evt.getNewValue());
				}
				// Builds the path from the topmost ancestor down to the changed node, then drops
				// the top; for a chain Q, P, S this fires a change for P, S. With no parent the
				// path ends empty and the model value becomes the node's first child instead.
				LinkedList<ExecutedResourceTreePathIdentity> path = new LinkedList<ExecutedResourceTreePathIdentity>();
				ExecutedResourceDetails walk = (ExecutedResourceDetails)evt.getSource();
				do {
					path.addFirst( walk.getTreePathIdentity());
				} while ((walk = walk.getParent()) != null );
				path.removeFirst();

				if( !path.isEmpty() ) {
					m_treeTableModel.fireTreeNodesChanged( m_treeTableModel, path.toArray());
				} else {
					m_model.setValue( (ExecutedScenarioDetails)( (ExecutedResourceDetails) evt.getSource()).getChildren().get(0));
				}
			}
		});
		m_treeTable = new ResultsTreeTable(m_window, m_workspace.getProject(), m_treeTableModel, m_testCycle != null);
		m_treeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// First load expands one level; later loads reapply the snapshot taken from the replaced
		// table.
		if (m_treeState == null) {
			m_treeTable.expand(1);
		} else {
			m_treeState.expandPaths(m_treeTable.getTree());
		}

		if( widths != null ) {
			TableColumnPersistor.applyColumnWidths( widths, m_treeTable );
		}

		m_treeTablePane.setViewportView(m_treeTable);

		WrappingTableHeader wth = new WrappingTableHeader();
		wth.addToTable(m_treeTable);

		// Reports follow the selection only once a selection change has settled, and the probe
		// action's enabled state is refreshed with it.
		m_treeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					m_reportsComponent.reloadReports(X_getSelectedExecutedResourceDetails());
					SuiteResultsView.this.setProbeResultsEnabledState();
				}
			}
		});

		// On first load selecting row 0 fires the listener above, which loads the reports; with a
		// snapshot the reports are reloaded directly for the current selection.
		if (m_treeState == null) {
			if (m_treeTable.getRowCount() != 0) {
				m_treeTable.getSelectionModel().setSelectionInterval(0, 0);
			}
		} else {
			m_reportsComponent.reloadReports(X_getSelectedExecutedResourceDetails());
		}

		URI rootScenarioURI = rootScenario.getURI();
		// Counting down here releases a deep link thread waiting on this execution URI.
		if (treeLatches.containsKey(rootScenarioURI)) {
            treeLatches.get(rootScenarioURI).countDown();
        }
	}

	private void setProbeResultsEnabledState() {
	    this.showProbeResultsAction.setEnabled(this.getSelectedProbeResultInfo() != null);
	}

	private ExecutedResourceDetails X_getSelectedExecutedResourceDetails() {
		int row = m_treeTable.getSelectedRow();
		if (row != -1) {
			// Column 0 of the model is mapped to its view index so the details are read correctly
			// even after columns are moved.
			return (ExecutedResourceDetails) m_treeTable.getValueAt(row, m_treeTable.convertColumnIndexToView(0));
		}
		return null;
	}

	/**
	 * Waits on a background thread for the tree of the linked execution, then selects the linked
	 * resource row on the event thread and may open the comparator window; test cycles do not
	 * wait.
	 */
	private void X_selectResourceExecutionInTreeTable(final DeepLink link, final URI suiteAwaitingTreePopulation) {
		final boolean isTestCycle = TestCycleUtils.isResourceId(link.getSuiteId());
		final CountDownLatch latch = treeLatches.get(suiteAwaitingTreePopulation);

		Thread awaitTreeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A missing latch is never read for test cycles because the wait is skipped;
					// suites wait at most five seconds.
					boolean countedDown = (isTestCycle) ? true : latch.await(5, TimeUnit.SECONDS);
					treeLatches.remove(suiteAwaitingTreePopulation);

					if (countedDown) {
						SwingUtilities.invokeLater(new Runnable() {
							@SuppressWarnings("unchecked")
							@Override
							public void run() {
								TableModel tableModel = m_treeTable.getModel();
								String applicationItemExecutionId = link.getApplicationItemExecutionId();

								try {
									URI executedResourceURI = null;
									
									// Only suite and test resources map to a URI scheme; any other
									// item type leaves the URI null and nothing is selected.
									if ("test_suite_resource".equals(link.getApplicationItemType())) {
										executedResourceURI = new URI("scenario-execution-data:" + applicationItemExecutionId);
									} else if ("test_resource".equals(link.getApplicationItemType())) {
										executedResourceURI = new URI("test-execution-data:" + applicationItemExecutionId);
									}
									
									if (executedResourceURI != null) {
										boolean foundExecutedResourceDetails = false;
										int rowCount = tableModel.getRowCount();
										// Scans model rows for the first whose details URI equals
										// the linked one, converting to a view row before
										// selecting it.
										for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
											ExecutedResourceDetails candidateExecutedResourceDetails = (ExecutedResourceDetails) tableModel.getValueAt(rowIndex, 0);
											URI candidateURI = candidateExecutedResourceDetails.getURI();

											if (executedResourceURI.equals(candidateURI)) {
												foundExecutedResourceDetails = true;

												int viewRow = m_treeTable.convertRowIndexToView(rowIndex);
												m_treeTable.setRowSelectionInterval(viewRow, viewRow);

												if ("test_resource".equals(link.getApplicationItemType())) {
													// For a test resource the report titled Console,
													// ignoring case, becomes current; if several match,
													// the last one wins.
													for (int i = 0; i < m_reportsComponent.getReportsCount(); i++) {
														String title = m_reportsComponent.getReportTitle(i);

														if (title != null && title.equalsIgnoreCase("Console")) {
															m_reportsComponent.setCurrentReport(i);
														}
													}
												}

												if (link.getMessagePath() != null) {
													locateActionConsoleEventAndOpenDifferenceWindow(link, candidateExecutedResourceDetails);
												}
												break;
											}
										}
										// A warning is shown only after every row has been checked
										// without a match.
										if (!foundExecutedResourceDetails) {
											log.warning("Problem (resource execution not found in results tree table) attempting to open DeepLink: " + link);
											GeneralGUIUtils.showWarning(MessageFormat.format(
												GHMessages.SuiteResultsView_unableToFindRequested,
												executedResourceURI), m_treeTable);
										}
									}																		
								} catch (URISyntaxException e) {
									e.printStackTrace();
								}
							}

							// Scans the resource's console events for the first test action event
							// whose action resource id matches the link and which can supply
							// comparator data, opens the comparator window for it, and stops. The
							// event is also cast to FieldUpdateContext for the window builder.
							private void locateActionConsoleEventAndOpenDifferenceWindow(	final DeepLink link,
							                        	                                ExecutedResourceDetails candidateExecutedResourceDetails) {
							    Iterable<ConsoleEvent> events = null;
                                try {
                                    events = m_workspace.getProject().getResultReader().getConsoleEvents(candidateExecutedResourceDetails);
                                    if (link.getActionResourceId() != null) {
                                        for (ConsoleEvent consoleEvent : events) {
                                            if (consoleEvent instanceof TestActionConsoleEvent) {
                                                TestActionConsoleEvent taConsoleEvent = (TestActionConsoleEvent) consoleEvent;
                                                if (link.getActionResourceId().equals(taConsoleEvent.getActionResourceId())) {
                                                    if (consoleEvent instanceof ComparatorDataSourceProviderFactory) {
                                                        @SuppressWarnings("rawtypes")
                                                        ComparatorDataSourceProviderFactory factory = (ComparatorDataSourceProviderFactory) consoleEvent;
                                                        @SuppressWarnings("rawtypes")
                                                        ComparatorDataSourceProvider dsProvider = factory.getComparatorDataSourceProvider(m_workspace.getProject());
                                                        ShowComparatorWindowAction showMessageComparatorAction = new ShowComparatorWindowAction(
                                                                new ComparatorWindowBuilder(dsProvider, m_window, m_workspace, link, (FieldUpdateContext) taConsoleEvent));
                                                        showMessageComparatorAction.actionPerformed(new ActionEvent(this, 1, ""));
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (InterruptedException e) {
                                    // Interruption while reading events is logged at fine level
                                    // and ends the lookup without a window.
                                    Logger.getLogger(ConsoleReportFactory.class.getName()).log(Level.FINE, "Interrupted retrieving console events", e);
                                    return;
                                }
                            }


						});
					} else {
						// The tree did not load within five seconds, so the user is told which
						// execution could not be found.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								log.warning("Problem (timeout awaiting tree population) attempting to open DeepLink: " + link);
								GeneralGUIUtils.showWarning(MessageFormat.format(
										GHMessages.SuiteResultsView_thereWasAProblemfinding,
										suiteAwaitingTreePopulation), m_treeTable);
							}
						});
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		});

		awaitTreeThread.setName(GHMessages.SuiteResultsView_awaitingTree);
		awaitTreeThread.start();
	}

	@Override
	public Component getComponent() {
		// The body alone is the gallery component; the head is supplied separately.
		return getBodyComponent();
	}

	@Override
	public String getResourceId() {
		return getSuiteId();
	}

	@Override
	public Collection<Object> getExecutionIds() {
		// Empty when no execution is selected, otherwise a single-element list with the selected
		// execution.
		if (getSuiteExecutionId() == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(getSuiteExecutionId());
	}

	@Override
	public void resetView() {
		reloadInstances();
	}

	@Override
	public String getTitle() {
		// The texts and type below configure the results deletion action built in getDeleteAction.
		return GHMessages.DeleteTestResultsAction_deleteResults;
	}

	@Override
	public String getDescription() {
		return GHMessages.DeleteTestResultsAction_deleteResultsFromProjDb;
	}

	@Override
	public boolean effectedByArchivePolicy() {
		// Always true, so suite results here are always treated as subject to the archive policy.
		return true;
	}

	@Override
	public String getAllResourcesMessage() {
		return GHMessages.DeleteTestResultsAction_forAllSuite;
	}

	@Override
	public DeletableResultType getType() {
		return DeletableResultType.Suite;
	}

}
