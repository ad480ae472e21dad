/*
 * Keeps one shared Swing list of the workspace's model.ecore files found under a top-level
 * DataModels folder of a project. init walks the whole workspace once, treating every file as
 * added; resourceChanged then applies workspace deltas through the same visit method, adding files
 * on ADDED and removing them on REMOVED. List changes run on the Swing event thread, and name and
 * valueOf map between a file and its model name, which is the parent folder's path inside
 * DataModels.
 */
package com.talnoro.ghTester.datamodel.ui;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * OBJECTIVE: Add any model in a project's DataModels folder to the list. Remove it when the
 * resource gets deleted.
 */
@SuppressWarnings("serial")
public class DataModelItems extends DefaultListModel implements IResourceChangeListener {

	public static final DataModelItems INSTANCE = new DataModelItems();

	private DataModelItems() {

	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			event.getDelta().accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					return DataModelItems.this.visit(delta.getResource(), delta.getKind());
				}
			});
		} catch (CoreException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void addElement(Object paramObject) {
		if (!this.contains(paramObject)) {
			super.addElement(paramObject);
		}
	}

	public void init(IWorkspaceRoot root) {
		try {
			root.accept(new IResourceVisitor() {
				@Override
				public boolean visit(IResource resource) throws CoreException {
					return DataModelItems.this.visit(resource, IResourceDelta.ADDED);
				}
			});
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether the walk should go into the resource's children. Projects are entered, a
	 * project's direct children only when named DataModels, and model.ecore files are added or
	 * removed by kind but not entered; other kinds, such as CHANGED, leave the list alone. The
	 * workspace root has no parent, so it falls through to true.
	 */
	protected boolean visit(IResource resource, int kind) {
		if (resource instanceof IProject) {
			return true;
		}
		if (resource != null && resource.getParent() instanceof IProject) {
			return "DataModels".equals(resource.getName()); // must extend from IContainer to get Children
		}
		if (resource instanceof IFile && "model.ecore".equals(resource.getName())) {
			switch(kind) {
				case IResourceDelta.ADDED:
					addElementLater(resource);
					break;
				case IResourceDelta.REMOVED:
					removeElementLater(resource);
					break;
			}
			return false;
		}
		return true;
	}

	private void removeElementLater(final IResource resource) {
		// These changes fire ListDataListener events that Swing components read, so they run on
		// the event thread, directly when already on it.
		if (SwingUtilities.isEventDispatchThread()) {
			removeElement(resource);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					removeElement(resource);
				}
			});
		}
	}

	private void addElementLater(final IResource resource) {
		if (SwingUtilities.isEventDispatchThread()) {
			addElement(resource);
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					addElement(resource);
				}
			});
		}
	}

	public Object valueOf(String name) {
		if (name == null) { return null; }
		// Linear search over the current items by derived name; null when nothing matches.
		for(Object item : this.toArray()) {
			if (name.equals(name(item))) {
				return item;
			}
		}
		return null;
	}

	public String name(Object item) {
		if (item == null) {
			return null;
		}
		// Items must be IFile, or the cast throws. Example: DataModels/orders/model.ecore in a
		// project has parent path DataModels/orders and name orders; a model.ecore placed directly
		// in DataModels keeps the name DataModels.
		final IFile file = IFile.class.cast(item);
		final IContainer parent = file.getParent();
		final IPath path = parent.getProjectRelativePath();
		final String label = path.toString();
		final String strip = "DataModels/";

		if (label.startsWith(strip)) {
			return label.substring(strip.length());
		}
		return label;
	}

	/**
	 * @return <code>true</code> if the model name is already in use.
	 */
	public boolean contains(String name) {
		if (valueOf(name) != null) {
			return true;
		}
		return false;
	}
}
