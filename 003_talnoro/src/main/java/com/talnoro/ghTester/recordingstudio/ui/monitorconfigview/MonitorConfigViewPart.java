/*
 * Hosts the monitor configuration view: a table of monitors inside a scroll pane, with a row
 * header of status icons, backed by one MonitorStateModel built lazily for the workspace's
 * project. createPartControl builds the table and puts add, edit, delete, ad hoc, import and
 * export actions on the view toolbar. It routes the workbench Import and Export commands to the
 * last two actions and publishes the table selection as MonitorEntry objects. The table, the
 * actions and the selection provider all share that one model instance, whose state is saved to
 * and restored from the view settings under a single named child.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorconfigview;

import com.talnoro.config.Config;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IAction;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.ui.IActionBars;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.eventmonitor.MonitorEntry;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AddAdhocMonitorAction;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.EditMonitorAction;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorEntryFactory;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.EnableToggledListener;
import com.talnoro.ghTester.recordingstudio.ui.problems.InformationDialog;
import com.talnoro.problems.gui.DefaultProblemsTableModel;
import com.talnoro.problems.gui.ProblemsPanel;
import com.talnoro.problems.gui.ProblemsTable;
import com.talnoro.utils.genericGUI.table.RowHeader;
import com.google.common.base.Predicate;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IAdaptable;

public class MonitorConfigViewPart extends ViewPart {

    /* State storage */

    private static final String STATE_MODEL_CONFIG = "stateModel";

    /* The View's ID */

    public static final String ID = "_com.talnoro.ghTester.recordingstudio.monitorconfigview";

    /**
     * Created on first use by getMonitorStateModel and then reused, so saveState, restoreState and
     * createPartControl all work on the same instance whichever of them runs first.
     */
    private MonitorStateModel m_stateModel;
    /**
     * Assigned by X_setToolbar and read by registerRetargetableActions, so the toolbar has to be
     * built before the global handlers are registered.
     */
    private Action exportMonitorsAction;
    private Action importMonitorsAction;
    /**
     * Set once restoreState has run, whether or not a saved child was found; later calls then
     * leave the model as it is.
     */
    private boolean m_restored;

    /**
     * Builds the model from the project's editable resource property cache, with a predicate that
     * accepts an id only while the project's application model still contains that item. The
     * project comes from the page input, so the view must sit on a page whose input adapts to
     * GHTesterWorkspace.
     */
    public MonitorStateModel getMonitorStateModel() {
        if (m_stateModel == null) {
            Project project = X_getWorkspace().getProject();
            m_stateModel = new MonitorStateModel(new MonitorEntryFactory(project.getEditableResourcePropertyCache()), new Predicate<String>() {
                @Override
                public boolean apply(String id) {
                    return project.getApplicationModel().containsItem(id);
                }
            });
        }
        return m_stateModel;
    }

    @Override
    public void createPartControl(JPanel parent) {
        JScrollPane monitorTablePanel = new JScrollPane();
        // The model is fetched through the getter, which creates it here if restoreState has not
        // already done so.
        MonitorStateTable table = X_createTable(X_getWorkspace(), getMonitorStateModel(), monitorTablePanel);

        // Must run before registerRetargetableActions, because this step creates the import and
        // export actions that are then registered as global handlers; in the other order the
        // handlers would be registered as null.
        X_setToolbar(table);

        registerRetargetableActions();

        parent.setLayout(new BorderLayout());
        parent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        parent.add(monitorTablePanel, BorderLayout.CENTER);
        X_addDeselectListener(table, monitorTablePanel);

        // Page selection listeners receive the selected rows as MonitorEntry objects through this
        // provider.
        getViewSite().setSelectionProvider(new MonitorStateTableSelectionProvider(table, getMonitorStateModel()));
        
        setDefaultFocusComponent(table);
    }

    /**
     * A click delivered to the scroll pane itself, for example on empty space outside the rows,
     * clears the table selection.
     */
    private void X_addDeselectListener(final MonitorStateTable table, JScrollPane monitorTablePanel) {
        monitorTablePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                table.clearSelection();
            }
        });
    }
    
    /**
     * Edit and delete are passed to the table as well as added to the toolbar. The toolbar order
     * is add, edit, delete, ad hoc, then a separator, then import and export.
     */
    private void X_setToolbar(final MonitorStateTable table) {
        IToolBarManager toolbar = getViewSite().getActionBars().getToolBarManager();

        IWorkbenchWindow window = getViewSite().getPage().getWorkbenchWindow();
        IAction addAction = new AddMonitorsAction(window, getMonitorStateModel());
        IAction deleteAction = new DeleteMonitorsAction(window, getMonitorStateModel(), X_getWorkspace().getProject().getApplicationModel(), table);
        IAction adhocAction = new AddAdhocMonitorAction(window, getMonitorStateModel(), X_getWorkspace().getProject());
        IAction editAction = new EditMonitorAction(window, X_getWorkspace().getProject(), table);
        exportMonitorsAction = new ExportMonitorsAction(window, getMonitorStateModel(), X_getWorkspace().getProject(), table);
        importMonitorsAction = new ImportMonitorsAction(window, getMonitorStateModel(), X_getWorkspace().getProject());

        table.setEditAction(editAction);
        table.setDeleteAction(deleteAction);

        toolbar.add(addAction);
        toolbar.add(editAction);
        toolbar.add(deleteAction);
        toolbar.add(adhocAction);
        toolbar.addSeparator();
        toolbar.add(importMonitorsAction);
        toolbar.add(exportMonitorsAction);
    }
    
    /**
     * Binds the workbench's global Import and Export commands to this view's own import and export
     * actions while the view is the active part.
     */
    private void registerRetargetableActions() {
        IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.IMPORT.getId(), importMonitorsAction);
        actionBars.setGlobalActionHandler(ActionFactory.EXPORT.getId(), exportMonitorsAction);
    }
    
    /**
     * Builds the table over a MonitorStateTableModel that takes row names and colours from the
     * application model. It installs the table in the scroll pane and adds a row header whose
     * cells come from the table model's getRowHeaderValue.
     */
    private MonitorStateTable X_createTable(GHTesterWorkspace workspace, final MonitorStateModel monitorStateModel, JScrollPane monitorTablePanel) {
        final IApplicationModel applicationModel = workspace.getProject().getApplicationModel();

        MonitorStateModelIdProperties idProperties = new ApplicationModelIdProperties(applicationModel);
        final MonitorStateTableModel tableModel = new MonitorStateTableModel(monitorStateModel, idProperties);
        final MonitorStateTable table = new MonitorStateTable(tableModel, idProperties, workspace.getProject());

        table.addEnableToggledListener(new EnableToggledListener() {
            @Override
            public void enableToggled(String id) {
                // Each toggle inverts the model's current flag for that id, so clicking an enabled
                // monitor disables it and clicking a disabled one enables it.
                monitorStateModel.setEnabledState(id, !monitorStateModel.isMonitoringEnabled(id));
            }
        });

        monitorTablePanel.setViewportView(table);
        final RowHeader rowHeader = RowHeader.install(table, tableModel, monitorTablePanel, 24);
        rowHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The header row that was clicked is mapped back to its monitor id. For an entry
                // with at least one problem, the problems are shown in a dialog and the model is
                // then notified through problemsUpdated; a click on an entry with no problems does
                // nothing.
                String selectedId = tableModel.getIdForRow(rowHeader.getSelectedRow());
                if (selectedId != null) {
                    MonitorEntry me = monitorStateModel.getMonitorEntry(selectedId);
                    if (me.getProblems().getCount() > 0) {
                        // show problem dialog for this entry
                        InformationDialog.show(getViewSite().getPage().getWorkbenchWindow().getFrame(), me.getProblems());
                        monitorStateModel.problemsUpdated(selectedId);
                    }
                }
            }
        });

        return table;
    }

    /**
     * Returns the GHTesterWorkspace adapted from the page input; the getters above depend on this
     * adapter being available.
     */
    private GHTesterWorkspace X_getWorkspace() {
        IAdaptable input = getViewSite().getPage().getInput();
        return input.getAdapter(GHTesterWorkspace.class);
    }
    
    @Override
    public void saveState(Config viewSettings) {
        // Writes the model's state into a fresh child config named STATE_MODEL_CONFIG, which
        // restoreState later looks up by that same name.
        Config stateModelSettings = viewSettings.createNew();

        getMonitorStateModel().saveState(stateModelSettings);
        stateModelSettings.setName(STATE_MODEL_CONFIG);
        viewSettings.addChild(stateModelSettings);
    }

    @Override
    public synchronized void restoreState(Config viewSettings) {

        // Only restore the state once.
        if (!m_restored) {
            Config stateModelSettings = viewSettings.getChild(STATE_MODEL_CONFIG);

            if (stateModelSettings != null) {
                getMonitorStateModel().restoreState(stateModelSettings);
            }
            m_restored = true;
        }
    }
    
    /**
     * Problems panel whose table model renames column 1 to "Event" and keeps the default names for
     * all other columns.
     */
    public class EventsPanel extends ProblemsPanel{

        private static final long serialVersionUID = 1L;

        public EventsPanel(){
            super(GHMessages.MonitorConfigViewPart_events);
            
            ProblemsTable table = getProblemsTable();
            DefaultProblemsTableModel model = new DefaultProblemsTableModel(){
                private static final long serialVersionUID = 1L;

                @Override
                public String getColumnName( int column ) {
                    return column == 1 ? "Event" : super.getColumnName( column );
                }
            };
            table.setProblemTableModel( model );
           
        }
    }
}
