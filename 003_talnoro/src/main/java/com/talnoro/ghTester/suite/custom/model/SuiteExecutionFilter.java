/*
 * Builds positional path strings for nodes of three different tree models and uses them to filter
 * a scenario tree down to chosen tests. Each path segment is "/key[n]", where n counts earlier
 * siblings of the same kind with the same key, so a model tree, an executed-results tree and a
 * Swing scenario tree give equal strings for matching nodes when their children come in the same
 * order. Factory methods walk a model tree to collect scheduled test paths, or a results tree to
 * map test paths to job states. apply then removes Swing tree nodes whose paths are not in the
 * collected set, recording the survivors' paths so a sub-filter rooted at one of them can be built
 * afterwards.
 */
package com.talnoro.ghTester.suite.custom.model;

import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.scenario.Scenario;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.talnoro.ghTester.results.model.AbstractExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedBaseDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;
import com.talnoro.ghTester.results.model.ExecutedSuiteDetails;
import com.talnoro.ghTester.results.model.ExecutedTestDetails;
import com.talnoro.ghTester.results.model.Result;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.testexecution.model.ExecutionFilter;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Holds a base path prefix and an optional set of paths to keep; a null set means no filtering, so
 * apply does nothing and size reports -1.
 */
public class SuiteExecutionFilter implements ExecutionFilter {

	/**
	 * Adapts model Node trees, keying every node by its descriptor's resource id; a node is a
	 * resource when its descriptor is an ApplicationModelItemDescriptor and a scenario otherwise,
	 * so each node is exactly one of the two.
	 */
	private static class NodeHelperUsingId implements VisitorWithNameDataProvider<Node> {

		@Override
		public Iterable<Node> getChildren(Node parent) {
			return parent.getChildren();
		}

		@Override
		public String getKey(Node child) {
			return child.getDescriptor().getResourceId();
		}

		@Override
		public boolean isResource(Node child) {
			return child.getDescriptor() instanceof ApplicationModelItemDescriptor;
		}

		@Override
		public boolean isScenario(Node child) {
			return !isResource(child);
		}

		/**
		 * Suites and tests split the resource nodes between them: any resource that is not a Test
		 * counts as a suite.
		 */
		@Override
		public boolean isSuite(Node child) {
			if (isResource(child) && !isTest(child))
			{
				return true;
			}
			return false;
		}

		@Override
		public boolean isTest(Node child) {
			return child instanceof Test;
		}
	}

	/**
	 * Adapts the Swing scenario tree, where the user object decides the kind; it cannot classify
	 * suites or tests, so it only serves callers that use keys, children and the scenario/resource
	 * split.
	 */
	private static class MutableTreeHelper implements VisitorWithNameDataProvider<DefaultMutableTreeNode> {

		@Override
		public Iterable<DefaultMutableTreeNode> getChildren(DefaultMutableTreeNode parent) {
			// Copies the child enumeration into a list, so nodes removed later do not change a
			// list already handed out.
			return Collections.list(parent.children()).stream().map(DefaultMutableTreeNode.class::cast).collect(Collectors.toList());
		}

		@Override
		public String getKey(DefaultMutableTreeNode child) {
			if (isScenario(child))
			{
				return ((Scenario) child.getUserObject()).getID();
			}

			if (isResource(child))
			{
				return ((ResourceReference) child.getUserObject()).getResourceID();
			}
			// Any other user object gets a null key; visitChildren skips such nodes before asking
			// for a key.
			return null;
		}

		@Override
		public boolean isResource(DefaultMutableTreeNode child) {
			return child.getUserObject() instanceof ResourceReference;
		}

		@Override
		public boolean isScenario(DefaultMutableTreeNode child) {
			return child.getUserObject() instanceof Scenario;
		}

		@Override
		public boolean isSuite(DefaultMutableTreeNode child) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isTest(DefaultMutableTreeNode child) {
			throw new UnsupportedOperationException();
		}
	}

	private static class ExecutedResourceDetailsHelper implements VisitorWithNameDataProvider<AbstractExecutedResourceDetails> {

		@Override
		public Iterable<AbstractExecutedResourceDetails> getChildren(AbstractExecutedResourceDetails parent) {
			return parent.getChildren();
		}

