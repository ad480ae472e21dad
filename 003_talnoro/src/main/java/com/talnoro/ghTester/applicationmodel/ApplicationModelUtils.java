/*
 * Static helpers over an IApplicationModel. They collect ancestor IDs, select items through the
 * GetItemStrategy constants, match items against a path pattern, filter IDs by item type, gather
 * descendants of a type, and find an ancestor shared by several resources. Pattern lookup goes
 * through getMatchedItems, which ranks exact path matches above substring matches and falls back
 * to a suffix match that takes the file extension into account; getSingleMatchedItem builds on it
 * and requires exactly one result. findMostCommonAncestor builds each resource's ancestor chain
 * with visitAncestorIds and hands the chains, with a FindMostFrequentVisitor, to
 * GeneralUtils.findSharedElements.
 */
package com.talnoro.ghTester.applicationmodel;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.lang.Visitor;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.Iterables;
import com.google.common.base.Predicate;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ApplicationModelUtils {

    /**
     * Chooses which items of a model take part in pattern matching; the three constants below each
     * return fixed groups of item types.
     */
    public interface GetItemStrategy {
        Collection<IApplicationItem> getItems(IApplicationModel applicationModel);
    }

    /**
     * Counts how often each ID that passes the predicate appears across the visited lists, and
     * remembers the first ID to reach the highest count. For example, visiting [a, b] and then [b,
     * c] with every item passing gives a=1, b=2 and c=1, so getMostFrequent returns b.
     */
    private static class FindMostFrequentVisitor implements Visitor<List<String>> {
        private final Map<String, Integer> idCount = new HashMap<>();
        private int maxCount = 0;
        private String maxKey;
        private final Predicate<IApplicationItem> predicate;
        private final IApplicationModel model;

        public FindMostFrequentVisitor(final IApplicationModel model, final Predicate<IApplicationItem> predicate) {
            this.model = model;
            this.predicate = predicate;
        }

        @Override
        public void visit(List<String> visited) {
            for (String id : visited) {
                // An ID unknown to the model gives a null item, which is passed to the predicate
                // as it is.
                IApplicationItem item = this.model.getItem(id);
                if (predicate.apply(item)) {
                    Integer count = idCount.get(id);
                    if (count == null) {
                        count = new Integer(0);
                    }
                    count++;
                    idCount.put(id, count);
                    // The comparison is strict, so on a tie the ID that reached the count first
                    // remains maxKey.
                    if (maxCount < count) {
                        maxCount = count;
                        maxKey = id;
                    }
                }
            }
        }

        /**
         * Null until at least one ID has passed the predicate.
         */
        public String getMostFrequent() {
            return maxKey;
        }
    }

    private ApplicationModelUtils() {
    }

    /**
     * Pre-filling the set with the input IDs still yields every ancestor. Each input is walked
     * upward in its own turn, so an ancestor that is also an input ends one walk but is then
     * walked from itself.
     */
    public static Set<String> getAncestorIdsSet(IApplicationModel model, Collection<String> resourceIDs) {
        Set<String> ret = new HashSet<String>(resourceIDs);
        visitAncestorIds(ret, model, resourceIDs);
        return ret;
    }

    /**
     * Adds each of the given IDs and the IDs of all their ancestor items to
     * out. Ancestors already present in out are not visited again.
     * 
     * @param out
     * @param model
     * @param resourceIDs
     */
    public static void visitAncestorIds(Collection<? super String> out, IApplicationModel model, Collection<String> resourceIDs) {
        for (String includedID : resourceIDs) {
            out.add(includedID);
            // With a list as out, each given ID is followed by its parent, then its grandparent,
            // and so on up to the root.
            X_visitAncestorIds(out, includedID, model);
        }
    }

    /**
     * Recursively adds the IDs of the ancestors of the given item to out.
     * 
     * @param out
     * @param itemID
     * @param appModel
     */
    private static void X_visitAncestorIds(Collection<? super String> out, String itemID, IApplicationModel appModel) {
        // An ID unknown to the model, or an item without a parent, ends the walk.
        IApplicationItem item = appModel.getItem(itemID);
        if (item != null) {
            IApplicationItem parent = item.getParent();
            if (parent != null) {
                String parentID = parent.getID();
                // The walk stops at an ancestor that is already collected, which also ends it if
                // the parent links form a cycle.
                if (!out.contains(parentID)) {
                    out.add(parentID);
                    X_visitAncestorIds(out, parentID, appModel);
                }
            }
        }
    }

    /**
     * Items of the stub, test, performance test and test suite resource types, appended in that
     * order.
     */
    public static final GetItemStrategy Executables = new GetItemStrategy() {
        @Override
        public Collection<IApplicationItem> getItems(IApplicationModel applicationModel) {
            List<IApplicationItem> ret = new ArrayList<IApplicationItem>();
            ret.addAll(applicationModel.getItemsOfType("stub_resource"));
            ret.addAll(applicationModel.getItemsOfType("test_resource"));
            ret.addAll(applicationModel.getItemsOfType("performance_test_resource"));
            ret.addAll(applicationModel.getItemsOfType("test_suite_resource"));
            return ret;
        }
    };

    /**
     * Items of every template type in the "Test Data Sets" group, as returned by
     * EditableResourceManagerUtils.
     */
    public static final GetItemStrategy DataSources = new GetItemStrategy() {
        @Override
        public Collection<IApplicationItem> getItems(IApplicationModel applicationModel) {
            List<IApplicationItem> ret = new ArrayList<IApplicationItem>();
            for (String type : EditableResourceManagerUtils.getTemplateIDsOfGroup("Test Data Sets")) {
                ret.addAll(applicationModel.getItemsOfType(type));
            }
            return ret;
        }
    };

    /**
     * Items of the service component and operation resource types.
     */
    public static final GetItemStrategy NonExecutables = new GetItemStrategy() {
        @Override
        public Collection<IApplicationItem> getItems(IApplicationModel applicationModel) {
            List<IApplicationItem> ret = new ArrayList<IApplicationItem>();
            ret.addAll(applicationModel.getItemsOfType("service_component_resource"));
            ret.addAll(applicationModel.getItemsOfType("operation_resource"));
            return ret;
        }
    };

    /**
     * Returns the single item of the model matching the pattern, as found by
     * {@link #getMatchedItems(IApplicationModel, GetItemStrategy, String)}.
     * 
     * If no item or more than one item matches, an exception is thrown; for
     * multiple matches its text lists the display path and file extension of
     * each matched item, one per line.
     * 
     * @param model
     * @param strategy
     * @param pattern
     * @return
     * @throws ApplicationModelException
     */
    public static IApplicationItem getSingleMatchedItem(IApplicationModel model, GetItemStrategy strategy, String pattern) throws ApplicationModelException {
        List<IApplicationItem> matches = getMatchedItems(model, strategy, pattern);
        if (matches.size() == 1) {
            return matches.get(0);
        }
        if (matches.size() == 0) {
            throw new ApplicationModelException("No resources were found that matched the pattern: " + pattern);
        }

        // build an exception listing the nodes
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println("multiple resources were found that matched the pattern: " + pattern);
        for (IApplicationItem item : matches) {
            // Each line is a tab, then the display path, a dot and the file extension of the
            // item's type, for example "\tServices/Orders/Create.ext".
            pw.println("\t" + ApplicationModelPathUtils.getDisplayPathForItem(item) + "." + EditableResourceManager.getInstance().getEditableResourceFileExtension(item.getType()));
        }
        pw.flush();
        throw new ApplicationModelException(sw.toString());
    }


    /**
     * Matches the items given by the strategy against the pattern, ignoring
     * case, using both the physical path and the display path of each item.
     * A single exact match is returned alone; several exact matches are
     * returned followed by the partial matches. Without exact matches the
     * partial matches are returned, and without those the items whose display
     * path ends with the pattern and whose file extension is the pattern's.
     */
    public static List<IApplicationItem> getMatchedItems(IApplicationModel model, GetItemStrategy strategy, String pattern) {
        List<IApplicationItem> candidates = new ArrayList<IApplicationItem>();
        List<IApplicationItem> exactMatches = new ArrayList<IApplicationItem>();
        pattern = X_normalisePath(pattern);

        Collection<IApplicationItem> items = strategy.getItems(model);

        for (IApplicationItem item : items) {
            String physicalPath = X_normalisePath(ApplicationModelPathUtils.getPathForItem(item, model));
            String displayPath = X_normalisePath(ApplicationModelPathUtils.getDisplayPathForItem(item));
            // A case-insensitive equal match on either path counts as exact, and the item is then
            // not tested again as a partial match.
            if (X_matchesExactly(physicalPath, pattern) || X_matchesExactly(displayPath, pattern)) {
                exactMatches.add(item);
                continue;
            }
            // Partial match: the pattern occurs anywhere in either path, ignoring case. For
            // example, the pattern "orders" matches "Services/Orders/Create".
            if (X_matches(physicalPath, pattern) || X_matches(displayPath, pattern)) {
                candidates.add(item);
            }
        }

        if (exactMatches.size() == 1) {
            return exactMatches;
        }
        // Several exact matches come back first, followed by the partial matches, so
        // getSingleMatchedItem reports them all as ambiguous.
        if (!exactMatches.isEmpty()) {
            exactMatches.addAll(candidates);
            return exactMatches;
        }
        if (candidates.size() != 0) {
            return candidates;
        }

        /*
         * No matches yet: try the pattern as a display path followed by the
         * file extension of the resource type.
         */

        X_matchDisplayPathWithExtension(items, candidates, pattern);
        return candidates;
    }

    private static boolean X_matchesExactly(String path, String pattern) {
        return path.equalsIgnoreCase(pattern);
    }

    /**
     * File.getPath removes doubled and trailing separators and uses the platform separator. This
     * lets the pattern and the item paths compare despite differences in how they are written.
     */
    private static String X_normalisePath(String path) {
        return new File(path).getPath();
    }

    /**
     * @param items The items collection, iterated to find matches.
     * @param matches The list of matches - matching items should be added to
     * this collection.
     * @param pattern The pattern.
     */
    private static void X_matchDisplayPathWithExtension(Collection<IApplicationItem> items, List<IApplicationItem> matches, String pattern) {
        String patternExtension = FileUtilities.getExtension(pattern);
        String trimmedPattern = FileUtilities.trimExtension(pattern);

        // If there is no extension then we don't match; this would have matched
        // above anyway
        if (patternExtension.isEmpty()) {
            return;
        }

        // An item is added only when the file extension of its type equals patternExtension
        // exactly, case included, and its display path ends with trimmedPattern, ignoring case.
        for (IApplicationItem item : items) {
            String extension = EditableResourceManager.getInstance().getEditableResourceFileExtension(item.getType());
            if (extension.equals(patternExtension)) {
                if (X_matchesAtEnd(ApplicationModelPathUtils.getDisplayPathForItem(item), trimmedPattern)) {
                    matches.add(item);
                }
            }
        }

    }

    
    
    /**
     * The display path reaches this point without normalisation, so both sides go through
     * File.getPath here before the case-insensitive suffix test.
     */
    private static boolean X_matchesAtEnd(String path, String pattern) {
        path = new File(path).getPath();
        pattern = new File(pattern).getPath();

        return path.toLowerCase().endsWith(pattern.toLowerCase());
    }
    
    /**
     * Case-insensitive substring test used for the partial matches.
     */
    private static boolean X_matches(String path, String pattern) {
        return path.toLowerCase().contains(pattern.toLowerCase());
    }

    /**
     * Returns null when the resource has no project, when the project has no application model, or
     * when the model has no item with the resource's ID.
     */
    public static String getApplicationItemName(EditableResource editable) {
        if (editable.getProject() != null && editable.getProject().getApplicationModel() != null) {
            IApplicationItem item = editable.getProject().getApplicationModel().getItem(editable.getID());
            if (item != null) {
                return item.getName();
            }
        }
        
        return null;
    }

    /**
     * Removes, in place through the iterator, each ID whose item type is in removeTypes. IDs
     * unknown to the model are kept. ids must support Iterator.remove.
     */
    public static void removesIdOfType(IApplicationModel model, Collection<String> ids, Collection<String> removeTypes) {
        for (Iterator<String> i = ids.iterator(); i.hasNext();) {
            IApplicationItem item = model.getItem(i.next());
            if (item != null) {
                if (removeTypes.contains(item.getType())) {
                    i.remove();
                }
            }
        }
    }

    /**
     * Collects the nearest items of the given type below root. A matching child is added but not
     * searched further, so an item of that type nested inside another is not returned. A null root
     * gives an empty set.
     */
    public static Collection<IApplicationItem> getDescendants(IApplicationItem root, String type) {
        Collection<IApplicationItem> ret = new HashSet<IApplicationItem>();
        X_getDescendants(root, type, ret);
        return ret;
    }

    private static void X_getDescendants(IApplicationItem root, String type, Collection<IApplicationItem> ret) {
        if (root != null) {
            for (IApplicationItem child : root.getChildren()) {
                if (child.getType().equals(type)) {
                    ret.add(child);
                } else {
                    X_getDescendants(child, type, ret);
                }
            }
        }
    }

    /**
     * Builds one list per resource, holding its ID followed by its ancestors. These lists go to
     * GeneralUtils.findSharedElements together with the visitor, which tallies the IDs that pass
     * the predicate. The first returned ID whose item passes the predicate is the answer.
     */
    public static String findMostCommonAncestor(IApplicationModel model, final Predicate<IApplicationItem> predicate, Collection<String> resourceIds) {
        List<List<String>> allAncestorIds = new ArrayList<List<String>>();
        for (String resourceId : resourceIds) {
            List<String> ascendantIds = new ArrayList<String>();
            visitAncestorIds(ascendantIds, model, Collections.singletonList(resourceId));
            allAncestorIds.add(ascendantIds);
        }
        FindMostFrequentVisitor mostFrequent = new FindMostFrequentVisitor(model, predicate);
        List<String> commonIds = GeneralUtils.findSharedElements(mostFrequent, allAncestorIds);
        List<String> ret = filterOnType(model, predicate, commonIds);

        if (!ret.isEmpty()) {
            return ret.get(0);
        } else {
            // Fallback when no returned ID passes the predicate. Only the lists containing the
            // most frequent passing ID are kept and searched again without a visitor. If the
            // visitor saw no passing ID, mostFreqId is null.
            String mostFreqId = mostFrequent.getMostFrequent();
            List<List<String>> bestMatchedPaths = GeneralUtils.findListsContainingElement(allAncestorIds, mostFreqId);
            commonIds = GeneralUtils.findSharedElements(null, bestMatchedPaths);
            ret = filterOnType(model, predicate, commonIds);
            return ret.isEmpty() ? null : ret.get(0);
        }
    }

    /**
     * Keeps the IDs whose model item passes the predicate; for an unknown ID the predicate
     * receives null.
     */
    private static List<String> filterOnType(final IApplicationModel model, final Predicate<IApplicationItem> predicate, List<String> commonIds) {
        return Iterables.filter(commonIds, new Predicate<String>(){
            @Override
            public boolean apply(String t) {
                return predicate.apply(model.getItem(t));
            }}, new ArrayList<String>());
    }
}
