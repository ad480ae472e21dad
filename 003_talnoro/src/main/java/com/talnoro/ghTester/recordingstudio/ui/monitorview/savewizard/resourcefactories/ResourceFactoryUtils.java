package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.ghTester.component.model.testgeneration.TestGenerationUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData.TDSMessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.TDSMappingData.TDSTransactionPattern;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.concurrent.ForkJoinPools;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class ResourceFactoryUtils {

    /**
     * Gets a manipulate-able version of the message that is free from environmental or simulation-bound data
     * @param proj the project from which the message originates
     * @param node the A3 message to change for re-use
     * @return the manipulate-able version
     * @see TestGenerationUtils#transformMessageHeaderForReuse(Project, String, MessageFieldNode)
     */
    public static A3MsgNode getReusableMessage(Project proj, A3MsgNode node) {
        // The header transform is applied to the clone, so the node passed in keeps its original
        // header.
        A3MsgNode msgClone = node.clone();
        TestGenerationUtils.transformMessageHeaderForReuse(proj, msgClone.getTransportID(), msgClone.getHeader());
        return msgClone;
    }

    /**
     * @return a new node of the same kind holding a copy of the node, with its filters and
     *         validation removed, so that it accepts any message of that shape
     */
    public static MessageFieldNode makeCopyWithFiltersAndValidationRemoved(MessageFieldNode node) {
        MessageFieldNode copy = node.createNewNode();
        copy.copyOf(node);
        SubscriberMessageFieldNodes.removeAllFiltersAndValidation(copy);
        return copy;
    }

    /**
     * Produces the transaction patterns of the mapping with all their messages parameterised.
     *
     * @param mapping the mapping of messages for which transaction patterns are required
     * @return a list of {@link TDSTransactionPattern} whose messages are parameterised
     */
    public static List<TDSTransactionPattern> produceTaggedTransactionPatterns(TDSMappingData mapping) {
        List<TDSTransactionPattern> patterns = mapping.getTransactionPatterns();

        // All messages of every pattern are flattened into one fixed list, giving one
        // parameterising task per message.
        ImmutableList<TDSMessagePattern> toParameterise = ImmutableList.copyOf(
                Iterables.concat(
                        Iterables.transform(patterns,
                                new Function<TDSTransactionPattern, List<TDSMessagePattern>>() {
                                    @Override
                                    public List<TDSMessagePattern> apply(TDSTransactionPattern input) {
                                        return input.getMessages();
                                    }
                                })
                )
        );

        Function<TDSMessagePattern, Callable<Void>> createParameteriseCallable = new Function<TDSMessagePattern, Callable<Void>>() {
            @Override
            public Callable<Void> apply(final TDSMessagePattern message) {
                return new Callable<Void>() {
                    @Override
                    public Void call() {
                        message.paramaterizeMessage();
                        return null;
                    }
                };
            }
        };

        // The messages are parameterised concurrently

        // Create the tasks
        List<Callable<Void>> parameteriseCallables = Lists.transform(toParameterise, createParameteriseCallable);

        // The tasks share the pool, so paramaterizeMessage must tolerate running concurrently with
        // the other messages of the mapping.
        List<Future<Void>> futures = ForkJoinPools.commonPool().invokeAll(parameteriseCallables);

        // Wait for the completion of all tasks
        for (Future<Void> f : futures) {
            try {
                // An interrupt restores the flag and moves on to the next future. A task failure
                // rethrows its cause unchecked, so the first failed message in list order ends the
                // wait.
                f.get();
            } catch (InterruptedException e) {
                // We were interrupted waiting for there to be some results,
                // so restore the interrupt status.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                // The processing of one of these was hit by an exception.
                Throwables.propagate(e.getCause());
            }
        }

        // The same list obtained from the mapping is returned; parameterisation acts on the
        // message objects it already holds.
        return patterns;
    }

    /**
     * For each message whose body contains no repeating node, changes the tag expressions
     * of its leaf fields that reference a single tag so that they reference the first
     * element of that tag.
     *
     * @param mergedMessages the messages whose tag expressions are to be modified
     */
    public static void indexFirstElementsForNonRepeatingNodes(List<? extends MessagePattern> mergedMessages) {
        for (MessagePattern message : mergedMessages) {
            MessageFieldNode body = message.getEnvelope().getBody();

            // A body with a repeating node anywhere in its tree is left wholly unchanged.
            if (!containsRepeat(body)) {
                MessageFieldNodes.doDepthFirstWalk(body, UseTagIndexZeroVisitor.INSTANCE);
            }
        }
    }

    /**
     * Name a resource appropriately
     * @param theEvent the event to determine name information from
     * @param theWizardContext the wizard context to use
     * @return the correctly named string
     */
    public static String generateName(RecordingStudioEvent theEvent, WizardContext theWizardContext) {

        // The wizard context must hold a naming function under "name.function"; the cast is
        // unchecked, so a value of another type fails only when it is used.
        final Function<RecordingStudioEvent, String>  cleanMapper =
                (Function<RecordingStudioEvent, String>) theWizardContext.getAttribute("name.function");
        final String unique = cleanMapper.apply(theEvent);

        return unique;
    }

    /**
     * True as soon as one message body contains a repeating node; false for an empty list.
     */
    static boolean containsRepeat(List<? extends MessagePattern> mergedMessages) {
        for (MessagePattern message : mergedMessages) {
            if (containsRepeat(message.getEnvelope().getBody())) {
                return true;
            }
        }

        return false;
    }

    private static boolean containsRepeat(MessageFieldNode root) {
        // A non-null result means at least one node in the tree is repeating.
        MessageFieldNode repeat = MessageFieldNodes.doBreadthFirstSearch(root, RepeatingNodePredicate.INSTANCE);

        if(repeat == null) {
            return false;
        }
        return true;
    }

    private enum UseTagIndexZeroVisitor implements Visitor<MessageFieldNode> {
        INSTANCE;

        @Override
        public void visit(MessageFieldNode visited) {
            // Only leaves whose primary action is a tag expression naming a single tag are
            // rewritten. For example, a reference to tag id becomes a reference to id[0]. When
            // getOnlyTagName gives null, the expression is kept.
            if(visited.isLeaf()) {
                FieldAction primaryAction = visited.getPrimaryAction();
                if(primaryAction instanceof TagExpressionAction) {
                    TagExpressionAction tagExpression = (TagExpressionAction) primaryAction;
                    String tagName = TagUtils.getOnlyTagName(tagExpression.getExpression());

                    if(tagName != null) {
                        tagExpression.setExpression(TagUtils.asTagReference(tagName + "[0]"));
                    }
                }
            }
        }
    }

    private enum RepeatingNodePredicate implements Predicate<MessageFieldNode> {
        INSTANCE;

        @Override
        public boolean apply(MessageFieldNode t) {
            return t.isRepeatingNode();
        }
    }

    /**
     * Returns 0 for no transactions. Transactions holding 2 and 3 messages give 5.
     */
    public static int getNumberOfMessagesInTransactions(Iterable<? extends TransactionPattern> transactions) {
        int messages = 0;
        for (TransactionPattern transaction : transactions) {
            messages += transaction.getMessages().size();
        }

        return messages;
    }

    /**
     * Post-order walk that returns whether the subtree holds a tagged leaf outside any repeating
     * node. A repeating node with no tagged descendant loses its repeating mark. A null leaf
     * expression counts as untagged.
     */
    public static boolean unmarkUntaggedRepeats(MessageFieldNode node) {
        if (node.isLeaf()) {
            String nodeContents = node.getExpression();
            if (nodeContents != null) {
                return TagUtils.containsTags(nodeContents);
            } else {
                return false;
            }
        }

        // Children are never skipped once a tag is found, because each child subtree may hold
        // repeats that still need unmarking.
        boolean containsTaggedChild = false;
        for (MessageFieldNode child : node.getChildren()) {
            boolean result = unmarkUntaggedRepeats(child);
            if (result) {
                containsTaggedChild = true;
            }
        }

        if (node.isRepeatingNode()) {
            if (!containsTaggedChild) {
                node.setRepeatingNode(false);
            }
            // A repeating node always reports false. Tags inside it therefore never keep an
            // enclosing repeat marked; only tagged fields outside it can.
            return false;
        }

        return containsTaggedChild;
    }
}
