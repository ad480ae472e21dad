/*
 * Builds a tree of predicates that mirrors a template MessageFieldNode tree, then tests whether
 * another node tree matches it. The static newPredicate methods walk the template from the bottom
 * up, asking a LeafFactory for one predicate per node, given its path segment and its finished
 * child predicates. Matching first compares a node's path segment with the stored name, then calls
 * applyLeaf, then lets each child predicate consume the node's children through one shared
 * iterator. One ContextAwareNameProvider is created per root and threaded through the whole
 * recursion, both when building and when matching. The Envelope variants pair a header predicate
 * with a body predicate, and a match needs both.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathObject;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A class to represent the tree of expected node predicates that make up a node
 */
abstract class NestedMessageFieldNodePredicate implements ContextPredicate<MessageFieldNode> {
    /**
     * Supplies the concrete predicate for one node. Returning null drops that node from its
     * parent's child list, and at the root it becomes ALWAYS_TRUE.
     */
    interface LeafFactory{
        NestedMessageFieldNodePredicate newInstance(MessageFieldNode node, IPathSegment name,
                List<NestedMessageFieldNodePredicate> children);
    }

    private final List<NestedMessageFieldNodePredicate> children;
    private final IPathSegment name;

    /**
     * The header predicate must accept the header node and the body predicate must accept the body
     * node; the body is only tested when the header passes.
     */
    static boolean matches(Envelope<ContextPredicate<? super MessageFieldNode>> pathSet,
            Collection<PairValue<FieldAction, FieldAction>> tags, Envelope<MessageFieldNode> nodeSet) {
        if (pathSet.getHeader().apply(tags, nodeSet.getHeader()) && pathSet.getBody().apply(tags, nodeSet.getBody())){
            return true;
        }
        return false;
    }

    private static List<NestedMessageFieldNodePredicate> newChildPredicates(LeafFactory factory,
            NameProvider subContext, MessageFieldNode node) {
        // Starts from the shared immutable empty list and allocates only when the first non-null
        // child predicate appears, so nodes without matching children allocate nothing.
        List<NestedMessageFieldNodePredicate> children = Collections.emptyList();
        for (MessageFieldNode child : node.getChildren()) {
            NestedMessageFieldNodePredicate value = newPredicate(factory, subContext, child);
            if (value != null) {
                if (children.isEmpty()) {
                    children = new ArrayList<>();
                }
                children.add(value);
            }
        }
        return children;
    }

    static Envelope<ContextPredicate<? super MessageFieldNode>> newPredicate(LeafFactory factory,
            final Envelope<MessageFieldNode> pathSet) {
        // Both predicates are built once in the instance initializer, so every getter call returns
        // the same object.
        return new Envelope<ContextPredicate<? super MessageFieldNode>>() {

            ContextPredicate<? super MessageFieldNode> body;
            ContextPredicate<? super MessageFieldNode> header;
            {
                body = newPredicate(factory,pathSet.getBody());
                header = newPredicate(factory,pathSet.getHeader());
            }


            @Override
            public ContextPredicate<? super MessageFieldNode> getBody() {
                return body;
            }

            @Override
            public ContextPredicate<? super MessageFieldNode> getHeader() {
                return header;
            }
        };

    }
    static ContextPredicate<? super MessageFieldNode> newPredicate(LeafFactory factory,
            MessageFieldNode node) {
        // A null matcher means the factory declined the root, so the result accepts every node
        // instead of being null.
        ContextPredicate<MessageFieldNode> matcher = newPredicate(factory, new ContextAwareNameProvider(), node);
        if (matcher == null){
            return ALWAYS_TRUE;
        }
        return matcher;
    }

    private static NestedMessageFieldNodePredicate newPredicate(LeafFactory factory, NameProvider context,
            MessageFieldNode node) {
        // Children are built before the parent, so the factory always receives a complete child
        // list.
        List<NestedMessageFieldNodePredicate> children = newChildPredicates(factory, context, node);
        return factory.newInstance(node, PathObject.visitNode(node, context), children);
    }

    protected NestedMessageFieldNodePredicate(IPathSegment name, List<NestedMessageFieldNodePredicate> children) {
        this.name = name;
        this.children = children;
    }

    @Override
    public final boolean apply(Collection<PairValue<FieldAction, FieldAction>> tags, MessageFieldNode node) {
        NameProvider context = new ContextAwareNameProvider();
        // The root node's own segment must equal the stored name before the leaf and child checks
        // run.
        if (PathObject.visitNode(node, context).equals(getName())) {
            if (apply(context, tags, node)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Advances the shared iterator, skipping siblings whose name differs, and the first sibling
     * whose name matches decides the result. Skipped siblings are used up for later child
     * predicates. For example, predicates [a, b] against children [a, x, b] succeed: a takes a,
     * and b skips x and takes b. Against [b, a], predicate a skips b and takes a, then b finds
     * nothing and the whole match is false.
     */
    private boolean apply(NameProvider context, Collection<PairValue<FieldAction, FieldAction>> tags,
            Iterator<MessageFieldNode> options) {
        while(options.hasNext()) {
            MessageFieldNode option = options.next();
            if (PathObject.visitNode(option, context).equals(getName())) {
                return apply(context,tags,option);
            }
        }
        return false;
    }

    /**
     * The leaf check runs before any children are examined, so a failing leaf short-circuits the
     * subtree.
     */
    private boolean apply(NameProvider context, Collection<PairValue<FieldAction, FieldAction>> tags, MessageFieldNode node) {
        if (!applyLeaf(tags,node)){
            return false;
        }
        Iterator<MessageFieldNode> nodeIterator = node.getChildren().iterator();
        for (NestedMessageFieldNodePredicate child : children){
            // each child predicate consumes the node's children in order, skipping non-matching names
            if (!child.apply(context, tags, nodeIterator)){
                return false;
            }
        }
        return true;
    }

    /**
     * Subclasses test only the node itself; names and children are already handled by the final
     * apply.
     */
    protected abstract boolean applyLeaf(Collection<PairValue<FieldAction, FieldAction>> tags, MessageFieldNode node);


    private IPathSegment getName() {
        return name;
    }

}
