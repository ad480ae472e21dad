/*
 * Settings panel for a publisher's message header. It holds a copy of the header as a node tree,
 * shows that tree in the header GUI pane as a Message, and on request merges the pane's edits back
 * into a fresh clone of the stored node. setHeaderNode must run before getHeaderNode returns
 * anything, because it sets both the stored node and the set of paths the user may remove. The
 * merge compares flattened path-to-node maps of the stored tree and of a tree built from the
 * pane's message.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.Message;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.ObservableMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PublisherSettingsPanel extends SettingsPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Clone of the last non-null header given to setHeaderNode. It is null until then, and
     * getHeaderNode returns null while it is.
     */
    private MessageFieldNode m_headerNode = null;
    /**
     * Paths that may be dropped from the header when the pane no longer has them. The set holds
     * every path present right after loading plus the paths the pane reports as removable. Paths
     * outside this set survive even if the pane stops showing them.
     */
    private Set<String> m_removablePaths;



    public PublisherSettingsPanel( Project project, final TagDataStore project_tdc, SettingsPanelFactory settingsPanelFactory, ObservableMap customProperties ) {
        super( project, project_tdc, settingsPanelFactory, customProperties );

        buildGUIPane();
        buildHeaderPanel();
    }


    public MessageFieldNode getHeaderNode() {
    	Message guiHeaderMsg = new DefaultMessage();
        getHeaderGUIPane().getMessage( guiHeaderMsg );
        if (m_headerNode == null) {
        	return null;
        }
        
        // Merges into a clone so the stored node stays as it was loaded and each call starts from
        // the same base.
        return X_getUpdatedHeaderNode( guiHeaderMsg, m_headerNode.cloneNode() );
    }


    public void setHeaderNode( final MessageFieldNode header ) {

        if( header != null ){
            // Stored as a clone, so the merge in getHeaderNode works on the panel's own copy.
            this.m_headerNode = header.cloneNode();

            Message msg;
			// Any failure here falls back to an empty message so the pane still loads. For
			// example, a non-message header yields a string value, and the Message cast then
			// throws.
			try {
				msg = (Message) X_getMessageField(m_headerNode).getValue();
			} catch (Exception e) {
				msg = new DefaultMessage();
			}

            getHeaderGUIPane().setMessage( msg );

            // Read back from the pane rather than taken from msg, so the recorded paths match
            // exactly what the pane shows before any user edit.
            Message beforeUserChanges = new DefaultMessage();
            getHeaderGUIPane().getMessage( beforeUserChanges );
            m_removablePaths = new HashSet<String>(
            		MessageProcessingUtils.flattenTree(X_getGUIHeaderNode(beforeUserChanges)).keySet());
            m_removablePaths.addAll( getHeaderGUIPane().getRemovablePaths() );
        }
    }


    /**
     * Transforms this node into a new MessageField. All direct children are
     * created first, then added to the field created for the parent.
     * 
     * @param node
     *            Node that we want to generate a MessageField from
     * @return MessageField for node, or <code>null</code> for a null
     *         non-root message node
     */
    public MessageField X_getMessageField(MessageFieldNode node) {
        if (node.isMessage()) {
            // A null message node is dropped by returning null. The root is the exception and
            // still becomes a field, possibly holding an empty message.
            if (node.isNull() && !MessageFieldNodes.isRoot(node)) {
                return null;
            }
            DefaultMessage message = new DefaultMessage();

            for (Iterator<MessageFieldNode> iter = node.getChildren().iterator(); iter.hasNext();) {
                MessageFieldNode child = iter.next();
                MessageField childField = X_getMessageField(child);

                // Null children are skipped, so null sub-messages disappear from the result
                // instead of appearing as empty entries.
                if (childField != null) {
                    message.add(childField);
                }
            }

            MessageField field = new MessageField(node.getName(), null);
            MessageField.setValue(field, message, node.getType());

            // Only a schema-backed node whose definition is an any slot records that definition's
            // ID as the field's meta type.
            if (node.getSchemaName() != null) {
                if (node.getAssocDef() != null && node.getAssocDef().isAny()) {
                    field.setMetaType(node.getAssocDef().getID());
                }
            }

            return field;
        } else {
            MessageField field = new MessageField(node.getName(), null);
            String value = node.getExpression();
            // A non-null leaf with no expression becomes an empty string, while a null leaf keeps
            // null.
            if (value == null && !node.isNull()) {
                value = "";
            }

            // Values that contain tags skip type validation; plain values are validated against
            // the node type.
            boolean shoulValidate = !TagUtils.containsTags(new String[] { value });

            MessageField.setValue(field, value, node.getType(), shoulValidate);
            return field;
        }
    }


    /**
     * For each stored path, leaf values are copied over if the pane still has that path. If the
     * pane lacks it and the path is removable, the node is removed from target. Nodes present only
     * in the pane are then cloned in. For example, if the stored tree has paths P and Q, the pane
     * shows P and R, and Q is removable, then P's value is copied, Q is removed and R is cloned
     * under its parent.
     */
    private MessageFieldNode X_getUpdatedHeaderNode(Message message, MessageFieldNode target) {
        MessageFieldNode src = X_getGUIHeaderNode(message);
        Map<String, MessageFieldNode> targetTree = MessageProcessingUtils.flattenTree(target);
        Map<String, MessageFieldNode> srcTree = MessageProcessingUtils.flattenTree(src);
        
        for (Map.Entry<String, MessageFieldNode> entry : targetTree.entrySet()) {
        	MessageFieldNode srcNode = srcTree.get(entry.getKey());
        	if (srcNode != null) {
                X_transferValues(srcNode, entry.getValue());
            } else {
            	if (m_removablePaths.contains(entry.getKey())) {
            		entry.getValue().remove();
            	}
            }
        }
        
        X_addNodes(srcTree, targetTree);

        return target;
    }


    /**
     * A pane-only node is added only when its parent's display path is already a key in
     * targetTree. The map is not updated as nodes are added, so a new node beneath another new
     * node is not added in the same pass.
     */
    private static void X_addNodes(Map<String, MessageFieldNode> srcTree, Map<String, MessageFieldNode> targetTree) {
        for (String path : srcTree.keySet()) {
            if (!targetTree.containsKey(path)) {
                MessageFieldNode src = srcTree.get(path);
                MessageFieldNode guiNodeParent = src.getParent();
				MessageFieldNode targetParent = targetTree.get(MessageFieldNodePath.getDisplayPath((PathNode) guiNodeParent));

                if (targetParent != null) {
					targetParent.addChild(src.cloneNode());
                }
            }
        }        
    }


    private static MessageFieldNode X_getGUIHeaderNode(Message msg) {
        MessageField field = new MessageField();
        field.setValue(msg, NativeTypes.MESSAGE.getType());
        MessageFieldNode headerNode = MessageFieldConversionUtils.createMessageFieldNode(field);
        headerNode.setName("");
        return headerNode;
    }
    
    private static void X_transferValues( MessageFieldNode src, MessageFieldNode target) {
    	// Message nodes carry no value of their own; their children are matched by path on their
    	// own entries.
    	if( !src.isMessage() )
    	{
    		target.setExpression(src.getExpression(), src.getType());
    		target.setValue(src.getValue(), src.getType());
    	}
    }


    @Override
    public final SettingsPanel.Memento createMemento() {
        return new SettingsPanel.Memento() {
            private final Message m = new DefaultMessage();

            {
                PublisherSettingsPanel.this.getHeaderGUIPane().getMessage(m);
            }

            @Override
            public void setState(SettingsPanel settingsPanel) {
                settingsPanel.getHeaderGUIPane().setMessage(m);
            }
        };
    }

}
