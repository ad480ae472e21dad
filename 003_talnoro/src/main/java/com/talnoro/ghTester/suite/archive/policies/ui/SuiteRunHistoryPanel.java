/*
 * Shows a project's suite run history items in a sortable table and lets the user load runs, view
 * one in the results perspective, delete some or all of them, and set an archive expiry on some or
 * all of them. Each operation that reads or changes stored runs gets a Job from the project's
 * result reader and runs it through ProgressDialog.invokeAndWait. Changing operations then repeat
 * the last query, kept in m_querySettings, to reload the table model. The table model, the actions
 * and the apply buttons are fields shared by the build methods and X_updateButtons.
 */
package com.talnoro.ghTester.suite.archive.policies.ui;

import com.talnoro.eclipse.ui.IViewPart;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.eclipse.ui.utils.PerspectiveSwitcher;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.results.ui.ResultsViewPart;
import com.talnoro.ghTester.suite.archive.policies.db.QuerySuiteRunHistoryItemsJob;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunHistoryItem;
import com.talnoro.ghTester.suite.archive.policies.model.SuiteRunQuerySettings;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.utils.genericGUI.EnumButtonGroup;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.JRadioButtonProvider;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.TableSorter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.time.DateUtils;
import org.eclipse.core.runtime.jobs.Job;

public class SuiteRunHistoryPanel  {
    
    /**
     * Archive choices shown as radio buttons in the bottom panel; X_getExpires turns the selected
     * one into the expiry value sent with a policy update.
     */
    private enum PolicyChange {
        Remove, 
        KeepForever,
        Today, 
        OneWeek, 
        OneMonth,
        Until
    }
    
    private final Project             m_project;
    private final JPanel              m_panel        = new JPanel(new BorderLayout());
    private SuiteRunsTable            m_table;
    private SuiteRunsTableModel       m_model;
    private Action                    m_viewAction;
    private Action                    m_deleteAction;
    private JButton                   m_applyToSelected;
    private EnumButtonGroup<PolicyChange>           m_policyChangeBG;
    private DateButtonProvider                      m_dateProvider;
    private AbstractAction            m_deleteAllAction;
    /**
     * Settings of the most recent query, stored by every X_querySuiteRunHistoryItems call and
     * reused by X_refreshModel. It stays null until the first query runs.
     */
    private SuiteRunQuerySettings     m_querySettings = null;
    private AbstractAction                          m_refreshAction;
    /**
     * Replaced on each loadSuiteRuns call, and used as the progress dialog parent for that call's
     * query.
     */
    private Component                 m_parent;
    private JButton                   m_applyToAll;
    
