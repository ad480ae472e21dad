/*
 * Tree node built by the node factories: a display name, the path of its parent folders and, on
 * the final node of a chain, the schema ID held as the Swing user object. insertSortedChild keeps
 * children ordered by name ignoring case, and compareTo reports only equality.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.lang.StringUtils;

public class SchemaNode extends DefaultMutableTreeNode implements Comparable<SchemaNode>{
	private String m_name;
	private String m_parentPath;

	public void setName(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}

	public void setSchemaId(String id) {
		// The ID lives in the user object, so getSchemaId casts it back and expects a String or
		// null.
		setUserObject(id);
	}

	public String getSchemaId() {
		return (String) getUserObject();
	}
	
	/**
	 * Returns 0 only when name, schema ID and parent path all match, null-safely through
	 * StringUtils.equals; every other case returns -1.
	 */
	public int compareTo(SchemaNode o) {
		 if ((StringUtils.equals(o.getName(), m_name)) 
				 && (StringUtils.equals(o.getSchemaId(), getSchemaId()))
				 && (StringUtils.equals(o.getParentPath(), m_parentPath))
		 ){
			 return 0;
		 } else {
			 return -1;
		 }
	}

	public String getParentPath() {
		return m_parentPath;
	}

	public void setParentPath(String parentPath) {
		m_parentPath = parentPath;
	}
	
	public void insertSortedChild(SchemaNode child) {
		// Defaults to the end, so a child whose name sorts after all current children is appended.
		int position = getChildCount();
		for (int i = 0; i < getChildCount(); i++) {
			SchemaNode orderedChild = (SchemaNode) getChildAt(i);
			if (child.getName().compareToIgnoreCase(orderedChild.getName()) == 0){
				position = i;
				// Inside the loop this node has children, so isLeaf() is false and an equal name
				// lands just after the first match: inserting A among a, c gives position 1.
				if (!isLeaf()) {
					position ++;
				}
				break;
			}
			// Any result below 1 here is negative, since equality was handled above; inserting B
			// among a, c stops at c, position 1.
			if (child.getName().compareToIgnoreCase(orderedChild.getName()) < 1){
				position = i;
				break;
			}
		}
		insert(child, position);
	}
}
