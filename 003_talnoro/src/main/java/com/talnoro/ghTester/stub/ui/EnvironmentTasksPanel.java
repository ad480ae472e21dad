/*
 * Lets the user pick environment tasks from the project's application model and arrange them in an
 * ordered list. Two Glazed Lists event lists hold the state: allTasks is a name-sorted pool of
 * available tasks, and chosenTasks keeps the order the user sets. Both feed JLists through
 * EventListModel. init fills both lists and then starts listening to the model, dispose stops
 * listening, and applyChanges writes the chosen list and the checkbox back into the properties.
 * The add, remove and move actions work through the public task methods, model events keep both
 * lists up to date, and edits are reported through the registered viewer's fireDirty.
 */
package com.talnoro.ghTester.stub.ui;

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
import com.talnoro.ghTester.stub.ui.actions.AddEnvironmentTaskAction;
import com.talnoro.ghTester.stub.ui.actions.MoveEnvironmentTaskDownAction;
import com.talnoro.ghTester.stub.ui.actions.MoveEnvironmentTaskUpAction;
import com.talnoro.ghTester.stub.ui.actions.RemoveEnvironmentTaskAction;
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

/**
 * Registers itself as a model listener only at the end of init, so model events are not handled
 * while the lists are first being filled.
 */
public class EnvironmentTasksPanel extends JPanel implements IApplicationModelListener {

    private final Project project;

    private JCheckBox preventRunOption;

    /**
     * allList is never placed in this panel; it is shown only inside the dialog opened by addTask.
     */
    private JList<ResourceReference> allList;
    private JList<ResourceReference> chosenList;

    /**
     * Tasks are moved between these two lists rather than copied. Indices in allList follow the
     * sorted order of allTasks.
     */
    private EventList<ResourceReference> allTasks;
    private EventList<ResourceReference> chosenTasks;

    private AddEnvironmentTaskAction addTaskAction;
    private RemoveEnvironmentTaskAction removeTaskAction;
    private MoveEnvironmentTaskUpAction taskUpAction;
    private MoveEnvironmentTaskDownAction taskDownAction;

    // Suppresses menu bar updates while rows are being moved; the menu bar is updated once afterwards.
    private volatile boolean ignoreMenuBarUpdates = false;

    /**
     * Stays null until registerResourceChanger is called, and while it is null fireDirty does
     * nothing.
     */
    private ResourceViewer<? extends EditableResource> viewer;

    public EnvironmentTasksPanel(Project project) {
        this.project = project;

        buildPanel();
    }

