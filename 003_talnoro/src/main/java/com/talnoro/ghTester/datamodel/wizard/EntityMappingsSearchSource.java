/*
 * Makes the entity mappings tree table searchable. Each row's text is its identity name, entity
 * name and attribute name separated by tabs, and every hit of a search is selected.
 */
package com.talnoro.ghTester.datamodel.wizard;

import com.talnoro.find.AbstractTreeTableSearchSource;
import com.talnoro.ghTester.datamodel.create.EditableEntityNodeBeanImpl;
import com.talnoro.ghTester.datamodel.wizard.entity.Attribute;
import com.talnoro.ghTester.datamodel.wizard.entity.Entity;
import com.talnoro.ghTester.datamodel.wizard.model.EditableEntityNode;
import com.talnoro.ghTester.datamodel.wizard.model.Node;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Search source over the entity mappings treetable.
 */
class EntityMappingsSearchSource extends AbstractTreeTableSearchSource {

	EntityMappingsSearchSource(JTreeTable table, TreeTableModel model) {
		super(table, model);
	}
	
	@Override
	public int performSearch(String search) {
		int results = super.performSearch(search);
		
		// Every match becomes the table selection, not just the current hit.
		selectAllSearchResults();
		
		return results;
	}
	
	/**
	 * The cast expects every user object to be an EditableEntityNodeBeanImpl. Unmapped parts
	 * become empty strings, so a row with an entity but no attribute reads as name, tab, entity
	 * name, tab.
	 */
	protected String getTextFromNode(Object node) {
		EditableEntityNodeBeanImpl userObject = (EditableEntityNodeBeanImpl) ((DefaultMutableTreeNode) node).getUserObject();
		
        Node uo = (Node) ((DefaultMutableTreeNode) node).getUserObject();
        String entity = "";
        String attribute = "";
        if (uo.isEditable()) {
        	EditableEntityNode en = (EditableEntityNode) uo.asEditable();
            Entity e = en.getEntity();
            entity = e!=null ? e.name() : "";
            Attribute a = en.getAttribute();
            attribute = a!=null ? a.name() : "";
        }
        
		return userObject.getIdentity().getName() +"\t" + entity + "\t" + attribute;
	}
	
	public String getShortDescription() {
		return GHMessages.EntityMappingsSearchSource_schemaPath;
	}

}
