/*
 * Static helpers for a Swing component tree whose nodes mirror an application model. The node tree
 * is built from application items: each container gets its set of typed virtual folders before its
 * children are attached, and addChild routes each child into the folder matching its type. Other
 * helpers do the following: chain filter models over a base model; translate between resource
 * types and virtual folder types; walk up from a node to find folders, operations or
 * behaviour-bearing containers; restore selection, expansion and scroll state; and create, name
 * and open new items. The only shared state is s_tdsTypes, filled once when the class loads.
 */
package com.talnoro.ghTester.component.ui;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.ComponentTreeModelManager;
import com.talnoro.ghTester.component.model.DefaultComponentTreeModel;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.InfrastructureComponentResourceFilterModel;
import com.talnoro.ghTester.component.model.filters.RootFilterModel;
import com.talnoro.ghTester.component.model.filters.TypeFilterModel;
import com.talnoro.ghTester.component.ui.actions.OpenAction;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.resultpublisher.ResultPublisherUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.licence.Product;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.awt.Rectangle;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

public final class ComponentTreeUtils {

	/**
	 * Template IDs of the "Test Data Sets" and "Performance Profiles" groups, filled once by the
	 * static block below. getResourceType uses this set to decide when a mixed selection can still
	 * be treated as simple test data.
	 */
	public static final Set<String> s_tdsTypes = new HashSet<String>();
	static {
		s_tdsTypes.addAll( EditableResourceManagerUtils.getTemplateIDsOfGroup( "Test Data Sets" ) );
		s_tdsTypes.addAll( EditableResourceManagerUtils.getTemplateIDsOfGroup( "Performance Profiles" ) );
	}
	
	/**
	 * Never instantiated; every member is static.
	 */
	private ComponentTreeUtils() {
	}

	/**
	 * Acts only when the model yields a path and the tree reports that path as not visible. The
	 * visible rectangle keeps its width and height but takes the row's origin, so the node's row
	 * lands at the top-left of the scrolled view.
	 */
	public static void scrollToNode(ComponentTree tree, IComponentNode node) {

		// If the node is not in the tree we might get a null path
		if (node != null) {					
			TreePath path = tree.getModel().getPath(node);

			if (path != null && !tree.isVisible(path)) {
				Rectangle r = tree.getVisibleRect();
				Rectangle r2 = tree.getPathBounds(path);
				// getPathBounds can return null when the row has no laid-out bounds; nothing is
				// scrolled then.
				if (r2 != null) {
					r.x = r2.x;
					r.y = r2.y;
					tree.scrollRectToVisible(r);
				}
			}
		}
	}
	
	/**
	 * Returns IDs in the iteration order of the nodes, keeping duplicates; the list is presized to
	 * the input size.
	 */
	public static Collection<String> getComponentIds(Collection<IComponentNode> nodes){
		List<String> ret = new ArrayList<String>(nodes.size());
		for(IComponentNode node : nodes){
			ret.add(node.getID());
		}
		return ret;
	}

	/**
	 * For each ID that resolves to a visible node, both the parent path and the node path are
	 * collapsed if already expanded and then expanded again. Each expandPath therefore starts from
	 * a collapsed state. IDs that are not visible, have no path, or belong to a node without a
	 * parent path (the root) are skipped entirely, including the node's own expansion.
	 */
	public static void expandItems(ComponentTree tree, Collection<String> ids) {
		ComponentTreeModel currentModel = tree.getModel();
		for(String id : ids){
			IComponentNode node = currentModel.getVisibleNode(id);
			if ( node != null ) {
				TreePath path = currentModel.getPath( node );
				if ( path != null ) {
					TreePath parentPath = path.getParentPath();
					if (parentPath != null ) {
						if ( tree.isExpanded( parentPath ) ) {
							tree.collapsePath( parentPath );
						}
						tree.expandPath( parentPath );
						
						if ( tree.isExpanded(path)) {
							tree.collapsePath(path);
						}
						tree.expandPath(path);
					}
				}
			}
		}
	}

	/**
	 * A null node or a node the model has no path for is ignored.
	 */
	public static void collapseNode(ComponentTree tree, IComponentNode node) {

		// If the node is not in the tree we might get a null path
		if (node != null) {				
			ComponentTreeModel model = tree.getModel();
			TreePath path = model.getPath(node);

			if (path != null) {
				tree.collapsePath(path);
			}
		}
	}

	/**
	 * Same guards as collapseNode; JTree.expandPath also expands the ancestors so the node becomes
	 * viewable.
	 */
	public static void expandNode(ComponentTree tree, IComponentNode node) {

		// If the node is not in the tree we might get a null path
		if (node != null) {				
			TreePath path = tree.getModel().getPath(node);

			if (path != null) {
				tree.expandPath(path);
			}
		}
	}
	
	/**
	 * Apply the given filters to the given model, before returning a model
	 * which will be the topmost model.
	 * 
	 * @param model The base model to wrap
	 * @param filters The filters to apply, in the order that the should be applied.
	 * @return The top-most model
	 */
	public static ComponentTreeModel wrapModels(ComponentTreeModel model, List<? extends FilterModel> filters) {
		// Each filter is pointed at the model built so far and becomes the new top. For example,
		// with filters [A, B] over base M, A wraps M, B wraps A, and B is returned. A null or
		// empty list returns the base unchanged. setModel is called on every filter passed, so
		// reusing a filter instance rewires it.
		if (filters != null) {
			for (FilterModel f : filters) {
				f.setModel(model);
				model = f;
			}
			
			return model;
		}
		else 
			return model;
	}
	
	/**
	 * The root ID comes from ApplicationModelManager's application root, not from the model
	 * argument. The item with that ID is then looked up in the given model and its subtree is
	 * converted into component nodes.
	 */
	public static ComponentTreeModel createModel( IApplicationModel model ) {
		return new DefaultComponentTreeModel(X_buildUIDataModel(model, ApplicationModelManager.getInstance().getApplicationRoot().getRootID()));
	}

