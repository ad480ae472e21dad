/*
 * Fills a tag map with SESSION/KEY/ values taken from the incoming message, so a session can be
 * chosen from it. The constructor trims the expected header and body trees in place, keeping only
 * outer-type-1 actions and SESSION/KEY/ store actions, and records whether each tree still has
 * such a store. populateTagMap then runs a store-only action processor for each tree that has
 * stores, against the received message's header or body, through a MapTagDataStore built over the
 * caller's map. The action descriptor comes from the first GHTesterAction found by following first
 * children of the sub-action tree.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3utils.A3MsgNode;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageActionProcessor;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.runtime.actions.GHTesterAction;
import com.talnoro.tags.MapTagDataStore;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

class FromCaseStrategy implements SwitchToSessionTagDataStoreAction.SwitchSessionStrategy
{
    private final String m_msgVar;
    private final MessageFieldNode m_head;
    private final MessageFieldNode m_body;
    /**
     * Computed once in the constructor; a false value skips that half of the message in
     * populateTagMap.
     */
    private final boolean m_headContainsStoreActions;
    private final boolean m_bodyContainsStoreActions;

    public FromCaseStrategy(String msgVar, MessageFieldNode head, MessageFieldNode body)
    {
        m_msgVar = msgVar;
        m_head = head;
        m_body = body;
        // Trimming changes the passed head and body nodes in place, so callers must not rely on
        // their other actions afterwards.
        m_headContainsStoreActions = X_trimNonStoreActions(head);
        m_bodyContainsStoreActions = X_trimNonStoreActions(body);
    }

    @Override
    public ActionDefinitionDescriptor getActionDefinitionDescriptor( Node<Action> subActions )
    {
        GHTesterAction action = X_findAssociatedGHTesterAction( subActions );
        if( action != null )
        {
            return action.getDescriptor();
        }
        return null;
    }

    @Override
    public boolean populateTagMap(TestTask task, Map<String, Object> tags, Collection<String> keys)
    {
        // evaluate the SESSION/KEY tag values from the incoming message into the tags map
        if (m_headContainsStoreActions || m_bodyContainsStoreActions)
        {
            // The received message is read from the task variable named by m_msgVar.
            A3Message message = task.getContext().getVariableValue(A3Message.class, m_msgVar);
            TagDataStore store = new MapTagDataStore(tags);
            // The raw cast assumes the publisher node is an Envelope with header and body parts.
            Envelope<MessageFieldNode> in = (Envelope) A3MsgNode.toPublisher(message);

            if (m_headContainsStoreActions)
            {
                // The header is matched against the received header and also serves as the actual
                // header in the processing context.
                X_getSessionKeyTagValues(store, m_head, in.getHeader(), in.getHeader());
            }

            if (m_bodyContainsStoreActions)
            {
                // The body is matched against the received body, with the received header supplied
                // as context.
                X_getSessionKeyTagValues(store, m_body, in.getBody(), in.getHeader());
            }
        }

        // Always returns true, and the keys argument is not consulted.
        return true;
    }

    private GHTesterAction X_findAssociatedGHTesterAction(Node<Action> node)
    {
        // Only the first child is followed at each level. For a root with children A and B, only
        // A's chain is searched and B is never examined.
        if (node.getContent() instanceof GHTesterAction)
        {
            return (GHTesterAction) node.getContent();
        }
        else if (!node.getChildren().isEmpty())
        {
            return X_findAssociatedGHTesterAction(node.getChild(0));
        }

        return null;
    }

    /**
     * Disables rule lookup, clears the filter actions and removes every field action except
     * those of outer type 1 and store actions to SESSION/KEY/ tags, for the node and all its
     * children.
     *
     * @param node
     *            The expected message node to trim.
     * @return true if the node or any of its children stores a SESSION/KEY/ tag.
     */
    private static boolean X_trimNonStoreActions(MessageFieldNode node)
    {
        boolean stores = false;

        // Do not perform rule searches on expected message fields.
        node.setRuleLookupEnabled(false);

        // Also remove any filter actions.
        node.getFilterActionGroup().clear();

        for (Iterator<FieldAction> actions = node.getFieldActionGroup().iterator(); actions.hasNext();)
        {
            FieldAction action = actions.next();
            // Type 1 actions are kept. A type 2 action is kept only if it is a StoreAction to a
            // SESSION/KEY/ tag; other type 2 actions fall through to default and are removed, as
            // is every other type. For example, a store to "SESSION/KEY/id" stays, while a store
            // to "USER/x" is removed.
            switch (action.getOuterType())
            {
            case 1:
                break;
            case 2:
                if (action instanceof StoreAction)
                {
                    String name = ((StoreAction) action).getTagName();
                    if (name.startsWith("SESSION/KEY/"))
                    {
                        // we have at least one header/body store action configured!
                        stores = true;
                        // This break only leaves the switch, so the iteration goes on and the
                        // matching action is kept.
                        break;
                    }
                }
            default:
                actions.remove();
            }
        }

        // Recursion continues even after a store is found, so the whole subtree is always trimmed.
        for (MessageFieldNode child : node.getChildren())
        {
            if (X_trimNonStoreActions(child))
            {
                stores = true;
            }
        }

        return stores;
    }

    private static void X_getSessionKeyTagValues(final TagDataStore store, final MessageFieldNode expected,
            final MessageFieldNode received, MessageFieldNode header)
    {
        MessageActionProcessor processor = new MessageActionProcessor(expected, received);
        DefaultFieldActionProcessingContext msgContext = new DefaultFieldActionProcessingContext();
        msgContext.setActualHeader(header);
        msgContext.setTagDataStore(store);
        // Only the STORE category is enabled, so processing writes the SESSION/KEY/ values into
        // the store and nothing more.
        msgContext.setActionFlag(FieldActionCategory.STORE, true);
        // An empty result-level array is passed, and both the results and the compilation output
        // are discarded.
        processor.process(new ActionResultList(new ActionResultCollection.ResultLevel[0]), msgContext,
                new MessageCompilationUtils.MessageCompilationResults());
    }
}
