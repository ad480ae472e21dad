/*
 * Lists the project's environment tasks in a name-sorted list and edits the selected one in an
 * embedded resource viewer, with a name field and a drop-down that runs the task's phases. The
 * tasks EventList feeds the SortedList behind the JList, so list indices refer to sortedTasks. A
 * custom selection model routes every selection change through allowNewSelection, which asks to
 * save or discard while the current task is dirty. Edits in the name field or the viewer mark the
 * task dirty and enable the save action; saving writes the definition to the model and renames the
 * task when the field holds a valid new name. Add, delete and rename go to the model first, then
 * to the tasks list, then to the set of names the name field checks against; all of these rely on
 * the widgets that createPartControl builds.
 */
package com.talnoro.ghTester.environment.tasks.ui.view;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.config.Config;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.eclipse.ui.actions.ActionFactory;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.environment.tasks.ui.EnvironmentTask;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditorView;
import com.talnoro.ghTester.gui.EnvironmentTaskDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerEvent;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerListener;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testexecution.model.EnvironmentTaskExecutor;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiers;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiersFactory;
import com.talnoro.ghTester.testexecution.ui.actions.RunNamedAction;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This part contains the UI for creating and maintaining environment tasks.
 * <p>
 * It listens to any changes in the underlying Resource and updates itself
 * accordingly.
 *
 */
public class EnvironmentTasksViewPart extends ViewPart implements ResourceViewerListener, EditorView {

    @SuppressWarnings( "hiding" )
	private static final String CLASS_NAME = EnvironmentTasksViewPart.class.getName();

    @SuppressWarnings( "hiding" )
	private static final Logger LOGGER = Logger.getLogger( CLASS_NAME );

    public final static String ID="environment_tasks_view";

    private static final String NO_TASK_SELECTED = GHMessages.EnvironmentTasksViewPart_noEnvTask;

    private static final String TASK_NAME = GHMessages.EnvironmentTasksViewPart_taskName;

    private JList tasksList;
    private Action addAction;
    private Action deleteAction;
    private JSplitPane splitPane;
    
    private JPanel taskPane;
    private JPanel taskTitlePanel;
    private JLabel taskNameLabel;
    private TaskNameTextField taskNameField;
    private JPanel taskEditorPanel;
    private JPanel executePanel;
    private DropDownButton executeButton;
    
    /**
     * Task whose viewer is shown in the editor area, or null when none is shown; this view is
     * registered as a listener on its viewer only while it is current.
     */
    private EnvironmentTask currentTask;

    private EnvironmentTasksViewPart.SaveAction saveAction;

    /**
     * Raised while this class writes to the name field itself (selecting, clearing or reverting),
     * so the document listener does not mistake those writes for user edits and mark the task
     * dirty.
     */
    private volatile boolean ignoreTaskNameFieldUpdates = false;

    /**
     * Source list that add, delete, rename and reload change; the JList shows sortedTasks, which
     * re-sorts whenever this list changes.
     */
    private final EventList<EnvironmentTask> tasks = new BasicEventList<EnvironmentTask>();
    /**
     * Orders tasks by name with a locale-sensitive comparison; JList indices and
     * getCurrentTaskIndex refer to this sorted order, not to the order of tasks.
     */
    private final SortedList<EnvironmentTask> sortedTasks = new SortedList<EnvironmentTask>(tasks, new Comparator<EnvironmentTask>() {
		@Override
		public int compare(EnvironmentTask object1, EnvironmentTask object2) {
			return LocaleSensitiveStringComparator.compare(object1.getName(), object2.getName());
		}
    });

    /**
     * Part events
     */
    public void createPartControl(final JPanel panel) {
        contributeToPanel(panel);

        saveAction = new SaveAction();

        // Both Save and Save All go to the same action, and each saves only the task currently
        // shown.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SAVE.getId(), saveAction);
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.SAVE_ALL.getId(), saveAction);

