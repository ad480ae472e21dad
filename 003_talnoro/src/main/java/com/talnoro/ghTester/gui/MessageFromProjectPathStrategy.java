/*
 * Resolves a project resource path to the header or body tree of a stored message, for use as a
 * message source in field action processing. getMessageFromPath looks the path up in the project's
 * backing store and picks the header or body. It then walks the picked tree with X_expandAll, so
 * each node whose content maps to a formatter is expanded and tagged before the tree is returned.
 * A path that does not name a GHMessageResource yields null, and so does a lookup that throws
 * IllegalStateException.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterUtils;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.ghTester.project.core.Project;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageFromProjectPathStrategy implements DefaultFieldActionProcessingContext.MessageFromPathStrategy {

	/**
	 * Project whose application model supplies the backing store searched on every lookup.
	 */
	private final Project m_project;

	public MessageFromProjectPathStrategy(Project project) {
		this.m_project = project;
	}

    @Override
    public MessageFieldNode getMessageFromPath(String path, boolean headerNotBody) {
        try {
            EditableResource resource = m_project.getApplicationModel().getBackingStore().findEditableResourceWithPath(path, ResourceDeserialisationContext.createDefaultContext());
            // Any other resource type falls through to a null return, and so does a null resource
            // when nothing is found at the path.
            if (!(resource instanceof GHMessageResource)) {
                return null;
            }

            Envelope<MessageFieldNode> properties = ((AbstractMessageResource) resource).getMessageProperties();
            MessageFieldNode ret = null;
            if (headerNotBody) {
                ret = properties.getHeader();
            } else {
                ret = properties.getBody();
            }

            // provoke formatter expansion
            X_expandAll(ret);

            return ret;
        } catch (IllegalStateException e) {
            // log and let null be returned
            Logger.getLogger(MessageFromProjectPathStrategy.class.getName()).log(Level.SEVERE, null, e);
            return null;
        }
    }

    /**
     * Depth-first and pre-order: a node is expanded before its children are fetched, so children
     * created by that expansion are also visited and expanded.
     */
    private void X_expandAll(MessageFieldNode currentNode) {
        if (NodeFormatterUtils.canSetNodeFormatter(currentNode)) {
            // Set and expand the node's current formatter (if it has one).
            String formatterId = NodeFormatterManager.getInstance().getNodeFormatterIDForContent(currentNode);
            if (formatterId != null) {
                String expanderId = NodeFormatterManager.getInstance().getFieldExpanderID(formatterId);
                FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties(null, expanderId);
                FieldExpanderUtils.expandField(expanderId, props, currentNode, new ExpandSettings(true), true);
                currentNode.setNodeFormatter(formatterId);
            }
        }

        Iterator<MessageFieldNode> i = currentNode.getChildren().iterator();
        while (i.hasNext()) {
            X_expandAll(i.next());
        }
    }
}
