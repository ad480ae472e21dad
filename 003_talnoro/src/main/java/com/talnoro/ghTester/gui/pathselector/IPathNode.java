package com.talnoro.ghTester.gui.pathselector;

import java.util.List;

/**
 * This interface represents the nodes in the directory tree.
 */
public interface IPathNode {

	/**
	 * Grouping nodes built by the tree have a null path.
	 */
	public String getPath();
	
	public void addChild( IPathNode child );
		
	public List<IPathNode> getChildren();
	
	/**
	 * @return true if this is a file.
	 */
	public boolean isLeaf();

	public String getDisplayName();
	
}