    /**
     * Uses a single filling column. Rows 0, 2, 4 and 6 hold the label, command bar, chosen list
     * and checkbox, with 5-pixel gaps in rows 1, 3 and 5. Only the list row stretches.
     */
    private void buildPanel() {
        this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(GHMessages.EnvironmentTasksPanel_environmentTasks), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        this.setLayout(new TableLayout(new double[][]
                { { TableLayout.FILL }, //colums
                { TableLayout.PREFERRED, 5, //row0
                        TableLayout.PREFERRED, 5, //row2
                        TableLayout.FILL, 5, //row4
                        TableLayout.PREFERRED, } //row6
                }));

        this.add(new JLabel(GHMessages.EnvironmentTasksPanel_tasksToExecute), "0,0");
        @SuppressWarnings("unchecked")
        EventList<ResourceReference> elist = (EventList<ResourceReference>) new BasicEventList<ResourceReference>();
        // Sorts by last known name with a locale-aware comparison. The sort key can change when a
        // task is renamed, so a renamed entry has to be removed and added again (see
        // applicationItemEvent).
        this.allTasks = new SortedList<ResourceReference>(elist, new Comparator<ResourceReference>() {
            @Override
            public int compare(ResourceReference object1, ResourceReference object2) {
                return LocaleSensitiveStringComparator.compare(object1.getLastKnownResourceName(), object2.getLastKnownResourceName());
            }
        });

        @SuppressWarnings("unchecked")
        EventList<ResourceReference> elist1 = (EventList<ResourceReference>) new BasicEventList<ResourceReference>();
        // Plain, unsorted list, so the order set by the move actions is kept.
        this.chosenTasks = elist1;
        // EventListModel passes every change to the event list straight on to the JList, so no
        // manual model updates are needed.
        ListModel<ResourceReference> allListModel = new EventListModel<ResourceReference>(this.allTasks);
        this.allList = new JList<ResourceReference>(allListModel);
        this.allList.setCellRenderer(new ResourceRefListCellRenderer(project.getApplicationModel()));

        ListModel<ResourceReference> chosenListModel = new EventListModel<ResourceReference>(this.chosenTasks);
        this.chosenList = new JList<ResourceReference>(chosenListModel);
        this.chosenList.setCellRenderer(new ResourceRefListCellRenderer(project.getApplicationModel()));
        // Any selection change in the chosen list recomputes which actions are enabled, unless
        // ignoreMenuBarUpdates is set.
        this.chosenList.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                updateMenuBar();
            }
        });

        // Must run before updateMenuBar, which reads all four action fields.
        initActions();
        CommandBar cb = new CommandBar();
        cb.setFloatable(false);
        cb.add(addTaskAction);
        cb.add(removeTaskAction);
        cb.add(taskUpAction);
        cb.add(taskDownAction);

        this.add(cb, "0,2");

        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(this.chosenList);
        sp.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
        this.add(sp, "0,4");

        this.preventRunOption = new JCheckBox(GHMessages.EnvironmentTasksPanel_preventStubStartupUponTaskFailures);
        this.add(preventRunOption, "0,6");

        // Nothing is selected yet, so this disables remove, up and down.
        updateMenuBar();
    }

    private void initActions() {
        this.addTaskAction = new AddEnvironmentTaskAction("addTask", ImageRegistry.getImage(SharedImages.ADD), this); //$NON-NLS-1$
        this.removeTaskAction = new RemoveEnvironmentTaskAction("removeTask", ImageRegistry.getImage(SharedImages.DELETE_2), this); //$NON-NLS-1$
        this.taskUpAction = new MoveEnvironmentTaskUpAction("moveTaskUp", ImageRegistry.getImage(SharedImages.ARROW_UP), this); //$NON-NLS-1$
        this.taskDownAction = new MoveEnvironmentTaskDownAction("moveTaskDown", ImageRegistry.getImage(SharedImages.ARROW_DOWN), this); //$NON-NLS-1$
    }

    /**
     * The available pool is filled first, and then each saved reference is moved out of it into
     * the chosen list. List.remove(Object) matches by equals, so a saved reference that has no
     * equal in the pool only gets added to the chosen list.
     */
    public void init(EnvironmentTasksSelectionProperties props) {
        this.allTasks.addAll(getAllTasks());

        IApplicationModel model = this.project.getApplicationModel();
        List<ResourceReference> refs = props.getSelectedTaskReferences();
        List<ResourceReference> missing = new ArrayList<ResourceReference>();
        for (ResourceReference ref : refs) {
            // Refreshing updates the last known name before it is shown. A reference whose ID is
            // not in the model still stays chosen, is collected for the warning, and is rendered
            // as deleted.
            ref.refresh(model);
            this.allTasks.remove(ref);
            this.chosenTasks.add(ref);
            if (!model.containsItem(ref.getResourceID())) {
                missing.add(ref);
            }
        }

        this.preventRunOption.setSelected(props.isPreventExecutionOnFailure());

        warnAboutMissingTasks(missing);
        setupListener();
    }

    public void dispose() {
        IApplicationModel model = this.project.getApplicationModel();
        model.removeListener(this);
    }

    /**
     * Builds fresh references from the current model items, in the order of the chosen list.
     * Entries whose ID no longer resolves (getItem returns null) are dropped. For example, chosen
     * A, B (deleted), C is saved as A, C.
     */
    public void applyChanges(EnvironmentTasksSelectionProperties props) {
        List<ResourceReference> refs = new ArrayList<ResourceReference>();
        ListModel<ResourceReference> lm = this.chosenList.getModel();
        for (int i = 0; i < lm.getSize(); ++i) {
            IApplicationModel model = this.project.getApplicationModel();
            IApplicationItem item = model.getItem(lm.getElementAt(i).getResourceID());

            if (item != null) {
                ResourceReference ref = ResourceReference.create(item);
                refs.add(ref);
            }
        }
        props.setSelectedTaskReferences(refs);
        props.setPreventExecutionOnFailure(this.preventRunOption.isSelected());
    }

    /**
     * Enables remove whenever something is selected. Up is disabled only when the selection is a
     * contiguous block starting at row 0, and down only when it is a contiguous block ending at
     * the last row.
     */
    private void updateMenuBar() {
        if (this.ignoreMenuBarUpdates) {
            return;
        }
        // JList returns the selected indices in ascending order, which both scans rely on.
        int[] selected = this.chosenList.getSelectedIndices();
        int numEntriesSelected = selected.length;
        boolean anySelected = numEntriesSelected > 0;
        this.removeTaskAction.setEnabled(anySelected);
        if (anySelected) {
            // Worked example: with [0,1,3] selected, 1 follows 0, but 3 does not follow 1, so
            // canMove is true and up stays enabled. With [0,1,2] selected, canMove stays false.
            int prevSel = selected[0];
            if (prevSel == 0) {
                boolean canMove = false;
                for (int i = 1; i < selected.length; ++i) {
                    if (selected[i] - 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    ++prevSel;
                }
                this.taskUpAction.setEnabled(canMove);
            } else {
                this.taskUpAction.setEnabled(true);
            }
            // Same scan mirrored from the end. With 5 rows and [3,4] selected, the block touches
            // the bottom, so down is disabled.
            prevSel = selected[selected.length - 1];
            if (prevSel == this.chosenTasks.size() - 1) {
                boolean canMove = false;
                for (int i = selected.length - 2; i >= 0; --i) {
                    if (selected[i] + 1 != prevSel) {
                        canMove = true;
                        break;
                    }
                    --prevSel;
                }
                this.taskDownAction.setEnabled(canMove);
            } else {
                this.taskDownAction.setEnabled(true);
            }
        } else {
            this.taskUpAction.setEnabled(false);
            this.taskDownAction.setEnabled(false);
        }
    }

    /**
     * Shows allList in an OK/Cancel dialog. OK is enabled only while at least one task is
     * selected.
     */
    public void addTask() {
        // get task to add
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        JScrollPane sp = new JScrollPane();
        sp.getViewport().add(this.allList);
        sp.setPreferredSize(new Dimension(300, 300));
        panel.add(new JLabel(GHMessages.EnvironmentTasksPanel_selectEnvironmentTasks), BorderLayout.NORTH);
        panel.add(sp, BorderLayout.SOUTH);

        GHGenericDialog dialog = GHGenericDialog.createOKCancelDialog(GeneralGUIUtils.getWindowForParent(this), panel, GHMessages.EnvironmentTasksPanel_environmentTasks, null);
        final JButton okButton = dialog.getOKButton();
        okButton.setEnabled(false);
        // Clearing the old selection keeps it in step with the OK button, which starts disabled.
        this.allList.clearSelection();
        ListSelectionListener l = new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (EnvironmentTasksPanel.this.allList.getSelectedIndices().length > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        };
        // The listener is attached only while the dialog is open and removed right after, so later
        // changes to allList do not touch a stale button.
        this.allList.addListSelectionListener(l);
        dialog.setVisible(true);
        boolean ok = !dialog.wasCancelled();
        this.allList.removeListSelectionListener(l);

        if (ok) {
            int[] sel = this.allList.getSelectedIndices();
            int numChosen = this.chosenTasks.size();
            // Goes from the last selected index to the first, so removing from allTasks never
            // shifts an index that is still to be used. Each task is inserted at the same
            // position, numChosen, which keeps the sorted order. Example: sel [1,4] with numChosen
            // 2 puts item 4 at 2, then item 1 at 2, giving item 1 at 2 and item 4 at 3.
            for (int i = sel.length - 1; i >= 0; --i) {
                this.chosenTasks.add(numChosen, this.allTasks.remove(sel[i]));
                fireDirty();
            }
            this.chosenList.validate();
        }
    }

    /**
     * Removes the first selected row and then reads the selection again on each pass, so removals
     * never use indices from before a shift.
     */
    public void removeTask() {
        int[] rows = this.chosenList.getSelectedIndices();
        while (rows.length > 0) {
            ResourceReference ref = this.chosenTasks.remove(rows[0]);
            fireDirty();
            rows = this.chosenList.getSelectedIndices();

            // if the resource has been deleted then don't add it to the available
            // list
            IApplicationModel model = this.project.getApplicationModel();
            // Tasks that are no longer in the model are not returned to the available pool.
            if (model.containsItem(ref.getResourceID())) {
                this.allTasks.add(ref);
            }
        }
    }

    /**
     * Walks the selection from the top. A row directly below row 0 or below a row that could not
     * move stays where it is, and every other row swaps with the row above it. Example: [0,1,3]
     * gives 0 and 1 staying and 3 moving to 2, so the new selection is [0,1,2].
     */
    public void moveTaskUp() {
        // Removing and adding rows fires selection events, so updates are suppressed until the
        // finally block, which re-enables them and recomputes the actions once.
        this.ignoreMenuBarUpdates = true;
        try {
            int[] rows = this.chosenList.getSelectedIndices();
            int[] newSelection = new int[rows.length];
            int previousSelectionNoMoveIndex = -1;
            int sel;
            for (int i = 0; i < rows.length; ++i) {
                sel = rows[i];
                if (sel - 1 == previousSelectionNoMoveIndex) {
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                } else {
                    ResourceReference ref = this.chosenTasks.remove(sel);
                    this.chosenTasks.add(sel - 1, ref);
                    newSelection[i] = sel - 1;
                }
            }
            this.chosenList.setSelectedIndices(newSelection);
        } finally {
            this.ignoreMenuBarUpdates = false;
            updateMenuBar();
        }
    }

    /**
     * Mirror of moveTaskUp, walking from the bottom. The sentinel starts at size, so the last row
     * stays pinned. Example with 5 rows and [2,4] selected: 4 stays, 2 moves to 3, and the new
     * selection is [3,4].
     */
    public void moveTaskDown() {
        this.ignoreMenuBarUpdates = true;
        try {
            int[] rows = this.chosenList.getSelectedIndices();
            int[] newSelection = new int[rows.length];
            int previousSelectionNoMoveIndex = this.chosenTasks.size();
            int sel;
            for (int i = rows.length - 1; i >= 0; --i) {
                sel = rows[i];
                if (sel + 1 == previousSelectionNoMoveIndex) {
                    previousSelectionNoMoveIndex = sel;
                    newSelection[i] = sel;
                } else {
                    ResourceReference ref = this.chosenTasks.remove(sel);
                    this.chosenTasks.add(sel + 1, ref);
                    newSelection[i] = sel + 1;
                }
            }
            this.chosenList.setSelectedIndices(newSelection);
        } finally {
            this.ignoreMenuBarUpdates = false;
            updateMenuBar();
        }
    }

    /**
     * Builds an HTML message with the missing tasks' names separated by commas. Does nothing when
     * the list is empty.
     */
    private void warnAboutMissingTasks(List<ResourceReference> missingRefs) {
        if (missingRefs.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<html>"); //$NON-NLS-1$
        sb.append(GHMessages.EnvironmentTasksPanel_missingEnvTasks);
        sb.append("<br>"); //$NON-NLS-1$
        boolean first = true;
        for (ResourceReference ref : missingRefs) {
            if (!first) {
                sb.append(", "); //$NON-NLS-1$
            }
            sb.append(ref.getLastKnownResourceName());
            first = false;
        }
        sb.append("</html>"); //$NON-NLS-1$

        final String message = sb.toString();

        // Deferred onto the event queue, so the dialog opens after the current work is done, and
        // the parent window is looked up at that point. The viewer is marked dirty once the
        // warning has been shown.
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                Window w = GeneralGUIUtils.getWindowForParent(getParent());
                System.out.println(w);
                JOptionPane.showMessageDialog(w, message, GHMessages.EnvironmentTasksPanel_missingEnvironmentTasks, JOptionPane.WARNING_MESSAGE);
                fireDirty();
            }
        });
    }

    /**
     * Wraps every model item of type env_task_resource in a reference. If an exception happens
     * during the loop, it is printed and the references collected so far are returned.
     */
    private List<ResourceReference> getAllTasks() {
        List<ResourceReference> tasks = new ArrayList<ResourceReference>();
        IApplicationModel model = this.project.getApplicationModel();
        Collection<IApplicationItem> c = model.getItemsOfType("env_task_resource"); //$NON-NLS-1$
        try {
            for (IApplicationItem item : c) {
                ResourceReference ref = ResourceReference.create(item);
                tasks.add(ref);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Listens only for creation, removal and renaming of env_task_resource items, which are the
     * three cases handled in applicationItemEvent.
     */
    private void setupListener() {
        IApplicationModel model = this.project.getApplicationModel();
        model.addListener(this, EnumSet.of(ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED, ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED,
                ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED), Collections.singleton("env_task_resource")); //$NON-NLS-1$
    }

    private void fireDirty() {
        if (viewer != null) {
            viewer.fireDirty();
        }
    }

    /**
     * Created tasks go into the sorted pool. Removed or renamed tasks are looked up by ID, first
     * in the available list and then in the chosen list. Only a removal from the chosen list marks
     * the viewer dirty.
     */
    @Override
    public void applicationItemEvent(ApplicationModelEvent event) {
        IApplicationModel model = this.project.getApplicationModel();
        if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_CREATED) {
            IApplicationItem item = event.getItem();
            ResourceReference ref = ResourceReference.create(item);
            this.allTasks.add(ref);
        } else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_REMOVED) {
            IApplicationItem item = event.getItem();
            boolean found = false;
            ListModel<ResourceReference> lm = this.allList.getModel();
            for (int i = 0; i < lm.getSize(); ++i) {
                ResourceReference ref = lm.getElementAt(i);
                if (item.getID().equals(ref.getResourceID())) {
                    this.allTasks.remove(ref);
                    found = true;
                    break;
                }
            }
            if (!found) {
                lm = this.chosenList.getModel();
                for (int i = 0; i < lm.getSize(); ++i) {
                    ResourceReference ref = lm.getElementAt(i);
                    if (item.getID().equals(ref.getResourceID())) {
                        this.chosenTasks.remove(ref);
                        fireDirty();
                        break;
                    }
                }
            }
        } else if (event.getType() == ApplicationModelEvent.ApplicationModelEventType.ITEM_RENAMED) {
            IApplicationItem item = event.getItem();
            boolean found = false;
            ListModel<ResourceReference> lm = this.allList.getModel();
            for (int i = 0; i < lm.getSize(); ++i) {
                ResourceReference ref = lm.getElementAt(i);
                // Matches by resource ID rather than by reference identity, because model events
                // carry the item and not the reference held here.
                if (item.getID().equals(ref.getResourceID())) {
                    // Taken out and added back so the sorted list places the renamed task correctly.
                    this.allTasks.remove(i);
                    ref.refresh(model);
                    this.allTasks.add(ref);
                    found = true;
                    break;
                }
            }
            if (!found) {
                lm = this.chosenList.getModel();
                for (int i = 0; i < lm.getSize(); ++i) {
                    ResourceReference ref = lm.getElementAt(i);
                    if (item.getID().equals(ref.getResourceID())) {
                        // Chosen entries are refreshed in place, since their order is set by the
                        // user and not by name.
                        ref.refresh(model);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows each reference's last known name. If the model no longer has the item, the renderer
     * appends the deleted-task suffix and draws a red border.
     */
    private class ResourceRefListCellRenderer extends DefaultListCellRenderer {
        private final IApplicationModel model;

        private ResourceRefListCellRenderer(IApplicationModel model) {
            this.model = model;
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            boolean deleted = false;
            if (value instanceof ResourceReference) {
                ResourceReference ref = (ResourceReference) value;
                value = ref.getLastKnownResourceName();
                // The model is checked on every paint, so a deletion shows up at the next repaint
                // without any change to the list.
                if (!this.model.containsItem(ref.getResourceID())) {
                    value += GHMessages.EnvironmentTasksPanel_taskDeleted;
                    deleted = true;
                }
            }
            JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (deleted) {
                comp.setBorder(BorderFactory.createLineBorder(Color.RED));
            }
            return comp;
        }
    }

    /**
     * Supplies the viewer that fireDirty notifies. Until this is called, edits mark nothing dirty.
     */
    public void registerResourceChanger(AbstractResourceViewer<? extends EditableResource> viewer){
        this.viewer = viewer;
    }
}