        IApplicationModel model = getProject().getApplicationModel();
        // Must follow contributeToPanel, which creates taskNameField; gives the field the names
        // already used in the model.
        updateTaskNameFieldExistingTasksList(model);

        taskNameField.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void removeUpdate(DocumentEvent e) { handleChange(); }
            @Override
            public void insertUpdate(DocumentEvent e) { handleChange(); }
            @Override
            public void changedUpdate(DocumentEvent e) { handleChange(); }

            // Any user edit of the name marks the shown task dirty and redraws the list so its
            // cell is repainted.
            private void handleChange(){
                if(ignoreTaskNameFieldUpdates){
                    return;
                }

                if(currentTask != null){
                    currentTask.setDirty(true);
                    tasksList.repaint();
                }

                // Posted to the event queue so the check runs after every listener of this
                // document change has finished, when the field's error state matches its new text.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        saveAction.setEnabled(!taskNameField.inErrorState());
                    }
                });
            }
        });

        setDefaultFocusComponent(tasksList);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void saveState( Config config ) {
    }

    /**
     * Nothing is read from the config; the list is rebuilt from the application model, and
     * clearing first keeps tasks loaded by createPartControl from appearing twice.
     */
    @Override
    public void restoreState( Config config ) {
        tasks.clear();
        populateTasks();
    }

    /**
     * Add the buttons for adding and deleting environment tasks and also
     * populate the new parts viewer with the contents
     *
     * @param panel The panel to add this info to
     */
    private void contributeToPanel(final JPanel panel) {

        CommandBar toolBar = new CommandBar();
        toolBar.setFloatable(false);

        addAction = new AddTaskAction(this);
        deleteAction = new DeleteTasksAction(this);
        // Off until the selection listener sees at least one selected row.
        deleteAction.setEnabled(false);

        JComponent addButton = toolBar.add (addAction);
        addButton.setToolTipText(GHMessages.EnvironmentTasksViewPart_createANewEnv);
        JComponent deleteButton = toolBar.add (deleteAction);
        deleteButton.setToolTipText(GHMessages.EnvironmentTasksViewPart_deleteTheSelected);

        tasksList = new JList<EnvironmentTask>(new EventListModel<EnvironmentTask>(sortedTasks));
        // Every selection change passes through this model, which can veto it while the current
        // task has unsaved changes.
        tasksList.setSelectionModel(new CheckingListSelectionModel());
        tasksList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                // Delete follows any non-empty selection, but the editor only changes for exactly
                // one or zero rows; with several rows selected it keeps showing the last task
                // shown.
                final int numSelected = tasksList.getSelectedIndices().length;
                if (numSelected > 0){
                    deleteAction.setEnabled (true);
                } else {
                    deleteAction.setEnabled (false);
                }
                if (numSelected == 1){
                    selectTask((EnvironmentTask) tasksList.getSelectedValue());
                } else if (numSelected == 0){
                    displayNoTask();
                }
            }
        });

        JPanel listPane = new JPanel(new BorderLayout());
        listPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        listPane.add(toolBar, BorderLayout.NORTH);
        listPane.add(new JScrollPane(tasksList), BorderLayout.CENTER);

