package com.talnoro.ghTester.gui.workspace.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.HierarchyNode;
import com.talnoro.ghTester.HierarchyNodeUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ResourceDeletionReferenceCheckDialog;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Deletes the selected hierarchy nodes from the project's application model after the user
 * confirms. The enabled state follows the selection provider through a listener added in the
 * constructor.
 */
public class DeleteAction<T extends HierarchyNode<T>> extends Action {

    private static final Set<String> IGNORED_DESCENDANT_COUNT_TYPES;
    private static final Set<String> UNDELETABLE_CONTAINER_TYPES;
    private static final Set<String> ROOT_TYPES;

    public static final String ID = "com.talnoro.ghtester.gui.workspace.delete";
    public static final String LABEL;
    public static final String DESCRIPTION;

    private final ISelectionProvider m_selectionProvider;
    private final Component m_parentComponent;
    private final Project m_project;
    private Predicate<T> m_hierarchyPredicate;

    static {
        // The sets build on each other, so they must be filled in this order: every root grouping
        // type is also a container type, and every container type is also ignored when counting
        // descendants.
        ROOT_TYPES = new HashSet<String>();
        ROOT_TYPES.add("physical_grouping_resource");
        ROOT_TYPES.add("logical_grouping_resource");

        UNDELETABLE_CONTAINER_TYPES = new HashSet<String>();
        UNDELETABLE_CONTAINER_TYPES.add("performance");
        UNDELETABLE_CONTAINER_TYPES.add("requirements");
        UNDELETABLE_CONTAINER_TYPES.add("stub");
        UNDELETABLE_CONTAINER_TYPES.add("suite");
        UNDELETABLE_CONTAINER_TYPES.add("template");
        UNDELETABLE_CONTAINER_TYPES.add("testdata");
        UNDELETABLE_CONTAINER_TYPES.add("test");
        UNDELETABLE_CONTAINER_TYPES.add("trigger");
        UNDELETABLE_CONTAINER_TYPES.addAll(ROOT_TYPES);

        IGNORED_DESCENDANT_COUNT_TYPES = new HashSet<String>();
        IGNORED_DESCENDANT_COUNT_TYPES.add("grouping_resource");
        IGNORED_DESCENDANT_COUNT_TYPES.addAll(UNDELETABLE_CONTAINER_TYPES);

        LABEL = GHMessages.DeleteAction_delete1;
        DESCRIPTION = GHMessages.DeleteAction_delete1;
    }

    /**
     * Constructs a new <code>DeleteAction</code>. The delete Action looks at
     * the selection from the given selection provider and considers every
     * item in that selection.
     * 
     * @param project
     *            the project from which items are deleted.
     * @param parentComponent
     *            the parent component to be used as the owner of any created
     *            dialogs.
     * @param selectionProvider
     *            the selection provider monitor from which to receive the
     *            selection changed messages. This cannot be <code>null</code>.
     */
    public DeleteAction(final Project project,
            final Component parentComponent, final ISelectionProvider selectionProvider) {
        // This check comes first because the constructor reads the provider's selection and
        // registers a listener on it. Project and parent component are not checked.
        if (selectionProvider == null) {
            throw new IllegalArgumentException(
                    GHMessages.DeleteAction_thisActionAlwaysNeed);
        }

        this.m_project = project;
        this.m_parentComponent = parentComponent;
        this.m_selectionProvider = selectionProvider;

        this.setId(ID);
        this.setText(LABEL);
        this.setToolTipText(DESCRIPTION);
        this.setImageDescriptor(ImageDescriptor.createFromImage(ImageRegistry.getImage(SharedImages.DELETE).getImage()));
        this.setStyle(AS_PUSH_BUTTON);

        // Sets the initial enabled state from the current selection, before any change event
        // arrives.
        this.X_buildEnableState();

        // The provider keeps this action reachable through the listener; nothing in this class
        // removes it.
        this.m_selectionProvider.addSelectionChangedListener(new ValidSelectionListener());
    }

