/*
 * Backs a three-column tree table over a message field tree: column 0 shows the node itself,
 * column 1 the chosen contents type and column 2 that type's value. The constructor walks the tree
 * once and builds two maps keyed by display path, one holding a NodeContentsValueType per eligible
 * field and one holding the field node. Table edits go through setValueAt into those value types,
 * and getContentsMappings later reads the selected commands back out. A usage map keyed by parent
 * display path, given through setUsageMap, blocks editing and drops fields from the result where
 * its entry is false.
 */
package com.talnoro.ghTester.component.model.testgeneration.wizard;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.PathNode;
import com.talnoro.ghTester.component.model.testgeneration.ContentsTypeRules;
import com.talnoro.ghTester.component.model.testgeneration.IContentsCommand;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ContentsTreeModel extends AbstractMEPTreeModel {
	
	private final Map<String, IContentsValueType> m_dataModel = new HashMap<String, IContentsValueType>();
	/**
	 * Keyed by the display path of a field's parent node; null until setUsageMap is called.
	 */
	private Map<String, Boolean> m_usage;
	private final Map<String, MessageFieldNode> m_nodes = new HashMap<String, MessageFieldNode>();
	
	public ContentsTreeModel(MessageFieldNode root) {
		super(root);
		X_initialiseDataModel(root);
	}
	
	/*
	 * Method to retrieve the currently configured mappings as a map 
	 */
	public Map<String, IContentsCommand> getContentsMappings() {
		Map<String, IContentsCommand> selectedTypes = new HashMap<String, IContentsCommand>();
		// m_usage must already be set here, because X_use reads it without a null check; paths are
		// taken from getIncludedPaths over the node map.
		for (String key : getIncludedPaths(m_nodes)) {
			if (X_use(key)) {
				selectedTypes.put(key, m_dataModel.get(key).getSelectedType());
			}
		}
		return selectedTypes;
	}
	
	public void setUsageMap(final Map<String, Boolean> usage) {
		m_usage = usage;
	}
	
	private boolean X_use(String path) {
		MessageFieldNode node = m_nodes.get(path);
		// Usage is decided by the parent's display path, so all siblings are kept or dropped
		// together, and a parent with no entry counts as used.
		Boolean use = m_usage.get(MessageFieldNodePath.getDisplayPath((PathNode) node.getParent()));
		if (use == null) {
			return true;
		}
		return use.booleanValue();
	}

	@Override
	public Class getColumnClass(int column) {
		// Column 0 reports TreeTableModel.class, which marks it as the tree column for the tree
		// table.
		switch(column) {
			case 1:
				return IContentsValueType.class;
			case 2:
				return String.class;
			default:
				return TreeTableModel.class; 
		}
	}

	public String getColumnName(int column) {
		// Any column other than 1 and 2, including the tree column 0, gets the message heading.
		switch(column) {
			case 1:
				return GHMessages.ContentsTreeModel_type;
			case 2:
				return GHMessages.ContentsTreeModel_value;
			default:
				return GHMessages.ContentsTreeModel_message; 
		}
	}

	public Object getValueAt(Object node, int column) {
		MessageFieldNode messageNode = (MessageFieldNode)node;
		final String nodePath = MessageFieldNodePath.getDisplayPath(messageNode);
		switch (column) {
			case 1:
				return m_dataModel.get(nodePath);
			case 2:
				// Message nodes and xmlns declarations have no entry in the data model, so their
				// value cell stays empty.
				if (m_dataModel.containsKey(nodePath)) {
					return m_dataModel.get(nodePath).getSelectedType().getValue();
				} else {
					return null;
				}
			
			default:
				return node;
		}
	}
	
	public void setValueAt(Object aValue, Object node, int column) {
		MessageFieldNode messageNode = (MessageFieldNode)node;
		String nodePath = MessageFieldNodePath.getDisplayPath(messageNode);
		if (column == 1) {
			m_dataModel.get(nodePath).setSelectedType((IContentsCommand)aValue);
			
		} else if (column == 2) {
			// aValue must be non-null and the path present in the data model; the text is stored
			// on the currently selected command, not on the node itself.
			m_dataModel.get(nodePath).getSelectedType().setValue(aValue.toString());
		}
		
	}

	public boolean isCellEditable(Object node, int column) {
		// the tree column is always editable; other cells only for nodes in the data model
		boolean ret = false;
		MessageFieldNode messageNode = (MessageFieldNode) node;
		String nodePath = MessageFieldNodePath.getDisplayPath(messageNode);
		if (column == 0) {
			return true;
		} else if (column==1) {
			ret = m_dataModel.containsKey(nodePath);
		} else if (column ==2) {
			if (m_dataModel.containsKey(nodePath)) {
				ret= m_dataModel.get(nodePath).getSelectedType().isEditable();
			}
		}
		
		// A false usage entry for the parent disables editing, while a missing entry or an unset
		// map leaves the computed result unchanged.
		if (ret && m_usage != null) {
			Boolean use = m_usage.get(MessageFieldNodePath.getDisplayPath((PathNode) messageNode.getParent()));
			if (use != null && use.booleanValue() == false) {
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns true if the node is of the form [...]xmlns['...'].
	 * 
	 * @param node
	 *            The node to check.
	 * @return true if it is a xmlns declaration. False otherwise.
	 */
	private boolean X_isXMLNSDeclaration(MessageFieldNode node) {
		boolean isDec = false;
		if (node.isMessage() == false) {
			String name = node.getName();
			String metaType = node.getMetaType();
			// Only the prefix is checked, so both "xmlns" and "xmlns:soap" match when the meta
			// type is xml.Attribute; message nodes never match.
			boolean hasXMLNSDeclarationPrefix = name != null
			&& name.startsWith("xmlns"); //$NON-NLS-1$
			boolean isXMLAttribute = metaType != null
					&& metaType.equals("xml.Attribute"); //$NON-NLS-1$
			isDec = hasXMLNSDeclarationPrefix && isXMLAttribute;
		}
		return isDec;
	}
	
	/**
	 * Recursively iterates through the tree generating the map of nodes
	 */
	private void X_initialiseDataModel(MessageFieldNode node) {
		String nodePath = MessageFieldNodePath.getDisplayPath(node);		
		
		// Message nodes and xmlns declarations get no entry; when two nodes share a display path,
		// the first one reached in this depth-first walk is kept.
		if ((node.isMessage() == false) && 
			(X_isXMLNSDeclaration(node) == false) && 
			(m_dataModel.containsKey(nodePath) == false))
		{
			// populate the data structure if needed
			m_dataModel.put(nodePath, new NodeContentsValueType(node));
			m_nodes.put(nodePath, node);
		}
		// Children are visited even when this node was skipped, so fields beneath a message node
		// are still registered.
		for (MessageFieldNode child : node.getChildren()) {
			X_initialiseDataModel(child);
		}
	}
	
	
	
	
	/**
	 * Holds one field's contents type choice; the default is the first type ContentsTypeRules
	 * returns, so an empty list makes construction fail with IndexOutOfBoundsException.
	 */
	private class NodeContentsValueType implements IContentsValueType {
		
		private final MessageFieldNode m_node;
		private IContentsCommand m_selectedType;
		private List<IContentsCommand> m_supportedTypes;
		
		public NodeContentsValueType(MessageFieldNode node) {
			this.m_node = node;
			//set initial value
			setSelectedType(getSupportedTypes().get(0));
		}
		
		public IContentsCommand getSelectedType() {
			return m_selectedType;
		}

		public void setSelectedType(IContentsCommand selectedType){
			m_selectedType = selectedType;
		}


		public List<IContentsCommand> getSupportedTypes() {
			
			// Supported types are computed once and cached, so later calls return the same list
			// instance.
			if(m_supportedTypes == null){
				m_supportedTypes = ContentsTypeRules.getSupportedTypes(m_node);
			}
			return m_supportedTypes;
		}
	}

}