//      ---- vvv Editor stuff vvv ----

        final double[][] taskPaneLayout = {
                {TableLayout.FILL},
                {TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}
        };

        // One column; rows are the title, a 5-pixel gap, the editor filling the rest, another gap,
        // and the execute panel.
        taskPane = new JPanel();
        taskPane.setLayout(new TableLayout(taskPaneLayout));

        taskTitlePanel = new JPanel();
        // Columns are the label, a 5-pixel gap, the name field and a filler, all in one row.
        taskTitlePanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
        taskTitlePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        taskNameLabel = new JLabel(NO_TASK_SELECTED);
        taskNameField = new TaskNameTextField(30);
        taskNameField.setEnabled(false);
        taskTitlePanel.add(taskNameLabel, "0,0");
        taskTitlePanel.add(taskNameField, "2,0");
        // The name field and execute button stay disabled and hidden until selectTask shows a
        // task.
        taskNameField.setVisible(false);

        // Each menu item runs the current task with a different phase: both prepare and cleanup
        // steps, prepare only, or cleanup only.
        executeButton = new DropDownButton(GHMessages.EnvironmentTasksViewPart_executeButtonText);
        
        JMenuItem allStepsItem = new JMenuItem(GHMessages.EnvironmentTasksViewPart_exucuteAllSteps);
        allStepsItem.addActionListener(new RunTaskListener(EnvironmentTaskExecutor.EnvironmentTaskPhase.BOTH));
        executeButton.addMenuItem(allStepsItem);
        
        JMenuItem prepareSteps = new JMenuItem(GHMessages.EnvironmentTasksViewPart_executePrepareSteps);
        prepareSteps.addActionListener(new RunTaskListener(EnvironmentTaskExecutor.EnvironmentTaskPhase.PREPARE));
        executeButton.addMenuItem(prepareSteps);
        
        JMenuItem cleanupSteps = new JMenuItem(GHMessages.EnvironmentTasksViewPart_executeCleanupSteps);
        cleanupSteps.addActionListener(new RunTaskListener(EnvironmentTaskExecutor.EnvironmentTaskPhase.CLEANUP));
        executeButton.addMenuItem(cleanupSteps);
        executeButton.setEnabled(false);

        executeButton.setVisible(false);
        executePanel = new JPanel();
		executePanel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		executePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		executePanel.add(executeButton, "0,0");

        taskEditorPanel = new JPanel();
        taskEditorPanel.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));

        taskPane.add(taskTitlePanel, "0,0");
        taskPane.add(taskEditorPanel, "0,2");
        taskPane.add(executePanel, "0,4");

        // Fills the list before the split pane is assembled; a failure here is logged and shown,
        // and any tasks read before it stay in the list.
        populateTasks();

