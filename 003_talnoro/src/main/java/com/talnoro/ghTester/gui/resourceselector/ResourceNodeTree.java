/*
 * A JTree over resource nodes whose root is hidden, so the root's children appear as top-level
 * rows. Hovering a non-directory ResourceNode shows its resource path as the tooltip. Expansion
 * state can be saved and restored as a list of SelectorNode serialised paths, and a resource can
 * be selected by its path through a depth-first walk of the model. A private renderer draws each
 * ResourceNode with its own icon and display name.
 */
package com.talnoro.ghTester.gui.resourceselector;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class ResourceNodeTree extends JTree {
	public ResourceNodeTree(Project project,  TreeModel model) {
		super(model);
		setRootVisible( false );
		setShowsRootHandles( true );
		setCellRenderer(new ResourceNodeTreeCellRenderer() );

		// Recomputed on each mouse move, so the tooltip follows the row under the pointer.
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
			    TreePath path = getPathForLocation(e.getX(), e.getY());
			    if (path != null && path.getLastPathComponent() != null && path.getLastPathComponent() instanceof ResourceNode) {
			        ResourceNode node = (ResourceNode) path.getLastPathComponent();

			        // Directories, non-ResourceNode rows and empty space fall through and clear
			        // the tooltip.
			        if  (!node.isDirectory()) {
		                setToolTipText(node.getResourcePath());
		                return;
			        }
			    }

                setToolTipText(null);
			}
		});
	}

	/**
	 * Collects only expanded nodes that are SelectorNodes; other expanded nodes are skipped, and
	 * the result is the list setExpandedPaths accepts.
	 */
	public String[] getExpandedPaths() {
		ArrayList<String> paths = new ArrayList<>();

		Enumeration e = getExpandedDescendants(new TreePath(getModel().getRoot()));
		while (e.hasMoreElements()) {
			TreePath path = (TreePath)e.nextElement();
			Object node = path.getLastPathComponent();
			if (node instanceof SelectorNode) {
				paths.add(((SelectorNode)node).getSerialisedPath());
			}
		}

		return paths.toArray(new String[0]);
	}

	/**
	 * Sets the selected resource, that has the given path/name, as selected for this tree.
	 * If the path is null, nothing is selected.
	 *
	 * @param resourcePath
	 * @return true if path was successfully set
	 */
	public boolean setSelectedResource(String resourcePath) {
		// Returns false for a null path or when no node in the model has this resource path.
		if (resourcePath != null) {
		    TreeNode root = (TreeNode) getModel().getRoot();
		    if( X_setSelectedResource( new TreePath( root ), resourcePath ) )
		    {
		        return true;
		    }
		}
		return false;
	}

	/**
	 * Walks the whole subtree, expanding each SelectorNode whose serialised path equals any entry
	 * and descending into every child whether or not it matched; a null array expands the entire
	 * tree instead.
	 */
	public void setExpandedPaths(TreePath parent, String[] paths) {
		 if ( paths != null){
			TreeNode node =(TreeNode)parent.getLastPathComponent();
			if (node instanceof SelectorNode) {
			    SelectorNode sn = (SelectorNode) node;
				for(int i=0; i<paths.length; i++) {
					if (sn.getSerialisedPath() != null && sn.getSerialisedPath().equals(paths[i])) {
					  expandPath(parent);
					}
				}
			}

			if (node.getChildCount() >= 0) {
				for (Enumeration e=node.children(); e.hasMoreElements(); ) {
					TreeNode n = (TreeNode)e.nextElement();
					TreePath path = parent.pathByAddingChild(n);
					setExpandedPaths(path, paths);
				}
			}
		 } else {
		     expandAll(this, true );
		 }
	}

	public void expandAll(JTree tree, boolean expand) {
	    TreeNode root = (TreeNode)tree.getModel().getRoot();

	    X_expandAll(tree, new TreePath(root), expand);
	}

	/**
	 * Recurses into every child before acting on the node itself, so a call on the root expands or
	 * collapses each node in the model.
	 */
	private void X_expandAll(JTree tree, TreePath parent, boolean expand) {
	    // Traverse children
	    TreeNode node = (TreeNode)parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
	      for (Enumeration e=node.children(); e.hasMoreElements(); ) {
	        TreeNode n = (TreeNode)e.nextElement();
	        TreePath path = parent.pathByAddingChild(n);
	        X_expandAll(tree, path, expand);
	      }
	    }

	    // Expansion or collapse must be done bottom-up
	    if (expand) {
	      tree.expandPath(parent);
	    } else {
	      tree.collapsePath(parent);
	    }
	}

	/**
	 * Depth-first in child order; the !returnVal loop condition stops at the first match, so only
	 * one node is selected. ResourceTypeNode instances are never selected, even if their path
	 * matches, and a match replaces the current selection.
	 */
	private boolean X_setSelectedResource(TreePath parent, String resourcePath ) {
	    TreeNode node = (TreeNode)parent.getLastPathComponent();

	    if (node instanceof ResourceNode && !(node instanceof ResourceTypeNode)) {
	        ResourceNode rn = (ResourceNode) node;
	        if ( rn.getResourcePath() != null && rn.getResourcePath().equals(resourcePath)) {
	            expandPath(parent);
	            setSelectionPath(parent);
	            return true;
	          }
	    }
        boolean returnVal = false;
        if (node.getChildCount() >= 0) {
            for (Enumeration e=node.children(); e.hasMoreElements() && !returnVal; ) {
              TreeNode n = (TreeNode)e.nextElement();
              TreePath path = parent.pathByAddingChild(n);
              returnVal = X_setSelectedResource( path, resourcePath );
            }
          }
        return returnVal;
	}

	/**
	 * The default renderer runs first to set up colours and default icons; a node's own icon
	 * replaces the default only when GeneralGUIUtils resolves it to a non-null icon.
	 */
	private class ResourceNodeTreeCellRenderer extends DefaultTreeCellRenderer {
	    @Override
	    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

	        if (value instanceof ResourceNode) {
	            ResourceNode node = (ResourceNode) value;

	            // Set Icon
	            if (GeneralGUIUtils.getIcon(node.getIconPath()) != null) {
	                setIcon(GeneralGUIUtils.getIcon(node.getIconPath()));
	            }

	            // Set text
	            this.setText(node.getDisplayName());
	        }
	        return this;
	    }
	}
}
