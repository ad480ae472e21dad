/*
 * A node for the schema tree that keeps the schema ID as its user object, next to a display name
 * and a parent path. Nodes are ordered by those three values, and children can be inserted sorted
 * by name, ignoring case.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.builder.CompareToBuilder;

public class SchemaNode extends DefaultMutableTreeNode implements Comparable<Object> {

	private static final long serialVersionUID = 1L;
    private String m_name;
    private String m_parentPath;
	public void setName(String name) {
		this.m_name = name;
	}

	public String getName() {
		return m_name;
	}
	
	public void setSchemaId(String name) {
		super.setUserObject(name);
	}
	
	public String getSchemaId(){
		return (String) super.getUserObject();
	}

	/**
	 * Compares name, then schema ID, then parent path; the tree model treats a result of zero as
	 * the same node and reuses it.
	 */
	public int compareTo(Object o) {
		SchemaNode n = (SchemaNode) o;
		return new CompareToBuilder().
			append(m_name, n.getName()).
			append(getSchemaId(), n.getSchemaId()).
			append(m_parentPath, n.getParentPath()).
			toComparison();
	}
	
	public String getParentPath() {
		return m_parentPath;
	}
	
	public void setParentPath(String parentPath) {
		this.m_parentPath = parentPath;
	}
	
	/**
	 * Inserts before the first child whose name is greater, ignoring case; an equal name goes just
	 * after the first matching child, since inside the loop this node has children and so is not a
	 * leaf. With children alpha and gamma, beta lands at index 1; with no children, index 0.
	 */
	void insertSortedChild(SchemaNode child){
		int index = getChildCount();

		for (int i=0; i<getChildCount(); i++) {
			SchemaNode orderedChild = (SchemaNode)getChildAt(i);
			
			if(child.getName().compareToIgnoreCase(orderedChild.getName()) == 0 ){
				index = i;
				if(!isLeaf()){
					index++;
				}
				break;
			}
			if(child.getName().compareToIgnoreCase(orderedChild.getName()) < 1){
				index = i;
				break;
			}
		}
		insert(child, index);
	}
}
