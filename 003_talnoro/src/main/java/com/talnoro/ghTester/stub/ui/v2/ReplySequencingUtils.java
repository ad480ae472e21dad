package com.talnoro.ghTester.stub.ui.v2;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.gui.FunctionDefinition;
import com.talnoro.ghTester.gui.TestDataLookupDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.decision.DecisionProperties;
import com.talnoro.ghTester.mapper.DefaultMapping;
import com.talnoro.ghTester.mapper.Mapper;
import com.talnoro.ghTester.mapper.Mapping;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Finds tags that a handler's guard reads but its message does not store, and that the handler's
 * activity or lookup mapping writes, and can strip those writes.
 */
public class ReplySequencingUtils {

    /**
     * Resets the description only while it still equals the default message text, so a
     * user-written description survives removal.
     */
    private static void clearSpecificDescriptions(EventHandler handler) {
        // only if default
        if (Objects.equals(handler.getDescription(), GHMessages.EventHandlerStateManagement_7)) {
            handler.setDescription("");
        }
    }

    /**
     * Tags referenced in the Event Handler's guard.
     *
     * @return See above.
     */
    private static Set<String> getGuardTags(EventHandler handler) {
        // A lookup guard reads tags from every lookup expression. An OTHER guard reads the tags
        // its guard references. Any other option reads none.
        if ( handler.isGuardLookup()) {
            Set<String> tags = new HashSet<String>();
            for (String expression : handler.getLookupDefinition().getProperties().getLookups().values()) {
                TagUtils.extractTagNames(expression, tags);
            }
            return tags;

        } else if( handler.getGuardOption() == DecisionProperties.Option.OTHER) {
            Set<String> tags = new HashSet<String>();
            handler.getGuard().referencedTags(handler.getInputAction().getTagDataStore(), tags);
            return tags;
        }
        return Collections.emptySet();
    }

    /**
     * Tags read in the Event Handler's guard but not encoded into the requests
     * message payload.
     *
     * @return See above.
     */
    private static Set<String> getTagsReadInGuardButNotStoredInMessage(EventHandler handler) {
        Set<String> tagsInGuard = getGuardTags(handler);
        if (tagsInGuard.size() > 0) {
            // The guard tags are copied so that removing the stored tags does not alter the set
            // that getGuardTags returned.
            Set<String> sequenceTags = new HashSet<String>(tagsInGuard);
            sequenceTags.removeAll(getStoredTags(handler.getMessage()));
            return sequenceTags;
        }
        return Collections.emptySet();
    }

    /**
     * Gets the tags used in the action that are read from in the guard but not
     * stored in the message. These tags bascially need to be stored as part of
     * the stub session otherwise they cannot be used.
     *
     * @param value Event Handler
     * @return See above.
     */
    public static Set<String> getSequenceTags(EventHandler value) {
        // Search only: the handler is not modified.
        return getSequenceTags(value, false);
    }

    private static Set<String> getSequenceTags(EventHandler handler, boolean remove) {

        // If every guard tag is stored by the message, nothing is visited or removed, and the
        // shared empty set is returned.
        Set<String> read = getTagsReadInGuardButNotStoredInMessage(handler);
        if (read.size() > 0) {
            Set<String> tagThatAreWrittenToo = new HashSet<String>();

            // handler stores
            visitAllFunctionDefinitions(handler.getActivityTreeRoot(), read, tagThatAreWrittenToo, remove);

            // When removing, an OTHER guard is reset to NOTHING as a whole if any sequence tag is
            // written. A lookup guard instead has only the matching mappings and lookups undone.
            if (handler.getGuardOption() == DecisionProperties.Option.OTHER) {
                if( remove && tagThatAreWrittenToo.size() > 0) {
                    handler.setGuardOption(DecisionProperties.Option.NOTHING);
                    clearSpecificDescriptions(handler);
                }
            } else {
                visitLookupDefinition(handler, read, tagThatAreWrittenToo, remove);
            }

            // Holds only tags that are both read by the guard and written by the activity or the
            // lookup mapping.
            return tagThatAreWrittenToo;
        }
        return Collections.emptySet();
    }

    private static Set<String> getStoredTags(Envelope<MessageFieldNode> message) {
        // A null message stores nothing, so every guard tag stays a candidate.
        if (message == null) {
            return Collections.emptySet();
        }

        Set<String> tagsInMessage = new HashSet<String>();
        Set<Integer> storeOnly = Collections.singleton(2);
        MessageFieldNodes.getEnabledTagReferences(message.getHeader(), tagsInMessage, storeOnly);
        MessageFieldNodes.getEnabledTagReferences(message.getBody(), tagsInMessage, storeOnly);
        return tagsInMessage;
    }