    /**
     * Sets a predicate to apply against the hierarchy root even before doing
     * deletion.
     * 
     * @param hierarchyPredicate
     *            the predicate or <code>null</code> if no more custom predicate
     *            is to be used.
     */
    public void setDeletionPredicate(Predicate<T> hierarchyPredicate) {
        this.m_hierarchyPredicate = hierarchyPredicate;
        // Recomputed at once because the predicate filters getSelection, which decides enablement.
        this.X_buildEnableState();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void run() {
        runWithEvent(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void runWithEvent(ActionEvent event) {
        // Re-checked so that a direct call to run() on a disabled action does nothing.
        if (isEnabled()) {
            // The selection is read once and used for both the prompt and the delete, so both see
            // the same roots.
            Map<T, Collection<T>> selection = getSelection();
            if (this.X_getUserConfirmation(selection)) {
                this.doDelete(selection.keySet());
            }
        }
    }

    /**
     * Access to the project provided to this delete action on creation.
     * 
     * @return the project from which to delete.
     */
    protected Project getProject() {
        return this.m_project;
    }

    /**
     * Access to the parent component provided on the creation of this action.
     * This parent component may be used as the owner of any dialogs created by
     * this action.
     * 
     * @return the parentComponent provided on the creation of this action. Can
     *         be <code>null</code> but this is not considered good form.
     */
    protected Component getParentComponent() {
        return this.m_parentComponent;
    }

    /**
     * Access to the user selection at the time the action is invoked.
     * <p>
     * The method returns each root to be deleted mapped to the descendants of
     * that root. This allows an easy association between a parent hierarchy
     * node and its children. The latter is useful in case where a root has
     * descendants which, for some reason, should not be deleted (for example
     * message types or message header fields).
     * <p>
     * Selected items that are descendants of other selected items are not
     * treated as separate roots.
     * 
     * @return the selection to be considered. This will not be
     *         <code>null</code> but <i>may</i> be empty.
     */
    protected Map<T, Collection<T>> getSelection() {
        Map<T, Collection<T>> ret = new LinkedHashMap<T, Collection<T>>();

        ISelection selection = this.m_selectionProvider.getSelection();

        // A selection that is not structured yields an empty map, which leaves the action
        // disabled.
        if (selection instanceof StructuredSelection) {
            Iterator<?> it = ((IStructuredSelection) selection).iterator();
            Set<T> roots = new HashSet<T>();
            while (it.hasNext()) {
                Object singleSelection = it.next();
                T selectionRoot = this.getHierarchyNode(singleSelection);
                if (selectionRoot == null) {
                    continue;
                }

                // Rejected nodes are dropped before descendant pruning, so they can never cause
                // another selected node to be dropped.
                if (m_hierarchyPredicate != null && !m_hierarchyPredicate.apply(selectionRoot)) {
                    continue;
                }

                // Pruning works in either order. Selecting folder F and then its child C skips C;
                // selecting C and then F removes C. Either way only F remains as a root.
                if (this.X_containsDescendant(roots, selectionRoot)) {
                    continue;
                }

                this.X_removeDescendants(roots, selectionRoot);
                roots.add(selectionRoot);
            }

            for (T root : roots) {
                // Each root maps to all of its descendants. These values drive the counts, the
                // enabled state and the IDs passed to the reference check.
                ret.put(root, HierarchyNodeUtils.getDescendant(root));
            }

            return ret;
        }
        return ret;
    }

    /**
     * Generates the corresponding {@link HierarchyNode hierarchy node} from the
     * given selected item. Can return <code>null</code> which results in the
     * selected item being ignored as a potential deletion victim.
     * <p>
     * The default implementation supports selected items which are either an
     * {@link IComponentNode component node} or a <code>String</code> ID that is
     * looked up in the project's application model.
     * 
     * @param singleSelection
     *            a single item from the source selection.
     * @return a HierarchyNode instance or <code>null</code> if no such object
     *         can be created and the source selection is invalid.
     */
    @SuppressWarnings("unchecked")
    protected T getHierarchyNode(Object singleSelection) {

        T node = null;
        
        if (singleSelection instanceof IComponentNode) {
            node = (T)singleSelection;

        } else if (singleSelection instanceof String) {
            node = (T)this.m_project.getApplicationModel().getItem(singleSelection.toString());
            
        }

        return node;
    }

    private boolean X_getUserConfirmation(Map<T, Collection<T>> roots) {
        // An empty selection stops here, so under the default validation the code below always has
        // at least one root.
        if (!this.isValidSelectionForDeletion(roots)) {
            return false;
        }

        T selectedNode = null;
        String displayType = "";
        boolean isRoot = false;
        int childCount = 0;
        
        if (roots.keySet().size() > 0) {
            // "First" means the first key of the map. Its order comes from the HashSet of roots,
            // not from the order of the selection, and it alone decides the wording of the dialog.
            selectedNode = roots.keySet().iterator().next();
            displayType = EditableResourceManagerUtils.getDefaultDisplayType(selectedNode.getType());
            if (UNDELETABLE_CONTAINER_TYPES.contains(selectedNode.getType())) {
                displayType += " container";
            }
            isRoot = ROOT_TYPES.contains(selectedNode.getType());
            // For a root grouping, the normal count skips grouping and container nodes. If that
            // count is zero, the nodes are counted again ignoring only container types, so plain
            // grouping_resource nodes count. Example: a root holding only two grouping_resource
            // nodes gives 0, then 2. If the count is still 0, nothing is deleted and no prompt is
            // shown.
            childCount = this.getDescendantCount(roots);
            if (isRoot && childCount == 0) {
                childCount = this.X_getDescendantCount(roots, DeleteAction.UNDELETABLE_CONTAINER_TYPES);
                if (childCount == 0) {
                    return false;
                }
            }
        }
        
        return this.X_showDialog(roots, selectedNode, displayType, isRoot, childCount);
    }

    /**
     * Provides a test of the user selection in order to determine if it is a
     * valid subject for deletion. If this method returns <code>false</code> then
     * no deletion prompting is made.
     * <p>
     * The default implementation validates selections that are one or more valid
     * selections.
     * 
     * @param selection
     *            the selection. This will not be <code>null</code>.
     * @return <code>true</code> if the selection is valid.
     */
    protected boolean isValidSelectionForDeletion(Map<T, Collection<T>> selection) {
        return !selection.isEmpty();
    }

    private boolean X_showDialog(Map<T, Collection<T>> roots, T selectedNode, String displayType, boolean isRoot, int childCount) {
        String userMessage = this.getMessage(roots, selectedNode, displayType, isRoot, childCount);
    
        // A message_resource root gets a reference-check dialog over the IDs of all roots and
        // their descendants. Every other root gets a yes/no prompt, where only a return of 0
        // confirms.
        if (selectedNode != null && "message_resource".equals(selectedNode.getType())) {
            ResourceDeletionReferenceCheckDialog dialog = 
                    new ResourceDeletionReferenceCheckDialog(X_getDeleteIds(roots), userMessage, selectedNode.getName(),
                            m_project, m_parentComponent);
            dialog.show();
            
            return !dialog.wasCancelled(); 
        } else {
            if (GeneralGUIUtils.showConfirmSelectNo(userMessage, GHMessages.DeleteAction_delete1, m_parentComponent) == 0) {
                return true;
            }
    
            return false;
        }
    }

    /**
     * Builds the confirmation message shown to the user before deleting.
     * 
     * @param selection
     *            the roots to be deleted mapped to their descendants.
     * @param selectedNode
     *            the first selected root.
     * @param displayType
     *            the display type of the first selected root.
     * @param isRoot
     *            whether the first selected root is a root grouping type.
     * @param childCount
     *            the number of descendants that will be deleted.
     * @return the confirmation message.
     */
    protected String getMessage(Map<T, Collection<T>> selection, T selectedNode, String displayType, boolean isRoot, int childCount) {
        StringBuilder sb = new StringBuilder();
        
        int selectionHeadCount = selection.size();
        
        // For a root grouping only the descendant count is reported, never the name.
        if (isRoot) {
            if (childCount == 1) {
                sb.append(MessageFormat.format(GHMessages.DeleteAction_selectingThisRootWillDelete1, childCount));
            } else {
                sb.append(MessageFormat.format(GHMessages.DeleteAction_selectingThisRootWillDelete2, childCount));
            }
        } else {
            if (childCount == 0) {
                if (selectionHeadCount == 1) {
                    // selectedNode is non-null here under the default validation, because the map
                    // has at least one key.
                    sb.append(MessageFormat.format(GHMessages.DeleteAction_ConfirmDeleteSingle, selectedNode.getName()));
                } else {
                    sb.append(MessageFormat.format(GHMessages.DeleteAction_areYouSureYouWantToDeleteSelectedRes, selectionHeadCount));
                }
            } else {
                if (selectionHeadCount == 1) {
                    if (childCount == 1) {
                        sb.append(GHMessages.DeleteAction_ConfirmDeleteSingleWithSingleConsequence);
                    } else {
                        sb.append(MessageFormat.format(GHMessages.DeleteAction_ConfirmDeleteSingleWithMutlipleConsequence, childCount));
                    }
                } else {
                    if (childCount == 1) {
                        sb.append(GHMessages.DeleteAction_deletingSelectedRes1);
                    } else {
                        sb.append(MessageFormat.format(GHMessages.DeleteAction_deletingSelectedRes2, childCount));
                    }
                }
            }
        }
        
        return sb.toString();
    }

    /**
     * Provides a count of the descendants to be delete. Note that in the case of
     * a selection that contains multiple roots, the method should still only
     * return the <i>sum</i> total of all the roots. An example of this is when
     * the selection has three components each with 6 items, so deleting all
     * three components results in 18 items being deleted.
     * <p>
     * Descendants of container and grouping types are not counted.
     * 
     * @param sel
     *            the user selection. This will not be <code>null</code>.
     * @return a count or 0 if there are no counted descendants.
     */
    protected int getDescendantCount(Map<T, Collection<T>> sel) {
        return this.X_getDescendantCount(sel, DeleteAction.IGNORED_DESCENDANT_COUNT_TYPES);
    }

    /**
     * Sums over all roots: three roots with six counted descendants each give 18.
     */
    private int X_getDescendantCount(Map<T, Collection<T>> sel, Set<String> ignoredTypes) {
        int descedantCount = 0;
        for (Map.Entry<T, Collection<T>> entry : sel.entrySet()) {
            for (HierarchyNode<T> node : entry.getValue()) {
                if (ignoredTypes.contains(node.getType())) {
                    continue;
                }

                descedantCount++;
            }
        }

        return descedantCount;
    }

    private Collection<String> X_getDeleteIds(Map<T, Collection<T>> roots) {
        // A set, so an ID reached both as a root and as a descendant appears once. getID can add
        // null for nodes that are neither item type.
        Collection<String> ids = new HashSet<String>();

        roots.entrySet();

        for (Map.Entry<T, Collection<T>> entry : roots.entrySet()) {
            ids.add(this.getID(entry.getKey()));
            for (T t : entry.getValue()) {
                ids.add(this.getID(t));
            }
        }

        return ids;
    }

    /**
     * Actually performs the delete on all the given roots.
     * <p>
     * The default implementation removes each root from the application model
     * by its ID; container types are not removed themselves, their children are
     * deleted instead. The first failure is reported to the user and stops the
     * deletion.
     * 
     * @param roots
     *            the root deletion victims.
     */
    protected void doDelete(Collection<T> roots) {
        // The try wraps the whole loop, so the first failure skips the remaining roots. Roots
        // already removed stay removed.
        try {
            for (T root : roots) {
                this.X_doDelete(root);
            }
        } catch (ApplicationModelException e) {
            GeneralGUIUtils.showError(MessageFormat.format(GHMessages.DeleteAction_unableToDeleteNode, e.getMessage()),
                    this.m_parentComponent);
        }
    }

    private void X_doDelete(T root) throws ApplicationModelException {
        // Container nodes are never removed themselves. Their children are processed recursively,
        // so nested containers are descended into as well.
        if (UNDELETABLE_CONTAINER_TYPES.contains(root.getType())) {
            for (T child : root.getChildren()) {
                this.X_doDelete(child);
            }
        } else {
            this.m_project.getApplicationModel().removeItem(this.getID(root));
        }
    }

    /**
     * First level access to the root deletion ID.
     * <p>
     * The default implementation handles both IComponentNode and
     * IApplicationItem hierarchy nodes.
     * 
     * @param root
     *            the root deletion victim.
     * @return the ID or <code>null</code> if the root isn't covered by the
     *         implementation.
     */
    protected final String getID(T root) {
        // IApplicationItem is checked first, so a node of both types uses that ID.
        if (root instanceof IApplicationItem) {
            return ((IApplicationItem) root).getID();
        }

        if (root instanceof IComponentNode) {
            return ((IComponentNode) root).getID();
        }

        return null;
    }

    private void X_removeDescendants(Set<T> roots, T selectionRoot) {
        Iterator<T> rootIt = roots.iterator();
        while (rootIt.hasNext()) {
            // Drops earlier roots that lie under the new node, since the new node replaces them.
            if (HierarchyNodeUtils.isDescendant(rootIt.next(), selectionRoot)) {
                rootIt.remove();
            }
        }
    }

    private boolean X_containsDescendant(Set<T> roots, T node) {
        for (T root : roots) {
            // True when the node lies under a root that is already kept.
            if (HierarchyNodeUtils.isDescendant(node, root)) {
                return true;
            }
        }

        return false;
    }

    private void X_buildEnableState() {
        boolean enable = this.computeEnableState();
        this.setEnabled(enable);
    }

    /**
     * Determines if the current selection represents a valid selection for the
     * action. The action is enabled when the selection holds a root that is not
     * a container type, or a container root that has descendants.
     * 
     * @return <code>true</code> if the selection is valid. Called from
     *         {@link #X_buildEnableState()}.
     * @see #getSelection()
     */
    protected boolean computeEnableState() {
        // Enabled when some root is not a container, or is a container with at least one
        // descendant. An empty selection leaves the action disabled.
        boolean enable = false;

        for (Map.Entry<T, Collection<T>> entry : this.getSelection().entrySet()) {
            if (!DeleteAction.UNDELETABLE_CONTAINER_TYPES.contains(entry.getKey().getType())) {
                enable = true;
            } else {
                // enable is overwritten for each entry, but the loop stops at the first true, so a
                // true value is never lost.
                enable = !entry.getValue().isEmpty();
            }

            if (enable) {
                break;
            }
        }

        return enable;
    }

    private class ValidSelectionListener implements ISelectionChangedListener {
        /**
         * {@inheritDoc}
         */
        @Override
        public void selectionChanged(SelectionChangedEvent event) {
            DeleteAction.this.X_buildEnableState();
        }
    }
}
