/*
 * Repairs the single field named by a path in a FieldUpdateContext. processRepair finds the
 * expected node in the context's message part and, when the repairer needs it, finds the matching
 * received node by walking the same path segment by segment. It then delegates to a FieldRepairer.
 * When the repairer asks for one, a filter memento is captured before the repair and reapplied
 * after a passing repair outside the FILTER category. A missing node yields a failed result, and
 * handling is synchronous because false is passed to the base constructor.
 */
package com.talnoro.ghTester.gui.messagerepair;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.memento.MementoPartFactory;
import com.talnoro.a3.a3utils.message.repair.memento.MementoUtils;
import com.talnoro.a3.a3utils.message.repair.memento.MessageFieldNodeMemento;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.messagecomparison.ComparatorUtils;
import com.talnoro.ghTester.gui.workspace.ui.actions.FilterActionMementoPartFactory;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.repair.action.RepairMessageProvider;
import com.talnoro.ghTester.repair.message.FieldRepairer;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

import java.awt.Window;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class FieldUpdateRepairHandler extends AbstractRepairHandler {
    private final FieldRepairer fieldRepairer;
    private final FieldUpdateContext fieldUpdateContext;
    /**
     * A separate copy of the category also held by the base class; processRepair reads this one.
     */
    private final FieldActionCategory fieldActionCategory;

    public FieldUpdateRepairHandler(FieldRepairer fieldRepairer, FieldUpdateContext fieldUpdateContext, FieldActionCategory fieldActionCategory, Project project) {
        // The tag data store comes from the context for this project and the repair name from the
        // repairer; false makes handleRepair run synchronously too.
        super(project, fieldUpdateContext.getTagDataStore(project), fieldRepairer.getRepairName(), fieldActionCategory, false);
        this.fieldRepairer = fieldRepairer;
        this.fieldUpdateContext = fieldUpdateContext;
        this.fieldActionCategory = fieldActionCategory;
    }

    @Override
    protected RepairResult.ResultSummary processRepair(RepairMessageProvider messageProvider, TagDataStore tds, Window parent) {
        // Subclasses may override this lookup; a null result falls through to the failed result at
        // the end.
        MessageFieldNode expectedField = getExpectedFieldForPath(messageProvider, fieldUpdateContext.getFieldPath());
        if (expectedField != null) {
            MessageFieldNode receivedField = null;
            // The received field is located only when the repairer needs it; otherwise it stays
            // null and the repair still proceeds.
            if (fieldRepairer.isReceivedFieldRequired()) {
                receivedField = getReceivedFieldFromPath(expectedField, ComparatorUtils.getRoot(messageProvider.getReceived(), fieldUpdateContext.getMessagePart()));
            }
            if (receivedField != null || !fieldRepairer.isReceivedFieldRequired()) {
                
                MessageFieldNodeMemento filterMemento = null;
                // The snapshot is taken from the expected field before the repair, with
                // FilterActionMementoPartFactory as the only part factory.
                if (fieldRepairer.isMementoRequired()) {
                   filterMemento =  MementoUtils.createMemento(expectedField, new MementoPartFactory[]{ FilterActionMementoPartFactory.getInstance() });
                }

                RepairResult.ResultSummary result = fieldRepairer.repair(expectedField, receivedField, fieldActionCategory, getRuleCacheStatusManagementStrategy( parent ), parent);
                // After a PASSED repair in any category other than FILTER, the snapshot is
                // reapplied to the expected field; a FILTER repair or a non-passing result leaves
                // the field as the repairer left it.
                if( fieldRepairer.isMementoRequired() && 
                    result.getResult()==RepairResult.PASSED && 
                    (FieldActionCategory.FILTER!=fieldActionCategory) ) {
                    filterMemento.apply(expectedField);
                }
                return result;
            }
        }
        return RepairResult.createFailed(GHMessages.FieldUpdateRepairHandler_aMatching);
    }

    /**
     * Resolves the path against the root of the context's message part in the expected envelope,
     * naming nodes with a context-aware provider.
     */
    protected MessageFieldNode getExpectedFieldForPath(RepairMessageProvider messageProvider, String path) {
        return MessageProcessingUtils.getNodeFromPath(path, ComparatorUtils.getRoot((Envelope) messageProvider.getExpected(), fieldUpdateContext.getMessagePart()), new ContextAwareNameProvider(), NameProvider.IDENTITY);
    }

    protected final Part getMessagePart() {
        return fieldUpdateContext.getMessagePart();
    }

    /**
     * Walks expected's path below the root and, at each level, picks the actual child with the
     * same name and the same rank among same-named siblings. Example: a segment that is its
     * parent's second child named a gives occurance 2, so the second matching actual child is
     * chosen; with only one match the method returns null.
     */
    private final MessageFieldNode getReceivedFieldFromPath(MessageFieldNode expected, MessageFieldNode actual) {
        NameProvider namerExpected = new ContextAwareNameProvider();
        NameProvider namerActual = new ContextAwareNameProvider();
        
        for (MessageFieldNode segment : getPathSegements(expected)) {
            String name = namerExpected.getName(segment);

            int occurance = getExpectedOccurance(segment, namerExpected, name);
            
            boolean progressed = false;
            for (Object childObject : actual.getChildren()) {
                MessageFieldNode node = (MessageFieldNode) childObject;
                // The actual child is named relative to the expected segment's parent so both
                // sides are named in the same context; short-circuit evaluation means occurance
                // drops only on a name match.
                if (Objects.equals(name, namerActual.getNameGivenParent(node, segment.getParent())) && --occurance == 0) {
                    actual = node;
                    progressed = true;
                    break;
                }
            }
            
            if (!progressed) {
                return null;
            }
        }
        
        return actual;
    }

    /**
     * Counts same-named siblings before stop, starting at 1, so a first occurrence gives 1. The
     * loop has no bound and relies on stop being one of its parent's children.
     */
    private static int getExpectedOccurance(MessageFieldNode stop, NameProvider namer, String name) {
        int occurance = 1;
        MessageFieldNode parent = stop.getParent();
        for (int i = 0; ; i++) {
            MessageFieldNode before = parent.getChild(i);
            if (stop == before) {
                break;
            }
            
            if (Objects.equals(name, namer.getName(before))) {
                ++occurance;
            }
        }
        return occurance;
    }

    /**
     * Prepends each ancestor to get root-to-node order; for a node two levels below the root the
     * result is its parent followed by the node.
     */
    private static List<MessageFieldNode> getPathSegements(MessageFieldNode expectedNode) {
        LinkedList<MessageFieldNode> expectedPath = new LinkedList<MessageFieldNode>();
        
        while (expectedNode != null) {
            expectedPath.addFirst(expectedNode);
            expectedNode = expectedNode.getParent();
        }
        // The root itself is not a path segment.
        expectedPath.removeFirst();
        return expectedPath;
    }
}