	/**
	 * True allows one selected row; false allows any set of rows, contiguous or not.
	 */
	public static void setSingleSelection( ComponentTree tree, boolean singleSelection ) {
		if(singleSelection) {
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		else {
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		}
	}

	/**
	 * Orders nodes by their full model path with the comparison reversed (path2 against path1),
	 * giving descending path order. Provided the comparator orders a prefix before its extensions,
	 * a node whose path extends another's, such as A/B/C against A/B, comes first, so deleting in
	 * list order reaches children before their parents. Paths are looked up again on every
	 * comparison.
	 */
	public static void sortIntoDescendantFirstList( final IApplicationModel model, List<IComponentNode> deletableList ) {
		Collections.sort(deletableList, new Comparator<IComponentNode>() {

					@Override
					public int compare(IComponentNode o1, IComponentNode o2) {
						String path1 = ApplicationModelPathUtils.getPathForID(o1.getID(), model);
						String path2 = ApplicationModelPathUtils.getPathForID(o2.getID(), model);

						return LocaleSensitiveStringComparator.compare(path2, path1);
					}
		});
	}
	
	/**
	 * Same descending path ordering as sortIntoDescendantFirstList, applied to application items.
	 */
	public static void sortApplicationItemsIntoDescendantFirstList( final IApplicationModel model, List<IApplicationItem> deletableList ) {
		Collections.sort(deletableList, new Comparator<IApplicationItem>() {

					@Override
					public int compare(IApplicationItem o1, IApplicationItem o2) {
						String path1 = ApplicationModelPathUtils.getPathForID(o1.getID(), model);
						String path2 = ApplicationModelPathUtils.getPathForID(o2.getID(), model);

						return LocaleSensitiveStringComparator.compare(path2, path1);
					}
		});
	}
	
	/**
	 * Resolves each node to its own or its containing resource type and returns the type if all
	 * agree. For two nodes inside a "test" virtual folder the result is "test_resource". For a
	 * test and a stub the types disagree, so the fallback below applies.
	 */
	public static String getResourceType( List<IComponentNode> nodes ) {
		String ret = null;

		if ( nodes != null ) {
			for ( IComponentNode node : nodes ) {
				String type = X_getResourceTypeOrContainingResourceType( node );
				// A null resolution only counts as a disagreement when it follows a non-null one;
				// a null from the first node is simply replaced by the next node's type.
				if ( ret == null ) {
					ret = type;
				} else if ( !ret.equals( type ) ) {
					ret = null;
					break;
				}
			}
		}

		// When no single type emerged, the selection still counts as "simple_test_data" if every
		// node's own type is in s_tdsTypes. An empty list also reaches this branch and yields
		// "simple_test_data".
		if ( ret == null ) {
			for ( IComponentNode node : nodes ) {
				if ( !s_tdsTypes.contains( node.getType() ) ) {
					return null;
				}
			}
			return "simple_test_data";
		}
		return ret;
	}

	/**
	 * A leaf gives its own type. A virtual folder gives the resource type it holds; this is the
	 * reverse of getVirtualFolderTypeForResourceType, except that "testdata" maps back only to
	 * "simple_test_data". Any other node defers to its parent. A non-leaf, non-folder node with no
	 * parent, or a folder of an unlisted type, gives null.
	 */
	private static String X_getResourceTypeOrContainingResourceType( IComponentNode node ) {
		String nodeResourceType = node.getType();
		String returnType = null;

		if ( node.getComponentNodeType().isLeaf() ) {
			returnType = nodeResourceType;
		} else if ( node.getComponentNodeType().isVirutal() ) {
			if ( nodeResourceType.equals( "test" ) ) {
				returnType = "test_resource";
			} else if ( nodeResourceType.equals( "performance" ) ) {
				returnType = "performance_test_resource";
			} else if ( nodeResourceType.equals( "stub" ) ) {
				returnType = "stub_resource";
			} else if ( nodeResourceType.equals( "suite" ) ) {
				returnType = "test_suite_resource";
			} else if ( nodeResourceType.equals( "template" ) ) {
				returnType = "test_template_resource";
			} else if ( nodeResourceType.equals( "testdata" ) ) {
				returnType = "simple_test_data";
			} else if ( nodeResourceType.equals( "requirements" ) ) {
				returnType = "message_resource";
			}
			else if ( nodeResourceType.equals("trigger")){
				returnType = "trigger_resource";
			}
		} else if ( node.getParent() != null ) {
			return X_getResourceTypeOrContainingResourceType( node.getParent() );
		}
		return returnType;
	}

	/**
	 * @return the first non-null child of the container with the given item type,
	 *         or null if there is none.
	 */
	public static IComponentNode getChildOfItemType( IComponentNode container, String itemType ) {
		if ( itemType != null && container != null ) {
			for ( IComponentNode child : container.getChildren() ) {
				if ( child != null ) {
					if ( child.getType().equals( itemType ) ) {
						return child;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Only direct children are examined, in their existing order; a null container or type gives
	 * an empty list.
	 */
	public static List<IComponentNode> getChildrenOfItemType( IComponentNode container, String itemType ) {
		List<IComponentNode> ret = new ArrayList<IComponentNode>();
		if ( itemType != null && container != null ) {
			for ( IComponentNode child : container.getChildren() ) {
				if ( child.getType().equals( itemType ) ) {
					ret.add(child);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Depth-first pre-order over all descendants; the container itself is never included. With a
	 * tree Op → [Tests → [t1], x], asking for type "test_resource" checks Tests, then t1, then x,
	 * and returns the matches in that order. A null type array or container gives an empty list.
	 */
	public static List<IComponentNode> getDescendantsOfItemType(IComponentNode container, String ... itemTypes){
		List<IComponentNode> ret = new ArrayList<IComponentNode>();
		if ( itemTypes != null && container != null ) {
			for ( IComponentNode child : container.getChildren() ) {
				if ( X_contains(child, itemTypes) ) {
					ret.add(child);
				}
				ret.addAll(getDescendantsOfItemType(child, itemTypes));
			}
		}
		return ret;		
	}

	/**
	 * @param resourceType
	 *            The resource type of the testable item to be added.
	 * @return the child virtual folder of the container that holds items of the given resource type,
	 *         or null if there is none.
	 */
	public static IComponentNode getChildVirtualFolderOfItemType( IComponentNode container, String resourceType ) {
		// A resource type with no folder mapping gives a null folder type, and getChildOfItemType
		// returns null for that.
		return getChildOfItemType( container, getVirtualFolderTypeForResourceType( resourceType ) );
	}

	/**
	 * Several test data kinds, including file system, database, simple and Excel data as well as
	 * performance profiles, all share the "testdata" folder. Unlisted resource types give null.
	 */
	public static String getVirtualFolderTypeForResourceType( String resourceType ) {
		String virtualFolderType = null;

		if ( resourceType.equals( "test_resource" ) ) {
			virtualFolderType = "test";
		} else if ( resourceType.equals( "performance_test_resource" ) ) {
			virtualFolderType = "performance";
		} else if ( resourceType.equals( "stub_resource" ) ) {
			virtualFolderType = "stub";
		} else if ( resourceType.equals( "test_suite_resource" ) ) {
			virtualFolderType = "suite";
		} else if ( resourceType.equals( "test_template_resource" ) ) {
			virtualFolderType = "template";
		} else if ( resourceType.equals( "file_system_test_data" ) ) {
			virtualFolderType = "testdata";
		} else if ( resourceType.equals( "db_test_data" ) ) {
			virtualFolderType = "testdata";
		} else if ( resourceType.equals( "simple_test_data" ) ) {
			virtualFolderType = "testdata";
		} else if ( resourceType.equals( "excel_test_data" ) ) {
			virtualFolderType = "testdata";
		} else if ( resourceType.equals( "performance_profile_resource" ) ) {
			virtualFolderType = "testdata";
		} else if ( resourceType.equals( "message_resource" ) ) {
			virtualFolderType = "requirements";
		}
		else if ( resourceType.equals( "trigger_resource" ) ) {
			virtualFolderType = "trigger";
		}

		return virtualFolderType;
	}

	/**
	 * @return the selectedNode if it is a virtual folder, otherwise the closest
	 *         virtual folder above it, or null if there is none.
	 */
	public static IComponentNode getAncestorOrSelfVirtualFolder( IComponentNode selectedNode ) {
		if ( selectedNode.getComponentNodeType().isVirutal() ) {
			return selectedNode;
		} else if ( selectedNode.getParent() != null ) {
			return getAncestorOrSelfVirtualFolder( selectedNode.getParent() );
		}
		return null;
	}

	/**
	 * @return the selectedNode if it is of one of the given resource types,
	 *         otherwise the first node of one of those types up the node tree.
	 *         If none could be found null is returned.
	 */
	public static IComponentNode getAncestorOrSelfOfItemType(IComponentNode selectedNode, String ... resourceTypes) {
		if(selectedNode != null){
			if (X_contains(selectedNode, resourceTypes)) {
				return selectedNode;
			} else {
				return getAncestorOrSelfOfItemType(selectedNode.getParent(), resourceTypes);
			}
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive match of the node's type against each given type; an empty array gives
	 * false.
	 */
	private static boolean X_contains(IComponentNode selectedNode, String ... resourceTypes){
		String type = selectedNode.getType();
		for(String resourceType : resourceTypes){
			if (resourceType.equals(type)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks the registry's container behaviours for the node's type against the wanted list and
	 * climbs parents until a match is found. Returns null once it passes the root.
	 */
	public static IComponentNode getAncestorOrSelfOfItemTypeBasedOnBehaviours(IComponentNode selectedNode, List<String> behaviourTypes){
		if(selectedNode == null){
			return null;
		}
		
		ApplicationModelTypeExtensionRegistry registry = ApplicationModelTypeExtensionRegistry.getInstance();
		String[] containerBehaviours = registry.getContainerBehaviour(selectedNode.getType());
		boolean found = false;
		for(String cb : containerBehaviours){
			if(behaviourTypes.contains(cb)){
				found = true;
				break;
			}
		}
		
		if(found){
			return selectedNode;
		} else {
			if(selectedNode.getParent() != null){
				return getAncestorOrSelfOfItemTypeBasedOnBehaviours(selectedNode.getParent(), behaviourTypes);
			} else {
				return null;
			}
		}
		
	}

	/**
	 * True only when "testable" is among the registry's container behaviours for the type; a null
	 * behaviour array gives false.
	 */
	public static boolean hasTestableBehaviour(String type){
		ApplicationModelTypeExtensionRegistry registry = ApplicationModelTypeExtensionRegistry.getInstance();
		String[] behaviours = registry.getContainerBehaviour(type);
		if(behaviours != null){
			for(String b : behaviours){
				if("testable".equals(b)){
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Only service components, operations, grouping resources and types with testable behaviour
	 * get folders. Each call appends a full set: test, stub, template, performance (if licensed),
	 * suite, testdata, requirements and trigger, in that order, which is also their child order.
	 * Every folder ID is its name constant followed by the node ID, which keeps folder IDs
	 * distinct between containers.
	 */
	public static void insertAllVirtualFolders( IComponentNode node ) {
		if( Arrays.asList( 
				"service_component_resource", 
				"operation_resource",
				"grouping_resource").contains( node.getType() ) || hasTestableBehaviour(node.getType())) {

			String operationID = node.getID();
			ComponentNodeType vfType = null;
			IComponentNode virtualFolder = null;
			String vfName = null;
			String vfID = null;

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.TEST_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "test", vfType );
			node.addChild( virtualFolder );

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.STUB_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "stub", vfType );
			node.addChild( virtualFolder );

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.TEMPLATE_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "template", vfType );
			node.addChild( virtualFolder );

			// The performance folder depends on the licensed product reporting performance test
			// support.
			if(Product.getProduct().hasPerformanceTests()) {
				vfType = ComponentNodeType.VirtualFolder;
				vfName = ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME;
				vfID = ComponentEditableResourceConstants.PERFORMANCE_VIRTUAL_TEMPLATE_NAME + operationID;
				virtualFolder = new DefaultComponentNode( vfName, vfID, "performance", vfType );
				node.addChild( virtualFolder );
			}

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.SUITE_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "suite", vfType );
			node.addChild( virtualFolder );

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.TEST_DATA_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "testdata", vfType );
			node.addChild( virtualFolder );

			vfType = ComponentNodeType.VirtualFolder;
			vfName = ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME;
			vfID = ComponentEditableResourceConstants.REQUIREMENTS_VIRTUAL_TEMPLATE_NAME + operationID;
			virtualFolder = new DefaultComponentNode( vfName, vfID, "requirements", vfType );
			node.addChild( virtualFolder );

			X_addTriggersVirtualFolder(node, operationID);
		}
	}
	
	/**
	 * Appends the trigger folder with the same name-plus-container-ID scheme used for the other
	 * folders.
	 */
	private static void X_addTriggersVirtualFolder( IComponentNode operation, String operationID ) {
		ComponentNodeType vfType;
		String vfName;
		String vfID;
		IComponentNode virtualFolder;
		vfType = ComponentNodeType.VirtualFolder;
		vfName = ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME;
		vfID = ComponentEditableResourceConstants.TRIGGER_VIRTUAL_TEMPLATE_NAME + operationID;
		virtualFolder = new DefaultComponentNode( vfName, vfID, "trigger", vfType );
		operation.addChild( virtualFolder );
	}
	
	/**
	 * Returns the operation that every node is in or under. It returns null as soon as one node
	 * has no operation ancestor or two nodes resolve to different operations. An empty list also
	 * gives null.
	 */
	public static IComponentNode getSharedOperationNode( List<IComponentNode> nodes ) {
		IComponentNode ret = null;
		for ( IComponentNode node : nodes ) {
			IComponentNode operation = getAncestorOrSelfOfItemType(node, "operation_resource");
			if ( operation == null ) {
				return null;
			} else if ( ret == null ) {
				ret = operation;
			} else if ( !ret.equals( operation ) ) {
				return null;
			}
		}
		return ret;
	}
	
	
	/**
	 * Restores a saved tree state in a fixed order: selection first, then each recorded expansion
	 * or collapse, then scrolling to the recorded visible node. A null state model does nothing.
	 */
	public static void initialiseComponentTreeFromApplicationModelUIStateModel(final ComponentTree componentTree,
			ApplicationModelUIStateModel stateModel) {
		if (stateModel != null) {
			Iterable<String> selectionIDs = stateModel.getSelectionIDs();
			selectIDsInComponentTree(componentTree, selectionIDs);
			// The state model calls back once per group of IDs with the expanded flag to apply to
			// that group.
			stateModel.apply(new ApplicationModelUIStateModel.Expander<String>() {
				@Override
				public void apply(Collection<String> id, boolean state) {
					if (state) {
						expandIDInTree(componentTree, id);
					}else {
						collapseIDInTree(componentTree, id);
					}
					
				}
			});
			String visibleID = stateModel.getVisibleID();
			selectIDInTree(componentTree, visibleID);
		}
	}

	/**
	 * Despite the name this only scrolls the node into view; the selection is left as it is.
	 */
	static void selectIDInTree(ComponentTree tree, String visibleID) {
		IComponentNode currentFirstVisibleNode = tree.getModel().getVisibleNode(visibleID);
		scrollToNode(tree, currentFirstVisibleNode);
	}
	
	/**
	 * Each node is expanded first and then collapsed, so it ends collapsed after passing through
	 * the expanded state.
	 */
	static void collapseIDInTree(ComponentTree componentTree, Collection<String> ids){
		Collection<IComponentNode> visibleNodes = componentTree.getModel().getVisibleNode(ids);
		if ( !visibleNodes.isEmpty() ){
			for(IComponentNode visibleNode : visibleNodes ){
				expandNode(componentTree, visibleNode);
				collapseNode(componentTree, visibleNode);
			}
		}
	}

	public static void expandIDInTree(ComponentTree componentTree, Collection<String> ids) {
		Collection<IComponentNode> visibleNodes = componentTree.getModel().getVisibleNode(ids);
		if ( !visibleNodes.isEmpty() ){
			for(IComponentNode visibleNode : visibleNodes ){
				expandNode(componentTree, visibleNode);
			}
		}
	}
	
	/**
	 * IDs that do not resolve to a visible node in the current model are dropped. The surviving
	 * nodes replace the whole selection; if none survive, nothing remains selected.
	 */
	static void selectIDsInComponentTree(ComponentTree tree, Iterable<String> selectionIDs) {
		List<IComponentNode> currentSelectionNodes = new ArrayList<IComponentNode>();
		for(String id : selectionIDs){
			IComponentNode visibleNode = tree.getModel().getVisibleNode(id);
			if(visibleNode != null){
				currentSelectionNodes.add(visibleNode);
			}
		}
		
		selectNodes(tree, currentSelectionNodes);
	}
	
	/**
	 * Visibility is checked again by ID before paths are collected. A null list clears the
	 * selection outright.
	 */
	private static void selectNodes(ComponentTree tree, List<IComponentNode> nodes) {
		if(nodes != null) {
			List<TreePath> pathList = new ArrayList<TreePath>();
			for(IComponentNode node : nodes) {
				if(tree.getModel().getVisibleNode(node.getID()) != null){
					TreePath path = tree.getModel().getPath(node);
					if(path != null) {
						pathList.add(path);
					}
				}
			}
			tree.setSelectionPaths(pathList.toArray(new TreePath[pathList.size()]));
		} else {
			tree.setSelectionPaths(null);
		}				
	}
	
	/**
	 * Starts from every logical type the registry does not treat as a container, adds
	 * "env_task_resource", and then takes the five folder type names back out of the list. The
	 * result is limited to the logical root, passed to a type filter as the exclusion list, and
	 * then wrapped by the test-lab infrastructure filter.
	 */
	public static ComponentTreeModel getTestFilteredComponentTreeModel(Project project, ComponentTreeModel unfilteredTreeModel) {
		List<String> excludedTypes = new ArrayList<String>();
		DomainModelManager instance = DomainModelManager.getInstance();
		ApplicationModelTypeExtensionRegistry applicationModelTypeExtensionRegistry = ApplicationModelTypeExtensionRegistry.getInstance();
		
		instance.getLogicalTypes();
		for ( final String logicalType : instance.getLogicalTypes() ) {
			if ( !applicationModelTypeExtensionRegistry.isContainer( logicalType ) ){
				excludedTypes.add( logicalType );
			}
		}
		
		excludedTypes.add( "env_task_resource" );
		excludedTypes.remove( "stub" );
		excludedTypes.remove( "suite" );
		excludedTypes.remove( "template" );
		excludedTypes.remove( "testdata" );
		excludedTypes.remove( "test" );
				
		// With performance support the performance folder type stays shown; without it,
		// performance test resources are hidden.
		if( Product.getProduct().hasPerformanceTests()) {			
			excludedTypes.remove( "performance" );
		} else {
			excludedTypes.add( "performance_test_resource" );
		}
		
		ComponentTreeModel designPerspectiveModel = new RootFilterModel( unfilteredTreeModel, ApplicationModelRoot.LOGICAL.getRootID());
		TypeFilterModel typeFilterModel = new TypeFilterModel(designPerspectiveModel, false, excludedTypes, null);
		return getFilterForTestLab(project, typeFilterModel);
	}
	
	/**
	 * The outermost layer of the test-lab chain, configured with "database_connection_resource".
	 */
	public static InfrastructureComponentResourceFilterModel getFilterForTestLab(Project project, TypeFilterModel typeFilterModel) {
		return new InfrastructureComponentResourceFilterModel( project, typeFilterModel, "database_connection_resource");
	}
	
	/**
	 * Limits the view to the logical root and includes every logical type except the templates of
	 * the "Schemas" group, plus both grouping resource types. The group lookup runs again for each
	 * logical type.
	 */
	public static ComponentTreeModel getLogicalFilteredComponentTreeModel(ComponentTreeModel unfilteredTreeModel) {
		List<String> includedTypes = new ArrayList<String>();
		
		ComponentTreeModel designPerspectiveModel = new RootFilterModel( unfilteredTreeModel, ApplicationModelRoot.LOGICAL.getRootID());
		for ( final String logicalType : DomainModelManager.getInstance().getLogicalTypes() ) {
			if ( !(EditableResourceManagerUtils.getTemplateIDsOfGroup( "Schemas" ).contains( logicalType ) ) ) {
				includedTypes.add(logicalType);
			}
		}
		includedTypes.add("logical_grouping_resource");
		includedTypes.add("grouping_resource");
		return new TypeFilterModel(designPerspectiveModel, true, includedTypes, null);
	}
	
	/**
	 * Clears the selection first, so a null start ID leaves nothing selected. Otherwise the search
	 * starts from the nearest visible node for the ID, or from the root when none is found, and
	 * selects the closest node the strategy accepts.
	 */
	public static void setSelectionLocation( ComponentTree tree, final ValidSelectionStrategy strategy, final String startLocationID ) {
		tree.clearSelection();
		if ( startLocationID != null ) {
			IComponentNode startedPointNode = X_getVisibleNode( tree, startLocationID );
			if ( startedPointNode == null ) {
				startedPointNode = ( IComponentNode ) tree.getModel().getRoot();
			}
			X_selectClosestOkable( tree, strategy, startedPointNode, new HashSet<IComponentNode>() );
		}
	}

	/**
	 * Unlike the strategy variant, this selects the nearest visible node for the item directly
	 * without testing it.
	 */
	public static void setSelectionLocation( ComponentTree tree, IApplicationItem item ) {
		tree.clearSelection();
		if( item != null) {
			IComponentNode startedPointNode = X_getVisibleNode( tree, item.getID() );
			if ( startedPointNode == null ) {
				startedPointNode = ( IComponentNode ) tree.getModel().getRoot();
			}
			selectNodes( tree, Arrays.asList(startedPointNode));
		}
	}
	
	/**
	 * The child resource type is first turned into its virtual folder type. The walk upward then
	 * stops at the first virtual folder it meets: that folder is returned if its type matches, and
	 * null is returned otherwise. When no folder lies above, the lowest node on the way up whose
	 * type is in itemTypes is returned. For example, a node inside an operation's "test" folder
	 * with childType "test_resource" gives that folder.
	 */
	public static IComponentNode getAncestorOrSelfVirtualFolderOrOfItemType(IComponentNode node, String childType, String... itemTypes) {
		return X_getAncestorOrSelfVirtualFolderOrOfItemType( node, getVirtualFolderTypeForResourceType( childType ), null, Arrays.asList(itemTypes) );
	}

	/**
	 * Treated as a move with no target, so only the agreement of the sources' folder types is
	 * checked.
	 */
	public static boolean hasSharedVirtualFolderType( List<IComponentNode> source ) {
		return hasSharedVirtualFolderType( true, source, null );
	}

	/**
	 * All sources that lie in or under a virtual folder must share one folder type; sources
	 * outside any folder do not affect the type. The target's folder, if any, must have that same
	 * type. If no source had a folder, a target inside a typed folder is refused. On a move, a
	 * target outside any folder is refused when all sources share one folder and the target is
	 * that folder's container. For example, tests dragged from operation X's Tests folder onto X
	 * itself give false.
	 */
	public static boolean hasSharedVirtualFolderType(boolean isMove, List<IComponentNode> source, IComponentNode target) {
		boolean hasSameParent = true;
		IComponentNode parent = null;
		String type = null;
		for ( IComponentNode node : source ) {
			IComponentNode virtual = getAncestorOrSelfVirtualFolder( node );
			if ( hasSameParent ) {
				if ( parent == null ) {
					parent = virtual;
				} else if ( !parent.equals( virtual ) ) {
					parent = null;
					hasSameParent = false;
				}
			}
			if ( virtual != null ) {
				if ( type == null ) {
					type = virtual.getType();
				} else if ( !type.equals( virtual.getType() ) ) {
					return false;
				}
			}
		}
		if ( target != null ) {
			IComponentNode virtual = getAncestorOrSelfVirtualFolder( target );
			if ( virtual != null ) {
				if ( type == null ) {
					if ( virtual.getType() != null ) {
						return false;
					}
				} else if ( !type.equals( virtual.getType() ) ) {
					return false;
				}
			} else if ( isMove && parent != null && target.equals( parent.getParent() ) ) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The input strategy is fetched from the tree on each call, not captured when the predicate is
	 * built; a null node is never deletable.
	 */
	public static Predicate<IComponentNode> getDeletePredicate(final ComponentTree tree){
		return new Predicate<IComponentNode>(){

			@Override
			public boolean apply(IComponentNode node) {
				if (node != null){
					return tree.getInputStrategy().canDelete(node);
				} 
				
				return false;
			}};
	}
	
	/**
	 * Wraps the item with the given ID as a "root" simple folder and converts its children
	 * recursively. If the ID is missing from the model, the result is null.
	 */
	private static IComponentNode X_buildUIDataModel( IApplicationModel model, String id ) {
		IApplicationItem rootItem = model.getItem( id );
		IComponentNode rootNode = null;

		if ( rootItem != null ) {
			rootNode = new DefaultComponentNode( rootItem.getName(), rootItem.getID(),
					"root", ComponentNodeType.SimpleFolder );
			X_buildUIDataModel( model, rootNode, rootItem.getChildren() );
		}

		return rootNode;
	}

	/**
	 * Converts each child with the uniqueness check off, so duplicate IDs under one parent are all
	 * added.
	 */
	public static void X_buildUIDataModel( IApplicationModel model, IComponentNode parentNode, Collection<IApplicationItem> children ) {
		for ( IApplicationItem childItem : children ) {
			createComponentNode( model, parentNode, childItem, false );
		}
	}
	
	/**
	 * Item types with no component node type are skipped together with their whole subtree.
	 * Virtual folders are inserted before the node is attached and before its children are built,
	 * so addChild can route each grandchild into the matching folder. When checkUnique rejects a
	 * duplicate ID, null is returned and the children are not built.
	 */
	public static IComponentNode createComponentNode( IApplicationModel model, IComponentNode container, IApplicationItem item, boolean checkUnique ) {
		ComponentNodeType childType = ComponentTreeModelManager.getInstance().getComponentNodeType( item.getType() );
		if ( childType == null ) {
			return null;
		}
		
		String childName = item.getName();
		IComponentNode childNode = new DefaultComponentNode( childName, item.getID(), item.getType(), childType );
		ComponentTreeUtils.insertAllVirtualFolders( childNode );
		if(addChild(container, childNode, checkUnique)){
			X_buildUIDataModel( model, childNode, item.getChildren() );
			return childNode;
		} else {
			return null;
		}
	}
	
	/** Adds the child to the parent's virtual folder for the child's type, or to the parent
	 * itself if there is no such folder */
	public static boolean addChild(IComponentNode parent, IComponentNode child, boolean checkUnique){
		IComponentNode vfFolder = ComponentTreeUtils.getChildVirtualFolderOfItemType(parent, child.getType());			
		IComponentNode target = vfFolder == null ? parent : vfFolder;
		// Uniqueness is checked only against the direct children of the chosen target, by ID;
		// Objects.equals lets two null IDs count as equal.
		if(checkUnique){
			String childId = child.getID();
			for(IComponentNode exists : target.getChildren()){
				if(Objects.equals(exists.getID(), childId)){
					return false;
				}
			}
		}
		target.addChild(child);
		return true;
	}
	
	/**
	 * If the ID is hidden by the filters, it is looked up in the unfiltered model and the search
	 * repeats with its parent's ID until a visible ancestor is found. For example, a hidden item
	 * under a visible operation resolves to that operation. If the ID is unknown even unfiltered,
	 * or no ancestor is visible, the result is null.
	 */
	private static IComponentNode X_getVisibleNode(ComponentTree tree, final String startLocationID) {
		IComponentNode ret = tree.getModel().getVisibleNode( startLocationID );
		if(ret != null){
			return ret;
		} else {
			ret = tree.getUnfilteredModel().getVisibleNode(startLocationID);
			if(ret != null){
				if(ret.getParent() != null){
					return X_getVisibleNode(tree, ret.getParent().getID());
				}
			}
		}
		
		return null;		
	}

	/**
	 * Searches the start node's subtree first, then moves up one parent at a time and searches
	 * that parent's subtree. The shared visited set stops subtrees that were already searched from
	 * being walked again. It stops after the first selection or at the root.
	 */
	private static void X_selectClosestOkable(ComponentTree tree, final ValidSelectionStrategy strategy, IComponentNode startingNode, Set<IComponentNode> visitedNodes) {
		if(!X_selectClosestOkableLocalScope(tree, strategy, startingNode, visitedNodes)) {
			IComponentNode parent = startingNode.getParent();
			if(parent != null){
				X_selectClosestOkable(tree, strategy, parent, visitedNodes);
			}
		}
	}

	/**
	 * Depth-first search through the filtered model's children. An accepted node is selected and
	 * its own children are not searched. A rejected node's children are tried in order until one
	 * succeeds. Set.add returning false marks a node already visited, which counts as no match.
	 */
	private static boolean X_selectClosestOkableLocalScope(ComponentTree tree, final ValidSelectionStrategy strategy, IComponentNode startingNode, Set<IComponentNode> visitedNodes) {
		boolean ret = false;
		if (startingNode != null && visitedNodes.add(startingNode)) {
			if(!strategy.isValidSelection(startingNode)){
				Collection<IComponentNode> children = tree.getModel().getChildren(startingNode);
				for(IComponentNode child : children) {
					if(X_selectClosestOkableLocalScope(tree, strategy, child, visitedNodes)) {
						ret = true;
						break;
					}
				}
			}
			else {
				tree.setSelectedNode(startingNode.getID(), true);
				ret = true;
			}
		}
		return ret;
	}

	private static IComponentNode X_getAncestorOrSelfVirtualFolderOrOfItemType(IComponentNode targetNode, String virtualType, IComponentNode fallback, Collection<String> itemTypes) {
		if ( targetNode != null ) {
			if ( targetNode.getComponentNodeType().isVirutal() ) {
				// The first virtual folder on the way up decides the result, even if a matching
				// item-type node was already recorded below it.
				return targetNode.getType().equals( virtualType ) ? targetNode : null;
			}

			if ( fallback != null ) {
				return X_getAncestorOrSelfVirtualFolderOrOfItemType( targetNode.getParent(), virtualType, fallback, itemTypes );
			}

			// The lowest node whose type is in itemTypes becomes the fallback; higher matches are
			// ignored because the branch above is taken once a fallback exists.
			return X_getAncestorOrSelfVirtualFolderOrOfItemType( targetNode.getParent(), virtualType, itemTypes.contains(targetNode.getType()) ? targetNode : null, itemTypes );
		}
		return fallback;
	}

	/**
	 * Returns a read-only list view over a snapshot of the selection taken once, when the view is
	 * created. Each get casts the stored element and reads its ID, so the selection must hold only
	 * IComponentNode elements.
	 */
	public static List<String> convertNodesToIds(IStructuredSelection selection) {
		return new AbstractList<String>() {

			Object[] nodes;
			{
				nodes = selection.toArray();
			}

			@Override
			public String get(int index) {
				return ((IComponentNode) nodes[index]).getID();
			}

			@Override
			public int size() {
				return nodes.length;
			}

		};
	}
	
	/**
	 * Null when the path is null or its last component is not an IComponentNode.
	 */
	public static IComponentNode convertPathToNode(TreePath p){
		if(p != null && p.getLastPathComponent() instanceof IComponentNode){
			return (IComponentNode)p.getLastPathComponent();
		}
		
		return null;
	}
	
	/**
	 * A null array gives an empty, unmodifiable list; otherwise the array is converted by the
	 * collection variant.
	 */
	public static List<IComponentNode> convertPathToNode(TreePath[] paths){
		if(paths != null){
			return convertPathToNode(Arrays.asList(paths));
		} 
		
		return Collections.emptyList();
	}	
	
	/**
	 * Paths that do not end in an IComponentNode are dropped, and order is kept; a null collection
	 * gives an empty, unmodifiable list.
	 */
	public static List<IComponentNode> convertPathToNode(Collection<TreePath> paths){
		if(paths != null){
			List<IComponentNode> ret = new ArrayList<IComponentNode>();
			for(TreePath p : paths){
				IComponentNode node = convertPathToNode(p);
				if(node != null){
					ret.add(node);
				}
			}
			return ret;
		}
		
		return Collections.emptyList();
	}
	
	/**
	 * Each call maps the node ID to an application item, turns the item into its model path, and
	 * looks that path up under the project root. The result is null when the project is null, the
	 * item is missing, or the workspace member is missing or is not a file, such as a folder.
	 */
	public static Function<IComponentNode, IFile> getIFileResolver(final Project project){
		return new Function<IComponentNode, IFile>(){

			@Override
			public IFile apply(IComponentNode node) {
				if(project != null){
					IApplicationItem item = project.getApplicationModel().getItem(node.getID());
					if(item != null){
						IResource resource = project.getRoot().findMember(
								ApplicationModelPathUtils.getPathForItem(item, project.getApplicationModel()));
						if(resource instanceof IFile){
							return (IFile)resource;
						}
					}
				}
				return null;
			}
			
		};
	}
	
	/**
	 * Looks up the editable resource by the node's ID in the project's application model on every
	 * call.
	 */
	static Function<IComponentNode, EditableResource> getEditableResourceResolver(final Project project){
		return new Function<IComponentNode, EditableResource>(){

			@Override
			public EditableResource apply(IComponentNode from) {
				return project.getApplicationModel().getEditableResource(from.getID());
			}
			
		};
	}

	/**
	 * Starts from the model's root component, so it covers the whole tree.
	 */
	public static TreePath[] getAllTreePaths(ComponentTree tree, boolean expandedOnly){
		return getTreePaths(tree, tree.getModel().getRootComponent(), expandedOnly);
	}
	
	public static TreePath[] getTreePaths(ComponentTree tree, IComponentNode root, boolean expandedOnly){
		List<TreePath> list = new ArrayList<TreePath>();
		getTreePaths(tree, new TreePath(root), expandedOnly, list);
		return list.toArray(new TreePath[list.size()]);
	}
	
	/**
	 * Pre-order: each path is added before its children. With expandedOnly, a path the tree
	 * reports as not visible is skipped together with its whole subtree. Children come from the
	 * node's own getChildren rather than from the tree model.
	 */
	private static void getTreePaths(ComponentTree tree, TreePath parent, boolean expandedOnly, List<TreePath> list){
		if(expandedOnly && !tree.isVisible(parent)){
			return;
		}
		
		list.add(parent);
		IComponentNode node = (IComponentNode)parent.getLastPathComponent();
		for(IComponentNode child : node.getChildren()){
			TreePath path = parent.pathByAddingChild(child);
			getTreePaths(tree, path, expandedOnly, list);
		}
	}
	
	/**
	 * Returns null with no selection or when the dialog is cancelled. The selected node is
	 * replaced by its virtual folder for the resource type, if it has one. Names of existing
	 * children of that same type are handed to the dialog as its filter. The result is read as
	 * soon as setVisible returns.
	 */
	public static String getNewNodeName(ComponentTree tree, 
			final String resourceType, 
			final String createResourceText, 
			final String createNameHint) {

		if ( tree.isSelectionEmpty() ) {
			return null;
		}
		
		IComponentNode selectedNode = (IComponentNode) tree.getSelectionPath().getLastPathComponent();
		IComponentNode retarget = getChildVirtualFolderOfItemType( selectedNode, resourceType );
		if ( retarget != null ) {
			selectedNode = retarget;
		}

		Set<String> existingNames = new HashSet<String>();
		for ( IComponentNode child : selectedNode.getChildren() ) {
			if ( child.getType().equals( resourceType ) ) {
				existingNames.add( child.getName() );
			}
		}
		
		NewItemDialog dialog = buildDialog(tree, resourceType, existingNames, createResourceText, createNameHint);
		
		dialog.setVisible( true );

		if ( !dialog.wasCancelled() ) {
			return dialog.getNodeName();
		}
		
		return null;
	}
	
	/**
	 * The container is resolved to its real parent ID first. A model failure is reported to the
	 * user in an error dialog and null is returned.
	 */
	public static IApplicationItem addItem(IComponentNode containerNode, String name, EditableResource resource, ComponentTree tree){
		try {
			return tree.getApplicationModel().addItem( ComponentTreeUtils.getParentId(containerNode), name, resource);
		} catch (ApplicationModelException e) {
			GeneralGUIUtils.showError( "Unable to create new node: " + e.getMessage(), tree);
		}
		return null;	
	}
	
	/**
	 * Same as the editable-resource variant, but creates the item from a resource type.
	 */
	public static IApplicationItem addItem(IComponentNode containerNode, String name, String resourceType, ComponentTree tree){
		try {
			return tree.getApplicationModel().addItem( ComponentTreeUtils.getParentId(containerNode), name, resourceType);
		} catch (ApplicationModelException e) {
			GeneralGUIUtils.showError( "Unable to create new node: " + e.getMessage(), tree );
		}
		return null;	
	}
	

	/**
	 * Climbs to the enclosing operation and casts its editable resource; null when the node is not
	 * in or under an operation.
	 */
	public static MessagingOperationDefinition getOperationDefinition(final IComponentNode node, final IApplicationModel appModel){
		IComponentNode operationNode = ComponentTreeUtils.getAncestorOrSelfOfItemType(node,"operation_resource");
		if ( operationNode != null ) {
			return (MessagingOperationDefinition) appModel.getEditableResource(operationNode.getID());
		}
		return null;
	}
	
	/**
	 * Selects the new item's node before opening its editor.
	 */
	public static void selectAndOpen( final IApplicationItem item, final ComponentTree tree, final String resourceType ) {
        tree.setSelectedNode( item.getID(), false );
        ComponentTreeUtils.showEditor( item, tree, resourceType );
	}

	/**
	 * New suites get default result publishers first. Their editor opening is then deferred twice:
	 * until the workspace job runs, and then onto the Swing event thread, because Eclipse jobs run
	 * off that thread. Other resource types open immediately on the calling thread.
	 */
	private static void showEditor( final IApplicationItem newItem, final ComponentTree tree, final String resourceType ) {
		// If we have a new test suite then we want to add a default result publisher
		if ("test_suite_resource".equals(resourceType)) {
			TestSuiteResource er = (TestSuiteResource)tree.getApplicationModel().getEditableResource( newItem.getID() );
			
			ResultPublisherUtils.addDefaultsToNewSuite(tree.getProject(), newItem, er);
			
			WorkspaceJob job = new WorkspaceJob(GHMessages.ComponentTreeUtils_addDefaultResult) {
				@Override
				public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							((OpenAction)CommonActionFactory.getInstance().createAction( "OPEN", tree)).openEditor( newItem );
						}
					});			
					
					return Status.OK_STATUS;
				}
			};
			
			job.setPriority(Job.LONG);
			job.schedule();						
		}
		else {
			((OpenAction)CommonActionFactory.getInstance().createAction( "OPEN", tree)).openEditor( newItem );
		}
	}
	
	/**
	 * For example, for a test item inside operation O's "test" folder: the test is not a
	 * container, so its folder is taken; the folder is virtual, so O is taken, and O's ID is
	 * returned. A selected O is used as is.
	 */
	private static String getParentId( IComponentNode node ) {
		if (isNotContainer(node)) {
			node = node.getParent();
		}
		if (node.getComponentNodeType().isVirutal()) {
			// we're in a resource folder - find the actual container and use it
			node = node.getParent();
		}
		
		node = repositionContainer(node);
		
		return node.getID();
	}

	/**
	 * True only when the registry does not treat the type as a container and the type is not one
	 * of the virtual folder template types.
	 */
	private static boolean isNotContainer(IComponentNode containerNode) {
		if(!ApplicationModelTypeExtensionRegistry.getInstance().isContainer(containerNode.getType())
				&& !Arrays.asList( ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES ).contains( containerNode.getType() )) {
			// we aren't in a container - the parent has to be used
			return true;
		}
		
		return false;
	}

	private static IComponentNode repositionContainer(IComponentNode containerNode) {
		return containerNode.getComponentNodeType().isVirutal() ? containerNode.getParent() : containerNode;
	}
	
	/**
	 * The banner shows the given title, hint and the resource type's default icon. The existing
	 * names are passed as the dialog's filter.
	 */
	private static NewItemDialog buildDialog(ComponentTree tree, final String resourceType, Set<String> existingNames, 
			final String createResourceText, final String createNameHint){
		BannerPanel.BannerBuilder bannerBuilder = new BannerPanel.BannerBuilder();
		bannerBuilder.title(createResourceText);
		bannerBuilder.text(createNameHint);
		bannerBuilder.iconPath(EditableResourceManagerUtils.getDefaultIconURL(resourceType));
		
		NewItemDialog.NewItemDialogBuilder dialogBuilder = new NewItemDialog.NewItemDialogBuilder(GHMessages.ComponentTreeUtils_create); 
		dialogBuilder.bannerBuilder(bannerBuilder);
		dialogBuilder.parent(tree);
		dialogBuilder.filter(existingNames);
		
		return dialogBuilder.build();
	}

	/**
	 * @return The primary selected IComponentNode or null if no
	 * 			selection exists.
	 */
	public static IComponentNode getSelectedNode(ComponentTree tree) {
		TreePath selectionPath = tree.getSelectionPath();

		// With several rows selected, JTree returns the first selected path.
		if (selectionPath != null)
			return (IComponentNode) selectionPath.getLastPathComponent();
		else
			return null;
	}

}
