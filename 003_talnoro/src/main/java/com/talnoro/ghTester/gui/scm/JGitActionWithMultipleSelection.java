/*
 * Base for actions working on a multi-node tree selection. getSelection reduces the provider's
 * selection to topmost component nodes and maps each to its descendants. computeEnableState and
 * buildEnableState derive the enabled flag from that map, and isEnabled additionally requires the
 * remote to be accessible. Helpers turn selected nodes and their dependencies into sorted Git
 * paths and find the new paths of renamed resources. Invoking run or runWithEvent on this class
 * throws.
 */
package com.talnoro.ghTester.gui.scm;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.ghTester.HierarchyNodeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.utils.scm.JGitCommandUtil;
import com.talnoro.ghTester.utils.scm.JGitFileUtil;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;
import com.talnoro.ghTester.utils.scm.JGitRemoteAccessible;
import com.talnoro.ghTester.utils.scm.JGitUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.EmptyProgressMonitor;

class JGitActionWithMultipleSelection extends Action {

    /**
     * Source of the current viewer selection, read anew on each getSelection call.
     */
    ISelectionProvider selectionProvider;
    /**
     * Project whose repository and Git directory are used whenever paths are resolved.
     */
    Project project;
    
    public JGitActionWithMultipleSelection(ISelectionProvider selectionProvider, Project project) {
        this.selectionProvider = selectionProvider;
        this.project = project;
    }
    
    @Override
    public void run() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void runWithEvent(ActionEvent event) {
        throw new UnsupportedOperationException();
    }

    protected final void buildEnableState() {
        boolean enable = computeEnableState();
        setEnabled(enable);
    }

    /**
     * True as soon as one selected root has at least one descendant; an empty or non-structured
     * selection gives false, and so do roots that have no descendants.
     */
    protected final boolean computeEnableState() {
        boolean enable = false;
        for (Map.Entry<IComponentNode, Collection<IComponentNode>> entry : getSelection().entrySet()) {
            enable = !entry.getValue().isEmpty();
            if(enable) {
                break;
            }
        }
        return enable;
    }

    protected final Map<IComponentNode, Collection<IComponentNode>> getSelection() {
        Map<IComponentNode, Collection<IComponentNode>> ret = new LinkedHashMap<>();

        // Anything other than a StructuredSelection yields an empty map.
        ISelection selection = selectionProvider.getSelection();
        if (selection instanceof StructuredSelection) {
            Iterator<?> it = ((IStructuredSelection) selection).iterator();
            Set<IComponentNode> roots = new HashSet<>();
            while (it.hasNext()) {
                Object singleSelection = it.next();
                // Elements that are not IComponentNode become null and are skipped.
                IComponentNode selectionRoot = getHierarchyNode(singleSelection);

                if (selectionRoot != null) {
                    // make sure we do not include a descendant node
                    if (!containsDescendant(roots, selectionRoot)) {
                        removeDescendants(roots, selectionRoot);
                        roots.add(selectionRoot);
                    }
                }
            }

            // Map order follows the HashSet's iteration, not the order of selection, even though
            // the map is a LinkedHashMap.
            for (IComponentNode root : roots) {
                ret.put(root, HierarchyNodeUtils.getDescendant(root));
            }
            return ret;
        }
        return ret;
    }

    protected final void removeDescendants(Set<IComponentNode> roots, IComponentNode selectionRoot) {
        Iterator<IComponentNode> rootIt = roots.iterator();
        while (rootIt.hasNext()) {
            if (HierarchyNodeUtils.isDescendant(rootIt.next(), selectionRoot)) {
                rootIt.remove();
            }
        }
    }

    protected final boolean containsDescendant(Set<IComponentNode> roots, IComponentNode node) {
        for (IComponentNode root : roots) {
            if (HierarchyNodeUtils.isDescendant(node, root)) {
                return true;
            }
        }
        return false;
    }

    protected final IComponentNode getHierarchyNode(Object singleSelection) {
        IComponentNode node = null;
        if (singleSelection instanceof IComponentNode) {
            node = (IComponentNode) singleSelection;
        }
        return node;
    }

    /**
     * Resolves the nodes' dependencies through DependenciesCheck and maps them to Git paths,
     * returned sorted and without duplicates; a Git instance for the project is created on each
     * call.
     */
    protected final Set<String> translateSelectionWithDependencies(Set<IComponentNode> keySet) throws IOException {
        TreeSet<String> result = new TreeSet<>();
        final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));
        result.addAll(JGitFileUtil.getGitPathFor(git, DependenciesCheck.collectAllDependencies(keySet, project)));
        return result;
    }
    
    /**
     * Asks JGitCommandUtil for rename entries among allTheResources and keeps each entry's new
     * path when its old path is in aheadResource. For example, a rename from a/x to b/x with a/x
     * in aheadResource adds b/x. GITDialog uses this to extend the set of files at risk.
     */
    final static protected List<String> extractNewPathForResourcesRenamedUsingAhead( List<String> aheadResource, List<String> allTheResources, Project project) throws IOException {
        List<String> result = new ArrayList<>();         
        final Git git = JGitUtil.createGitInstance(JGitProjectStatusUtil.getRepository(project), JGitProjectStatusUtil.getJGitDir(project));

        List<DiffEntry> diffs = JGitCommandUtil.extractRenamed(git, new EmptyProgressMonitor() {}, new ArrayList(allTheResources));
        for(DiffEntry diff : diffs) {
            // only keep the renames whose old path is one of the ahead resources
            if(aheadResource.contains(diff.getOldPath())) {
                result.add(diff.getNewPath());
            }
        }
        return result;
    }
    
    /**
     * Requires both the flag set by setEnabled and an accessible remote, so buildEnableState alone
     * cannot enable the action while the remote is unreachable.
     */
    @Override
    public boolean isEnabled() {
        if(super.isEnabled() && JGitRemoteAccessible.isRemoteAccessible()) {
            return true;
        }
        return false;
    }

	/**
	 * Delegates to JobStarterUtil, passing extractOldPathForResourcesRenamed through unchanged.
	 */
	protected Set<String> executeTranslateSelectionWithDependenciesJob(Component parent, Project project, Set<IComponentNode> keySet, boolean extractOldPathForResourcesRenamed) {
		return JobStarterUtil.executeTranslateSelectionWithDependenciesJob(parent, project, keySet, extractOldPathForResourcesRenamed);
	}
}