		@Override
		public String getKey(AbstractExecutedResourceDetails child) {
			// A scenario without a resource id falls back to its display label as the key.
			if (isScenario(child))
			{
				String resourceID = child.getResourceID();
				if (resourceID != null)
				{
					return resourceID;
				}

				return ((ExecutedScenarioDetails) child).getDisplayLabel();
			}

			if (isResource(child))
			{
				return ((ExecutedBaseDetails) child).getResourceID();
			}
			return null;
		}

		@Override
		public boolean isResource(AbstractExecutedResourceDetails child) {
			return child instanceof ExecutedBaseDetails;
		}

		@Override
		public boolean isScenario(AbstractExecutedResourceDetails child) {
			return child instanceof ExecutedScenarioDetails;
		}

		@Override
		public boolean isSuite(AbstractExecutedResourceDetails child) {
			return child instanceof ExecutedSuiteDetails;
		}

		@Override
		public boolean isTest(AbstractExecutedResourceDetails child) {
			return child instanceof ExecutedTestDetails;
		}

	}
	private static final VisitorWithNameDataProvider<AbstractExecutedResourceDetails> EXECUTED_RESOURCE_DETAILS_HELPER = new ExecutedResourceDetailsHelper();
	private static final VisitorWithNameDataProvider<DefaultMutableTreeNode> MUTABLE_TREE_HELPER = new MutableTreeHelper();
	/**
	 * Public so callers can choose whether model scenarios are keyed by resource id or, through
	 * NODE_HELPER_WITH_NAME_ONLY, by descriptor text.
	 */
	public static final VisitorWithNameDataProvider<Node> NODE_HELPER_WITH_ID = new NodeHelperUsingId();
	public static final VisitorWithNameDataProvider<Node> NODE_HELPER_WITH_NAME_ONLY = new NodeHelperUsingPathOnly();

	/**
	 * Path of the node this filter's root corresponds to, prepended to every computed path; empty
	 * for a top-level filter.
	 */
	private final String m_basePath;

	/**
	 * Full paths of resources to keep; null disables filtering. Sub-filters built from this one
	 * share the same collection object.
	 */
	private final Collection<String> m_resourcesToExecute;

	/**
	 * Collects paths of scheduled TestWithStatus nodes plus every suite containing at least one of
	 * them; a null root gives a filter that keeps everything.
	 */
	public static SuiteExecutionFilter createOnlyScheduledTests(Node root) {
		if (root != null) {
			Collection<String> scheduled = new HashSet<>();

			buildSetOfResourcePaths(NODE_HELPER_WITH_ID, new Predicate<Node>() {

				@Override
				public boolean apply(Node visited) {
					if (visited instanceof TestWithStatus) {
						return ((TestWithStatus) visited).isScheduled();
					}
					return false;
				}
			}, scheduled, root, rootName(NODE_HELPER_WITH_ID, root));
			return new SuiteExecutionFilter(scheduled);
		}
		return new SuiteExecutionFilter();
	}

	/**
	 * Maps each executed test's path to its overall status, skipping tests with no result or no
	 * status; returns null for a null root.
	 */
	public static Map<String, JobState> createPathStatusMap(ExecutedScenarioDetails root) {
		if (root != null) {
			Map<String, JobState> status = new HashMap<>();
			buildMapOfResourcesStatuses(status, root, rootName(EXECUTED_RESOURCE_DETAILS_HELPER, root));
			return status;
		}
		return null;
	}

	/**
	 * The root has no siblings, so its segment always uses occurrence 0, e.g. key "R" gives
	 * "/R[0]".
	 */
	public static <T> String rootName(VisitorWithNameDataProvider<T> provider, T root) {
		return getQualifiedName(provider.getKey(root), 0);
	}

