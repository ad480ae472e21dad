/*
 * Tree model contract for the schema source tree: look up, test, add, remove and refresh sources
 * by id.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public interface SchemaSourceTreeModel extends TreeModel {

    public TreePath getTreePath(String name);

	public boolean contains(String sourceName);

	public void addSource(String name);

	public void removeSource(String name);

    public void refreshSource(String schemaId);
}
