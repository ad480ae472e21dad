/*
 * Stand-in for ILOG JViews Diagrammer (commercial diagramming renderer, not served by any
 * registry): a plain stand-in that holds what the program gives it and paints it simply.
 */
package ilog.views.diagrammer.application;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** A tree of the objects of a diagram; this stand-in starts empty. */
public class IlvDiagrammerTree extends JTree {

	public IlvDiagrammerTree() {
		super(new DefaultTreeModel(new DefaultMutableTreeNode()));
		setRootVisible(false);
	}
}
