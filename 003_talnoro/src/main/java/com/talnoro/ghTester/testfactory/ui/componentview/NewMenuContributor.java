/*
 * Builds the "New" context submenu of the component tree for the first selected node. One primary
 * NewMenuGroup puts its items inline, and each other applicable group is added as its own submenu.
 * fill tries these cases in order: a logical grouping root (folder and suite items only), an
 * ancestor whose virtual template type is mapped in TYPE_TO_GROUP, an ancestor of the
 * database-stub type (STUB), and finally a container or testable node (FOLDERS). The static
 * fillTest and fillContractTest are called back by the TEST and CONTRACT_TEST constants of
 * NewMenuGroup. The contributor is a stateless singleton, and its lookup tables are static.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class NewMenuContributor implements MenuContributor {
	
	/**
	 * Groups that may appear as submenus below the primary items: every constant except FOLDERS,
	 * PERF_TEST and TEST_SUITE, that is TEST, CONTRACT_TEST, STUB, TEMPLATE, TEST_DATA and
	 * MESSAGES. EnumSet iterates in declaration order, so the submenus follow the order of
	 * NewMenuGroup's constants.
	 */
	private static final Set<NewMenuGroup> SECONDARY_GROUPS = EnumSet.complementOf( EnumSet.of( NewMenuGroup.FOLDERS,NewMenuGroup.PERF_TEST, NewMenuGroup.TEST_SUITE ) );
	/**
	 * Maps a virtual template type name to the group used as primary; a type not in the map falls
	 * through to the later checks in fill.
	 */
	private static final Map<String,NewMenuGroup> TYPE_TO_GROUP;
	private static final MenuContributor INSTANCE = new NewMenuContributor();
	
	static  {
		Map<String, NewMenuGroup> temp = new HashMap<String, NewMenuGroup>();
		temp.put("test", NewMenuGroup.TEST);
		temp.put("stub", NewMenuGroup.STUB);
		temp.put("template", NewMenuGroup.TEMPLATE);
		temp.put("testdata", NewMenuGroup.TEST_DATA);
		temp.put("performance", NewMenuGroup.PERF_TEST);
		temp.put("suite", NewMenuGroup.TEST_SUITE);
		temp.put("requirements", NewMenuGroup.MESSAGES);
		
		TYPE_TO_GROUP = Collections.unmodifiableMap(temp);
	}
	
	private NewMenuContributor() {
		//private
	}
	
	public static MenuContributor getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void fill(JMenu menu, ComponentTree tree, IComponentNode[] nodes) {
		// From here on menu refers to the new child submenu, so all items, and the disabling at
		// the end, go to it rather than to the menu passed in.
		menu = MenuUtils.fillChildMenu( menu, GHMessages.NewMenuContributor_new  );
		
		// Delegates to the appropriate NewMenuGroup to fill in menu items for the first node.
		// Not all IComponentNode types have a behaviour and so cannot be tested/stubbed/templated;
		// for those no group is filled in.
		String type = nodes[0].getType();
		
		// A logical grouping node, or a test suite directly under one, gets only a folder item and
		// a new-suite item with a separator between them; no NewMenuGroup is used.
		if(X_addingToLogicalRoot(nodes[0], type)) {
			MenuUtils.add(menu, tree, "FOLDER");
			MenuUtils.separator( menu );
			MenuUtils.add(menu, tree, "SUITE_NEW");
		} else {
			final String virutalType = MenuUtils.getAncestorOfType(nodes[0], ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES);
			final String databaseStub = MenuUtils.getAncestorOfType(nodes[0], "datbase_stub_resource");
			// A mapped virtual type wins over a database-stub ancestor; for example, when the
			// found virtual type is "testdata", TEST_DATA items go inline and the other secondary
			// groups become submenus.
			if(TYPE_TO_GROUP.containsKey(virutalType)) {
				X_fill(menu, tree, nodes[0],TYPE_TO_GROUP.get(virutalType));
			}else if (databaseStub != null){
				X_fill(menu, tree, nodes[0],NewMenuGroup.STUB);
			}
			else {
				// Otherwise only container nodes outside any virtual template, or nodes whose own
				// type has testable behaviour, get FOLDERS as primary; any other node leaves the
				// New submenu empty.
				if (X_isContainer(nodes[0])  || ComponentTreeUtils.hasTestableBehaviour(type)) {
					X_fill(menu, tree, nodes[0],NewMenuGroup.FOLDERS);
				}
			}
		}		
		// An empty New submenu is kept but greyed out, which is why willFill can return true for
		// every selection.
		if (menu.getItemCount() == 0) {
			menu.setEnabled( false );
		}
	}

    @Override
    public boolean willFill(ComponentTree tree, IComponentNode[] nodes)
    {
        return true;
    }

    /**
     * Adds test-creation items for the TEST group. For an assignable node the operation-based
     * single and multi items are added if enabled, and TEST_NEW only when neither was, so at least
     * one test item is always present. TEST_FROM_TEMPLATE appears only when its action is enabled.
     */
    public static void fillTest(JMenu testsMenu, ComponentTree tree, IComponentNode nodeClickedOn) {
		if (MenuUtils.isAssignable(nodeClickedOn)) {
			boolean singleAdded = MenuUtils.addIfEnabled(testsMenu, tree, "TEST_FROM_MEP_SINGLE");
			boolean multiAdded = MenuUtils.addIfEnabled(testsMenu, tree, "TEST_FROM_MEP_MULTI");
			if (!singleAdded && !multiAdded) {
				MenuUtils.add(testsMenu, tree, "TEST_NEW");
			}
		} else {
			MenuUtils.add(testsMenu, tree, "TEST_NEW");
		}
		
		MenuUtils.addIfEnabled(testsMenu, tree, "TEST_FROM_TEMPLATE");
	}

	/**
	 * Assignable nodes get only the consumer-based single and multi items, each subject to
	 * addIfRootIsSelected, so the group can end up with no items; other nodes get the plain new
	 * contract test item.
	 */
	public static void fillContractTest(JMenu testsMenu, ComponentTree tree, IComponentNode nodeClickedOn) {
		if (MenuUtils.isAssignable(nodeClickedOn)) {

			addIfRootIsSelected(testsMenu, tree, nodeClickedOn, "CONTRACT_TEST_FROM_CONSUMER_SINGLE");
			addIfRootIsSelected(testsMenu, tree, nodeClickedOn, "CONTRACT_TEST_FROM_CONSUMER_MULTI");
		} else { // if node is not assignable
			MenuUtils.add(testsMenu, tree, "CONTRACT_TEST_NEW");
		}
	}

	/**
	 * Creates the item for the given action key and adds it only if the action is enabled and the
	 * operation above the node has a definition. A root on that definition's payload at index 1
	 * adds the item enabled and returns true. A null root adds it disabled and returns false, as
	 * does every case where nothing is added.
	 */
	private static boolean addIfRootIsSelected(JMenu testsMenu, ComponentTree tree, IComponentNode nodeClickedOn, String contracttestFromMepSingle) {
		JMenuItem contractTestFromMEPMenuItem = TestFactoryActionFactory.getInstance().createMenuItem(contracttestFromMepSingle, tree);
		
		if(contractTestFromMEPMenuItem.isEnabled()) { // now we have to check root - output or input
			EditableResource operationDefinition = tree.getApplicationModel().getEditableResource(getOperationID(nodeClickedOn));
			
			if (operationDefinition != null) {
				// The cast requires the resource registered under the operation ID to be an
				// AbstractTestableDefinition.
				String root = ((AbstractTestableDefinition) operationDefinition).getProperties().getPayload(1).getRoot();
				if (root != null) { // if there is a root then it is a RR		
					testsMenu.add(contractTestFromMEPMenuItem);
					return true;
				}
				else { // else it is a one way
					contractTestFromMEPMenuItem.setEnabled(false);
					testsMenu.add(contractTestFromMEPMenuItem);
				}
			}
		}
		return false;
	}

	/**
	 * Walks up the parents until a node of type operation_resource is found and returns its ID;
	 * the node or one of its ancestors must be an operation.
	 */
	private static String getOperationID(IComponentNode nodeClickedOn) {
		if (nodeClickedOn.getType().equals("operation_resource")) {
			return nodeClickedOn.getID();
		}
		
		return getOperationID(nodeClickedOn.getParent());
	}

	/**
	 * Primary items come first without a submenu, then a separator, then each accepting secondary
	 * group as a submenu. A FOLDERS primary gives the folder item followed by up to six submenus;
	 * with a STUB primary the STUB submenu is skipped because its items are already inline.
	 */
	private void X_fill(JMenu menu, ComponentTree tree, IComponentNode node, NewMenuGroup primaryGroup) {
		// Add new stuff item at the top of the list
		primaryGroup.fillMenu(menu, tree,node, true);
		menu.addSeparator();
		for (NewMenuGroup secondaryGroup : SECONDARY_GROUPS) {
			// The primary group is skipped so its items aren't repeated, and CONTRACT_TEST is left
			// out unless Product.getProduct().isHCL() returns true.
			if (secondaryGroup != primaryGroup && secondaryGroup.isValidMenuItem(node)) {
				
				// Should use name constants in NewMenuGroup!!
				if (secondaryGroup.name().equals("CONTRACT_TEST") && !Product.getProduct().isHCL()) {
					continue;
				}
				
				secondaryGroup.fillMenu(menu, tree,node, false);
			}
		}
	}
	
	/**
	 * True for a logical grouping node, or for a test suite whose parent is one; the second case
	 * reads the parent, so such a test suite node must have one.
	 */
	private boolean X_addingToLogicalRoot(IComponentNode node, String type) {
		if ("logical_grouping_resource".equals(type) || 
			("test_suite_resource".equals(type) && "logical_grouping_resource".equals(node.getParent().getType()))) {
				return true;
		}
		return false;			
	}
	/**
	 * True only for a node with a grouping, operation, service-component or
	 * infrastructure-component ancestor that is not inside any virtual template type; nodes under
	 * a virtual template are routed through TYPE_TO_GROUP instead.
	 */
	private boolean X_isContainer(IComponentNode node){
		final boolean isVirtual = MenuUtils.getAncestorOfType(node, ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES) != null;
		final boolean isContainer = MenuUtils.getAncestorOfType(node, "grouping_resource", "operation_resource", "service_component_resource", "infrastructure_component_resource")!=null;
		if(!isVirtual && isContainer){
			return true;
		}
		return false;
	}
}
