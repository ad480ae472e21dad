/*
 * Shows a modal dialog for choosing which tests under one application item to run, against which
 * baseline instance and environment, and with which run, rebase and slow-fail options. The
 * constructor builds a node tree from the project's application model and shows it in a tree table
 * next to a baseline picker. Below these, tabs hold the run, rebase and slow-fail settings.
 * Listeners on the run panel and the rebase panel turn the OK button and the slow-fail controls on
 * and off. Once the dialog closes, callers read the user's choices through the public getters such
 * as createFilter, isSlowFail and getScheduleInfo.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.find.CloseableFinderPanel;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.ui.EnvironmentComboBox;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.ui.InstanceComboBoxFactory;
import com.talnoro.ghTester.suite.custom.model.ApplicationModelItemDescriptor;
import com.talnoro.ghTester.suite.custom.model.Node;
import com.talnoro.ghTester.suite.custom.model.NodeFactory;
import com.talnoro.ghTester.suite.custom.model.SuiteExecutionFilter;
import com.talnoro.ghTester.testexecution.model.ScheduleInfo;
import com.talnoro.ghTester.testexecution.ui.actions.RunAction;
import com.talnoro.ghTester.utils.PathUtils;
import com.talnoro.utils.genericGUI.EnumButtonGroup;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.JRadioButtonProvider;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;
import com.google.common.base.Function;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Implements RunContributionListener so the rebase panel can enable or disable the OK button
 * through contribute.
 */
class RunEllipsisSuiteDialog extends GHGenericDialog implements RunContributionListener {

    /**
     * The item name is appended to this prefix to form the dialog title.
     */
    private static final String TITLE = "Run selected tests from ";

    private final JComponent m_table;
    private final JComponent m_baseline;
    private final IApplicationItem m_item;
    private final EnvironmentComboBox m_environment;
    private final Project m_project;
    private final Node m_root;
    private final RebasePanel rebase;
    private final JPanel m_tablePanel;
    /**
     * These three fields are not final because helper methods fill them after construction starts.
     * m_slowFailTP is set only in X_buildSlowFailPanel and m_runPanel only in X_buildCenterPanel,
     * so code that uses them must run after the center panel is built.
     */
    private EnumButtonGroup<SlowFailForceType> m_slowFailBG;
    private JTextPane m_slowFailTP;
    private RunPanel m_runPanel;

