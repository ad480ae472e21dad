/*
 * Rules for the requirements component tree: which nodes can be renamed, deleted, double-clicked
 * or given a context menu, and where new resources and dropped data may go. Only message resources
 * can be added, and only under an operation, service component or grouping node, or a node with
 * the testable behaviour. Only grouping and message nodes can be renamed or deleted, and context
 * menus come from RequirementsMenuCreator for the first selected node.
 */
package com.talnoro.ghTester.requirements.ui;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferUtils;
import com.talnoro.ghTester.component.ui.transfer.SerialisedActionDefinitionsProvider;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.TransferHandler;

class RequirementsInputStrategy extends DefaultComponentTreeInputStrategy {

	private static final String MSG_TYPE = "message_resource";
	private static final String OP_TYPE = "operation_resource";
	private static final String SC_TYPE = "service_component_resource";
	private static final String F_TYPE = "grouping_resource";
	@Override
	public boolean offerPerspectiveChange(IComponentNode _node) {
		// Returns true for every node.
		return true;
	}
	
	@Override
	public boolean canAddToLocation(IComponentNode targetNode, String resourceType) {
		if (resourceType.equals(MSG_TYPE)) {
			// First looks for an ancestor-or-self of operation, service component or grouping
			// type; a node outside all of these passes only if itself or an ancestor has the
			// testable behaviour.
			boolean canAdd = ComponentTreeUtils.getAncestorOrSelfOfItemType(targetNode, OP_TYPE, SC_TYPE, F_TYPE ) != null;
			if (!canAdd) {
    			IComponentNode testableAncestor = ComponentTreeUtils.getAncestorOrSelfOfItemTypeBasedOnBehaviours(targetNode, Arrays.asList("testable"));
    			if(testableAncestor == null ){
    				return false;
    			}
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean canRename(IComponentNode node) {
		// Rename follows exactly the same rule as delete.
		return canDelete(node);
	}

	@Override
	public boolean canDelete(IComponentNode node) {
		String type = node.getType();
		// equals is called on the node type, so a node's type must not be null.
		if (type.equals(F_TYPE) || type.equals(MSG_TYPE)) {
			return true;
		}
		
		return false;
	}

	@Override
	public IMenuCreator getMenuPopulator(ComponentTree tree, List<IComponentNode> nodes) {
		if (!nodes.isEmpty()) {
			// Only the first node decides the menu, even when several are selected; an empty list
			// gives no menu.
			return new RequirementsMenuCreator(tree, nodes.get(0));
		}
		
		return null;
	}

	@Override
	public boolean canDoubleClick(IComponentNode node) {
		 return node.getType().equals(MSG_TYPE);
	}

	@Override
	public boolean supportsDragAndDrop() {
	    return true;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support, List<String> error) {
		// The default checks run first, and any failure there rejects the drop.
		if (!super.canImport(support, error)) {
			return false;
		}

		ComponentTree tree = (ComponentTree) support.getComponent();
		IComponentNode tn = ComponentTreeTransferUtils.getTargetNode(support, tree);
		List<IComponentNode> sourceNodes = ComponentTreeTransferUtils.getSourceNodes(support, tree);
		// with no source nodes, accept serialised action definitions
		if (sourceNodes == null || sourceNodes.isEmpty()) {
			// Accepted only if the flavor data is a SerialisedActionDefinitionsProvider; a missing
			// flavor or an IOException rejects the drop, while any other data falls through to the
			// checks below.
			try {
				Object data = support.getTransferable().getTransferData(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR);
				if (data instanceof SerialisedActionDefinitionsProvider) {
					return true;
				}
			} catch (UnsupportedFlavorException e) {
				return false;
			} catch (IOException e) {
				return false;
			}
		}
		
		// Drops of tree nodes need both a target node and a source list.
		if (tn == null || sourceNodes == null) {
			return false;
		}

		return true;
	}
}
