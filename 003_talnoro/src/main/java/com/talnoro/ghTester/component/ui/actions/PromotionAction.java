/*
 * Switches the workspace task context's working logical root between the single selected tree node
 * and no root at all. The constructor adds tree expansion and selection listeners, and each of
 * them calls X_buildState. X_buildState recomputes m_promote and swaps the label and tooltip
 * between the promote and demote texts. runWithEvent reads that same flag to decide between
 * setting the root to the selected node's ID and clearing it with null. The flag is the only state
 * shared between the listeners and the run path.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.workspace.taskcontext.WorkspaceTaskContext;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Action to handle the promotion of an object to the role of "root" node.
 */
public class PromotionAction extends Action {

    private final ComponentTree m_tree;

    private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.promotionaction"; //$NON-NLS-1$
    /**
     * True only when exactly one node is selected and it is neither the model's root component nor
     * a leaf. It chooses both the visible text and what runWithEvent does.
     */
    private boolean m_promote;
    private final WorkspaceTaskContext m_context;

    /**
     * Constructor.
     *
     * @param tree
     *            the tree for which this action is being created.
     */
    public PromotionAction(WorkspaceTaskContext context, ComponentTree tree) {
        super();
        m_context = context;
        m_tree = tree;
        setId(ID);
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils
                .getIcon("com/talnoro/ghTester/images/newfolder.gif").getImage())); //$NON-NLS-1$

        setEnabled(true);
        // Listeners go on first so later selection and expansion changes keep m_promote current.
        // X_buildState then sets the initial text from whatever is selected now, since no event
        // has fired yet.
        X_setActions();
        X_buildState();
    }

    public int getStyle() {
        return 1;
    }

    /**
     * Left empty; the action's work is done in runWithEvent.
     */
    @Override
    public void run() {/** Do nothing */
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        if (m_promote) {
            // m_promote can only be true when exactly one path was selected at the last tree
            // event, so the selection path is expected to be non-null here.
            IComponentNode selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
            m_context.setWorkingLogicalRootID(selectedNode.getID());
        } else {
            // Any other state, such as no selection, two selected nodes, the root or a leaf, leads
            // here and clears the working root.
            m_context.setWorkingLogicalRootID(null);
        }
    }

    /**
     * Set up listening for appropriate GUI events.
     */
    private void X_setActions() {
        m_tree.addTreeExpansionListener(new TreeExpansionListener() {

            @Override
            public void treeCollapsed(TreeExpansionEvent event) {
                X_buildState();
            }

            @Override
            public void treeExpanded(TreeExpansionEvent event) {
                X_buildState();
            }
        });

        m_tree.addTreeSelectionListener(new TreeSelectionListener() {

            @Override
            public void valueChanged(TreeSelectionEvent e) {
                X_buildState();
            }
        });
    }

    /**
     * Adjust the state of this action to reflect the expose state for current
     * selection
     */
    private void X_buildState() {

        // Reset first so a null selection or one with two or more paths ends in demote mode.
        m_promote = false;
        TreePath[] paths = m_tree.getSelectionPaths();
        if (paths != null && paths.length == 1) {
            IComponentNode selectedNode = (IComponentNode) m_tree.getSelectionPath().getLastPathComponent();
            // The model's root itself is never offered for promotion.
            if (m_tree.getModel().getRootComponent().equals(selectedNode)) {
                m_promote = false;
            } else {
                // Only non-leaf nodes can be promoted; a selected leaf gives demote mode.
                m_promote = !m_tree.getModel().isLeafComponent(selectedNode);
            }
        }

        if (m_promote) {
            setText(GHMessages.PromotionAction_promoteToRoot);
            setToolTipText(GHMessages.PromotionAction_PromoselectedNode);
        } else {
            setText(GHMessages.PromotionAction_DemoteFromRoot);
            setToolTipText(GHMessages.PromotionAction_DemoteSelectedRoot);
        }
    }
}
