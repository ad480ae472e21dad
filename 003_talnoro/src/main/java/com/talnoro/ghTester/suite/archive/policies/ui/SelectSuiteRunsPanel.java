/*
 * Builds a Swing panel where the user picks test suites from a filtered component tree and chooses
 * either all of their runs or only runs within a date range, optionally limited to runs by the
 * current user. The tree and its expand/collapse toolbar sit on the left; the radio buttons, date
 * pickers and checkbox sit on the right. Saved choices are restored from user preferences when the
 * panel is built and written back each time getSelection builds a SuiteRunQuerySettings.
 * validateInput reports a missing suite or date in a dialog, while getSelection itself checks
 * nothing, and cleanUp stops the tree's state-model updating started during construction.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.utils.datetime.UiDateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.michaelbaranov.microba.calendar.DatePicker;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IAdaptable;

public class SelectSuiteRunsPanel {
	private final JPanel m_panel;
	private final Project m_project;

	private ComponentTree m_tree;
	private JCheckBox m_onlyRunByMe;
	private JRadioButton m_all;
	private JRadioButton m_range;
	private DatePicker m_start;
	private DatePicker m_end;
	private JLabel m_startLabel;
	private JLabel m_endLabel;

	public SelectSuiteRunsPanel(Project project) {
		this.m_panel = new JPanel();
		this.m_project = project;
		X_initUI();
	}


	private void X_initUI() {
		// The left panel spans column 1 over both rows, so it takes the fill width and height,
		// while the right panel keeps its preferred size in column 3, row 1. restoreState must
		// come last because it reads and sets controls that both panel builders create.
		this.m_panel.setLayout(new TableLayout(new double[][]{{5, TableLayout.FILL, 5, TableLayout.PREFERRED, 5},{5, TableLayout.PREFERRED, TableLayout.FILL, 5 }}));
		this.m_panel.add(X_createLeftPanel(), "1,1,1,2");
		this.m_panel.add(X_createRightPanel(), "3,1");
		restoreState();
	}

	private Component X_createLeftPanel() {
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createCompoundBorder(
	              BorderFactory.createTitledBorder(GHMessages.SelectSuiteRunsPanel_selectedSuites),
	              BorderFactory.createEmptyBorder(0,5,5,5)));

		JToolBar toolbar = X_createToolbar();

		// Needs an active workbench window and page whose input adapts to the workspace, tree
		// model and UI state model, because each result is used directly without a null check.
		IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		IAdaptable input = w.getActivePage().getInput();
		GHTesterWorkspace workspace = input.getAdapter(GHTesterWorkspace.class);

		// The two filters wrap the workspace tree model: one roots it at the logical application
		// model and the other is built from the suite resource type.
		List<FilterModel> filters = new ArrayList<>();
		filters.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.LOGICAL.getRootID()));
		filters.add(FilterModelFactory.createBranchRemovingFilter(Collections.singleton("test_suite_resource")));

		ComponentTreeModel model = ComponentTreeUtils.wrapModels(
				input.getAdapter(ComponentTreeModel.class), filters);

	
		ApplicationModelUIStateModel stateModel = input.getAdapter(ApplicationModelUIStateModel.class);

		this.m_tree = new ComponentTree(w.getActivePage(), workspace.getWorkspaceTaskContext(), m_project,model,
				stateModel, Arrays.asList(new String[]{"test_suite_resource"}), new ComponentTreeRenderer(m_project));
		

		// Initialise UI state
		ComponentTreeUtils.initialiseComponentTreeFromApplicationModelUIStateModel(this.m_tree, stateModel);

		// The tree keeps updating its state model from here until cleanUp is called.
		this.m_tree.getStateModelUpdater().startUpdating();

		p.add(toolbar, "North");
		p.add(new JScrollPane(this.m_tree), "Center");
		return p;
	}

	/**
	 * Stops the state-model updating begun when the tree was built, and should be called once the
	 * panel is no longer shown.
	 */
	public void cleanUp() {
		this.m_tree.getStateModelUpdater().stopUpdating();
	}

	private JToolBar X_createToolbar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		// Both toolbar actions act only on the nodes currently selected in the tree.
		toolbar.add(new AbstractAction(GHMessages.SelectSuiteRunsPanel_expandSelection, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/expandallnodes.gif")) { //$NON-NLS-2$
					@Override
					public void actionPerformed(ActionEvent e) {
						GeneralGUIUtils.expandSelectedNodes(SelectSuiteRunsPanel.this.m_tree);
					}
		});
		toolbar.add(new AbstractAction(GHMessages.SelectSuiteRunsPanel_collapseSelection, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/collapseallnodes.gif")) { //$NON-NLS-2$
			@Override
			public void actionPerformed(ActionEvent e) {
				GeneralGUIUtils.collapseSelectedNodes(SelectSuiteRunsPanel.this.m_tree);
			}
		});
		return toolbar;
	}

	private Component X_createRightPanel() {
		// The zero-height rows and the five-pixel rows space the two radio buttons, the date block
		// under the range button, and the checkbox.
		JPanel p = new JPanel(new TableLayout(new double[][]{{5, TableLayout.PREFERRED, 5},{0, TableLayout.PREFERRED, 0, TableLayout.PREFERRED, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}}));
		p.setBorder(BorderFactory.createTitledBorder(GHMessages.SelectSuiteRunsPanel_suiteRuns));

		ActionListener listener = X_createRadioAction();
		this.m_all = new JRadioButton(GHMessages.SelectSuiteRunsPanel_all);
		this.m_all.addActionListener(listener);

		this.m_range = new JRadioButton(GHMessages.SelectSuiteRunsPanel_dateRange);
		this.m_range.addActionListener(listener);

		ButtonGroup group = new ButtonGroup();
		group.add(this.m_all);
		group.add(this.m_range);

		// This default only holds until restoreState applies any saved mode.
		this.m_all.setSelected(true);

		JPanel dates = X_createDateRangePanel();

		this.m_onlyRunByMe = new JCheckBox(GHMessages.SelectSuiteRunsPanel_onlyRunByMe);
		// restoreState overrides this and falls back to selected when no preference is stored.
		this.m_onlyRunByMe.setSelected(false);

		p.add(this.m_all, "1,1");
		p.add(this.m_range, "1,3");
		p.add(dates, "1,4");
		p.add(this.m_onlyRunByMe, "1,6");
		return p;
	}

	private JPanel X_createDateRangePanel() {
		// The 22-pixel first column indents the date labels so they sit under the range radio
		// button.
		JPanel p = new JPanel(new TableLayout(new double[][]{{22, TableLayout.PREFERRED, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED, 2, TableLayout.PREFERRED}}));
		this.m_startLabel = new JLabel(GHMessages.SelectSuiteRunsPanel_startDate);
		this.m_start = X_createDateChooser();

		this.m_endLabel = new JLabel(GHMessages.SelectSuiteRunsPanel_endDate);
		this.m_end = X_createDateChooser();

		// Filling in today's date gives the preferred size of a filled field; the date is then
		// cleared, and both pickers keep that size so an empty picker is as wide as a filled one.
		// A veto just leaves the picker as it was.
		try {
			this.m_start.setDate(new Date());
		} catch (PropertyVetoException e) {
		}

		Dimension dim = this.m_start.getPreferredSize();

		try {
			this.m_start.setDate(null);
		} catch (PropertyVetoException e) {
		}

		this.m_start.setPreferredSize(dim);
		this.m_end.setPreferredSize(dim);

		p.add(this.m_startLabel, "1,0");
		p.add(this.m_start, "3,0");

		p.add(this.m_endLabel, "1,2");
		p.add(this.m_end, "3,2");
		return p;
	}

	private ActionListener X_createRadioAction() {
	    return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				X_setEnabledState();
			}
		};
	}

	/**
	 * Date controls are usable only in range mode, and the selection is read from the range
	 * button, so this works whichever radio fired the event.
	 */
	private void X_setEnabledState() {
		boolean enabled = this.m_range.isSelected();
		this.m_startLabel.setEnabled(enabled);
		this.m_start.setEnabled(enabled);
		this.m_endLabel.setEnabled(enabled);
		this.m_end.setEnabled(enabled);
	}

	private DatePicker X_createDateChooser() {
		DatePicker chooser = new DatePicker();
		chooser.setDateFormat(UiDateTimeFormatterSettings.getInstance().getJSEDateFormat(2));
		chooser.setShowTodayButton(true);
		chooser.setShowNoneButton(true);
		// With the text field locked, a date can only come from the popup, the today button or the
		// none button, and none leaves the date null.
		chooser.setFieldEditable(false);
		return chooser;
	}

	/**
	 * Saving before reading means the stored preferences always match the last query built.
	 */
	public SuiteRunQuerySettings getSelection() {
		saveState();
		return X_getSettings();
	}

	/**
	 * In range mode each date becomes epoch milliseconds, or stays null when unset, so an empty
	 * end picker passes a null end time.
	 */
	private SuiteRunQuerySettings X_getSettings() {
		Set<String> suiteIds = getSelectedSuiteIds();
		if (this.m_all.isSelected()) {
			return SuiteRunQuerySettings.createLimitAll(suiteIds, this.m_onlyRunByMe.isSelected());
		}
		Date start = this.m_start.getDate();
		Date end = this.m_end.getDate();
		return SuiteRunQuerySettings.createLimitRange(suiteIds, this.m_onlyRunByMe.isSelected(), (start == null) ? null : start.getTime(), (end == null) ? null : end.getTime());
	}

	/**
	 * getSelectionPaths gives null when nothing is selected, and only nodes of the suite type
	 * count, so selected folders are ignored. The set drops a suite that is selected more than
	 * once.
	 */
	private Set<String> getSelectedSuiteIds() {
		Set<String> suiteIds = new HashSet<>();

		TreePath[] paths = this.m_tree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				IComponentNode node = (IComponentNode)path.getLastPathComponent();
				if (node != null && node.getType().equals("test_suite_resource")) {
					suiteIds.add(node.getID());
				}
			}
		}
		return suiteIds;
	}

	public Component getComponent() {
	    return this.m_panel;
	}

	/**
	 * Range mode needs both dates, but their order is not checked, so a start later than the end
	 * passes.
	 */
	public boolean validateInput() {
		// First check a suite has been selected
		if (getSelectedSuiteIds().size() < 1) {
			JOptionPane.showMessageDialog(this.m_panel,GHMessages.SelectSuiteRunsPanel_selectMoreSuite ,GHMessages.SelectSuiteRunsPanel_inputError, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Now check date range, if present
		if (this.m_range.isSelected()) {
			if (this.m_start.getDate() == null || this.m_end.getDate() == null) {
				JOptionPane.showMessageDialog(this.m_panel,GHMessages.SelectSuiteRunsPanel_specifiyAStartAndEndDate ,GHMessages.SelectSuiteRunsPanel_inputError, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		return true;
	}

	// preference storage and initialisation
	private static final String END_DATE = "end-date"; //$NON-NLS-1$
	private static final String START_DATE = "start-date"; //$NON-NLS-1$
	private static final String IS_ALL = "is-all"; //$NON-NLS-1$
	private static final String ONLY_RUN_BY_ME = "only-run-by-me"; //$NON-NLS-1$

	/**
	 * One node per package for the current OS user, so every instance of this panel shares the
	 * same saved settings.
	 */
	private static Preferences getPreferencesNode() {
		return Preferences.userNodeForPackage(SelectSuiteRunsPanel.class);
	}

	/**
	 * In all mode the saved dates are left untouched, so a range saved earlier comes back when the
	 * user returns to range mode.
	 */
	private void saveState() {
		getPreferencesNode().putBoolean(ONLY_RUN_BY_ME, this.m_onlyRunByMe.isSelected());

		getPreferencesNode().putBoolean(IS_ALL, this.m_all.isSelected());
		if (!this.m_all.isSelected()) {
			Date date = this.m_start.getDate();
			if (date != null) {
				getPreferencesNode().putLong(START_DATE, date.getTime());
			} else {
				getPreferencesNode().remove(START_DATE);
			}

			date = this.m_end.getDate();
			if (date != null) {
				getPreferencesNode().putLong(END_DATE, date.getTime());
			} else {
				getPreferencesNode().remove(END_DATE);
			}
		}
	}

	/**
	 * With no saved preferences, the panel opens in all mode with only-run-by-me checked.
	 */
	private void restoreState() {
		this.m_onlyRunByMe.setSelected(getPreferencesNode().getBoolean(ONLY_RUN_BY_ME, true));
		boolean isAll = getPreferencesNode().getBoolean(IS_ALL, true);

		try {
			if (isAll) {
				this.m_all.setSelected(true);
				this.m_start.setDate(null);
				this.m_end.setDate(null);

			} else {
				this.m_range.setSelected(true);
				// The -1 default marks a missing key, so only stored times of zero or more are
				// restored.
				long date = getPreferencesNode().getLong(START_DATE, -1);
				if (date > -1) {
					this.m_start.setDate(new Date(date));
				}
				date = getPreferencesNode().getLong(END_DATE, -1);
				if (date > -1) {
					this.m_end.setDate(new Date(date));
				}
			}
		} catch (PropertyVetoException e) {

		}
		// setSelected fires no action event, so the enabled state of the date controls must be set
		// here by hand.
		X_setEnabledState();
	}
}