    /**
     * Constructor for suite run history panel.
     */
    public SuiteRunHistoryPanel(Component parent, Project project){
        m_project = project;
        m_parent = parent;
        X_initUI();
    }

    

    
    /**
     * X_updateButtons reads the table, the model and both apply buttons. It can therefore only run
     * once the center and bottom panels have both been built, and the order here ensures that.
     */
    private void X_initUI() {
        
        JToolBar toolbar = X_createToolbar();
        
        JPanel lower = new JPanel(new BorderLayout());
        lower.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        lower.add(new JLabel(GHMessages.SuiteRunHistoryPanel_suiteRunHistoryItems), BorderLayout.NORTH);
        lower.add(X_createCenterPanel(), BorderLayout.CENTER);
        lower.add(X_createBottomPanel(m_project), BorderLayout.SOUTH);
        
        JPanel main = new JPanel(new BorderLayout());
        main.add(toolbar, BorderLayout.NORTH);
        main.add(lower, BorderLayout.CENTER);
        
        
        m_panel.add(main, BorderLayout.CENTER);
        
        // Selecting the first row fires the selection listener, which calls X_updateButtons. An
        // empty model fires no event, so the buttons are updated directly to show the empty state.
        if(m_model.getRowCount() > 0) m_table.getSelectionModel().setSelectionInterval(0, 0);
        else X_updateButtons();
        
    }

    
    
    
    /**
     * Creates the model and the table that wraps it, which the other methods then share.
     * X_getSelectedItems and X_createDeepLink rely on the table's model being a TableSorter over
     * m_model.
     */
    private Component X_createCenterPanel() {
        m_model = new SuiteRunsTableModel();
        m_table = new SuiteRunsTable(m_project, m_model);
        
        m_table.getTableHeader().setReorderingAllowed(false);
        m_table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent e) {
                X_updateButtons();
            }});
        
        KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

        // The same message string is the key in both the input map and the action map, so the two
        // entries must stay equal for Delete to reach the action. The binding only applies while
        // the table has focus.
        m_table.getInputMap(JComponent.WHEN_FOCUSED).put(delete, GHMessages.SuiteRunHistoryPanel_deleteSelection); 

        m_table.getActionMap().put(GHMessages.SuiteRunHistoryPanel_deleteSelection, new AbstractAction(){

            public void actionPerformed(ActionEvent e) {
                // With nothing selected the Delete key does nothing, so no confirmation dialog
                // appears for an empty selection.
                if (m_table.getSelectedRowCount() > 0) {
                    X_deleteSelectedSuiteRun();
                }
            }
            
        });
        
        
        m_table.addMouseListener(X_createMouseListener());
        return new JScrollPane(m_table);
    }

    /**
     * The popup trigger is checked on both press and release because Swing platforms differ in
     * which event reports isPopupTrigger. A new menu is built each time, but it holds the same
     * Action instances as the toolbar, so enabled states match.
     */
    private MouseListener X_createMouseListener() {
        return new MouseAdapter(){
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);    
            }
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);    
            }
            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu popup = X_createPopupMenu();
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }};
    }

    /**
     * Wraps the single suite id in a set and queries through createLimitAll. Returns null when the
     * id is null or when the query finds no items, so callers must accept null as well as a
     * non-empty list.
     */
    private List<SuiteRunHistoryItem> X_getSuiteRunHistoryItems(Component parent, String suiteId){        
        if(suiteId == null) return null;
        List<SuiteRunHistoryItem> items = X_querySuiteRunHistoryItems(parent, SuiteRunQuerySettings.createLimitAll(new HashSet<String>(Arrays.asList(new String[]{suiteId})), false));
        if (items == null || items.size() < 1){
            return null;
        }
        return items;
    }
    
    /**
     * Runs the query job synchronously under a progress dialog, then returns the job's results.
     * The settings are stored as the refresh query even though the job's result status is not
     * checked.
     */
    private List<SuiteRunHistoryItem> X_querySuiteRunHistoryItems(Component parent, SuiteRunQuerySettings settings){
        
        QuerySuiteRunHistoryItemsJob job = (QuerySuiteRunHistoryItemsJob)m_project.getResultReader().createQuerySuiteRunHistoryItemsJob(m_project, settings);
        ProgressDialog d = new ProgressDialog(parent, new JobInfo(GHMessages.SuiteRunHistoryPanel_retrievingSuiteRunHistories, GHMessages.SuiteRunHistoryPanel_retrievingSuiteRunHistories, GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/sel_suiterun32.png"))); //$NON-NLS-1$
        d.invokeAndWait(job);
        m_querySettings = settings;
        return job.getResults();
    }
    
    
    private Component X_createBottomPanel(Project project) {
        
        m_policyChangeBG = new EnumButtonGroup<PolicyChange>();
        
        m_policyChangeBG.add(new JRadioButtonProvider(GHMessages.SuiteRunHistoryPanel_removePolicy), PolicyChange.Remove);
        m_policyChangeBG.add(new JRadioButtonProvider(GHMessages.SuiteRunHistoryPanel_keepForever), PolicyChange.KeepForever);
        m_policyChangeBG.add(new JRadioButtonProvider(GHMessages.SuiteRunHistoryPanel_keepToday), PolicyChange.Today);
        m_policyChangeBG.add(new JRadioButtonProvider(GHMessages.SuiteRunHistoryPanel_keepOneWeek), PolicyChange.OneWeek);
        m_policyChangeBG.add(new JRadioButtonProvider(GHMessages.SuiteRunHistoryPanel_keepOneMonth), PolicyChange.OneMonth);
        // The listener switches the radio selection to Until when the date control fires, but only
        // once that control is displayable.
        m_dateProvider = new DateButtonProvider(project, GHMessages.SuiteRunHistoryPanel_keepUntil, null, new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                if(m_dateProvider.getComponent().isDisplayable()) {
                    m_policyChangeBG.setSelection(PolicyChange.Until);
                }
            }});
        m_policyChangeBG.add(m_dateProvider, PolicyChange.Until);
            
        // Remove is the default choice, so applying without changing the selection sends a null
        // expiry.
        m_policyChangeBG.setSelection(PolicyChange.Remove);
        
        m_applyToSelected = new JButton(new AbstractAction(GHMessages.SuiteRunHistoryPanel_applyToSelected){
            public void actionPerformed(ActionEvent e) {
                X_applyPolicy(X_getSelectedItems());
            }});
        m_applyToSelected.setToolTipText(GHMessages.SuiteRunHistoryPanel_applyTheSelectedPolicyToAllSelectedSuite);
        
        m_applyToAll = new JButton(new AbstractAction(GHMessages.SuiteRunHistoryPanel_applyToAll){
            public void actionPerformed(ActionEvent e) {
                X_applyPolicy(m_model.getValues());
            }});
        m_applyToAll.setToolTipText(GHMessages.SuiteRunHistoryPanel_applyTheSelectedPolicyToAllSuiteRunHistoryItems);

        
        
        // The first array sets columns and the second sets rows: a 5 pixel top gap, the first
        // button, a zero-height spacer, then the second button. The constraints "0,1" and "0,3"
        // refer to those rows.
        JPanel buttons = new JPanel(new TableLayout(new double[][]{
                {TableLayout.PREFERRED},
                {5, TableLayout.PREFERRED, 0, TableLayout.PREFERRED}
        }));
        buttons.add(m_applyToSelected, "0,1");
        buttons.add(m_applyToAll, "0,3");
        
        // The policy group spans rows 1 to 2 of the fill column through the constraint "0,1,0,2".
        // The buttons sit beside it in column 2, after a 5 pixel gap column.
        JPanel p = new JPanel(new TableLayout(new double[][]{
                {TableLayout.FILL, 5, TableLayout.PREFERRED},
                {5, TableLayout.PREFERRED, TableLayout.PREFERRED}}));

        p.add(m_policyChangeBG.buildComponent(GHMessages.SuiteRunHistoryPanel_suiteRunArchivePolicy), "0,1,0,2");
        p.add(buttons, "2,1");
        
        return p;
    }

    private JToolBar X_createToolbar() {
        // The select action is kept only as a local and X_updateButtons never touches it, so it
        // stays enabled even when the table is empty.
        Action selectAction = new AbstractAction(null, ImageRegistry.getImage(SharedImages.VIEW)){
            public void actionPerformed(ActionEvent e) {
                selectSuiteRuns();
            }};
        selectAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunHistoryPanel_selectTheSuiteRunHistoryItemsToWorkWith);
        
        m_viewAction = new AbstractAction(GHMessages.SuiteRunHistoryPanel_View_Action,ImageRegistry.getImage(SharedImages.PROJECT_OPEN)){

            public void actionPerformed(ActionEvent e) {
                X_viewSelectedSuiteRun();
            }};
        m_viewAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunHistoryPanel_displayTheSelectedSuiteRunHistoryItemInTheResult);        
        
        
        m_deleteAction = new AbstractAction(GHMessages.SuiteRunHistoryPanel_Delete_Action, ImageRegistry.getImage(SharedImages.DELETE_2)){
            public void actionPerformed(ActionEvent e) {
                X_deleteSelectedSuiteRun();
            }};
        m_deleteAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunHistoryPanel_permanentlyDeleteTheSelectedSuiteRunHistoryItems);
        
        
        m_deleteAllAction = new AbstractAction(GHMessages.SuiteRunHistoryPanel_Delete_All_Action, ImageRegistry.getImage(SharedImages.DELETE_2_ALL)){
            public void actionPerformed(ActionEvent e) {
                X_deleteAllSuiteRuns();
                
            }};
        m_deleteAllAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunHistoryPanel_permanentlyDeleteAllSuiteRunHistoryItems);
        
        m_refreshAction = new AbstractAction(GHMessages.SuiteRunHistoryPanel_Refersh_Action, ImageRegistry.getImage(SharedImages.REFRESH)){
            public void actionPerformed(ActionEvent e) {
                X_refreshModel();
            }};
        m_refreshAction.putValue(Action.SHORT_DESCRIPTION, GHMessages.SuiteRunHistoryPanel_refreshTableWithLatestSuiteRunInformation);
    
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        
        
        toolbar.add(selectAction);
        toolbar.add(m_viewAction);
        toolbar.addSeparator();
        toolbar.add(m_deleteAction);
        toolbar.add(m_deleteAllAction);
        toolbar.addSeparator();
        toolbar.add(m_refreshAction);
        return toolbar;
    }
    
    private JPopupMenu X_createPopupMenu() {
        JPopupMenu menu = new JPopupMenu(); 
        menu.add(m_viewAction);
        menu.addSeparator();
        menu.add(m_deleteAction);
        menu.add(m_deleteAllAction);
        menu.addSeparator();
        menu.add(m_refreshAction);
        return menu;
    }
    
    /**
     * View needs exactly one selected row, while delete and apply-to-selected need at least one.
     * Delete-all, apply-to-all and refresh need at least one row in the model, so refresh cannot
     * run after an empty load until runs are selected again.
     */
    private void X_updateButtons() {
        m_viewAction.setEnabled(m_table.getSelectedRows().length == 1);
        m_deleteAction.setEnabled(!m_table.getSelectionModel().isSelectionEmpty());
        m_deleteAllAction.setEnabled(m_model.getRowCount() > 0);
        
        m_applyToAll.setEnabled(m_model.getRowCount() > 0);
        m_applyToSelected.setEnabled(!m_table.getSelectionModel().isSelectionEmpty());
        
        m_refreshAction.setEnabled(m_model.getRowCount() > 0);
    }
    
    /**
     * getSelectedRows returns view indices in sorted order, so each one is mapped through the
     * sorter before reading m_model. For example, if view row 0 shows model row 3, then items[0]
     * is the item at model row 3.
     */
    private SuiteRunHistoryItem[] X_getSelectedItems(){
        TableSorter sorter = (TableSorter)m_table.getModel();
        int[] rows = m_table.getSelectedRows();
        SuiteRunHistoryItem[] items = new SuiteRunHistoryItem[rows.length];
        for (int i = 0; i < rows.length; i++) {
            items[i] = m_model.getItemAt(sorter.modelIndex(rows[i]));
        }
        return items;
    }

    /**
     * Collects execution ids into a HashSet, so an id that appears more than once is sent only
     * once.
     */
    private Collection<Object> X_getSelectedIds(SuiteRunHistoryItem[] items) {
        Collection<Object> ids = new HashSet<Object>();
        for (SuiteRunHistoryItem item : items) {
            ids.add(item.getExecutionId());
        }
        return ids;
    }
    
    /**
     * The expiry is epoch milliseconds from getEndOfDayOnDate applied to the base date. For
     * OneWeek the base is now plus 7 days, and for OneMonth it is now plus 30 days rather than a
     * calendar month. Remove returns null, while KeepForever has no case, so it falls through to
     * -1.
     */
    private Long X_getExpires() {
        switch (m_policyChangeBG.getSelection()) {
            case Remove:
                return null;
            case Today:
                return new Long(ArchivePolicyUserSettings.getEndOfDayOnDate(new Date()).getTime());
            case OneWeek: 
                return new Long(ArchivePolicyUserSettings.getEndOfDayOnDate(DateUtils.addDays(new Date(), 7)).getTime());
            case OneMonth: 
                return new Long(ArchivePolicyUserSettings.getEndOfDayOnDate(DateUtils.addDays(new Date(), 30)).getTime());
            case Until:
                return new Long(ArchivePolicyUserSettings.getEndOfDayOnDate(m_dateProvider.getDate()).getTime());
            default:
                break;
        }
        
        return new Long(-1);
    }
    
    /**
     * An empty array does nothing. The wait cursor is restored in finally even if creating or
     * running the job throws.
     */
    private void X_applyPolicy(SuiteRunHistoryItem[] items) {
        if(items.length > 0) {
            try {
                m_panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Collection<Object> execIds = X_getSelectedIds(items);
                Long expires = X_getExpires();
                Job job = m_project.getResultReader().createUpdateSuiteRunPolicyExpirationJob(execIds, expires);
                ProgressDialog d = new ProgressDialog(m_panel, new JobInfo(GHMessages.SuiteRunHistoryPanel_updatingSuiteRunArchivePolicy, GHMessages.SuiteRunHistoryPanel_updatingSuiteRunArchivePolicy, 
                        GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/sel_suiterun32.png"))); //$NON-NLS-1$
                
                d.invokeAndWait(job);

                // The table is refreshed only when the job reports OK. The selected view row
                // indices are saved before the refresh and re-selected by position afterwards, not
                // by item.
                if(job.getResult().isOK()) {
                    int[] selection = m_table.getSelectedRows();
                    X_refreshModel();
                    m_table.clearSelection();
                    for (int row : selection) {
                        m_table.getSelectionModel().addSelectionInterval(row,row);
                    }
                    
                }
            } finally {
                m_panel.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Deletes every item currently in the model, not every run stored for the project. Any answer
     * other than YES, including closing the dialog, leaves the data unchanged.
     */
    private void X_deleteAllSuiteRuns() {
        int opt = JOptionPane.showConfirmDialog(m_panel, 
                GHMessages.SuiteRunHistoryPanel_operationNotRecoverableInfo,
                GHMessages.SuiteRunHistoryPanel_confirmDelete, 
                JOptionPane.YES_NO_OPTION);
        
        if(opt == JOptionPane.YES_OPTION) {
            X_deleteSuiteRuns(m_model.getValues());
        }
    }
    
    /**
     * Uses a different confirmation message than delete-all. Only a YES answer deletes the
     * currently selected items.
     */
    private void X_deleteSelectedSuiteRun() {
        int opt = JOptionPane.showConfirmDialog(m_panel, 
                GHMessages.SuiteRunHistoryPanel_operationNotRevocerable, 
                GHMessages.SuiteRunHistoryPanel_confirmDelete, 
                JOptionPane.YES_NO_OPTION);
        
        if(opt == JOptionPane.YES_OPTION) {
                X_deleteSuiteRuns(X_getSelectedItems());
        }
        
        
        
    }

    /**
     * Switches to the results perspective first and then asks the workbench again for the active
     * view, because the switch can change which view is active. The selection is set only when
     * that view is a ResultsViewPart.
     */
    private void X_viewSelectedSuiteRun() {
        try{
            m_panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DeepLink link = X_createDeepLink();
            if( link != null ) {
                final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                PerspectiveSwitcher.doSwitch(page, "_com.talnoro.ghTester.results");

                IViewPart activeView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveView();
                if(activeView != null && activeView instanceof ResultsViewPart ) {
                    ((ResultsViewPart)activeView).setSelection(link);
                }
            }
        } finally {
            m_panel.setCursor(Cursor.getDefaultCursor());
        }
 
       
    }

    /**
     * getSelectedRow gives the lowest selected view row, or -1 when nothing is selected, and it is
     * mapped through the sorter like X_getSelectedItems. The link fills both the application item
     * fields and the suite fields with the same suite id and execution id.
     */
    private DeepLink X_createDeepLink() {
        int row = m_table.getSelectedRow();
        if( row > -1) {
            TableSorter sorter = (TableSorter)m_table.getModel();
            SuiteRunHistoryItem item = m_model.getItemAt(sorter.modelIndex(row));
            if(item != null) {

                return new DeepLink.Builder(m_project.getId())
                    .applicationItemType("test_suite_resource") //$NON-NLS-1$
                    .applicationItemId(item.getSuiteId())
                    .applicationItemExecutionId(item.getExecutionId().toString())

                    .suiteId(item.getSuiteId())
                    .suiteExecutionId(item.getExecutionId().toString())

                    .build();
            }
        }
        return null;
    }
    
    /**
     * Deletes by execution id and then refreshes whatever the job's result was. This differs from
     * X_applyPolicy, which refreshes only when the job reports OK.
     */
    private void X_deleteSuiteRuns(SuiteRunHistoryItem[] items) {
        try{
            m_panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Job job = m_project.getResultReader().createDeleteSpecifiedInstancesJob(X_getSelectedIds(items));
            ProgressDialog d = new ProgressDialog(m_panel, new JobInfo(GHMessages.SuiteRunHistoryPanel_deletingSuiteRunHistoryInstances, GHMessages.SuiteRunHistoryPanel_deletingSuiteRunHistoryInstances, 
                    GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/sel_suiterun32.png"))); //$NON-NLS-1$

            d.invokeAndWait(job);
            
            X_refreshModel();
        } finally {
            m_panel.setCursor(Cursor.getDefaultCursor());
        }
        
    }
    
    /**
     * Returns null when the dialog was cancelled. Otherwise it runs the dialog's query, which also
     * becomes the query that later refreshes repeat.
     */
    private List<SuiteRunHistoryItem> selectSuiteRunSettings(Component parent) {
        List<SuiteRunHistoryItem> ret = null;
        
        SelectSuiteRunsDialog dlg = new SelectSuiteRunsDialog(SwingUtilities.getWindowAncestor(parent), m_project);
        dlg.setVisible(true);
        
        if(!dlg.wasCancelled()) {
            ret = X_querySuiteRunHistoryItems(parent, dlg.getSelection());
        }
        
        return ret;
    }
    /**
     * A null result, from a cancelled dialog, leaves the table and buttons as they were.
     */
    private void selectSuiteRuns() {
        List<SuiteRunHistoryItem> items = selectSuiteRunSettings(m_panel);

        if (items != null) {
            m_model.setSuiteRunHistoryItems(items);
            X_updateButtons();
        }
    }

    /**
     * Repeats the last stored query. When the results are null the old rows stay in the table, and
     * the buttons are not recomputed here.
     */
    private void X_refreshModel(){
        List<SuiteRunHistoryItem> items = X_querySuiteRunHistoryItems(m_panel, m_querySettings);
        if(items != null) {
            m_model.setSuiteRunHistoryItems(items);

        }
    }

 
    public Component getComponent() {
        return m_panel;
    }

    /**
     * Loads the runs of one suite, replacing the dialog parent used by later calls. The list
     * passed to the model may be null when no suite id is given or no runs are found.
     */
    public void loadSuiteRuns(Component parent, String suiteId) {
        m_parent = parent;        
        m_model.setSuiteRunHistoryItems(X_getSuiteRunHistoryItems(m_parent,suiteId));
        X_updateButtons();
    }

}