//      ---- ^^^ Editor stuff ^^^ ----

        JPanel selectionPane = new JPanel();
        selectionPane.setLayout(new TableLayout(new double[][]{{TableLayout.FILL}, {TableLayout.FILL}}));
        // Fixes the list side at 200 pixels of preferred and minimum width; the -1 height is left
        // to the layout.
        selectionPane.setPreferredSize(new Dimension(200, -1));
        selectionPane.setMinimumSize(new Dimension(200, -1));
        selectionPane.add(listPane, "0,0");

        splitPane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, selectionPane, taskPane);

        // The value is a fraction of the pane width, so the list side gets 30 percent.
        splitPane.setDividerLocation(0.3);
        splitPane.setDividerSize(5);

        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new BorderLayout());
        panel.add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Add an new task to the list viewer and the model.
     */
    void addTask() {

        // Unsaved edits must be saved or discarded first; Cancel in that prompt abandons the add.
        if(currentTask != null && currentTask.isDirty()){
            boolean go = promptToSave();
            if(!go){
                return;
            }
        }

        String name = getNewTaskName();
        // Null means the name dialog was cancelled.
        if (name == null) {
            return;
        }
        try {
            // The new task's resource comes from the factory registered for the same type string
            // that populateTasks and embedsEditor use.
            EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory("env_task_resource");
            EditableResource er = factory.create(getProject());

            IApplicationModel model = getProject().getApplicationModel();
            IApplicationItem group = model.getItem(ApplicationModelRoot.ENVIRONMENT_TASKS.getRootID());
            // The environment-tasks grouping is created on first use: its ID is set to the root ID
            // so later getItem calls find it, and it is added under the project root and saved
            // before any task is placed in it.
            if(group == null){
                EditableResourceFactory groupFactory = EditableResourceManager.getInstance().getFactory("env_tasks_grouping_resource");
                EditableResource etg = groupFactory.create(getProject());
                etg.setID(ApplicationModelRoot.ENVIRONMENT_TASKS.getRootID());
            	model.addItem(ApplicationModelRoot.PROJECT.getRootID(), ApplicationModelRoot.ENVIRONMENT_TASKS.getRootName(), etg);
                model.saveEditableResource(etg.getID(), etg);
            }

            // The model gets the item before the view does; if this throws, nothing is added to
            // tasks and the error is shown.
            model.addItem(ApplicationModelRoot.ENVIRONMENT_TASKS.getRootID(), name, er);
            model.saveEditableResource(er.getID(), er);

            final EnvironmentTask taskItem = new EnvironmentTask(name, (EnvironmentTaskDefinition) er);
            tasks.add(taskItem);

            // Adds the new name to the field's known names so typing it for another task is
            // flagged.
            updateTaskNameFieldExistingTasksList(model);

            // Posted to the event queue so the list finishes handling the insertion before
            // selectTask selects the new row and shows its editor.
            SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					selectTask(taskItem);
				}
            });
        }
        catch (Exception e){
            logAndDisplayException(GHMessages.EnvironmentTasksViewPart_createEnvTaskExceptionMessage + e, e);
        }
    }

    /**
     * Selects a task for display
     * @param taskItem the item to display (can't be null)
     */
    private void selectTask(EnvironmentTask taskItem) {
        // Reset in the finally block, so an exception cannot leave the name field ignored for
        // good.
        ignoreTaskNameFieldUpdates = true;
        try{

            if(currentTask != null){
                // Stops events from the previously shown viewer reaching resourceChanged through
                // this view.
                currentTask.getDefintion().getResourceViewer().removeResourceViewerListener(this);
            }

            EnvironmentTaskDefinition def = taskItem.getDefintion();

            taskEditorPanel.removeAll();
            // The editor area holds exactly one component: the viewer of the selected definition
            // replaces whatever was there.
            JComponent comp = def.getResourceViewer().getViewerComponent(taskPane);
            taskEditorPanel.add(comp, "0,0");
            taskNameField.setEnabled(true);
            taskNameField.setVisible(true);
            taskNameField.setText(taskItem.getName());

            taskNameLabel.setText(TASK_NAME);
            executeButton.setEnabled(true);
            executeButton.setVisible(true);
            taskPane.validate();
            def.getResourceViewer().addResourceViewerListener(this);

            // Keeps the list in step when the call comes from addTask, renameTask or
            // openEditableResource; currentTask still holds the previous task here, so the
            // selection model checks that task for unsaved changes.
            tasksList.setSelectedValue(taskItem, true);

            // Assigned last, after the listener is attached, so currentTask always names the task
            // whose viewer is listened to.
            currentTask = taskItem;
        }
        finally{
            ignoreTaskNameFieldUpdates = false;
        }
    }

    /**
     * Stop displaying any tasks
     */
    private void displayNoTask() {

        // Clearing the text below would otherwise count as a user edit.
        ignoreTaskNameFieldUpdates = true;
        try{
            if(currentTask != null){
                currentTask.getDefintion().getResourceViewer().removeResourceViewerListener(this);
            }

            taskEditorPanel.removeAll();
            // An empty panel keeps the editor cell occupied after the viewer is removed.
            taskEditorPanel.add(new JPanel(), "0,0");

            taskNameField.setText("");
            taskNameField.setEnabled(false);
            taskNameField.setVisible(false);

            taskNameLabel.setText(NO_TASK_SELECTED);
            executeButton.setEnabled(false);
            executeButton.setVisible(false);

            taskPane.validate();
            currentTask = null;
        }
        finally{
            ignoreTaskNameFieldUpdates = false;
        }
    }

    /**
     * Removes the currently selected Environment Tasks from the list and the
     * model.
     */
    void deleteTasks() {
        // The selected indices are positions in the sorted model, so they are mapped through
        // sortedTasks rather than tasks.
        final int[] rows = tasksList.getSelectedIndices();
        final List<EnvironmentTask> selected = new ArrayList<EnvironmentTask>();
        for (final int index : rows) {
            selected.add(sortedTasks.get(index));
        }
        if (selected.isEmpty()){
        	return;
        }

        StringBuilder sb = new StringBuilder();
        // Several tasks produce a list of quoted names, e.g. 'a', 'b'?; a single task uses the
        // formatted one-name message.
        if(selected.size() != 1){
            sb.append(GHMessages.EnvironmentTasksViewPart_areYouSure2);
            boolean first = true;
            for(EnvironmentTask task : selected){
                if(!first){
                    sb.append(", ");
                }
                sb.append("'").append(task.getName()).append("'");
                first = false;
            }
            sb.append("?");
        }
        else{
            sb.append(MessageFormat.format(GHMessages.EnvironmentTasksViewPart_areYouSure1, selected.get(0).getName()));
        }

        // Only OK proceeds; any other answer leaves everything unchanged.
        final boolean confirmed = GeneralGUIUtils.showConfirmSelectNo(sb.toString(), GHMessages.EnvironmentTasksViewPart_delete, getFrame()) == JOptionPane.OK_OPTION;
        if (!confirmed) {
            return;
        }

        try {
            IApplicationModel model = getProject().getApplicationModel();
            // Each task is removed from the model before the view; if a removal throws, tasks
            // handled earlier stay deleted and the rest stay in both.
            for(EnvironmentTask task : selected){
                String id = task.getDefintion().getID();
                task.getDefintion().getResourceViewer().removeResourceViewerListener(this);
                model.removeItem(id);
                tasks.remove(task);
            }
            updateTaskNameFieldExistingTasksList(model);

            // Deferred until the list has processed the removals; currentTask is cleared only
            // then.
            SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					displayNoTask();
				}
            });
        }
        catch (Exception e){
            String msg = GHMessages.EnvironmentTasksViewPart_createEnvTaskExceptionMessage_2 + e;
            // Picks the multi-task wording when more than one task was being deleted.
            if(selected.size() > 1){
                msg = GHMessages.EnvironmentTasksViewPart_deleteEnvTaskExceptionMessage + e;
            }
            logAndDisplayException(msg, e);
        }
    }

    /**
     * Populate the list viewer with any existing tasks
     */
    private void populateTasks() {
        IApplicationModel model = getProject().getApplicationModel();
        // Each item of this type is loaded as its editable resource and cast to a task definition.
        Collection<IApplicationItem> c = model.getItemsOfType("env_task_resource");
        try {
            for (IApplicationItem item : c) {
                EnvironmentTaskDefinition res = (EnvironmentTaskDefinition) model.getEditableResource(item.getID());
                tasks.add(new EnvironmentTask(item.getName(), res));
            }
        } catch (Exception e) {
            logAndDisplayException(GHMessages.EnvironmentTasksViewPart_populateEnvTaskExceptionMessage + e, e);
        }
    }

    private void updateTaskNameFieldExistingTasksList(IApplicationModel model){
        // Rebuilt from the model on every call, so the field's set matches the model after each
        // add, delete or rename.
        Collection<IApplicationItem> c = model.getItemsOfType("env_task_resource");
        Set<String> existing = new HashSet<String>();
        for(IApplicationItem item : c){
            existing.add(item.getName());
        }

        taskNameField.setExisting(existing);
    }

    /**
     * Get the current page from the view site
     *
     * @return IWorkbenchPage
     */
    private IWorkbenchPage getPage() {
        return getViewSite().getPage();
    }

    /**
     * Get the current workspace from the page
     *
     * @return GHTesterWorkspace
     */
    private GHTesterWorkspace getWorkspace() {
        // The page input is adapted to the workspace; the project, and through it the application
        // model, is reached this way.
        IAdaptable input = getPage().getInput();
        return input.getAdapter(GHTesterWorkspace.class);
    }

    /**
     * Get the current project from the page
     *
     * @return Project
     */
    protected Project getProject() {
        return getWorkspace().getProject();
    }

    /**
     * Returns the current Desktop Frame
     *
     * @return the active desktop frame
     */
    protected JFrame getFrame() {
        return getViewSite().getPage().getWorkbenchWindow().getFrame();
    }

    /**
     * Prompts the user to enter a new task name
     *
     * @return the task name, or null if cancelled
     */
    private String getNewTaskName() {
        IApplicationModel model = getProject().getApplicationModel();
        // The names already in the model become the dialog's filter.
        final Collection<IApplicationItem> c = model.getItemsOfType("env_task_resource");
        Set<String> existing = new HashSet<String>();
        for(IApplicationItem item : c){
            existing.add(item.getName());
        }

        final NewItemDialog dialog = buildNewItemDialog("env_task_resource", existing);
        dialog.setVisible(true);

        // Returns the entered name only when the dialog was closed without cancelling.
        if(!dialog.wasCancelled()){
            return dialog.getNodeName();
        }
        return null;
    }

    /**
     * Creates a NewItemDialog parameterized by an existing resource type.
     *
     * @param resourceType existing resource type
     * @param existingNames names that mustnt be reused
     * @return the dialog.
     */
    private NewItemDialog buildNewItemDialog(String resourceType, Set<String> existingNames){
    	// Banner title, text and the icon registered for the resource type; the dialog is placed
    	// relative to the task list.
    	final BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
        bannerBuilder.title(GHMessages.EnvironmentTasksViewPart_createNew);
        bannerBuilder.text(GHMessages.EnvironmentTasksViewPart_enterAName);
        bannerBuilder.iconPath(EditableResourceManagerUtils.getDefaultIconURL(resourceType));

        final NewItemDialog.NewItemDialogBuilder dialogBuilder = new NewItemDialog.NewItemDialogBuilder(GHMessages.EnvironmentTasksViewPart_create);
        dialogBuilder.bannerBuilder(bannerBuilder);
        dialogBuilder.parent(tasksList);
        dialogBuilder.filter(existingNames);

        return dialogBuilder.build();
    }

    /**
     * Invoked when a resource is changed. The matching task is marked dirty
     * and saving is enabled.
     */
    @Override
    public void resourceChanged(ResourceViewerEvent event) {
        EditableResource er = event.getResource();

        // Definitions are matched by identity; only the first match is marked dirty, and the save
        // action is enabled even when no task matches.
        for(EnvironmentTask task : tasks){
            if(er == task.getDefintion()){
                task.setDirty(true);
                tasksList.repaint();
                break;
            }
        }

        saveAction.setEnabled(true);
    }

    /**
     * Invoked when a resource viewer is disposed of. No action is taken.
     */
    @Override
    public void viewerDisposed(ResourceViewerEvent event) {
    }

    /**
     * One listener per menu item, each bound to the phase it runs.
     */
    private final class RunTaskListener implements java.awt.event.ActionListener {
        private final EnvironmentTaskExecutor.EnvironmentTaskPhase phase;

        public RunTaskListener(EnvironmentTaskExecutor.EnvironmentTaskPhase phase) {
             this.phase = phase;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // The execute button is enabled only while a task is shown, so currentTask is set
            // here; unsaved edits are saved or discarded first, and Cancel aborts the run.
            if(currentTask.isDirty()){
                boolean go = promptToSave();
                if(!go){
                    return;
                }
            }

            // Runs the task by its definition ID; the factory gives each created modifiers object
            // this listener's phase.
            new RunNamedAction(getWorkspace(), 
                    getPage(), 
                    currentTask.getDefintion().getID(), 
                    new ExecuteResourceModifiersFactory() {
                        @Override
                        public ExecuteResourceModifiers create() {
                            ExecuteResourceModifiers mods = new ExecuteResourceModifiers();
                            mods.setPhase(RunTaskListener.this.phase);
                            return mods;
                        }
                        }).run();
        }
    }

    private class SaveAction extends com.talnoro.eclipse.jface.action.Action {
        @Override
        public void run() {
            // Both entry points save the current task and then disable the action until the next
            // change.
            runWithEvent(null);
        }

        @Override
        public void runWithEvent( ActionEvent event ) {
            saveCurrentTask();
            setEnabled( false );
        }
    }

    /**
     * Save the current task.
     */
    private void saveCurrentTask() {
        if(currentTask != null){
            EnvironmentTaskDefinition def = currentTask.getDefintion();
            // The viewer saves first, then the model stores the definition under its ID.
            def.getResourceViewer().doSave();
            IApplicationModel model = getProject().getApplicationModel();
            model.saveEditableResource(def.getID(), def);

            // Cleared before any rename, so a failed rename still leaves the definition saved and
            // the task clean.
            currentTask.setDirty(false);

            String name = taskNameField.getText();
            // Renames only when the field is valid, not empty and different from the stored name;
            // otherwise the field is put back to the stored name, e.g. an empty field shows the
            // old name again.
            if(!taskNameField.inErrorState() && name.length() > 0 && !name.equals(currentTask.getName())){
                renameTask(currentTask, name, model);
            }
            else{
                // Guards the revert so it does not mark the task dirty again.
                ignoreTaskNameFieldUpdates = true;
                taskNameField.setText(currentTask.getName());
                ignoreTaskNameFieldUpdates = false;
            }

            tasksList.repaint();
        }
    }

    /**
     * Renames the task both in the model and internally.
     */
    private void renameTask(EnvironmentTask task, String newName, IApplicationModel model){
        try{
            EnvironmentTaskDefinition def = task.getDefintion();
            // The model is renamed first; if it throws, the task keeps its old name and the error
            // is shown.
            model.renameItem(def.getID(), newName);
            task.setName(newName);
            int index = tasks.indexOf(task);
            if(index >= 0){
                // Setting the same element again makes the SortedList re-sort it under its new
                // name, after which selectTask reselects it at its new row.
                tasks.set(index, task);
                selectTask(task);
            }
            updateTaskNameFieldExistingTasksList(model);
        }
        catch(Exception e){
            logAndDisplayException(GHMessages.EnvironmentTasksViewPart_renameEnvTaskExceptionMessage + e, e);
        }
    }

    /**
     * If the current task is dirty, ask the use to save it first.
     * @return true if the current task can be disposed of, otherwise false.
     */
    public boolean allowNewSelection() {
        // Clean or absent tasks allow the change at once without a prompt; otherwise the answer to
        // promptToSave decides.
        if(currentTask != null && currentTask.isDirty()){
            return promptToSave();
        }
        return true;
    }

    /**
     * Ask the use if the current task (that is dirty) should be saved.
     * @return true if the caller may carry on, false if the user cancelled.
     */
    private boolean promptToSave() {
        boolean carryOn = true;

        double[][] sizes = {{ TableLayout.FILL }, { TableLayout.PREFERRED }};
        JPanel panel = new JPanel(new TableLayout(sizes));
        panel.add(new JLabel(GHMessages.EnvironmentTasksViewPart_theEnvTask) , "0,0");

        int showConfirmDialog = JOptionPane.showConfirmDialog(getFrame(),
                                                         panel,
                                                         GHMessages.EnvironmentTasksViewPart_saveChange,
                                                         JOptionPane.YES_NO_CANCEL_OPTION,
                                                         JOptionPane.PLAIN_MESSAGE);

        // Yes saves the task; No reloads the definition and name from the model and clears the
        // dirty flag; Cancel or closing the dialog returns false so the caller stops.
        if(showConfirmDialog == JOptionPane.YES_OPTION){
            saveCurrentTask();
            saveAction.setEnabled(false);
        }
        else if(showConfirmDialog == JOptionPane.NO_OPTION){
            IApplicationModel model = getProject().getApplicationModel();
            try {
                // Replaces the edited definition with the one the model returns for the same ID.
                EnvironmentTaskDefinition reset = (EnvironmentTaskDefinition) model.getEditableResource(currentTask.getDefintion().getID());
                currentTask.setDefintion(reset);
                currentTask.setName(model.getItem(reset.getID()).getName());
                currentTask.setDirty(false);
                saveAction.setEnabled(false);
            } catch (Exception e) {
                logAndDisplayException(GHMessages.EnvironmentTasksViewPart_undoEnvTaskExceptionMessage + e, e);
            }
        }
        else{
            carryOn = false;
        }

        return carryOn;
    }

    /**
     * Log and event and display an exception.
     * @param message message to log and display
     * @param ex Exception
     */
    private void logAndDisplayException(String message, Exception ex) {
        // Logged at SEVERE and then shown in a dialog over the main frame.
        LOGGER.log(Level.SEVERE, message , ex);
        			
        GHExceptionDialog.Builder builder = new GHExceptionDialog.Builder(ex);
        builder.message(message);
        builder.parent(getFrame());
        GHExceptionDialog.showDialog(builder);

    }

    /**
     * Protects the list from processing events while a task is dirty.
     */
    private class CheckingListSelectionModel extends DefaultListSelectionModel {
        @Override
        public void removeSelectionInterval(int index0, int index1) {
            // Removing a range that does not contain the current task is allowed without a prompt;
            // e.g. with the current task at row 2, removing rows 0 to 1 passes straight through.
            int i = getCurrentTaskIndex();
            if(i < index0 || i > index1 || allowNewSelection()){
                super.removeSelectionInterval(index0, index1);
            }
        }

        @Override
        public void clearSelection() {
            // Clearing always unselects the current task, so it always goes through the dirty
            // check.
            if(allowNewSelection()){
                super.clearSelection();
            }
        }

        @Override
        public void setSelectionInterval(int index0, int index1) {
            int i = getCurrentTaskIndex();
            // A new range that still contains the current task skips the check; any other range
            // needs allowNewSelection.
            if((i >= index0 && i <= index1) || allowNewSelection()){
                super.setSelectionInterval(index0, index1);
            }
        }

        @Override
        public void addSelectionInterval(int index0, int index1) {
            // Adding to the selection always goes through the dirty check.
            if(allowNewSelection()){
                super.addSelectionInterval(index0, index1);
            }
        }

        /**
         * Returns -1 when no task is shown or the shown task is not in sortedTasks.
         */
        private int getCurrentTaskIndex(){
            if(currentTask == null){
                return -1;
            }
            return sortedTasks.indexOf(currentTask);
        }

        @Override
        public void insertIndexInterval( int index, int length, boolean before ) {
            if(allowNewSelection()){
                final int i = getCurrentTaskIndex();
                // When one row is inserted at or next to the current task's row, the selection
                // moves to the inserted row instead of shifting; e.g. current at row 3 and an
                // insert at row 4 selects row 4. A refused dirty check drops the insertion notice
                // entirely.
                if(i >= 0 && length == 1 && Math.abs(i - index) <= 1){
                    super.setSelectionInterval( index, index );
                } else{
                    super.insertIndexInterval( index, length, before );
                }
            }
        }
    }

    public static class DropDownButton extends JButton {
        final JPopupMenu menu = new JPopupMenu();

        public DropDownButton( String title ) {
            super(title);
            // Each click toggles the popup, which opens against the button's right edge at its
            // top.
            addActionListener( new ActionListener() {
                @Override
                public void actionPerformed( ActionEvent e ) {
                    if( menu.isVisible() ) {
                        menu.setVisible(false);
                    }
                    else {
                        Component c = (Component)e.getSource();
                        menu.show( c, c.getWidth(), 0);
                    }
                }
            } );

            setFocusable( true );
            menu.setFocusable( true );
        }

        public void addMenuItem( JMenuItem menuItem ) {
            menu.add( menuItem );
        }

    }

    @Override
    public ResourceViewer<?> openEditableResource(String id) {
        // Finds the task by definition ID, shows it and returns its viewer; returns null when no
        // task has that ID.
        for(EnvironmentTask task : tasks){
            if(task.getDefintion().getID().equals(id)){
                selectTask(task); 
                return task.getDefintion().getResourceViewer();
            }
        }
        return null;
    }

    @Override
    public boolean embedsEditor(String editableResourceType) {
        // Only the environment-task resource type is edited inside this view.
        return "env_task_resource".equals(editableResourceType) ? true : false;
    }
}
