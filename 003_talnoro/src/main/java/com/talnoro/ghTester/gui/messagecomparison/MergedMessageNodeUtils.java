package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * High level util class that provides useful static methods when working with
 * MergedMessageNodes.
 *
 */
public class MergedMessageNodeUtils {

    /**
     * Depth-first search below the given parent for the first node whose path equals the target path.
     * @param targetPath the path to look for
     * @param isQualifiedPath whether to compare against the qualified node path
     * @param parent the node whose descendants are searched
     * @return the matching node, or null if none was found
     */
    public static MergedMessageNode findChildOrDescendent(String targetPath, boolean isQualifiedPath, MergedMessageNode parent) {
        // Returns null without searching when the target is blank or the parent is null.
        MergedMessageNode retNode = null;
        if (StringUtils.isNotBlank(targetPath) && parent != null) {
            // The loop stops once retNode is set, so the first match in pre-order wins. A child is
            // checked before its own descendants, and an earlier sibling's subtree before a later
            // sibling.
            for (int count = 0; retNode == null && count < parent.getChildCount(); count++) {
                final MergedMessageNode childNode = (MergedMessageNode) parent.getChild(count);
                String childPath = null;
                if (isQualifiedPath) {
                    childPath = childNode.getQualifiedNodePath();
                } else {
                    childPath = childNode.getNodePath();
                }
                if (targetPath.equals(childPath)) {
                    retNode = childNode;
                } else if (childNode.getChildCount() > 0) {
                    // A null result from the subtree lets the loop go on to the next sibling.
                    retNode = findChildOrDescendent(targetPath, isQualifiedPath, childNode);
                }
            }
        }
        return retNode;
    }

    /**
     * Compares against the unqualified node path.
     */
    public static MergedMessageNode findChildOrDescendent(String targetPath, MergedMessageNode parent) {
        return findChildOrDescendent(targetPath, false, parent);
    }

    /**
     * Find the node itself or its nearest ancestor whose link status is the given one.
     * @param node node to evaluate
     * @return the ancestor
     */
    public static MergedMessageNode findAncestorOrSelfOfLinkState(MergedMessageNode node, MergedMessageNodeState.Present parentLinkState)  {
        // Walks up through the parents until it finds a node with the given link state. If the root is
        // passed without a match, it returns null.
        if (node != null) {
            if (node.getState().getLinkState() == parentLinkState) {
                return node;
            }

            if (node != null && node.getParent()!= null) {
                return MergedMessageNodeUtils.findAncestorOrSelfOfLinkState((MergedMessageNode)node.getParent(), parentLinkState);
            }
        }

        return null;
    }

    /**
     * Find the nearest ancestor (excluding the node itself) whose link status is the given one.
     * @param node the node to review.
     * @return the ancestor with the given link status
     */
    public static MergedMessageNode findAncestorOfLinkState(MergedMessageNode node, MergedMessageNodeState.Present parentLinkState) {
        // Starts from the parent, so the node itself is never returned.
        if (node != null && node.getParent() != null) {
            return MergedMessageNodeUtils.findAncestorOrSelfOfLinkState((MergedMessageNode)node.getParent(), parentLinkState);
        }

        return null;
    }


    /**
     * Null input gives null. Otherwise the node's name, converted meta type, formatter description
     * and icon path are kept alongside the node itself.
     */
    public static LeftMessageNodeData createLeftNodeData(MessageFieldNode node, FieldActionCategory category) {
        return (node == null) ? null :
            new LeftMessageNodeData(node.getName(), SchemaNodeUtils.convertMetaType(node),
                MessageFieldNodes.getNodeFormatterDescription(node), node, node.getType().getTypeInfo().getIconPath(), category);
    }

    public static MessageNodeData createNodeData(MessageFieldNode node) {
        return (node == null) ? null :
            new MessageNodeData(node.getName(), SchemaNodeUtils.convertMetaType(node),
                MessageFieldNodes.getNodeFormatterDescription(node), node, node.getType().getTypeInfo().getIconPath());
    }

    /**
     * Creates a new merged node where the actual data from the given nodes have the same
     * type as the nodes from which they were derived.
     * @param parent the parent merged node supplying the context and field actions category.
     * @param expected the Left expected node.  Can be null
     * @param actual the Right actual node.  Can be null.
     * @return a new merged node.
     */
    public static MergedMessageNode createMergedNode(MergedMessageNode parent, MessageFieldNode expected, MessageFieldNode actual){
        // The parent must not be null. The category comes from the parent's left data, or is null
        // when the parent has no left side.
        return createMergedNode(parent.getFieldActionProcessingContext(), parent, expected, actual,
                parent.getLeftData()!=null ? parent.getLeftData().getFieldActionCategory() : null);

    }

