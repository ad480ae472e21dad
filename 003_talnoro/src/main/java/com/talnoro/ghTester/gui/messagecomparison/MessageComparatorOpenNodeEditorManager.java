/*
 * Supplies editor frames for nodes shown in a comparison tree table, choosing the frame's
 * behaviour by which side the tree shows. The left side gets the requested editor and mode. The
 * right side always gets a fresh default editor in view mode. The inner frame saves the node's
 * field and filter action groups when it is built. When it closes, it cancels any cell edit on the
 * tree, then either applies the edit or undoes it. It then drops the open-editor entry and
 * reselects the node, or the merged node that wraps it, later on the Swing event thread.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeFieldEditorFrame;
import com.talnoro.a3.a3GUI.NodeSelector;
import com.talnoro.a3.a3GUI.OpenNodeEditorManager;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldEditor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.node.INode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.utils.ObservableMap;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class MessageComparatorOpenNodeEditorManager extends OpenNodeEditorManager {
	
	public MessageComparatorOpenNodeEditorManager(MessageTree messageTree) {
		super(messageTree);
	}

	
    @Override
    protected MessageTreeFieldEditorFrame getMessageTreeFieldEditorFrame(final MessageFieldNode mfn, FieldEditor fieldEditor, MessageTreeFieldEditorFrame.Mode mode) {
        // Casts the tree to MessageComparatorTreeTable, so this manager only works with a
        // comparison table; any other tree type throws ClassCastException here.
        if (((MessageComparatorTreeTable)getMessageTree()).getTreeType() == MessageComparatorTreeTable.Side.LEFT) {
            return new MessageComparatorMessageTreeFieldEditorFrame(fieldEditor, mode, mfn, getMessageTree());
        } else {
            // On the right side the passed editor and mode are ignored: a default editor is built
            // over an empty ObservableMap and the mode is forced to VIEW_NODE.
            fieldEditor = new DefaultFieldEditorProvider(new ObservableMap<String,Object>()).createFieldEditor();
            return new MessageComparatorMessageTreeFieldEditorFrame(fieldEditor, MessageTreeFieldEditorFrame.Mode.VIEW_NODE, mfn, getMessageTree());
        }
    }

    /**
     * Non-static so that getMergedMessageNode can reach the outer manager's tree.
     */
    private final class MessageComparatorMessageTreeFieldEditorFrame extends MessageTreeFieldEditorFrame {
        private static final long serialVersionUID = 1L;
        /**
         * Filled lazily by getMergedMessageNode. It stays null until a lookup finds a merged node,
         * so a failed lookup is retried on the next call.
         */
        private MergedMessageNode m_mergedMn;
        /**
         * Captured at construction so that handleOkPressed can put this same group object back on
         * the node after the edit.
         */
        private final FieldActionGroup m_fieldActionGroup;
        /**
         * Null for publisher nodes, which have no filter group captured;
         * maintainOriginalActionGroups skips the filter group in that case.
         */
        private final FieldActionGroup m_filterActionGroup;


        private MessageComparatorMessageTreeFieldEditorFrame(
                FieldEditor<MessageFieldNode> editor, MessageTreeFieldEditorFrame.Mode mode, MessageFieldNode messageFieldNode, MessageTree messageTree) {
            super(editor, mode, messageFieldNode, messageTree);
            m_fieldActionGroup = messageFieldNode.getFieldActionGroup();
            if (!messageFieldNode.isPublisher()) {
                m_filterActionGroup = messageFieldNode.getFilterActionGroup();
            } else {
                m_filterActionGroup = null;
            }
        }

        @Override
        protected void addListeners(final MessageTree messageTree) {
            // All close handling runs in windowClosed, so it happens once the frame has been
            // disposed, whether OK or cancel was chosen.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    MessageFieldNode mfn = getMessageFieldNode();

                    if (messageTree.getCellEditor() != null) {
                        // Stop editing on tree table
                        messageTree.getCellEditor().cancelCellEditing();
                    }
                    if (okPressed()) {
                        handleOkPressed(messageTree, mfn);
                    } else {
                        mfn = handleCancelPressed(messageTree, mfn);
                    }
                    // Rows in a comparison table are merged nodes, so when one wraps the edited
                    // node, that merged node is the one disposed and reselected instead of the raw
                    // node.
                    MessageFieldNode mergedNode = getMergedMessageNode();
                    if (mergedNode != null) {
                        mfn = mergedNode;
                    }

                    // Remove from open nodes list.  This must be done before re-selecting the node
                    // as an edit of the node would create a new editor session.
                    messageTree.getOpenNodeEditorActionHandler().dispose(mfn );

                    // Deferred with invokeLater so the selection is applied after the current
                    // close event has finished processing.
                    SwingUtilities.invokeLater(new NodeSelector(messageTree, mfn));

                }

                protected MessageFieldNode handleCancelPressed(final MessageTree messageTree, MessageFieldNode messageFieldNode) {
                    MessageFieldNode mfn = messageFieldNode;
                    // Cancelling a new node removes it from the tree and returns its parent, so
                    // the parent is selected instead of a node that no longer exists.
                    if (getMode() == Mode.NEW_NODE) {
                        INode<MessageFieldNode> parent = (INode<MessageFieldNode>) messageFieldNode.getParent();
                        messageTree.removeNode(messageFieldNode);
                        mfn = (MessageFieldNode) parent;
                    } else {
                        // For an existing node, cancelling reruns its pre-edit actions through
                        // MessageFieldNodes.checkPreEditAction, using the node's schema name.
                        if(messageFieldNode.isPreEditAction()) {
                            // run any pre-edit actions as we cancelled a node action editor session
                            MessageFieldNodes.checkPreEditAction(messageFieldNode, messageFieldNode.getSchemaName());
                        }
                    }
                    return mfn;
                }
            });
        }

        @Override
        protected void handleOkPressed(MessageTree messageTree, MessageFieldNode messageFieldNode) {
            // keep the original field-action groups on the edited node
            maintainOriginalActionGroups(messageFieldNode);
            // NEW_NODE is sent to the comparison table's handleNewNodeAdded as an ADD_CHILD event.
            // EDIT_NODE and VIEW_NODE both send an EDIT event to the tree. Both events use event
            // id -1, and any other mode sends nothing.
            switch (getMode()) {
            case NEW_NODE:
                ((MessageComparatorTreeTable)messageTree).handleNewNodeAdded(new NodeActionEvent( messageFieldNode, new NodeAction(NodeActionType.ADD_CHILD), -1));
                break;
            case EDIT_NODE:
            case VIEW_NODE:
                // Update the MFN
                messageTree.actionPerformed(new NodeActionEvent( messageFieldNode, new NodeAction(NodeActionType.EDIT), -1));
                break;
            }
        }

        /**
         * Retrieve the {@link MergedMessageNode} that belongs to the edited node (this may be
         * null if no merged node is found).
         * @return Return the merged node if it exists otherwise null
         */
        public MessageFieldNode getMergedMessageNode() {
            // The lookup goes through the outer manager's tree and the node being edited; its
            // result is cached in m_mergedMn.
            if (m_mergedMn == null) {
                MessageComparatorTreeTable mct = (MessageComparatorTreeTable) MessageComparatorOpenNodeEditorManager.this.getMessageTree();
                m_mergedMn = MergedMessageNodeUtils.findMergedNode( mct, getMessageFieldNode());

            }
            return m_mergedMn;
        }

        /**
         * The edited group's settings are copied into the saved group object, and that object is
         * set back on the node. The node therefore keeps its original group instance but with the
         * edited contents.
         */
        private void maintainOriginalActionGroups(MessageFieldNode messageFieldNode) {
            copyActionGroup(messageFieldNode.getFieldActionGroup(), m_fieldActionGroup);
            messageFieldNode.setFieldActionGroup(m_fieldActionGroup);

            // The filter group is restored only when one was captured and the node is still not a
            // publisher.
            if(m_filterActionGroup != null && !messageFieldNode.isPublisher()) {
                copyActionGroup(messageFieldNode.getFilterActionGroup(), m_filterActionGroup);
                messageFieldNode.setFilterActionGroup(m_filterActionGroup);
            }
        }

        /**
         * Handy util method to copy the properties of one action-group to another
         */
        private void copyActionGroup(FieldActionGroup old, FieldActionGroup newOne) {
            // Settings pass through a new SimpleXMLConfig: the old group saves into it and the new
            // group restores from it, so the two groups never share an object.
            Config cfg = new SimpleXMLConfig();
            old.saveState(cfg);
            newOne.restoreState(cfg);
        }
    }
}
