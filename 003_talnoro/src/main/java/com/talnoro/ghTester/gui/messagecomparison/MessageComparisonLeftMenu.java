/*
 * Builds the context menu for the left, outcome side of a comparison. Transfer options are limited
 * to copy and paste. Field-action editing reads the left-side message node of each selected merged
 * row and builds a field-action menu that tells the tree model when a node is updated. It also
 * adds launch and edit menus for the selected nodes that are not whole messages. The schema wizard
 * item is the factory's SELECT_SCHEMA action.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.editor.messageeditor.FieldActionMenu;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageFieldNodeFieldLauncherProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.INode;
import com.talnoro.node.NodeActionGroup;
import com.talnoro.node.NodeActionType;
import com.talnoro.treemodel.fieldLauncher.FieldLauncher;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.tree.TreePath;

public class MessageComparisonLeftMenu extends MessageComparisonMenu {
    public MessageComparisonLeftMenu(MessageComparatorSchemaMenuHandler menuHandler, MessageFieldNode mfn) {
        super(menuHandler, mfn);
    }

    @Override
    public void buildTransferOptions(NodeActionGroup actions, MessageFieldNode mfn) {
        // Only copy and paste are offered on this side; the mfn argument is not used.
        addNodeAction(actions.getAction(NodeActionType.COPY));
        addNodeAction(actions.getAction(NodeActionType.PASTE));
    }


    @Override
    protected void buildFieldActionEditOptions(JMenu contentsMenu) {
        TreePath[] paths = getTree().getSelectionPaths();

        MessageFieldNode[] mfns;
        // With no selection the array is empty, so the field-action menu is built over zero nodes
        // and no launcher menus are added.
        if (paths == null) {
            mfns = new MessageFieldNode[0];
        } else {
            mfns = new MessageFieldNode[paths.length];
        }

        for (int i = 0; i < mfns.length; i++) {
            // Every selected row must be a MergedMessageNode with left data, because its left
            // message node is read directly.
            MergedMessageNode selection = (MergedMessageNode) paths[i].getLastPathComponent();
            mfns[i] = selection.getLeftData().getMessageFieldNode();
        }

        // The callback casts the tree model to MessageModel and reports each updated node to it,
        // so the tree can redraw that node.
        FieldActionMenu actions = FieldActionMenu.create(mfns,  node -> ((MessageModel)getTree().getModel()).nodeUpdated((INode) node));
        contentsMenu.add(actions);

        List<FieldLauncherValueProvider> mfnList = new ArrayList<FieldLauncherValueProvider>();
        for (int i = 0; i < mfns.length; i++) {

            // Whole-message nodes are left out of the launcher list. For example, three selected
            // nodes of which one is a message give a list of two.
            if (!mfns[i].isMessage()) {
                mfnList.add(new MessageFieldNodeFieldLauncherProvider(mfns[i], getTree()));
            }
        }

        // The launch and edit menus are added only when at least one selected node is not a whole
        // message.
        if(mfnList.size() > 0) {
            contentsMenu.add(FieldLauncher.getLaunchMenu(mfnList, getParentComponent()));
            contentsMenu.add(FieldLauncher.getEditMenu(mfnList, getParentComponent()));
        }

    }

    @Override
    protected AbstractAction getSchemaWizardMenuItem(MessageFieldNode mfn) {
        return getActionFactory().createActionOfType(NodeActionType.SELECT_SCHEMA);
    }
}