    /**
     * Creates a new merged node where the actual data from the given nodes have the same
     * type as the nodes from which they were derived.
     * @param expected the Left expected node.  Can be null
     * @param actual the Right actual node.  Can be null.
     * @param category the field actions category that is in force for the expected value.
     * @return a new merged node.
     */
    public static MergedMessageNode createMergedNode(FieldActionProcessingContext context, MessageFieldNode expected, MessageFieldNode actual, FieldActionCategory category){
        // No parent is passed, so the xml.Text right side below is never created on this path.
        return createMergedNode(context, null, expected, actual, category);
    }

    /**
     * Creates a new merged node where the actual data from the given nodes have the same
     * type as the nodes from which they were derived.
     * @param context the processing context that can be applied to the given message field nodes.
     * @param expected the Left expected node.  Can be null
     * @param actual the Right actual node.  Can be null.
     * @param category the field actions category that is in force for the expected value.
     * @return a new merged node.
     */
    public static MergedMessageNode createMergedNode(FieldActionProcessingContext context, MergedMessageNode parent, MessageFieldNode expected, MessageFieldNode actual, FieldActionCategory category){
        MessageFieldNode leftData = null;
        MessageFieldNode rightData = null;

        boolean isArrayElement = false;

        if (actual != null) {
            rightData = actual;
            isArrayElement = ArrayUtils.isArrayElement((PathNode) actual);
        }

        if (expected != null) {
            leftData = expected;
            // Expected is checked after actual, so when both are given, the expected node decides
            // whether an array element node is built.
            isArrayElement = ArrayUtils.isArrayElement((PathNode) expected);

            // An expected xml.Text node with no actual counterpart gets a created right side. This
            // happens only when the parent has both sides and is not left-only, so the actual side
            // shows an empty text value instead of nothing.
            if (rightData == null && parent != null &&
                    parent.getLeftData() != null && parent.getRightData() != null &&
                    parent.getState().getLinkState() != MergedMessageNodeState.Present.LEFT_ONLY &&
                    "xml.Text".equals(expected.getMetaType())) {
                final MessageFieldNode newTextNode = expected.cloneNodeShallow();
                MessageFieldNodes.copyToFrom(newTextNode, expected);
                // The expression is cleared after the copy, so the expected value is not carried
                // into the right side.
                newTextNode.setExpression("", NativeTypes.STRING.getInstance());
                rightData = newTextNode;
            }
        }

        if (isArrayElement) {
            return MergedMessageNodeFactory.createArrayElementNode(context, leftData, rightData, category);
        }
        else {
            return MergedMessageNodeFactory.createNode(context, leftData, rightData, category);
        }
    }

    /**
     * Appends merged children to parent from its left and right field nodes, using one
     * context-aware namer for both sides. Existing children are not cleared here.
     */
    public static void mergeTree(MergedMessageNode parent) {
        final NameProvider namer = new ContextAwareNameProvider(parent.getFieldActionProcessingContext());
        mergeChildren(parent, getExpectedChildren(parent), namer, getActualChildren(parent), namer);
    }

    private static List<MessageFieldNode> getActualChildren(MergedMessageNode parent) {
        if (parent == null) {
            return Collections.emptyList();
        }

        return getChildren(parent.getRightData());
    }

    /**
     * A null data or a data without a field node gives an empty list, which mergeChildren treats
     * as a one-sided subtree.
     */
    private static List<MessageFieldNode> getChildren(MessageNodeData data) {
        if (data == null) {
            return Collections.emptyList();
        }

        if (data.getMessageFieldNode() == null) {
            return Collections.emptyList();
        }

        return data.getMessageFieldNode().getChildren();
    }

    private static List<MessageFieldNode> getExpectedChildren(MergedMessageNode parent) {
        if (parent == null) {
            return Collections.emptyList();
        }

        return getChildren(parent.getLeftData());
    }

