/*
 * Extends the field update repair so a field missing from the expected message can be taken from
 * the received one. When the inherited lookup finds nothing, the received node at the same path is
 * copied into a new expected node. The code then walks up the received ancestors until one has a
 * counterpart in the expected message, wrapping the copy in new expected parents along the way,
 * and inserts the built chain there. The repair then runs on that new node, or fails if no place
 * was found.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.FieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.google.common.base.Function;

public class OverwriteExpectedFieldRepairHandler extends FieldUpdateRepairHandler {

    public OverwriteExpectedFieldRepairHandler(FieldRepairer fieldRepairer, FieldUpdateContext fieldUpdateContext, FieldActionCategory fieldActionCategory, Project project) {
        super(fieldRepairer, fieldUpdateContext, fieldActionCategory, project);
    }

    @Override
    protected MessageFieldNode getExpectedFieldForPath(RepairMessageProvider messageProvider, String path) {
        MessageFieldNode expectedNode= super.getExpectedFieldForPath(messageProvider, path);
        if (expectedNode==null) {
            // The received message is searched only when the expected one lacks the path; a
            // missing received node leaves no repair target.
            MessageFieldNode actualRoot = ComparatorUtils.getRoot(messageProvider.getReceived(), getMessagePart());
            MessageFieldNode actualNode = MessageProcessingUtils.getNodeFromPath(path, actualRoot, new ContextAwareNameProvider(), NameProvider.IDENTITY);
            if (actualNode==null) {
                return null;
            }
            final MessageFieldNode expectedRoot = ComparatorUtils.getRoot((Envelope) messageProvider.getExpected(), getMessagePart());
            // The new node comes from the expected root and is filled from the received node, but
            // is not yet attached to the expected tree.
            expectedNode = MessageFieldNodes.copyToFrom( expectedRoot.createNewNode(), actualNode );
            // Maps a received node to the expected node at the same context-aware path, or null
            // when the expected message has none.
            return createMissingExpectedPath(expectedNode, actualNode, new Function<MessageFieldNode, MessageFieldNode>() {
                @Override
                public MessageFieldNode apply( MessageFieldNode actualNode ) {
                    return getMatchingExpected( expectedRoot, actualNode );
                }});
        } else {

            return expectedNode;
        }
    }

    /**
     * Returns expectedNode once the chain is attached, or null if no expected ancestor is found.
     * Example: received a/b/c with only a in expected builds the chain b then c and adds it under
     * a at b's index.
     */
    private static MessageFieldNode createMissingExpectedPath( MessageFieldNode expectedNode, MessageFieldNode actualNode, Function<MessageFieldNode, MessageFieldNode> matchingExpected ) {
        MessageFieldNode missingExpectedPath = expectedNode;
        MessageFieldNode walkToRootOfActual = actualNode;

        while (walkToRootOfActual!=null) {
            // A root node has no parent to graft under, so the search ends here without a match.
            if (MessageFieldNodes.isRootOfMessage( walkToRootOfActual )) {
                return null;
            }

            MessageFieldNode actualParent = walkToRootOfActual.getParent();
            MessageFieldNode expectedParent= matchingExpected.apply( actualParent );
            if (expectedParent != null) {
                int indexForExpectedNode= walkToRootOfActual.getIndex();
                // The received index is clamped to the expected parent's child count, since that
                // parent may have fewer children; index 5 with 3 children inserts at 3.
                expectedParent.addChild(missingExpectedPath, (Math.min(indexForExpectedNode, expectedParent.getChildCount())));
                return expectedNode;
            }

            // No counterpart at this level, so the chain gets a new parent copied from the
            // received parent and the search moves one level up.
            missingExpectedPath = createExpectedParent( missingExpectedPath, actualParent );
            walkToRootOfActual = actualParent;
        }
        return null;
    }

    /**
     * Turns the received node into a path string and looks that path up from the expected root.
     */
    private static MessageFieldNode getMatchingExpected( MessageFieldNode expectedRoot, MessageFieldNode actualParent ) {
        String actualParentPath = MessageProcessingUtils.getPath(actualParent, new ContextAwareNameProvider());
        return MessageProcessingUtils.getNodeFromPath(actualParentPath, expectedRoot, new ContextAwareNameProvider(), NameProvider.IDENTITY);
    }

    /**
     * The new parent gets a shallow copy of the received parent's contents and default actions,
     * then the chain is made its child.
     */
    private static MessageFieldNode createExpectedParent( MessageFieldNode expectedNode, MessageFieldNode actualParent ) {
        MessageFieldNode expectedParent = SubscriberMessageFieldNodes.create();
        MessageFieldNodes.copyToFrom( expectedParent, actualParent.cloneNodeShallow() );
        MessageFieldNodes.ensureActionDefaults( expectedParent );

        expectedParent.addChild( expectedNode );
        return expectedParent;
    }
}
