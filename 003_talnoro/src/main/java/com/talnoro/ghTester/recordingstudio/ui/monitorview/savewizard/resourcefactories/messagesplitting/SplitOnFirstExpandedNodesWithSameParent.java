/*
 * Finds where to split a merged message and which recorded items belong to each split.
 * getSplitPoints takes the body of the merged envelope and searches it depth first for the first
 * node that has field expander properties and more than one child. The paths of that node's
 * children are the candidate split paths. Each merge source item is then placed under the first
 * candidate path found in its own body, and these become KEEP_CHILDREN points. Items that match no
 * path fall back to the deepest ancestor of a candidate path that they do contain, and these
 * become TERMINATE points, which come first in the result.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories.messagesplitting;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathRoots;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.rule.QNameUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Splits on the first expanded nodes with the same parent in the message
 *
 */
enum SplitOnFirstExpandedNodesWithSameParent implements MessageSplitStrategy {
    INSTANCE;

    @Override
    public Collection<SplitPoint> getSplitPoints(MessageSplit message) {
        Iterable<Path> paths = getPathsToSplitAt(message.getMergeResult().getEnvelope().getBody());
        return createSplitPoints(paths, message.getMergeSources());
    }

    /**
     * A node with expander properties but only one child is searched through like any other node.
     * The first child subtree that gives a non-empty result wins, so nodes later in the tree are
     * never looked at. Returns an empty set when no node qualifies. Child paths that are equal
     * collapse into one entry in the set.
     */
    public static Iterable<Path> getPathsToSplitAt(MessageFieldNode node) {
        if(node.getFieldExpanderProperties() != null && node.getChildCount() > 1) {
            Collection<Path> roots = new HashSet<>();
            for (MessageFieldNode child : node.getChildrenRO()) {
                roots.add(getPath(child));
            }
            return roots;
        }
        for(MessageFieldNode child : node.getChildrenRO()) {
            Iterable<Path> result = getPathsToSplitAt(child);
            if(result.iterator().hasNext()) {
                return result;
            }
        }
        return Collections.emptySet();
    }

    private static Path getPath(MessageFieldNode node) {
        // The BODY root is stripped, so the segments are relative to the body, which is what
        // containsPath queries on each item.
        List<IPathSegment> path = PathBuilder.withoutRoot(PathBuilder.createPathFromNode(PathRoots.BODY, node));
        return new PathImpl(path);
    }

    private static Collection<SplitPoint> createSplitPoints(Iterable<Path> pathsToSplitAt, Collection<RecordingStudioWizardItem> mergeSources) {
        Collection<SplitPoint> splitPoints = new ArrayList<>();
        // Works on a copy so the caller's collection is not changed. Removing a matched item means
        // each item joins only the first split path, in the iteration order of pathsToSplitAt,
        // that its body contains.
        mergeSources = new ArrayList<>(mergeSources);
        // Maps each split path to the group numbers of the items that contain it.
        Map<Path, Set<Integer>> temp = new HashMap<>();
        for (Path splitAt : pathsToSplitAt) {
            for (Iterator<RecordingStudioWizardItem> sliceIt = mergeSources.iterator(); sliceIt.hasNext();) {
                RecordingStudioWizardItem item = sliceIt.next();
                if(containsPath(item, splitAt)) {
                    sliceIt.remove();
                    Set<Integer> groupIndices = temp.get(splitAt);
                    if(groupIndices == null) {
                        groupIndices = new HashSet<>();
                        temp.put(splitAt, groupIndices);
                    }
                    groupIndices.add(item.getGroup());
                }
            }
        }
        //there were mismatched paths so we need to look for some paths that will terminate
        if(!mergeSources.isEmpty()) {
            Map<Path, Set<Integer>> extraSplits = new HashMap<>();
            for (Iterator<RecordingStudioWizardItem> iterator = mergeSources.iterator(); iterator.hasNext();) {
                RecordingStudioWizardItem item = iterator.next();
                for (Path path : pathsToSplitAt) {
                    // The break means each leftover item counts toward only one ancestor path. An
                    // item with no matching ancestor for any path is left out of every split
                    // point.
                    Path p = findAncestorPathInItem(item, path);
                    if(p != null) {
                        Set<Integer> groupIndices = extraSplits.get(p);
                        if(groupIndices == null) {
                            groupIndices = new HashSet<>();
                            extraSplits.put(p, groupIndices);
                        }
                        groupIndices.add(item.getGroup());
                        break;
                    }
                }
            }
            if(!extraSplits.isEmpty()) {
                splitPoints.addAll(mapToSplitPoints(extraSplits, SplitPoint.Type.TERMINATE));
            }
        }
        // KEEP_CHILDREN points are appended after any TERMINATE points.
        splitPoints.addAll(mapToSplitPoints(temp, SplitPoint.Type.KEEP_CHILDREN));
        return splitPoints;
    }

    /**
     * Gives one SplitPoint per map entry, with the entry's group set as its members and the given
     * type for all of them.
     */
    private static Collection<SplitPoint> mapToSplitPoints(Map<Path, Set<Integer>> temp, final SplitPoint.Type type) {
        return Functions.transform(temp.entrySet(), new Function<Map.Entry<Path, Set<Integer>>, SplitPoint>() {
            @Override
            public SplitPoint apply(Map.Entry<Path, Set<Integer>> from) {
                Path path = from.getKey();
                Members members = new MembersImpl(from.getValue());
                return new SplitPointImpl(path, members, type);
            }
        });
    }

    /**
     * Drops the last segment step by step until the item contains the path. For example, with
     * a/b/c, an item that lacks a/b/c but has a/b gets a/b. The search stops at a single segment
     * and returns null if even that is absent.
     */
    private static Path findAncestorPathInItem(RecordingStudioWizardItem item, Path path) {
        if(containsPath(item, path)) {
            return path;
        }
        if(path.getSegments().size() > 1) {
            return findAncestorPathInItem(item, new PathImpl(PathBuilder.removeLastSegment(PathBuilder.createCopy(path.getSegments()))));
        }
        return null;
    }

    private static boolean containsPath(RecordingStudioWizardItem item, Path root) {
        // A path counts as present when the QNameUtils lookup on the item's body returns at least
        // one match.
        return !QNameUtils.get(item.getMessage().getBody(), root.getSegments()).isEmpty();
    }
}