    /**
     * Discover the tags set by this FunctionDefinition that are used to set up
     * the test session.
     *
     * @param functionDefinition
     *            The executed function definition.
     * @param predicate
     *            List of tags used in this stub
     * @param matches
     *            result list of tags set by this function that are used in this
     *            stub
     * @param remove
     *            Remove refs if set
     * @return true iff all actions are removed.
     */
    private static boolean removeFunctionDefinition(FunctionDefinition functionDefinition, Set<String> predicate, Set<String> matches, boolean remove) {

        // canRemove starts as remove, so the result is always false in search mode. Matching tags
        // are still collected into matches.
        boolean canRemove = remove;
        boolean matched = false;
        Iterator<FieldAction> stores = functionDefinition.getFunctionProperties().getFieldActionGroup().iterator();
        while( stores.hasNext() ) {
            FieldAction store = stores.next();
            if (store instanceof StoreAction) {
                String tagName = ((StoreAction) store).getTagName();
                if (predicate.contains(tagName)) {
                    matches.add(tagName);
                    if( remove ) {
                        stores.remove();
                        matched = true;
                    }
                } else {
                    // A StoreAction for a tag outside predicate keeps the whole definition.
                    // Actions other than StoreAction do not affect the result.
                    canRemove = false;
                }
            }
        }
        // True only when removing, at least one store was deleted, and every StoreAction named a
        // predicate tag.
        return canRemove && matched;
    }

    /**
     * Removes the lookups whose expressions reference any of the given tags.
     */
    private static void removeLookupReferencesToSequenceTags(TestDataLookupDefinition lookupDefinition, Set<String> sequenceTags) {
        boolean changed = false;
        // Edits a copy and writes it back only if an entry was dropped. For example, with sequence
        // tags {x}, an expression that references both x and y is dropped whole.
        Map<String, String> lookups = new HashMap<String, String>(lookupDefinition.getProperties().getLookups());

        Set<String> buffer = new HashSet<String>();
        Iterator<String> i = lookups.values().iterator();
        while( i.hasNext() ) {
            String expression = i.next();
            TagUtils.extractTagNames(expression, buffer);
            // removeAll is true if any tag in this expression is a sequence tag. The buffer is
            // cleared every round so earlier expressions cannot cause a match.
            if( buffer.removeAll(sequenceTags)) {
                changed = true;
                i.remove();
            }
            buffer.clear();
        }

        if (changed) {
            lookupDefinition.getProperties().setLookups(lookups);
        }
    }

    /**
     * Removes references to sequence tags from handlers.
     *
     * @param transitions Iterable
     */
    public static void removeReferencesToSequenceTags(Iterable<EventHandler> transitions) {
        // Runs the search in removal mode for each handler and discards the tags it finds.
        for (EventHandler handler : transitions) {
            getSequenceTags(handler, true);
        }
    }

    /**
     * Depth-first walk. A FunctionDefinition node is deleted through the iterator when
     * removeFunctionDefinition reports all its stores gone. Its children are never visited.
     */
    private static void visitAllFunctionDefinitions(TestNode root, Set<String> predicate, Set<String> matches, boolean remove) {
        Iterator<TestNode> nodes = root.getChildArray().iterator();
        while( nodes.hasNext() ) {
            TestNode node = nodes.next();
            if (node.getResource() instanceof FunctionDefinition) {
                if( removeFunctionDefinition((FunctionDefinition) node.getResource(), predicate, matches, remove)) {
                    nodes.remove();
                }
            } else if (node.getChildCount() > 0) {
                visitAllFunctionDefinitions(node, predicate, matches, remove);
            }
        }
    }

    /**
     * Guard tags whose mapping type is 4 are added to mutable. When removing, those mappings go
     * back to DefaultMapping(0). A null lookup definition contributes nothing.
     */
    private static void visitLookupDefinition(EventHandler handler, Set<String> read, Set<String> mutable, boolean remove) {
        TestDataLookupDefinition lookupDefinition = handler.getLookupDefinition();
        if (lookupDefinition != null) {
            Mapper mapper = lookupDefinition.getProperties().getTagMapper();
            for (Map.Entry<String, Mapping> entry : mapper.getMappings().entrySet()) {
                String tag = entry.getKey();
                if (read.contains(tag) && Mapping.TEST_DATA == entry.getValue().getType()) {
                    mutable.add(tag);
                    if( remove ) {
                        // reset to the default mapping
                        mapper.setMapping(tag, new DefaultMapping(Mapping.UNSET));
                    }
                }
            }
            // Runs on every removal pass, even if no mapping matched. With an empty mutable set no
            // lookup is dropped.
            if( remove ) {
                clearSpecificDescriptions(handler);
                removeLookupReferencesToSequenceTags(lookupDefinition, mutable);
            }
        }
    }
}
