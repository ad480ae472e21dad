/*
 * Defines the categories of items shown in the "New" menu, each constant adding its own items
 * through addMenuItems. fillMenu adds them straight into the given menu when expanded, or into a
 * child submenu titled with the group's message otherwise. isValidMenuItem lets a group refuse a
 * node; only STUB overrides it. TEST and CONTRACT_TEST delegate to NewMenuContributor's static
 * helpers, and X_getType lets STUB and TEMPLATE treat a node under a virtual template type as that
 * type.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.licence.Product;

import javax.swing.JMenu;

public enum NewMenuGroup {
	
	/**
	 * The order of the constants is the order in which secondary submenus appear, since
	 * NewMenuContributor iterates them through an EnumSet.
	 */
	TEST( GHMessages.NewMenuGroup_tests ) {
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			NewMenuContributor.fillTest(menu, tree, node);			
			// The performance item is included only when the current product reports
			// performance-test support; the suite item is added unconditionally.
			if(Product.getProduct().hasPerformanceTests()) {
				MenuUtils.add(menu, tree, "PERFORMANCE_NEW");
			}
			MenuUtils.add(menu, tree, "SUITE_NEW");
		}
	},
	CONTRACT_TEST(GHMessages.NewMenuGroup_contractTests) {
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			NewMenuContributor.fillContractTest(menu, tree, node);
		}
	},
	STUB(GHMessages.NewMenuGroup_stubs) {	
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			// A type without testable behaviour first tries the operation-based single stub and
			// falls back to a plain new stub if that action is disabled; testable types get only
			// the plain new stub.
			final String type = X_getType(node);
			
			if (!ComponentTreeUtils.hasTestableBehaviour(type)) {
				if (!MenuUtils.addIfEnabled(menu, tree, "STUB_FROM_MEP_SINGLE") ) {
					MenuUtils.add(menu, tree, "STUB_NEW");
				}
			} else {
				MenuUtils.add(menu, tree, "STUB_NEW");
			}
			
			// Nodes under an infrastructure component also get the database stub item.
			if (MenuUtils.getAncestorOfType(node, "infrastructure_component_resource") != null) {
				MenuUtils.add(menu, tree, "STUB_FOR_DATABASE");
			}
		}	
		
		@Override
		public boolean isValidMenuItem(IComponentNode node) {
			boolean result =  MenuUtils.hasAncestorWithBehaviour(node, "testable");
			if(MenuUtils.getAncestorOfType(node, "infrastructure_component_resource") != null) {
				result = true;
			}
			return result;
		};
	},
	TEMPLATE(GHMessages.NewMenuGroup_templates) {
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "TEMPLATE_NEW");
			final String type = X_getType(node);
			// not virtual single parts
			if (!ComponentTreeUtils.hasTestableBehaviour(type)) {
				// Added without an enabled check, unlike the stub variant above.
				MenuUtils.add(menu, tree, "TEMPLATE_FROM_MEP_SINGLE");
			}
		}		
	},
	TEST_DATA(GHMessages.NewMenuGroup_testData ) {
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "TESTDATA_DB_NEW");
			MenuUtils.add(menu, tree, "TESTDATA_FS_NEW");
			MenuUtils.add(menu, tree, "TESTDATA_SIMPLE_NEW");		
			MenuUtils.add(menu, tree, "TESTDATA_EXCEL_NEW");
			MenuUtils.add(menu, tree, "TESTDATA_PERF_PROFILE_NEW");
		}
	},
	FOLDERS(GHMessages.NewMenuGroup_folders ) {
		@Override
		protected void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "FOLDER");
		}
	},
	PERF_TEST(GHMessages.NewMenuGroup_performanceTests ) {
		@Override
		protected void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "PERFORMANCE_NEW");
		}
	},
	TEST_SUITE(GHMessages.NewMenuGroup_testSuites ) {
		@Override
		protected void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "SUITE_NEW");
		}
	},
	
	/**
	 * Menu items for creating new messages, producer messages and consumer messages.
	 */
	MESSAGES( GHMessages.NewMenuGroup_messages ) {
		@Override
		public void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node) {
			MenuUtils.add(menu, tree, "MESSAGE_NEW");
			MenuUtils.add(menu, tree, "PRODUCER_MESSAGE_NEW");
			MenuUtils.add(menu, tree, "CONSUMER_MESSAGE_NEW");
		}
		
	};
		
	private final String m_groupName;
	
	private NewMenuGroup( String groupsName ) {
		this.m_groupName = groupsName;
	}
	
	protected abstract void addMenuItems(JMenu menu, ComponentTree tree, IComponentNode node);
	
	/**
	 * When not expanded, menu is replaced by a new child submenu before the items are added, so
	 * the caller's menu receives only that submenu.
	 */
	public void fillMenu(JMenu menu, ComponentTree tree, IComponentNode node, boolean expanded) {
		if(!expanded){
			menu = MenuUtils.fillChildMenu( menu, m_groupName  );
		}
		addMenuItems(menu, tree, node);
	}
	
	public boolean isValidMenuItem(IComponentNode node) {
		return true;
	}
	
	/**
	 * Prefers the type of a virtual template ancestor over the node's own type, so checks such as
	 * hasTestableBehaviour judge the template rather than the part clicked on.
	 */
	private static String X_getType(IComponentNode node) {
		final String virtualType = MenuUtils.getAncestorOfType(node, ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES);
		if(virtualType!=null) {
			return virtualType;
		} 
		return node.getType();
	}
}
