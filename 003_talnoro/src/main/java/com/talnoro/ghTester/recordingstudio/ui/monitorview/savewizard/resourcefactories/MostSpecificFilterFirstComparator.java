package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Sorts {@link EventHandler}s of the same operation so that the ones with the
 * most-specific filters come first.
 *
 * We determine the "specificity" by examining the message definition for
 * enabled filters and enabled store actions, counted per depth of the message
 * tree. Counts are compared starting from the deepest level.
 *
 */
final class MostSpecificFilterFirstComparator implements Comparator<EventHandler> {

    public MostSpecificFilterFirstComparator() {
    }

    // compares the per-depth counts, deepest level first
    private static int compare(int[] i1, int[] i2) {
        // Missing depths count as 0. Example: [1,0,2] against [3,1] compares depth 2 first (2
        // against 0), so the first array is greater.
        for (int i = Math.max(i1.length, i2.length) - 1; i >= 0; i--) {
            int cmp = Integer.compare(i < i1.length ? i1[i] : 0, i < i2.length ? i2[i] : 0);
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static boolean isCounted(MessageFieldNode node) {
        if (Iterables.any(node.getFilterActionGroup(), MessageFieldNodes.ENABLED)) {
            return true;
        }
        if (Iterables.any(node.getFieldActionGroup(), Predicates.and(Predicates.instanceOf(StoreAction.class), MessageFieldNodes.ENABLED))) {
            return true;
        }
        return false;
    }

    /**
     * Counts are cached per handler instance, so message changes after the first comparison are
     * not seen.
     */
    Map<EventHandler, int[]> hash = new IdentityHashMap<EventHandler, int[]>();
    @Override
    public int compare(EventHandler o1, EventHandler o2) {
        // Handlers of different operations are reported as equal.
        if (!Objects.equals(o1.getOperation(), o2.getOperation())) {
            return 0;
        }

        int[] h1 = getHash(o1);
        int[] h2 = getHash(o2);

        // Arguments are swapped so that higher counts sort first.
        return compare(h2, h1);
    }

    private int[] getHash(int depth, int[]js, MessageFieldNode node) {
        if (isCounted(node)) {
            if (depth >= js.length) {
                // Depth rises by one per level, so doubling at the boundary always leaves room;
                // trailing zeros don't change comparisons.
                js = Arrays.copyOf(js, depth * 2);
            }
            js[depth]++;
        }
        depth++;
        for (MessageFieldNode child : node.getChildren()) {
            // Reassigned because a deeper call may return a grown copy.
            js = getHash(depth, js, child);
        }

        return js;
    }

    private int[] getHash(EventHandler o1) {
        int[] result = hash.get(o1);

        if (result == null) {
            Envelope<MessageFieldNode> message = o1.getMessage();
            // A handler without a message gets no counts and ties with any handler that has no
            // counted nodes.
            result = message == null ? new int[0] : getHash(0, new int[16], message.getBody());
            hash.put(o1, result);
        }
        return result;
    }
}
