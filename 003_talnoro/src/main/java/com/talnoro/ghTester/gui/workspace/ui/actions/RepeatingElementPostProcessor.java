package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.FormattedEnvelope;
import com.talnoro.a3.a3utils.FormattedEnvelopes;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.PublishActionDefinition;
import com.talnoro.ghTester.gui.SubscribeActionDefinition;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorDataSource;
import com.talnoro.ghTester.gui.messagecomparison.MergedMessageNode;
import com.talnoro.ghTester.gui.messagerepair.RepairUtils;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionDefinitionUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;

import org.apache.commons.lang.StringUtils;

/**
 * Removes duplicate repeating nodes that would not be affected 
 * by the repair operation.
 * This class acts as a post processor for messages, to be run after a 
 * message comparison/merge has happened.
 * 
 *
 */
public class RepeatingElementPostProcessor {
    
    /**
     * Removes needless repeating elements (based on what will *not* be applied 
     * to the published/expected data).
     * @param project 
     * @param dataSource message source data
     * @param updateContext 
     */    
    public static void removeUnnecessaryRepeatingElements(Project project, 
            ComparatorDataSource<?> dataSource, FieldUpdateContext updateContext) {
        

        // Which body is pruned depends on the action type. For any other type, body stays null and
        // nothing is removed.
        ActionDefinition actionDef = dataSource.getExpectedHandler().getActionDefinition();
        MessageFieldNode body = null;
        
        if (actionDef instanceof SubscribeActionDefinition || actionDef instanceof CaseActionDefinition) {
           
            // Subscribe and case actions prune the expected message held by the handler.
            body = dataSource.getExpectedHandler().getExpected().getBody();
            
        } else if (actionDef instanceof PublishActionDefinition) {
            
            boolean hasActiveEditor = ActionDefinitionUtils.hasActiveEditor(dataSource.getExpectedHandler().getActionDefinition());     
            // Publish actions are pruned only while their editor is open; otherwise this method
            // does nothing.
            if (!hasActiveEditor) {
                return;
            }
                
            FieldActionProcessingContext fapContext = RepairUtils.createFieldActionProcessingContext(project, updateContext.getTagDataStore(project));

            // The envelope is built from the action. Its body is expanded, with field actions
            // processed, if needed, so that repeating nodes are visible before pruning.
            FormattedEnvelope envelope = FormattedEnvelopes.create((Envelope)FormattedEnvelopeProvider.createFromTestAction(actionDef));    
            if (!MessageFieldNodes.isExpanded(envelope.getBody())) {
                MessageProcessingUtils.expandFieldAllAndSetProcessConfiguration(envelope.getBody(), fapContext);
            }
            body = envelope.getBody();
            
        }
        
        if (body != null) {
            removeRepeatedNodes(body, false);
        }
    }
    
    
    /**
     * Removes repeating elements from a merged node 
     * (e.g. if you are merging to the expected and an expected repeating node is seen twice - remove it)
     * 
     * @param node the merged node.
     */    
    public static void removeUnnecessaryRepeatingElements(MergedMessageNode node) {
        // try removing duplicate expected nodes from the merged message node.
        // duplicate expected nodes would be higher up so by the time we looked at the actuals they
        // have been merged to the one expected.
        removeRepeatedNodes(node, true);
    }
    
    
    /**
     * Depth-first walk: each repeating node removes its same-named repeating siblings before its
     * own children are visited.
     */
    private static void removeRepeatedNodes(MessageFieldNode node, boolean isMerged) {
        if (node.isRepeatingNode()) {
            removeRepeatedSiblings(node, isMerged);
        }
        
        // The child count is read again on each pass because visiting a repeating child removes
        // its later siblings from this same list. The first occurrence of each name is always the
        // one kept.
        for (int i=0; i < node.getChildCount(); i++) {            
            removeRepeatedNodes(node.getChild(i), isMerged);
        }        
    }
    
    private static void removeRepeatedSiblings(MessageFieldNode repeatingNode, boolean isMerged) {
        // if the child node has siblings of the same name as itself then remove them as they are not applicable.     
        
        MessageFieldNode parent = repeatingNode.getParent();
        // Walks backwards so that removing a child does not shift the indices still to be visited.
        for (int i = parent.getChildCount() - 1; i >= 0; i-- ) {
            MessageFieldNode child = parent.getChild(i);   
            // The node itself is kept. For example, the repeating children a, a, a under one
            // parent leave only the first a.
            if (child != repeatingNode &&
                    matchesRepeatingNode(child, repeatingNode, isMerged )) {
                
                child.remove();
            }
        }   
    }


    private static boolean matchesRepeatingNode(MessageFieldNode node,
            MessageFieldNode repeatingNode, boolean isMerged) {
        
        String name1 = "";
        String name2 = "";
        
        // In a merged tree, names come from the left data. A node with no left data keeps the
        // default name, so two such nodes match each other.
        if (isMerged) {
            // These casts assume every node of a merged tree is a MergedMessageNode.
            MergedMessageNode merged = (MergedMessageNode)node;                    
            if (merged.getLeftData() != null) {
                name1 = merged.getLeftData().getName();
            } 
            
            merged = (MergedMessageNode)repeatingNode; 
            if (merged.getLeftData() != null) {
                name2 = merged.getLeftData().getName();
            } 
            
        } else {
            name1 = node.getName();
            name2 = repeatingNode.getName();
        }
        
        // if the current node is still a repeating node, and its the same as the (user configured) 
        // repeating node then we can (temporarily) get rid of it.
        if (node.isRepeatingNode() && StringUtils.equals(name1, name2)) {
            return true;
        }
        return false;
    }
    
}