    /**
     * Pairs expected and actual children by name, in actual order. For expected [a, b, c] and
     * actual [c, a], the scan for c parks a and b in the index, then c matches. Next, a is taken
     * from the index. b is unmatched and goes last, giving c, a, b.
     */
    private static void mergeChildren(MergedMessageNode parent, List<MessageFieldNode> expectedChildren, NameProvider expectedNamer, List<MessageFieldNode> actualChildren, NameProvider actualNamer) {
        // When one side is empty, every child of the other side becomes a one-sided node,
        // recursively. No names are compared on these paths, so null namers are passed.
        if (expectedChildren.isEmpty()) {
            for (final MessageFieldNode actualChild : actualChildren) {
                final MergedMessageNode mergedChild = createMergedNode(parent, null, actualChild);
                parent.addChild(mergedChild);
                mergeChildren(mergedChild, Collections.<MessageFieldNode>emptyList(), null, actualChild.getChildren(), null);
            }
            return;
        }

        if (actualChildren.isEmpty()) {
            for (final MessageFieldNode expectedChild : expectedChildren) {
                final MergedMessageNode mergedChild = createMergedNode(parent, expectedChild, null);
                parent.addChild(mergedChild);
                mergeChildren(mergedChild, expectedChild.getChildren(), null, Collections.<MessageFieldNode>emptyList(), null);
            }
            return;
        }

        int nextExpected = 0;
        final Map<Object, List<MessageFieldNode>> index = new HashMap<>();
        // The set is identity-based, so expected children that are equal() but distinct are
        // tracked separately. Its iteration order, and so the order of the appended unmatched
        // children, is not the list order.
        final Collection<MessageFieldNode> unmatched = Collections.newSetFromMap(new IdentityHashMap<MessageFieldNode, Boolean>(expectedChildren.size()));
        unmatched.addAll(expectedChildren);

        for (int i = 0; i < actualChildren.size(); ++i) {
            final MessageFieldNode actualChild = actualChildren.get(i);

            MessageFieldNode expectedChild = null;

            // The actual child is named against the expected children's parent, so its name can be
            // compared with the expected names.
            final String actualName = actualNamer.getNameGivenParent(actualChild, expectedChildren.get(0).getParent());

            // A hit takes the earliest parked expected child with that name, so duplicate names
            // pair up in order.
            final List<MessageFieldNode> match = index.get(actualName);
            if (match == null) {
                // nextExpected only moves forward, so across all actual children each expected
                // child is scanned at most once.
                for (; nextExpected < expectedChildren.size(); ++nextExpected) {
                    final MessageFieldNode attemptChild = expectedChildren.get(nextExpected);

                    final String expectedName = expectedNamer.getName(attemptChild);
                    if (Objects.equals(expectedName, actualName)) {
                        expectedChild = attemptChild;
                        unmatched.remove(expectedChild);
                        ++nextExpected;
                        break;
                    }

                    // Scanned children that did not match are parked under their name for later
                    // actual children.
                    List<MessageFieldNode> later = index.get(expectedName);
                    if(later == null) {
                    	index.put(expectedName, later = new ArrayList<>());
                    }
                    later.add(attemptChild);
                }
            } else {
                expectedChild = match.remove(0);
                if (match.isEmpty()) {
                    index.remove(actualName);
                }
                unmatched.remove(expectedChild);
            }

            // With no match, expectedChild is null and the actual child is merged on its own.
            merge(parent, expectedChild, expectedNamer, actualChild, actualNamer);
        }

        // didn't find matches for some of the remaining expected children - insert them
        mergeChildren(parent, new ArrayList<>(unmatched), null, Collections.<MessageFieldNode>emptyList(), null);
    }

    /**
     * actual is never null when called from mergeChildren. If expected has children, both sides
     * recurse, and an actual side with no children turns them into left-only nodes. Otherwise only
     * the actual children are added.
     */
    private static void merge(final MergedMessageNode parent, final MessageFieldNode expected, final NameProvider expectedNamer, final MessageFieldNode actual, final NameProvider actualNamer) {
        final MergedMessageNode child = createMergedNode(parent, expected, actual);
        parent.addChild(child);
        if (expected != null && expected.getChildCount() > 0) {
            mergeChildren(child, expected.getChildren(), expectedNamer, actual.getChildren(), actualNamer);
        } else if (actual.getChildCount() > 0) {
            mergeChildren(child, Collections.<MessageFieldNode>emptyList(), null, actual.getChildren(), null);
        }
    }

    /**
     * Returns the merged node that holds the given node, depending on the side of the given
     * tree. For example if the tree is the LEFT side, then the left {@link MessageNodeData}
     * of each {@link MergedMessageNode} is examined; otherwise the right data is examined.
     * @param treeTable the tree containing the nodes.
     * @param node the node to find.
     * @return the merged node, or null if none was found
     */
    public static MergedMessageNode findMergedNode(MessageComparatorTreeTable treeTable, MessageFieldNode node) {
        // The tree's side decides whether left or right data is compared in each merged node.
        final MessageComparatorTreeTable.Side treeType = treeTable.getTreeType();
        final MergedMessageNode root = (MergedMessageNode) treeTable.getMessageModel().getRoot();
        return findMergedNodeInTree(root, node, treeType);
    }

    /**
     * Pre-order search using equals; the first match wins. Neither argument may be null.
     */
    private static MergedMessageNode findMergedNodeInTree(MergedMessageNode mergedNode, MessageFieldNode node,
            MessageComparatorTreeTable.Side type) {

        if (type == MessageComparatorTreeTable.Side.LEFT) {
            final MessageNodeData leftData = mergedNode.getLeftData();
            if (leftData != null) {
                final MessageFieldNode leftNode = leftData.getMessageFieldNode();
                if (node.equals(leftNode)) {
                    return mergedNode;
                }
            }
        } else {
            final MessageNodeData rightData = mergedNode.getRightData();
            if (rightData != null) {
                final MessageFieldNode rightNode = rightData.getMessageFieldNode();
                if (node.equals(rightNode)) {
                    return mergedNode;
                }
            }
        }
        for (final MessageFieldNode mergedChildren : mergedNode.getChildren()) {
            final MergedMessageNode foundNode = findMergedNodeInTree((MergedMessageNode) mergedChildren, node, type);
            if (foundNode != null) {
                return foundNode;
            }
        }
        return null;
    }
}