	/**
	 * Names each scenario or resource child of parent and passes the name to the visitor, stopping
	 * once it returns false. Scenarios and resources are counted in separate maps, so children
	 * scenario A, resource A, scenario A are named "/A[0]", "/A[0]", "/A[1]". Other children are
	 * skipped and use up no number.
	 */
	public static <T> void visitChildren(VisitorWithNameDataProvider<T> provider, T parent, VisitorWithName<T> obj) {
		Map<String, Integer> scenarioInstances = new HashMap<>();
		Map<String, Integer> resourceInstances = new HashMap<>();

		for (T child : provider.getChildren(parent)) {
			Map<String, Integer> occurrence = null;
			if(provider.isScenario(child)) {
				occurrence = scenarioInstances;
			} else if(provider.isResource(child)) {
				occurrence = resourceInstances;
			} else {
				continue;
			}

			if (!obj.visit(buildPath(occurrence, provider.getKey(child)), child)) {
				break;
			}
		}
	}

	/**
	 * Recurses through suites and scenarios, extending the path; only test nodes are recorded.
	 */
	private static void buildMapOfResourcesStatuses(final Map<String, JobState> status, AbstractExecutedResourceDetails executedDetails, final String parentPath) {
		visitChildren(EXECUTED_RESOURCE_DETAILS_HELPER, executedDetails, new VisitorWithName<AbstractExecutedResourceDetails>() {

			@Override
			public boolean visit(String name, AbstractExecutedResourceDetails node) {
				if (node instanceof ExecutedTestDetails) {
					Result result = node.getResult();
					if (result != null) {
						JobState overallStatus = result.getOverallStatus();
						if (overallStatus != null) {
							status.put(parentPath + name, overallStatus);
						}
					}
				}	else if (node instanceof ExecutedSuiteDetails || node instanceof ExecutedScenarioDetails) {
					buildMapOfResourcesStatuses(status, node, parentPath + name);
				}
				return true;
			}
		});
	}

	/**
	 * Returns 0 on the first sighting of key and one more on each later sighting, storing the new
	 * count.
	 */
	private static Integer buildOccurrence(Map<String, Integer> occurances, String key)
	{
		Integer i = occurances.get(key);
		i = i == null ? 0 : i+1;
		occurances.put(key, i);
		return i;
	}

	private static String buildPath(Map<String, Integer> numOfOccurances, String key)
	{
		return getQualifiedName(key, buildOccurrence(numOfOccurances, key));
	}
	
	/**
	 * Adds paths of tests the predicate accepts; scenarios are walked through but never added
	 * themselves, while a suite is added only when the collection grew during its recursion.
	 */
	private static <T> void buildSetOfResourcePaths(final VisitorWithNameDataProvider<T> dataProvider, final Predicate<T> includeTest, final Collection<? super String> resourcePaths, T root, final String parentPath) {
		visitChildren(dataProvider, root, new VisitorWithName<T>() {

			@Override
			public boolean visit(String name, T node) {
				if (dataProvider.isTest(node)) {
					if (includeTest.apply(node)) {
						resourcePaths.add(parentPath + name);
					}
				}
				else if (dataProvider.isSuite(node)) {
					int preSize = resourcePaths.size();
					String path = parentPath + name;
					buildSetOfResourcePaths(dataProvider, includeTest, resourcePaths, node, path);
					if (resourcePaths.size() > preSize) {
						// Found some children, hence include them if we are going to prune excluded children afterwards
						resourcePaths.add(path);
					}
				}
				else if (dataProvider.isScenario(node)) {
					buildSetOfResourcePaths(dataProvider, includeTest, resourcePaths, node, parentPath + name);
				}
				return true;
			}
		});
	}

	/**
	 * Concatenates segments from the tree root down to node, e.g. root scenario S holding resource
	 * R gives "/S[0]/R[0]".
	 */
	private static String getPath(ScenarioTreeNode node)
	{
		if (node != null)
		{
			return getPath((ScenarioTreeNode) node.getParent()) + getQualifiedName(node);
		}
		return "";
	}

	/**
	 * Recomputes the numbering of the parent's children and stops at this node; the result stays
	 * null if the node is never visited, as when its user object is neither a Scenario nor a
	 * ResourceReference.
	 */
	private static String getQualifiedName(final ScenarioTreeNode child)
	{
		ScenarioTreeNode parent = (ScenarioTreeNode) child.getParent();
		if(parent == null)
		{
			return rootName(MUTABLE_TREE_HELPER, child);
		}

		final String[] match = new String[1];
		visitChildren(MUTABLE_TREE_HELPER, parent, new VisitorWithName<DefaultMutableTreeNode>() {

			@Override
			public boolean visit(String name, DefaultMutableTreeNode node) {
				if (child.equals(node)) {
					match[0] = name; 
					return false;
				}
				return true;
			}
		});
		return match[0];
	}

