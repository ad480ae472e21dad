package com.talnoro.ghTester.schema.wizard.selection.project;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A {@link TreeModel} interface that holds schema sources and exposes methods
 * for indexing the elements for fast access to nodes in the tree view.
 */
interface SchemaSourceTreeModel extends TreeModel {
	
    /**
     * Gets the {@link TreePath} which points to the node with the specified
     * schema ID.
     */
    TreePath getTreePath(String schemaID);

    /**
     * True iff the source with the specified ID is contained in the model.
     * @param schemaID The ID to look for 
     * @return True iff the source with the specified ID is held in the model
     */
    boolean contains(String schemaID);

    /**
     * An additive operation where a source is added to the tree model
     * @param id The  ID of the source to add
     */
    void addSource(String id);
    
    /**
     * A remove operation where the source is removed from the model
     * @param id The ID of the source to remove
     */
    void removeSource(String id);
    
    /**
     * A refresh operation which simply replaces a named source in the
     * tree model. 
     * @param id The ID of the source to update
     */
    void refreshSource(String id);
    
}
