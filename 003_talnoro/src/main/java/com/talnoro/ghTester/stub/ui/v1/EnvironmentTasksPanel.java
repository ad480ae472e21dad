/*
 * Lets the user choose which environment tasks (items of type env_task_resource in the project's
 * application model) run as part of stub setup, and in what order, plus whether a failed task
 * prevents startup. Two Glazed Lists back the UI: a name-sorted list of available tasks, shown in
 * the add dialog, and a user-ordered list of chosen tasks, shown in the panel. Tasks move between
 * the two lists on add, on remove and on model events. init must be called after construction to
 * load saved state and register the model listener, which dispose removes; applyChanges writes the
 * state back, and edits reach the viewer through fireDirty.
 */
package com.talnoro.ghTester.stub.ui.v1;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.SortedList;
import ca.odell.glazedlists.swing.EventListModel;

import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EnvironmentTasksSelectionProperties;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.ui.v1.actions.AddEnvironmentTaskAction;
import com.talnoro.ghTester.stub.ui.v1.actions.MoveEnvironmentTaskDownAction;
import com.talnoro.ghTester.stub.ui.v1.actions.MoveEnvironmentTaskUpAction;
import com.talnoro.ghTester.stub.ui.v1.actions.RemoveEnvironmentTaskAction;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EnvironmentTasksPanel extends JPanel implements IApplicationModelListener
{

	/** The project for this stub */
    private final Project project;

    /** The option that prevents the stub from starting unless all the tasks have succeeded. */
    private JCheckBox preventRunOption;

    /** The list that contains all the tasks that have not been selected */
    private JList<ResourceReference> allList;

    /** The list that contains all the tasks that have been select to run as part of the stub setup */
    private JList<ResourceReference> chosenList;

    /**
     * Available tasks, kept sorted by last known name. It is wrapped in a SortedList, so adds land
     * in order and indices match those of allList.
     */
    private EventList<ResourceReference> allTasks;
    /**
     * Chosen tasks in run order. Only adding, removing and the move actions change this order.
     */
    private EventList<ResourceReference> chosenTasks;

    private AddEnvironmentTaskAction addTaskAction;
    private RemoveEnvironmentTaskAction removeTaskAction;
    private MoveEnvironmentTaskUpAction taskUpAction;
    private MoveEnvironmentTaskDownAction taskDownAction;

    /** Suppresses menu bar updates while the selected tasks are being moved. */
    private volatile boolean ignoreMenuBarUpdates = false;

    /**
     * Viewer that is told about edits. It stays null until registerResourceChanger is called, and
     * until then fireDirty does nothing.
     */
    private ResourceViewer<? extends EditableResource> viewer;

    /**
     * Create it
     * @param project the project needed to make this work
     */
    public EnvironmentTasksPanel(Project project)
    {
        this.project = project;
        buildPanel();
    }

    /**
     * Build the gui
     */
    private void buildPanel()
    {
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.EnvironmentTasksPanel_environmentTasks), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        // One column. The rows hold the label, the command bar, the chosen list (which takes the
        // spare height) and the checkbox, with 5-pixel gaps between them.
        this.setLayout(new TableLayout(new double[][]{{ TableLayout.FILL}, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.PREFERRED}}));
        this.add(new JLabel(GHMessages.EnvironmentTasksPanel_tasksToExecute), "0, 0");

        EventList<ResourceReference> elist =  new BasicEventList<ResourceReference>();
        // Because the list is sorted on the last known name, a renamed task must be removed and
        // re-added before it moves; see applicationItemEvent.
        allTasks =  new SortedList<ResourceReference>(elist, new Comparator<ResourceReference>()
        {
            @Override
            public int compare(ResourceReference object1, ResourceReference object2)
            {
                return LocaleSensitiveStringComparator.compare(object1.getLastKnownResourceName(), object2.getLastKnownResourceName());
            }
        });
        chosenTasks = new BasicEventList<ResourceReference>();
        ListModel<ResourceReference> allListModel = new EventListModel<ResourceReference>(allTasks);

        // allList is never added to this panel; instead, addTask places it inside the dialog each
        // time the dialog opens.
        allList = new JList<ResourceReference>(allListModel);
        allList.setCellRenderer(new ResourceRefListCellRenderer(project.getApplicationModel()));
        ListModel<ResourceReference> chosenListModel = new EventListModel<ResourceReference>(chosenTasks);
        chosenList = new JList<ResourceReference>(chosenListModel);
        chosenList.setCellRenderer(new ResourceRefListCellRenderer(project.getApplicationModel()));
        // Every selection change in the chosen list re-enables the toolbar actions to match the
        // new selection.
        chosenList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                updateMenuBar();
            }
        });

        // The actions must exist before the command bar is filled and before updateMenuBar runs
        // below.
        initActions();
        CommandBar cb = new CommandBar();
        cb.setFloatable(false);
        cb.add(addTaskAction);
        cb.add(removeTaskAction);
        cb.add(taskUpAction);
        cb.add(taskDownAction);
        this.add(cb, "0, 2");

        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(chosenList);
        sp.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        this.add(sp, "0, 4");

        preventRunOption = new JCheckBox(GHMessages.EnvironmentTasksPanel_preventStubStartupUponTaskFailures);
        this.add(preventRunOption, "0, 6");

        // Nothing is selected yet, so this call disables remove, up and down.
        updateMenuBar();
    }

    /**
     * Prepare the actions
     */
    private void initActions()
    {

        addTaskAction = new AddEnvironmentTaskAction("addTask", ImageRegistry.getImage(SharedImages.ADD), this);

        removeTaskAction = new RemoveEnvironmentTaskAction("removeTask", ImageRegistry.getImage(SharedImages.DELETE_2), this);

        taskUpAction = new MoveEnvironmentTaskUpAction("moveTaskUp", ImageRegistry.getImage(SharedImages.ARROW_UP), this);

        taskDownAction = new MoveEnvironmentTaskDownAction("moveTaskDown", ImageRegistry.getImage(SharedImages.ARROW_DOWN), this);

    }

    /**
     * @param props the properties to read the states from
     */
    public void init(EnvironmentTasksSelectionProperties props)
    {
    	
        // Loads every project task into the available list before the saved selection is moved out
        // of it, so init is meant to run once on a fresh panel.
        allTasks.addAll(getAllTasks());

        // We must refresh all refs as they may have a different names to those previously saved. And find out if they still exist
        IApplicationModel model = project.getApplicationModel();

        List<ResourceReference> refs = props.getSelectedTaskReferences();

        // We need to check if there are any that can't be found, as they got deleted since last time
        List<ResourceReference> missing = new ArrayList<ResourceReference>();

        // Each saved reference moves from the available list to the chosen list in saved order,
        // even when its item is gone, so that the renderer can flag it as deleted.
        for(ResourceReference ref : refs)
        {
            ref.refresh(model);

            allTasks.remove(ref);
            chosenTasks.add(ref);

            // Example: three saved tasks, one of them deleted since saving, give three chosen
            // entries and one name in the warning.
            if(!model.containsItem(ref.getResourceID()))
            {
                missing.add(ref);
            }
        }
        preventRunOption.setSelected(props.isPreventExecutionOnFailure());

        warnAboutMissingTasks(missing);
        // The listener is registered only after both lists are filled, so model events cannot
        // interleave with loading. dispose removes it.
        setupListener();
    }

    public void dispose() {
        IApplicationModel model = project.getApplicationModel();
        model.removeListener(this);
    }

    /**
     * @param props the properties to set as the current values
     */
    public void applyChanges(EnvironmentTasksSelectionProperties props)
    {
        List<ResourceReference> refs = new ArrayList<ResourceReference>();
        ListModel<ResourceReference> lm = chosenList.getModel();
        // Rebuilds each reference from the current model item. Chosen entries whose item no longer
        // exists are therefore dropped from the saved properties, and the saved names match the
        // model.
        for(int i = 0; i < lm.getSize(); i++)
        {
            IApplicationModel model = project.getApplicationModel();
            IApplicationItem item = model.getItem(lm.getElementAt(i).getResourceID());
            if(item != null)
            {
                ResourceReference ref = ResourceReference.create(item);
                refs.add(ref);
            }
        }
        props.setSelectedTaskReferences(refs);

        props.setPreventExecutionOnFailure(preventRunOption.isSelected());
    }

    /**
     * Update the menu bar based on the selection state
     */
    private void updateMenuBar()
    {
        // Set while tasks are being moved, because the remove and add steps fire selection events
        // with transient indices. The move methods call this once at the end instead.
        if(ignoreMenuBarUpdates)
        {
            return;
        }
        int[] selected = chosenList.getSelectedIndices();
        int numEntriesSelected = selected.length;
        boolean anySelected = numEntriesSelected > 0;
        removeTaskAction.setEnabled(anySelected);
        if(anySelected)
        {
            //Allow move up if the first entry is not selected
            int prevSel = selected[0];
            // When the first row is selected, up is allowed only if the selection is not one
            // contiguous block starting at row 0. Example: [0,1,3] finds 3-1 != 1 and enables up;
            // [0,1,2] walks through to the end and leaves up disabled.
            if(prevSel == 0)
            {
                boolean canMove = false;
                for(int i = 1; i < selected.length; i++)
                {
                    if(selected[i] - 1 != prevSel)
                    {
                        canMove = true;
                        break;
                    }
                    prevSel++;
                }
                taskUpAction.setEnabled(canMove);
            }
            else
            {
                taskUpAction.setEnabled(true);
            }

            //Allow move down if the last entry is not selected
            prevSel = selected[selected.length - 1];
            // The same check from the other end. Example: in a list of six, [2,4,5] walks back
            // from 5, finds 2+1 != 4 and enables down.
            if(prevSel == chosenTasks.size() - 1)
            {
                boolean canMove = false;
                for(int i = selected.length - 2; i >= 0; i--)
                {
                    if(selected[i] + 1 != prevSel)
                    {
                        canMove = true;
                        break;
                    }
                    prevSel--;
                }
                taskDownAction.setEnabled(canMove);
            }
            else
            {
                taskDownAction.setEnabled(true);
            }
        }
        else
        {
            taskUpAction.setEnabled(false);
            taskDownAction.setEnabled(false);
        }
    }

    /**
     * Pops up a dialog to choose tasks to add.
     */
    public void addTask()
    {
        // Create the gui
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));

        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(allList);
        sp.setPreferredSize(new Dimension(300, 300));
        panel.add(new JLabel(GHMessages.EnvironmentTasksPanel_selectEnvironmentTasks), BorderLayout.NORTH);
        panel.add(sp, BorderLayout.SOUTH);
        // allList is moved into this dialog's scroll pane. Its selection is cleared below so that
        // earlier picks don't carry over.
        GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(JOptionPane.getFrameForComponent(this), panel, GHMessages.EnvironmentTasksPanel_environmentTasks, null);
        final JButton okButton = dialog.getOKButton();

        // We only want to be able to add if they have actually selected something
        okButton.setEnabled(false);
        allList.clearSelection();
        ListSelectionListener l = new ListSelectionListener()
        {

            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                if(allList.getSelectedIndices().length > 0)
                {
                    okButton.setEnabled(true);
                }
                else
                {
                    okButton.setEnabled(false);
                }

            }
        };
        // The listener is attached only for the life of the dialog and removed after setVisible
        // returns, whether the user pressed OK or cancel.
        allList.addListSelectionListener(l);
        
        dialog.setVisible(true);
        
        boolean ok = !dialog.wasCancelled();
        allList.removeListSelectionListener(l);
        if(ok)
        {
            int[] sel = allList.getSelectedIndices();

            int numChosen = chosenTasks.size();
            // Walks the selection from last to first, so each remove leaves the lower indices
            // valid. Every task is inserted at the same position numChosen, which pushes the
            // previous insert down, so the block keeps its sorted order. Example: with two tasks
            // chosen and selection [1,4], index 4 goes in at 2, then index 1 goes in at 2 ahead of
            // it.
            for(int i = sel.length - 1; i >= 0; i--)
            {
                chosenTasks.add(numChosen, allTasks.remove(sel[i]));
                
                // Mark the resource as changed
                fireDirty();
            }
            chosenList.validate();
        }
    }

    /**
     * Remove the selected tasks from the list to run
     */
    public void removeTask()
    {
        int[] rows = chosenList.getSelectedIndices();

        // Removes the first selected row on each pass, then re-reads the selection because the
        // removal shifts the rows below it. The loop ends when nothing is left selected.
        while(rows.length > 0)
        {
            ResourceReference ref = chosenTasks.remove(rows[0]);
            // Mark the resource as changed
            fireDirty();
            //Update the list
            rows = chosenList.getSelectedIndices();

            // References whose item is no longer in the model are dropped instead of being
            // returned to the available list.
            IApplicationModel model = project.getApplicationModel();
            if(model.containsItem(ref.getResourceID()))
            {
                //Its not an orphaned resource reference at this stage, put it back in the original list
                allTasks.add(ref);
            }
        }
    }

    /**
     * Move the selected tasks up the list order.
     * Assumes the menu bar has been correctly selected (i.e. the move up button should be disabled if nothing can move up).
     */
    public void moveTaskUp()
    {
        // Blocks updateMenuBar until the whole move is done. The finally block clears the flag and
        // refreshes the actions once.
        ignoreMenuBarUpdates = true;

        try
        {
            int[] rows = chosenList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            // Index of the last row that stays put; a selected row directly below it is blocked as
            // well. Example: rows [0,1,3] keep 0 and 1 in place and move 3 to 2, giving the
            // selection [0,1,2].
            int previousSelectionNoMoveIndex = -1;
            for(int i = 0; i < rows.length; i++)
            {
                int sel = rows[i];

                if(sel - 1 == previousSelectionNoMoveIndex)
                {
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                }
                else
                {
                    // Moves the task above the unselected row over it, by removing it and
                    // reinserting it one index higher.
                    ResourceReference ref = chosenTasks.remove(sel);
                    chosenTasks.add(sel - 1, ref);
                    newSelection[i] = sel - 1;
                }
            }
            // Reselects the tasks at their new positions, so repeated clicks keep moving the same
            // tasks.
            chosenList.setSelectedIndices(newSelection);
        }
        finally
        {
            ignoreMenuBarUpdates = false;
            updateMenuBar();
        }
    }

    /**
     * Move the selected tasks down the list order.
     * Assumes the menu bar has been correctly selected (i.e. the move down button should be disabled if nothing can move down).
     */
    public void moveTaskDown()
    {
        ignoreMenuBarUpdates = true;

        try
        {
            int[] rows = chosenList.getSelectedIndices();
            int[] newSelection = new int[rows.length];

            // Starts past the end of the list and walks the rows from the bottom. Example: with
            // six tasks, rows [2,4,5] keep 5 and 4 in place and move 2 to 3, giving [3,4,5].
            int previousSelectionNoMoveIndex = chosenTasks.size();
            for(int i = rows.length - 1; i >= 0; i--)
            {
                int sel = rows[i];

                if(sel + 1 == previousSelectionNoMoveIndex)
                {
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                }
                else
                {
                    ResourceReference ref = chosenTasks.remove(sel);
                    chosenTasks.add(sel + 1, ref);
                    newSelection[i] = sel + 1;
                }
            }
            chosenList.setSelectedIndices(newSelection);
        }
        finally
        {
            ignoreMenuBarUpdates = false;
            updateMenuBar();
        }
    }

    /**
     * Warn the user about any missing tasks in the stub
     * 
     * @param missingRefs a list of resource references (may be empty) whose id does not exist
     */
    private void warnAboutMissingTasks(List<ResourceReference> missingRefs)
    {
        if(missingRefs.isEmpty())
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        // HTML lets the option pane show the heading and the task names on separate lines.
        sb.append("<html>"); //$NON-NLS-1$
        sb.append(GHMessages.EnvironmentTasksPanel_missingEnvTasks);
        sb.append("<br>"); //$NON-NLS-1$

        // The missing names are joined with commas.
        boolean first = true;
        for(ResourceReference ref : missingRefs)
        {
            if(!first)
            {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(ref.getLastKnownResourceName());
            first = false;
        }

        sb.append("</html>"); //$NON-NLS-1$

        final String message = sb.toString();

        // Deferred with invokeLater, so the dialog appears after init returns, and the window is
        // looked up from the parent at that time. fireDirty then marks the resource changed, so a
        // save through applyChanges drops the missing entries.
        SwingUtilities.invokeLater(new Runnable()
        {

            @Override
            public void run()
            {
                Window w = GeneralGUIUtils.getWindowForParent(EnvironmentTasksPanel.this.getParent());
                System.out.println(w);
                JOptionPane.showMessageDialog(w, message, GHMessages.EnvironmentTasksPanel_missingEnvironmentTasks, JOptionPane.WARNING_MESSAGE);
                fireDirty();
            }
        });
    }

    /**
     * Collects references to all the environment tasks in the project
     * 
     * @return all the tasks in the project
     */
    private List<ResourceReference> getAllTasks()
    {
        List<ResourceReference> tasks = new ArrayList<ResourceReference>();

        IApplicationModel model = project.getApplicationModel();
        // This type string is the same one used to filter the model listener in setupListener.
        Collection<IApplicationItem> c = model.getItemsOfType("env_task_resource");
        try
        {
            for(IApplicationItem item : c)
            {
                ResourceReference ref = ResourceReference.create(item);
                tasks.add(ref);
            }
            return tasks;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return tasks;
        }
    }

    private void setupListener()
    {
        IApplicationModel model = project.getApplicationModel();
        // Only creation, removal and renaming of environment task items are delivered to
        // applicationItemEvent.
        model.addListener(this, 
                EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED, ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED), 
                Collections.singleton("env_task_resource"));
    }
        
    private  void fireDirty()
    {
        if(viewer != null) {
            viewer.fireDirty();
        }
    }
    
    @Override
    public void applicationItemEvent(ApplicationModelEvent event)
    {
       IApplicationModel model = project.getApplicationModel();
        // New tasks go into the available list, where the SortedList places them by name.
        if(event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED)
        {
            // Its just come into existence
            IApplicationItem item = event.getItem();
            ResourceReference ref = ResourceReference.create(item);
            allTasks.add(ref);

        }
        else if(event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED)
        {
            IApplicationItem item = event.getItem();

            // A removed task is searched for first among the available tasks, then among the
            // chosen ones. Only a removal from the chosen list marks the resource dirty, because
            // only that changes the saved selection.
            boolean found = false;
            ListModel<ResourceReference> lm = allList.getModel();
            for(int i = 0; i < lm.getSize(); i++)
            {
                ResourceReference ref = lm.getElementAt(i);
                if(item.getID().equals(ref.getResourceID()))
                {
                    allTasks.remove(ref);
                    found = true;
                    break;
                }
            }
            //Ok then check the chosen list
            if(!found)
            {
                lm = chosenList.getModel();
                for(int i = 0; i < lm.getSize(); i++)
                {
                    ResourceReference ref = lm.getElementAt(i);
                    if(item.getID().equals(ref.getResourceID()))
                    {
                        chosenTasks.remove(ref);
                        fireDirty();
                        break;
                    }
                }
            }
        }
        else if(event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED)
        {
            IApplicationItem item = event.getItem();

            boolean found = false;
            ListModel<ResourceReference> lm = allList.getModel();
            for(int i = 0; i < lm.getSize(); i++)
            {
                ResourceReference ref = lm.getElementAt(i);
                if(item.getID().equals(ref.getResourceID()))
                {
                    // Taken out and added back so the sorted list places the renamed task correctly.
                    allTasks.remove(i);
                    ref.refresh(model);
                    allTasks.add(ref);
                    found = true;
                    break;
                }
            }
            //Ok then check the chosen list
            if(!found)
            {
                lm = chosenList.getModel();
                for(int i = 0; i < lm.getSize(); i++)
                {
                    ResourceReference ref = lm.getElementAt(i);
                    if(item.getID().equals(ref.getResourceID()))
                    {
                        ref.refresh(model);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Resource renderer that adds a helpful message if the resource is not longer present 
     */
    private class ResourceRefListCellRenderer extends DefaultListCellRenderer
    {

        /**
         * Checked on every paint, so a task deleted after init shows as deleted without a reload.
         */
        private final IApplicationModel model;

        /**
         * 
         * @param model the application model to check if the reference still exists
         */
        private ResourceRefListCellRenderer(IApplicationModel model)
        {
            this.model = model;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Shows the last known name. When the model no longer has the item, the deleted marker
            // is appended and a red border is drawn.
            boolean deleted = false;
            if(value instanceof ResourceReference)
            {
                ResourceReference ref = (ResourceReference)value;
                value = ref.getLastKnownResourceName();
                if(!model.containsItem(ref.getResourceID()))
                {
                    value = String.valueOf(value) + GHMessages.EnvironmentTasksPanel_taskDeleted;
                    deleted = true;
                }
            }
            // The cast holds because DefaultListCellRenderer is a JLabel and returns itself.
            JComponent comp = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(deleted)
            {
                comp.setBorder(BorderFactory.createLineBorder(Color.RED));
            }
            return comp;
        }
    }

    public void registerResourceChanger(
            AbstractResourceViewer<? extends EditableResource> viewer) {
        // Until this is called, fireDirty does nothing.
        this.viewer = viewer;
        
    }
}
