/*
 * Presents a project's resources to a JTree, starting at the project root and listing each
 * container's members through the optional filter. Members are fetched again on every call and
 * nothing is cached. getChild, getChildCount and getIndexOfChild therefore rely on members()
 * returning the same order each time. Non-containers have no children.
 */
package com.talnoro.ghTester.gui.project;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.scm.ResourceFilters;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class ProjectTreeModel implements TreeModel {

	/**
	 * Listeners are only stored and removed here. No method in this class fires model events, so
	 * the tree sees changes only when it queries again.
	 */
	private final List<TreeModelListener> m_listeners = new ArrayList<TreeModelListener>();
	private final Project m_project;
	private final ResourceFilter m_resourceFilter;

	public ProjectTreeModel(Project project, ResourceFilter filter) {
		m_project = project;
		m_resourceFilter = filter;		
	}
	
	public ResourceFilter getResourceFilter() {
		return m_resourceFilter;
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		// Adding the same listener twice keeps a single entry.
		if(! m_listeners.contains(l)){
			m_listeners.add(l);
		}
	}

	@Override
	public Object getChild(Object parent, int index) {
		IResource[] resources = getResources((IResource) parent);
		// An index beyond the filtered members throws ArrayIndexOutOfBoundsException.
		return resources[index];
	}

	@Override
	public int getChildCount(Object parent) {
		IResource[] resources = getResources(((IResource) parent));
		return resources.length;
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		IResource[] resources = getResources((IResource) parent);
		for(int i=0; i<resources.length; i++) {
			// Matches by identity, so child must be the very object that members() returns.
			// Otherwise the result is -1.
			if(resources[i] == child) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object getRoot() {
		return m_project.getRoot();
	}

	private IResource[] getResources(IResource parent) {
		if(parent instanceof IContainer) {
			if(getResourceFilter() != null) {
				try {
					// A CoreException from members() is rethrown unchecked, since TreeModel
					// methods cannot declare it.
					return ResourceFilters.apply(getResourceFilter(), ((IContainer)parent).members());
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
			}
			else {
				try {
					return ((IContainer)parent).members();
				} catch (CoreException e) {
					throw new RuntimeException(e);
				}
			}
		}
		else {
			return new IResource[0];
		}
	}

	@Override
	public boolean isLeaf(Object node) {
		// Leaf status depends only on type, so an empty folder still shows as expandable.
		return (! (node instanceof IContainer));
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		m_listeners.remove(l);
	}

	
	
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		// do nothing
	}

}