	private static String getQualifiedName(String name, int occurance)
	{
		return "/" + name + "[" + occurance + "]";
	}

	/**
	 * Path each kept resource node had before apply removed siblings; filled only by apply when a
	 * keep set exists. Needed because removal renumbers survivors, e.g. deleting the first of two
	 * R resources turns the second from "/R[1]" into "/R[0]".
	 */
	private Map<DefaultMutableTreeNode, String> m_pathBeforePrune = null;

	public SuiteExecutionFilter() {
		this("", (Collection<String>) null);
	}

	private SuiteExecutionFilter(Collection<String> resourcesToExecute) {
		this("", resourcesToExecute);
	}

	/**
	 * Builds a filter for the subtree rooted at relative, reusing the keep set and using
	 * relative's pre-prune path as the base so its descendants produce the same full paths.
	 */
	public SuiteExecutionFilter(SuiteExecutionFilter root, ScenarioTreeNode relative) {
		m_basePath = root.getPathBeforePrune(relative);
		m_resourcesToExecute = root.m_resourcesToExecute;
	}

	/**
	 * Falls back to computing the path from the current tree when apply never recorded any paths.
	 */
	private String getPathBeforePrune(ScenarioTreeNode relative)
	{
		if (m_pathBeforePrune == null)
		{
			return getPath(relative);
		}
		return m_pathBeforePrune.get(relative);
	}

	private SuiteExecutionFilter(String path, Collection<String> resourcesToExecute) {
		m_basePath = path;
		m_resourcesToExecute = resourcesToExecute;
	}

	/**
	 * Prunes root's tree in place; the root itself is never removed, and its own segment is
	 * appended to the base path before descending.
	 */
	public void apply(ScenarioTreeNode root) {
		if(m_resourcesToExecute != null) {
			m_pathBeforePrune = new HashMap<DefaultMutableTreeNode, String>();
			pruneUnmatchedPaths(root, m_basePath + rootName(MUTABLE_TREE_HELPER, root));
		}
	}

	/**
	 * A scenario is checked after its own subtree is pruned, so one left with no children is
	 * removed too; a resource whose path is not kept is removed without looking at its children.
	 * Removal waits until every child is named, so numbering uses the full sibling list.
	 */
	private void pruneUnmatchedPaths(DefaultMutableTreeNode parent, final String parentPath) {
		final List<DefaultMutableTreeNode> prune = new ArrayList<DefaultMutableTreeNode>();
		visitChildren(MUTABLE_TREE_HELPER, parent, new VisitorWithName<DefaultMutableTreeNode>() {

			@Override
			public boolean visit(String name, DefaultMutableTreeNode child) {
				if(child.getUserObject() instanceof Scenario) {
					pruneUnmatchedPaths(child, parentPath + name);

					if(child.getChildCount() == 0) {
						prune.add(child);
					}
				} else if (child.getUserObject() instanceof ResourceReference) {

					if(!m_resourcesToExecute.contains(parentPath + name)) {
						prune.add(child);
					} else {
						m_pathBeforePrune.put(child, parentPath + name);
					}
				}
				return true;
			}
		});

		for(DefaultMutableTreeNode childToRemove : prune) {
			childToRemove.removeFromParent();
		}
	}

	/**
	 * -1 signals no filtering, distinct from 0, an empty keep set that removes every resource.
	 */
	public int size() {
		return m_resourcesToExecute == null ? -1 : m_resourcesToExecute.size();
	}

	/**
	 * Same classification as its parent class, but scenarios are keyed by their descriptor text.
	 */
	private static class NodeHelperUsingPathOnly extends NodeHelperUsingId {

		@Override
		public String getKey(Node child) {
			if (isScenario(child)) {
				return child.getDescriptor().getText();
			}
			if (isResource(child)) {
				return child.getDescriptor().getResourceId();
			}
			return null;
		}
	}

}