    /**
     * Order matters here. m_project and m_item must be assigned before X_buildBaselineComponent
     * reads them. m_slowFailBG must exist before X_buildCenterPanel, whose slow-fail tab calls
     * buildComponent on it.
     */
    RunEllipsisSuiteDialog(final Frame parent, final Project project, final IAdaptable input, final IApplicationItem item, Selection selection)
            throws HeadlessException {
        super(parent, TITLE + item.getName(), OK_CANCEL, true);
        this.m_project = project;
        this.m_item = item;

        this.m_baseline = X_buildBaselineComponent();
        m_slowFailBG = X_createSlowFailPanel();

        // The same namer labels the nodes built by NodeFactory and also supplies the fallback
        // parent path in X_findParentPath, so the two always use the same display-path format.
        final Function<IApplicationItem, String> namer = new Function<IApplicationItem, String>() {

            @Override
            public String apply(IApplicationItem from) {
                return ApplicationModelPathUtils.getDisplayPathForItem(from);
            }
        };
        m_root = new NodeFactory(namer).createRootScenario(project.getApplicationModel(), item);
        TreeTableModel tableModel = RunEllipsisSuiteTreeTableModel.create(m_root);

        // The renderer labels each row. A node with a descriptor and a parent is shown relative to
        // the nearest ancestor path. A node with no descriptor falls back to its toString.
        m_table = JRunEllipsisSuiteTreeTable.create(m_baseline, tableModel, new NodeRenderer() {

            @Override
            public Icon getIcon(Node node) {
                final ApplicationModelItemDescriptor descriptor = node.getDescriptor();
                return descriptor == null ? null : descriptor.getIcon();
            }

            @Override
            public String getText(Node node) {
                final ApplicationModelItemDescriptor descriptor = node.getDescriptor();

                // The declared type already matches, so this test is the same as a non-null check.
                // The relative-path branch therefore runs for every non-root node that has a
                // descriptor.
                if (descriptor instanceof ApplicationModelItemDescriptor) {
                    Node parentNode = node.getParent();
                    if (parentNode != null) {
                        // walk up the tree to find the first parent that points at a application model item
                        final String parent = X_findParentPath(parentNode);
                        if (parent != null) {
                            // relativize the path
                            return PathUtils.relativize(parent, descriptor.getText());

                        } else {
                            return "/" + descriptor.getText();
                        }
                    }
                }

                // This line is reached by the root node and by nodes without a descriptor.
                return descriptor == null ? node.toString() : descriptor.getText();
            }

            // Walks upward starting at the given node itself and returns the text of the first
            // node that has a descriptor. If none is found before the root, it returns the display
            // path of the dialog's item. A root that has its own descriptor returns that
            // descriptor's text, because the descriptor check comes first.
            private String X_findParentPath(Node node) {
                final ApplicationModelItemDescriptor descriptor = node.getDescriptor();

                if (descriptor instanceof ApplicationModelItemDescriptor) {
                    return descriptor.getText();
                }
                if (node.getParent() == null) {
                    return namer.apply(m_item);
                }

                return X_findParentPath(node.getParent());
            }
        });

        this.m_tablePanel = new JPanel(new BorderLayout());
        this.m_tablePanel.add(new JScrollPane(m_table), BorderLayout.CENTER);
        // The finder instance is not kept. It is given the dialog, the table panel and a search
        // source over the tree table. The cast requires that JRunEllipsisSuiteTreeTable.create
        // returned a JTreeTable.
        new CloseableFinderPanel(this, m_tablePanel, new SuiteModelSearchSource((JTreeTable) m_table, tableModel));
        this.m_environment = EnvironmentComboBox.create(project);
        this.rebase = new RebasePanel(RebasePanel.SUITE_DESCRIPTOR, parent, project, input, item, selection);
        // After this call, each contribution event from the rebase panel sets whether the OK
        // button is enabled, through contribute.
        rebase.addContributionListener(this);

        // General layout: banner on top, main panel in the center
        add(X_buildBannerPanel(), BorderLayout.NORTH);
        // X_buildCenterPanel assigns m_runPanel and m_slowFailTP. Getters that delegate to
        // m_runPanel depend on this call having completed.
        add(X_buildCenterPanel(project, input), BorderLayout.CENTER);


        //by default use the Run button
        this.getOKButton().setText(RunAction.RUN_LABEL);
        this.getOKButton().setIcon(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/run.png"));

        // pack chooses the width. The height is then fixed at 720, and that size becomes the
        // minimum, so the dialog can grow but never shrink below it.
        pack();
        setSize(new Dimension(getWidth(), 720));
        setMinimumSize(getSize());

        setLocationRelativeTo(parent);

        // A null selection leaves the table as built. FAILURES and BASELINE each queue a one-time
        // preselection that waits for the baseline component to report an instance.
        if (selection != null) {
            switch (selection) {
                case FAILURES:
                    X_setSelection(m_baseline, m_table, "SELECT_FAILED_ACTION");
                    break;
                case BASELINE:
                    X_setSelection(m_baseline, m_table, "SELECT_BASELINE_ACTION");
                    break;
            }
        }
    }

    private SchedulingChangedListener X_createSchedulingChangedListener() {
        return new SchedulingChangedListener() {

            // A null ScheduleInfo means no schedule is set, so slow fail is enabled only in that
            // case.
            @Override
            public void schedulingChanged(ScheduleInfo info) {
                // enable slow fail if and only if not scheduling
                X_setSlowFailEnabled(info == null);
            }

        };
    }

    /**
     * Enables both the radio group and its explanatory text. It requires m_slowFailTP, so it must
     * not run before X_buildSlowFailPanel.
     */
    private void X_setSlowFailEnabled(boolean enabled) {
        m_slowFailBG.setEnabled(enabled);
        m_slowFailTP.setEnabled(enabled);
    }

    /**
     * Maps three radio buttons to the enum values None, On and Off, in that order.
     */
    private EnumButtonGroup<SlowFailForceType> X_createSlowFailPanel() {
        EnumButtonGroup<SlowFailForceType> bg = new EnumButtonGroup<SlowFailForceType>();
        JRadioButtonProvider provider;

        provider = new JRadioButtonProvider(GHMessages.RunEllipsisSuiteDialog_useSlowfailSettingFromScenarioConfiguration);
        provider.getButton().setToolTipText(GHMessages.RunEllipsisSuiteDialog_forEachScenarioYouRun);
        bg.add(provider, SlowFailForceType.None);

        provider = new JRadioButtonProvider(GHMessages.RunEllipsisSuiteDialog_forceTheUseOfSlowFail);
        provider.getButton().setToolTipText(GHMessages.RunEllipsisSuiteDialog_allTestsInAllScenariosRunInSlowfailMode);
        bg.add(provider, SlowFailForceType.On);

        provider = new JRadioButtonProvider(GHMessages.RunEllipsisSuiteDialog_doNotUseSlowfail);
        provider.getButton().setToolTipText(GHMessages.RunEllipsisSuiteDialog_noTestsWillRunInSlowfailMode);
        bg.add(provider, SlowFailForceType.Off);

        // None is the default, and isSlowFail returns null for it.
        bg.setSelection(SlowFailForceType.None);
        return bg;
    }

    private Component X_buildBannerPanel() {
        return RunEllipsisDialog.createBannerPannel();
    }

    private JComponent X_buildBaselineComponent() {
        // errors while fetching the baseline instances are ignored
        InstanceComboBoxFactory.Model model = InstanceComboBoxFactory.createModel(InstanceComboBoxFactory.createFetcher(m_project, m_item, exception -> {}));
        // The model is refreshed once here, before its component is built.
        model.refresh();
        return InstanceComboBoxFactory.createComponent(model, m_project);
    }

    private Component X_buildCenterPanel(Project project, IAdaptable input) {
        // There are three columns: labels, a 5-pixel gap, and the filling field column. Rows
        // alternate between content and 5-pixel gaps. Row 4, the tree table, takes the spare
        // height, and the tabs span rows 8 to 12.
        double[][] sizes = new double[][] {
            { TableLayout.PREFERRED, 5, TableLayout.FILL },
            {
                TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5,
                TableLayout.FILL, 5,
                TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED, 5,
                TableLayout.PREFERRED }
        };
        JPanel panel = new JPanel(new TableLayout(sizes));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel.add(new JLabel(GHMessages.RunEllipsisSuiteDialog_baseline), "0,0");
        panel.add(m_baseline, "2,0");
        panel.add(new JLabel(GHMessages.RunEllipsisSuiteDialog_includeTests), "0,2");
        // The constraint "c,f" centres the button row horizontally and fills it vertically.
        panel.add(X_buildSelectionComponent(m_table), "2,2,c,f");
        panel.add(this.m_tablePanel, "0,4,2,4");
        panel.add(new JLabel(GHMessages.RunEllipsisSuiteDialog_environment), "0,6");
        panel.add(this.m_environment, "2,6");

        JTabbedPane tabs = new JTabbedPane();


        m_runPanel = new RunPanel(project, false, true, this.rootPane, input);

        m_runPanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                // Both properties must carry a Boolean new value, since unboxing a null would
                // throw. slowFailEnableState toggles only the radio group; it does not toggle the
                // text pane that X_setSlowFailEnabled also covers.
                if ("runLaterRunEnableState".equals(evt.getPropertyName())) {
                    getOKButton().setEnabled((Boolean) evt.getNewValue());
                } else if ("slowFailEnableState".equals(evt.getPropertyName())) {
                    m_slowFailBG.setEnabled((Boolean) evt.getNewValue());
                }
            }
        });

        m_runPanel.addSchedulingChangedListener(X_createSchedulingChangedListener());

        tabs.addTab(GHMessages.RunEllipsisSuiteDialog_run, m_runPanel);

        tabs.addTab(GHMessages.RunEllipsisSuiteDialog_rebase, rebase.getComponent());
        tabs.addTab(GHMessages.RunEllipsisSuiteDialog_slowFail, X_buildSlowFailPanel());

        // The tabs span the last three content rows and the gaps between them, all in one cell
        // range.
        panel.add(tabs, "0,8,2,12");

        return panel;
    }


    private Component X_buildSlowFailPanel() {
        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.RunEllipsisSuiteDialog_slowFail), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        m_slowFailTP = new JTextPane();
        m_slowFailTP.setBorder(null);
        m_slowFailTP.setOpaque(false);
        m_slowFailTP.setEditable(false);
        m_slowFailTP.setText(GHMessages.RunEllipsisSuiteDialog_allowTestsContinueEvenFails);
        p.add(m_slowFailTP, BorderLayout.NORTH);
        p.add(m_slowFailBG.buildComponent(), BorderLayout.CENTER);
        return p;
    }

    /**
     * The four action names must match the keys in the tree table's action map. X_setSelection
     * looks up two of the same keys.
     */
    private Component X_buildSelectionComponent(final JComponent component) {
        return RunEllipsisDialog.flowComponents(5,
                new JButton(component.getActionMap().get("SELECT_ALL_ACTION")),
                new JButton(component.getActionMap().get("SELECT_FAILED_ACTION")),
                new JButton(component.getActionMap().get("SELECT_BASELINE_ACTION")),
                new JButton(component.getActionMap().get("SELECT_NONE_ACTION")));
    }

    public String getEnvironmentID() {
        return m_environment.getSelectedId();
    }

    public String getExecutionAgent() {
        return m_runPanel.getExecutionAgent();
    }

    /**
     * The filter is built from the node tree when this method is called, so it reflects the
     * table's state at that moment.
     */
    public SuiteExecutionFilter createFilter() {
        return SuiteExecutionFilter.createOnlyScheduledTests(m_root);
    }

    public ScheduleInfo getScheduleInfo() {
        return m_runPanel.getScheduleInfo();
    }

    public RebasePanel getRebaseComponent() {
        return rebase;
    }

    private enum SlowFailForceType {

        None, On, Off
    }

    /**
     * Returns a tri-state value, where null means there is no override. For example, On with a
     * local run returns TRUE, but any choice returns null when the execution type is RunRemotely.
     */
    public Boolean isSlowFail() {
        if (m_runPanel.getExecutionType().equals(ExecutionType.RunRemotely)) {
            return null;
        }

        switch (m_slowFailBG.getSelection()) {
            case None:
            default:
                return null;
            case Off:
                return Boolean.FALSE;
            case On:
                return Boolean.TRUE;
        }
    }

    /**
     * The listener waits for the baseline component to fire INSTANCE_PROPERTY. In a later
     * event-queue task it then removes itself and runs the named table action with a null event.
     * If the property fires twice before that task runs, two tasks are queued and the action runs
     * twice.
     */
    private void X_setSelection(final JComponent baseline, final JComponent table, final String action) {
        baseline.addPropertyChangeListener("INSTANCE_PROPERTY", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                final PropertyChangeListener self = this;

                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        baseline.removePropertyChangeListener("INSTANCE_PROPERTY", self);
                        table.getActionMap().get(action).actionPerformed(null);
                    }
                });
            }
        });
    }

    @Override
    public void contribute(RunContributionEvent event) {
        // OK stays enabled only while the rebase panel reports a valid run. This toggles the same
        // button as the runLaterRunEnableState event, so whichever fires last wins.
        getOKButton().setEnabled(event.isRunValid());
    }

    public Collection<String> getAgentTags() {
        return m_runPanel.getSelectedAgentTags();
    }

    public ExecutionType getExecutionType() {
        return m_runPanel.getExecutionType();
    }

    /**
     * These are the optional preselections passed to the constructor. Each one maps to a table
     * action triggered once the baseline instance is known.
     */
    public enum Selection {
        FAILURES,
        BASELINE
    }
}
