package com.talnoro.ghTester.environment.ui;

import com.talnoro.node.DefaultNode;
import com.talnoro.utils.tokenizer.TokenizerObject;

/**
 * Environment variable tree node. Its name is the last '/' segment of the variable name, and its
 * children are kept ordered by name, ignoring case.
 */
public class EnvNode extends DefaultNode<EnvNode> implements TokenizerObject {

	private int m_status = 0;

	private String m_value;

	private String m_description;

	private String m_name;

	private String m_variableName;

	public EnvNode(String variableName) {
		// The name and variable name are the same string, value and description are null, and
		// status is 0.
		this(variableName, variableName, null, null, 0);

	}

	public EnvNode(String name, String variableName, String value, String description, int status) {
		this.m_name = name;
		this.m_variableName = variableName;
		this.m_value = value;
		this.m_description = description;
		this.m_status = status;

	}

	public EnvNode(String name, String variableName, String value, String description, int status,
			String inheritedFrom) {
		this(name, variableName, value, description, status);
	}


	public String getDescription() {
		return m_description;
	}

	public void setDescription(String description) {
		m_description = description;
	}

	public String getValue() {
		return m_value;
	}

	public void setValue(String value) {
		m_value = value;
	}

	/**
	 * @return the name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @param variableName
	 *            the variableName to set
	 */
	public void setVariableName(String variableName) {
		m_variableName = variableName;

		// For example, "a/b/c" gives the name "c". With no '/', the whole variable name becomes
		// the name.
		int index = m_variableName.lastIndexOf('/');

		if (index != -1) {
			m_name = m_variableName.substring(index + 1, m_variableName.length());
		} else {
			m_name = m_variableName;
		}

	}

	/**
	 *
	 * @return the fully qualified name for this variable
	 */
	public String getVariableName() {
		return m_variableName;
	}

	/**
	 * @return the status.
	 */
	public int getStatus() {
		return m_status;
	}

	/**
	 * @param status
	 *            the m_status to set
	 */
	public void setStatus(int status) {
		this.m_status = status;
	}

	/**
	 * Implements the {@link TokenizerObject} interface, used
	 * to store the built env tree for fast lookup later.
	 * 
	 * @param node
	 *            the tokenizer object
	 */
	@Override
	public void append(TokenizerObject node) {
		addChild((EnvNode) node);
	}

	@Override
	public void addChild(EnvNode newNode, int index) {
		// The caller's index is ignored. The position is recomputed so the children stay ordered.
		index = getChildCount();

		for (int i = 0; i < getChildCount(); i++) {

			EnvNode orderedChild = getChild(i);

			// A name equal ignoring case goes at the matching position, or one after it when this
			// node is not a leaf.
			if (newNode.getName().equalsIgnoreCase(orderedChild.getName())) {
				index = i;
				if (!isLeaf()) {
					index++;
				}
				break;
			} else if (newNode.getName().compareToIgnoreCase(orderedChild.getName()) < 1) {
				index = i;
				break;
			}

		}

		super.addChild(newNode, index);
	}

	/**
	 * Implements the {@link TokenizerObject} interface, used to store the built
	 * env tree for fast lookup later.
	 * 
	 * @param token
	 *            the key of the object
	 * @return the object irrespective of type
	 */
	@Override
	public TokenizerObject contains(String token) {
		EnvNode toReturn = null;
		// lookup
		for (int i = 0; i < getChildCount(); i++) {
			EnvNode item = getChild(i);

			// Only children that have children of their own can match, and names are compared
			// case-sensitively, unlike the ordering in addChild.
			if (item.getChildCount() > 0) {
				if (item.getName().equals(token)) {
					toReturn = item;
					break;
				}
			}

		}

		return toReturn;
	}

	@Override
	public boolean isLeaf() {
	    boolean toReturn = false;

		// A parentless node is never a leaf, even with no children, so a root always counts as a
		// branch.
		if (!super.isLeaf() || getParent() == null) {
			return toReturn;
	    }

		toReturn = true;
	    
	    return toReturn;
	}

	/**
	 * Returns the name for the UI.
	 */
	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public boolean equals(Object obj) {
		EnvNode node = (EnvNode) obj;		
		// Equality uses the fully qualified variable name and leaf state only; value, description
		// and status are ignored.
		boolean areBothSameStructure = (isLeaf() == node.isLeaf());
		boolean areSameName = getVariableName().equals(node.getVariableName());
		
		if (areBothSameStructure && areSameName) {
			return true;
		}
		return false;
	}

}
