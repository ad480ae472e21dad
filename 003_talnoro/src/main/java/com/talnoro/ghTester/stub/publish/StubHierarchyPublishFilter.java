/*
 * Decides which stubs get published by testing each stub and its place in the component, operation
 * and folder hierarchy against filter definitions parsed from a semicolon-separated string. The
 * string is either given directly or built from configuration trees, which
 * HierarchyToStringVisitor flattens into tagged entries such as <C>/A/</C><O>op</O>. Each entry
 * becomes a FilterDefinition that holds either an exact stub ID or four path parts, where an unset
 * part is the wildcard "*". A stub passes if any definition matches it; matchesFilter also counts
 * matches for getMatchSummary, and getInvalidFilterPaths checks each definition against a
 * project's application model.
 */
package com.talnoro.ghTester.stub.publish;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.ComponentResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.ComponentFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.FolderFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.IdentifierFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.OperationFilterData;
import com.talnoro.ghTester.stub.publish.PublishStubFilterConfigurationData.StubNameFilterData;
import com.talnoro.utils.StringUtils;
import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubHierarchyPublishFilter implements PublishStubFilter {
    private static final String FILTER_DELIMITER = ";";

    /**
     * Matches one tagged value. The tag letter is C, O, F or S in either case. The content has at
     * least one character and contains no backslash, colon, dot, question mark, double quote,
     * angle bracket or pipe. The closing tag must repeat the opening letter through the
     * back-reference, which is also compared ignoring case, so <C>x</O> does not match.
     */
    private static final Pattern FILTER_VALUE_PATTERN = Pattern.compile("<([COFS])>([^\\\\:\\.\\?\"<>\\|]+)</\\1>", Pattern.CASE_INSENSITIVE);
    /**
     * An untagged entry counts as a stub ID only if it is made wholly of hyphens, colons, digits
     * and lower-case letters; this pattern has no case-insensitive flag.
     */
    private static final Pattern RESOURCE_ID_VALUE_PATTERN = Pattern.compile("[-:0-9a-z]*");

    /**
     * Holds one definition per semicolon-separated entry, or a single all-wildcard definition for
     * blank input; processFilterString sets it once during construction.
     */
    private Collection<FilterDefinition> filters;

    /**
     * Takes the already flattened form, e.g. "<C>/A/</C>;abc-1"; a malformed entry makes the
     * constructor throw IllegalArgumentException.
     */
    StubHierarchyPublishFilter(String filterString) {
        processFilterString(filterString);
    }

    StubHierarchyPublishFilter (Collection<PublishStubFilterConfigurationData> hierarchy) {
        String filterString = flattenHierarchyToString(hierarchy);
        processFilterString(filterString);
    }

    /**
     * Creates a fresh visitor for each configuration entry so each one starts with an empty
     * context, then joins every produced filter with ";" across all entries. Entries giving [x, y]
     * and [z] produce "x;y;z". A null hierarchy yields null, which processFilterString treats as
     * match-all.
     */
    static String flattenHierarchyToString (Collection<PublishStubFilterConfigurationData> hierarchy) {
        if (hierarchy == null) return null;

        StringBuilder entireFilter = new StringBuilder();
        for (Iterator<PublishStubFilterConfigurationData> hierarchyIterator = hierarchy.iterator(); hierarchyIterator.hasNext();) {

            IFilterVisitor visitor = new HierarchyToStringVisitor();
            PublishStubFilterConfigurationData filterData = hierarchyIterator.next();
            filterData.accept(visitor);

            List<String> filters = visitor.getFilters();
            for (Iterator<String> filterIterator = filters.iterator(); filterIterator.hasNext();) {
                entireFilter.append(filterIterator.next());

                // Adds a separator if anything follows, whether in this entry or a later one, so
                // the last filter of the last entry gets none.
                if (filterIterator.hasNext() || hierarchyIterator.hasNext()) {
                    entireFilter.append(FILTER_DELIMITER);
                }
            }
        }

        return entireFilter.toString();
    }

    private void processFilterString(String filterString) {
        if (StringUtils.isBlankOrNull(filterString)) {
            // If the filter string is blank or null then all filters are complete wild cards so
            // create and use a single, full wildcard filter string
            this.filters = Collections.singleton(new FilterDefinition(null, null, null, null));
            return;
        }

        // String.split drops trailing empty strings, so "a;b;" yields two entries; each entry is
        // parsed on its own, and any bad one aborts construction.
        String[] allFilters = filterString.split(FILTER_DELIMITER);
        this.filters = new ArrayList<FilterDefinition>(allFilters.length);
        for (String filter : allFilters) {

            FilterDefinition filterDef =  createFilterDefinition(filter);
            filters.add(filterDef);
        }
    }

    /**
     * Parses one entry by consuming tagged values that follow each other from the start. Tags may
     * come in any order, and a repeated tag overwrites the earlier value. Example:
     * "<O>op</O><C>A</C>" sets operation "op" and components "A"; "abc-1:2" becomes an ID filter;
     * "<C>A</C>x" throws.
     */
    private static FilterDefinition createFilterDefinition(String filterDescription) {
        Matcher matcher = FILTER_VALUE_PATTERN.matcher(filterDescription);

        String components = null;
        String operation = null;
        String folders = null;
        String stubName = null;

        int start = 0;
        while (matcher.find(start)) {

            // A match that begins after the point where the previous one ended means unrecognised
            // text lies before it, e.g. "x<C>A</C>", so the entry is rejected.
            if (matcher.start() != start) {
                throw new IllegalArgumentException("Illegal content found in stub filter.");
            }
            start = matcher.end();

            // The pattern ignores case, so the tag letter is upper-cased before the switch; the
            // regex admits only C, O, F or S, and the switch needs no default.
            char matchType = matcher.group(1).toUpperCase().charAt(0);
            String matchContent = matcher.group(2);
            switch (matchType) {
                case 'C':
                    components = matchContent;
                    break;
                case 'O':
                    operation = matchContent;
                    break;
                case 'F':
                    folders = matchContent;
                    break;
                case 'S':
                    stubName = matchContent;
                    break;
            }
        }


        // If start is still 0 here, no tag was found anywhere, because a tag found later in the
        // entry would already have thrown above. The entry is then accepted as an ID only if it
        // fits the ID pattern.
        if (start == 0 && RESOURCE_ID_VALUE_PATTERN.matcher(filterDescription).matches()) {
            return new FilterDefinition(filterDescription);
        }
        // Catches text after the last tag, such as "<C>A</C>x", and tag-free entries that failed
        // the ID pattern, such as "Abc" with its upper-case letter.
        if (start != filterDescription.length()) {
            // The whole filter string has not been recognised so it must be an illegal format
            throw new IllegalArgumentException("Illegal content found in stub filter.");
        }

        // Parts that were never tagged are still null here; the constructor turns them into "*".
        return new FilterDefinition(components, operation, folders, stubName);
    }

    @Override
    public boolean testFilter(IApplicationItem stub, StubHierarchyNodeContext pathToStub) {
        // Passes test=true, so no definition's match count changes.
        return testAllFilterDefinitions(stub, pathToStub, true);
    }

    @Override
    public boolean matchesFilter(IApplicationItem stub, StubHierarchyNodeContext hierarchyContext) {
        // Passes test=false, so the first definition that matches has its count increased.
        return testAllFilterDefinitions(stub, hierarchyContext, false);
    }

    /**
     * Stops at the first matching definition, so when several definitions match the same stub only
     * that first one's count rises.
     */
    private boolean testAllFilterDefinitions(IApplicationItem stub, StubHierarchyNodeContext pathToStub, boolean test) {

        for (FilterDefinition filterDef : filters) {
            if (filterDef.matches(stub, pathToStub.getComponentsPath(), pathToStub.getOperation(), pathToStub.getFolderPath(), test)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes one line per definition in order, e.g. "Filter for [Identifier] abc: matched 2
     * stubs", joined by newlines with none after the last line.
     */
    public String getMatchSummary() {
        StringBuilder sb = new StringBuilder();

        for (Iterator<FilterDefinition> it = filters.iterator(); it.hasNext();) {
            FilterDefinition filter = it.next();

            sb.append(filter.getMatchSummary());

            if (it.hasNext()) {
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    /**
     * Returns the toString text of each definition whose path cannot be found under the project's
     * logical root. ID definitions always pass, because all their path parts are null.
     */
    public Collection<String> getInvalidFilterPaths(Project project) {
        Collection<String> badFilters = new LinkedList<String>();

        for (FilterDefinition filterDef: filters) {
            if (!filterDef.verifyPath(project)) {
                badFilters.add(filterDef.toString());
            }
        }

        return badFilters;
    }

    /**
     * Holds either an exact stub ID or four path parts, never both. The ID constructor leaves the
     * path parts null, and the path constructor leaves the ID null and replaces unset parts with
     * "*". Component and folder parts are wrapped in slashes so they can be prefix-tested against
     * hierarchy paths.
     */
    static class FilterDefinition {
        private static final String WILDCARD = "*";

        private final String componentFilter, operationFilter, foldersFilter, stubNameFilter;
        private final String idFilter;

        /**
         * Increased by matches only when test is false; getMatchSummary reads it.
         */
        private int matchedStubsCount;

        private static final String filterDescriptionTemplate = "Filter for [Components] %s [Operation] %s [Folders] %s [Stubs] %s";
        private static final String idFilterDescriptionTemplate = "Filter for [Identifier] %s";
        private static final String filterMatchSummaryTemplate = "%s: matched %d stub%s";

        FilterDefinition(String component, String operation, String folders, String stubName) {
            this.componentFilter = transformNestedFilterComponent(component);
            this.operationFilter = transformFilterComponent(operation);
            this.foldersFilter = transformNestedFilterComponent(folders);
            this.stubNameFilter = transformFilterComponent(stubName);
            this.idFilter = null;
        }

        FilterDefinition(String id) {
            this.componentFilter = null;
            this.operationFilter = null;
            this.foldersFilter = null;
            this.stubNameFilter = null;
            this.idFilter = id;
        }

        private String transformFilterComponent (String filterComponent) {
            return filterComponent == null ? WILDCARD : filterComponent;
        }

        /**
         * Wraps a non-wildcard value in slashes, e.g. "A/B" becomes "/A/B/" and "/A" becomes
         * "/A/". Because of the trailing slash, the later startsWith test rejects an input such as
         * "/AB/" for the filter "/A/".
         */
        private String transformNestedFilterComponent (String filterComponent) {
            String filter = transformFilterComponent(filterComponent);

            if (!filter.equals(WILDCARD)) {
                if (!filter.startsWith("/")) {
                    filter = "/" + filter;
                }
                if (!filter.endsWith("/")) {
                    filter = filter + "/";
                }
            }

            return filter;
        }

        /**
         * ID definitions compare the stub ID exactly and ignore the path. Path definitions need
         * every part to match: components and folders as prefixes, operation and stub name as
         * exact strings. Example: parts "/A/", "op", "*", "*" match a stub whose components path
         * is "/A/B/" under operation "op", with any folders and any name.
         */
        boolean matches(IApplicationItem stub, String component, String operation, String folders, boolean test) {
            boolean match = false;
            if (idFilter != null) {
                // A null stub never matches an ID definition.
                match = stub != null && stub.getID().equals(idFilter);
            } else {
                match = testNestedFilter(this.componentFilter, component) &&
                        testFilter(this.operationFilter, operation) &&
                        testNestedFilter(this.foldersFilter, folders) &&
                        testFilter(this.stubNameFilter, stub.getName());
            }

            if (match && !test) {
                ++matchedStubsCount;
            }

            return match;
        }

        private boolean testFilter(String filterValue, String input) {

            if (filterValue.equals(WILDCARD)) {
                return true;
            }

            return filterValue.equals(input);
        }

        /**
         * This is a prefix test, so a folder filter "/F/" also accepts stubs in nested folders
         * such as "/F/G/".
         */
        private boolean testNestedFilter(String filterValue, String input) {

            if (filterValue.equals(WILDCARD)) {
                return true;
            }

            return input.startsWith(filterValue);
        }

        /**
         * Example output: "Filter for [Components] /A/ [Operation] * [Folders] * [Stubs] *:
         * matched 1 stub"; any other count, including 0, gets "stubs".
         */
        String getMatchSummary() {
            return String.format(filterMatchSummaryTemplate, this.toString(), matchedStubsCount, (matchedStubsCount == 1 ? "" : "s"));
        }

        /**
         * Walks the logical application model in the order of the filter parts, with each step
         * searching from the node the previous step found; null at any step means the path does
         * not exist. A wildcard or null part leaves the search node unchanged, which is why an ID
         * definition always verifies.
         */
        boolean verifyPath(Project project) {
            IApplicationItem searchNode = project.getApplicationModel().getItem(ApplicationModelRoot.LOGICAL.getRootID());

            searchNode = verifyComponentPath(project.getApplicationModel(), searchNode);
            if (searchNode == null) return false;

            searchNode = verifyOperationPath(searchNode);
            if (searchNode == null) return false;

            searchNode = verifyFolderPath(searchNode);
            if (searchNode == null) return false;

            searchNode = verifyStubNamePath(searchNode);
            if (searchNode == null) return false;

            return true;
        }

        /**
         * The component path must be an exact chain of direct children from the logical root, each
         * one a ComponentResource in the model with the matching name.
         */
        private IApplicationItem verifyComponentPath(final IApplicationModel appModel, IApplicationItem searchNode) {
            if (this.componentFilter == null || this.componentFilter.equals(WILDCARD)) {
                return searchNode;
            }

            Function<IApplicationItem, Boolean> componentTester = new Function<IApplicationItem, Boolean>() {
                @Override
                public Boolean apply(IApplicationItem from) {
                    EditableResourceFactory resource = appModel.getEditableResource(from.getID());
                    return resource instanceof ComponentResource;
                }
            };

            return verifyFilterPath(searchNode, componentFilter, componentTester);
        }

        /**
         * Unlike components, the operation may sit at any depth below the node found so far; the
         * first operation in depth-first order with the filter's name is used.
         */
        private IApplicationItem verifyOperationPath(IApplicationItem searchNode) {
            if (this.operationFilter == null || this.operationFilter.equals(WILDCARD)) {
                return searchNode;
            }

            Function<IApplicationItem, Boolean> operationTester = new Function<IApplicationItem, Boolean>() {
                @Override
                public Boolean apply(IApplicationItem from) {
                    if (StubsToPublishFinder.isOperation(from) && from.getName().equals(operationFilter)) {
                        return true;
                    }
                    return false;
                }
            };

            return findFilterNode(searchNode, operationTester);
        }

        /**
         * Searches depth-first for a stub folder whose parent has the whole folder chain as nested
         * stub-folder children, then walks that chain again from the parent and returns its
         * deepest folder. For "/F/G/" it finds a parent P holding folder F, which holds folder G,
         * and returns G.
         */
        private IApplicationItem verifyFolderPath(IApplicationItem searchNode) {
            if (this.foldersFilter == null || this.foldersFilter.equals(WILDCARD)) {
                return searchNode;
            }

            final Function<IApplicationItem, Boolean> stubFolderTester = new Function<IApplicationItem, Boolean>() {
                @Override public Boolean apply(IApplicationItem from) {return StubsToPublishFinder.isStubFolder(from); }};

            Function<IApplicationItem, Boolean> folderTester = new Function<IApplicationItem, Boolean>() {
                @Override
                public Boolean apply(IApplicationItem from) {
                    if (StubsToPublishFinder.isStubFolder(from) &&
                            verifyFilterPath(from.getParent(), foldersFilter, stubFolderTester)
                            != null) {
                        return true;
                    }
                    return false;
                }
            };

            IApplicationItem folderNode = findFilterNode(searchNode, folderTester);
            return folderNode == null ? null : verifyFilterPath(folderNode.getParent(), foldersFilter, stubFolderTester);
        }

        /**
         * Succeeds on the first stub, in depth-first order below the current node, whose name
         * equals the filter; verifyPath only checks the result for null.
         */
        private IApplicationItem verifyStubNamePath(IApplicationItem searchNode) {
            if (this.stubNameFilter == null || this.stubNameFilter.equals(WILDCARD)) {
                return searchNode;
            }

            Function<IApplicationItem, Boolean> stubNameTester = new Function<IApplicationItem, Boolean>() {
                @Override
                public Boolean apply(IApplicationItem from) {
                    return StubsToPublishFinder.isStub(from) && from.getName().equals(stubNameFilter);
                }
            };

            return findFilterNode(searchNode, stubNameTester);
        }

        /**
         * Drops the leading "/" and splits on "/", so "/A/B/" gives ["A", "B"], because split
         * discards the trailing empty string. Each name must match a direct child that nodeTester
         * accepts, and the first such child is followed. Returns the last matched node, or null as
         * soon as a level has no match.
         */
        static IApplicationItem verifyFilterPath(IApplicationItem searchNode, String filter,
                Function<IApplicationItem, Boolean> nodeTester) {
            IApplicationItem current = searchNode;

            String[] filterEntries = filter.substring(1).split("/");
            for (String filterEntry : filterEntries) {

                IApplicationItem match = null;
                Collection<IApplicationItem> children = current.getChildren();
                for (IApplicationItem child : children) {
                    if (nodeTester.apply(child) && child.getName().equals(filterEntry)) {
                        match = child;
                        break;
                    }
                }

                if (match == null) {
                    return null;
                }

                current = match;
            }

            return current;
        }

        /**
         * Pre-order depth-first search of the descendants that never tests searchNode itself; each
         * child is checked before its subtree, and the first hit wins.
         */
        private static IApplicationItem findFilterNode(IApplicationItem searchNode,
                Function<IApplicationItem, Boolean> nodeTester) {

            Collection<IApplicationItem> children = searchNode.getChildren();
            for (IApplicationItem child : children) {
                if (nodeTester.apply(child)) {
                    return child;
                }

                IApplicationItem searchResult = findFilterNode(child, nodeTester);
                if (searchResult != null) {
                    return searchResult;
                }
            }

            return null;
        }

        /**
         * ID definitions describe only the ID; others show all four parts, with "*" for unset
         * parts and slash-wrapped component and folder paths.
         */
        @Override
        public String toString() {
            if (idFilter != null) {
                return String.format(idFilterDescriptionTemplate, idFilter);
            }

            return String.format(filterDescriptionTemplate, componentFilter, operationFilter, foldersFilter, stubNameFilter);
        }
    }

    /**
     * Turns one configuration tree into filter strings. Components, operations and folders are
     * recorded in a shared StubHierarchyNodeContext on entry and removed on exit. A filter is
     * emitted only at nodes with nothing below them, so a parent adds no broader filter of its
     * own. Identifiers are emitted unchanged after all components.
     */
    private static class HierarchyToStringVisitor implements IFilterVisitor {
        private final StubHierarchyNodeContext context = new StubHierarchyNodeContext();
        private final List<String> filters = new LinkedList<String>();

        public HierarchyToStringVisitor() {
        }

        @Override
        public void visit(PublishStubFilterConfigurationData publishStubFilterConfigurationData) {
            Collection<ComponentFilterData> components = publishStubFilterConfigurationData.getComponents();
            for (ComponentFilterData component : components) {
                component.accept(this);
            }

            Collection<IdentifierFilterData> identifiers = publishStubFilterConfigurationData.getIdentifiers();
            if (identifiers != null) {
                for (IdentifierFilterData identifier : identifiers) {
                    identifier.accept(this);
                }
            }
        }

        @Override
        public void visit(ComponentFilterData component) {
            // Added before children are visited so nested components, operations and folders build
            // on this path, and popped at the end so siblings do not inherit it.
            context.addContainingComponent(component.getName());

            boolean leaf = true;

            if (component.hasNestedComponents()) {
                leaf = false;
                Collection<ComponentFilterData> nestedComponents = component.getNestedComponents();
                for (ComponentFilterData nestedComponent : nestedComponents) {
                    nestedComponent.accept(this);
                }
            }

            if (component.hasOperations()) {
                leaf = false;
                Collection<OperationFilterData> operations = component.getOperations();
                for (OperationFilterData operation : operations) {
                    operation.accept(this);
                }
            }

            if (component.hasFolders()) {
                leaf = false;
                Collection<FolderFilterData> folders = component.getFolders();
                for (FolderFilterData folder : folders) {
                    folder.accept(this);
                }
            }

            // Example: component A holding only nested component B yields a single filter, emitted
            // at B with A still in the components path, and none for A alone.
            if (leaf) {
                filters.add(constructFilterFromContext());
            }

            context.popContainingComponent();
        }

        @Override
        public void visit(OperationFilterData operation) {
            // The operation is a single slot, not a stack. It is cleared on exit, so folders
            // visited directly under the component after its operations carry no operation.
            context.setOperation(operation.getName());

            boolean leaf = true;

            if (operation.hasFolders()) {
                leaf = false;
                Collection<FolderFilterData> folders = operation.getFolders();
                for (FolderFilterData folder : folders) {
                    folder.accept(this);
                }
            }

            if (operation.hasStubNames()) {
                leaf = false;
                Collection<StubNameFilterData> stubNames = operation.getStubNames();
                for (StubNameFilterData stubName : stubNames) {
                    stubName.accept(this);
                }
            }

            if (leaf) {
                filters.add(constructFilterFromContext());
            }

            context.resetOperation();
        }

        @Override
        public void visit(FolderFilterData folder) {
            context.addFolderEntry(folder.getName());

            boolean leaf = true;

            if (folder.hasNestedFolders()) {
                leaf = false;
                Collection<FolderFilterData> nestedFolders = folder.getNestedFolders();
                for (FolderFilterData nestedFolder : nestedFolders) {
                    nestedFolder.accept(this);
                }
            }

            if (folder.hasStubNames()) {
                leaf = false;
                Collection<StubNameFilterData> stubNames = folder.getStubNames();
                for (StubNameFilterData stubName : stubNames) {
                    stubName.accept(this);
                }
            }

            if (leaf) {
                filters.add(constructFilterFromContext());
            }

            context.popFolderEntry();
        }

        @Override
        public void visit (StubNameFilterData stubName) {
            // Stub names are always leaves: each one produces one filter from the full current
            // context, then the name is cleared for the next sibling.
            context.setStubName(stubName.getName());

            filters.add(constructFilterFromContext());

            context.resetStubName();
        }

        @Override
        public void visit(IdentifierFilterData id) {
            // Identifier values are added raw, without tags, so createFilterDefinition later
            // treats them as ID filters if they fit the ID pattern.
            filters.add(id.getValue());
        }

        private String constructFilterFromContext () {
            String componentFilter = context.getComponentsPath();
            String operationFilter = context.getOperation();
            String folderFilter = context.getFolderPath();
            String stubNameFiler = context.getStubName();

            StringBuilder sb = new StringBuilder();
            // The components tag is always written; operation, folder and stub-name tags are
            // written only when non-blank, and omitted tags parse back as wildcards.
            sb.append("<C>").append(componentFilter).append("</C>");

            if (!StringUtils.isBlankOrNull(operationFilter)) {
                sb.append("<O>").append(operationFilter).append("</O>");
            }

            if (!StringUtils.isBlankOrNull(folderFilter)) {
                sb.append("<F>").append(folderFilter).append("</F>");
            }

            if (!StringUtils.isBlankOrNull(stubNameFiler)) {
                sb.append("<S>").append(stubNameFiler).append("</S>");
            }

            return sb.toString();
        }

        @Override
        public List<String> getFilters() {
            return filters;
        }
    }
}
