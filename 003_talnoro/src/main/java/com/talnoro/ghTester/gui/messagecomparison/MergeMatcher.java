/*
 * Pairs fields of an expected message tree with fields of an actual tree by comparing paths built
 * from separate sibling name providers. The intended order is: withExpected opens a level by
 * gathering the expected node's children into a map keyed by string, withActual derives a matcher
 * for one actual child, and getMatch removes and returns the expected child stored under that
 * child's path. Matchers derived through withActual share the same map, so once every actual child
 * has been tried, getUnmatched yields the expected children that had no counterpart.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import static com.talnoro.a3.a3utils.fieldactions.PathObject.caching;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.a3.a3utils.fieldactions.PathObject.SiblingNameProvider;
import com.talnoro.a3.a3utils.fieldactions.PathObject.StopAt;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.rule.QNameUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Searches for an expected field node that matches an actual
 * one and then provides the ability to query the un matched expected
 * nodes.
 *
 *
 */
class MergeMatcher {
    private final SiblingNameProvider actualNameProvider;
    private final String actualPath;
    private final SiblingNameProvider expectedNameProvider;
    private final String expectedPath;
    private final Map<String, MessageFieldNode> unmatchedExpected;

    public MergeMatcher(FieldActionProcessingContext context) {
        this(QNameUtils.getQNameProvider(context));
    }

    private MergeMatcher(MessageProcessingUtils.NameProvider namer) {
        // Each side gets its own caching(namer) wrapper, so the expected and actual providers are
        // distinct objects; both paths start as null and the map starts empty.
        this(caching(namer), null, caching(namer), null, null);
    }

    public MergeMatcher withExpected(MessageFieldNode expected) {
        String path = MessageProcessingUtils.getPath(expected, expectedNameProvider, StopAt.ROOT, expectedPath);
        // The constructor takes the expected arguments first, so the new expected provider and
        // path go first here while the actual side is passed through unchanged.
        return new MergeMatcher(
                expectedNameProvider,
                path,
                actualNameProvider,
                actualPath,
                MessageProcessingUtils.getChildren(expected, expectedNameProvider, path));
    }

    public MergeMatcher withActual(MessageFieldNode actualChild) {
        // Both providers are replaced by sub-contexts, and the child's path is built with the new
        // actual sub-context, using the current actualPath as its base.
        SiblingNameProvider n = actualNameProvider.subContext();
        return new MergeMatcher(
                expectedNameProvider.subContext(),
                expectedPath,
                n,
                MessageProcessingUtils.getPath(actualChild, n, StopAt.ROOT, actualPath),
                unmatchedExpected);
    }

    MergeMatcher(SiblingNameProvider expectedNameProvider, String expectedPath, SiblingNameProvider actualNameProvider, String actualPath, Map<String, MessageFieldNode> unmatchedExpected) {
        this.actualNameProvider = actualNameProvider;
        this.actualPath = actualPath;
        this.expectedNameProvider = expectedNameProvider;
        this.expectedPath = expectedPath;
        // A null map is replaced by an immutable empty one; getMatch checks isEmpty first and
        // returns null without touching it.
        this.unmatchedExpected = unmatchedExpected == null ? Collections.<String, MessageFieldNode>emptyMap() : unmatchedExpected;
    }

    public Collection<MessageFieldNode> getUnmatched() {
        return unmatchedExpected.values();
    }

    public MessageFieldNode getMatch() {
        if (!unmatchedExpected.isEmpty()) {
            // Removing the entry means an expected child can match at most one actual child. For
            // example, with expected children at paths a and b, the first actual child at a gets
            // node a, a second actual child at a gets null, and getUnmatched then returns only b.
            return unmatchedExpected.remove(actualPath);
        }
        return null;
    }
}
