/*
 * Moves test actions, messages, whole tests and plain text into and out of a test editor's tree,
 * by drag and drop and through the clipboard. On export, exportAsDrag or exportToClipboard records
 * the requested action, and createTransferable packs the selected nodes' action definitions and a
 * saved copy of the tag store. It also remembers the source nodes, so that exportDone can delete
 * them after a MOVE. On import, importData finds a destination node from the drop location, the
 * selection or the root. It then tries a test, message, action and string import in that order.
 * The two node lists and transferAction are shared by both halves and are reset at the end of
 * exportDone.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferable;
import com.talnoro.ghTester.component.ui.transfer.GUIDDataFlavor;
import com.talnoro.ghTester.component.ui.transfer.SerialisedActionDefinitionsProvider;
import com.talnoro.ghTester.gui.AbstractMessageResource;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionTreeNode;
import com.talnoro.ghTester.gui.CommentActionDefinition;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.GHMessageResource;
import com.talnoro.ghTester.gui.MessageActionDefinition;
import com.talnoro.ghTester.gui.MessageTransferUtils;
import com.talnoro.ghTester.gui.SerialisedMessageResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.gui.project.ResourceTransferable;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview.CloseType;
import com.talnoro.ghTester.message.importer.DefaultMessageImportManager;
import com.talnoro.ghTester.message.importer.TestImportTarget;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.messageswitch.CaseActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * I am responsible for transferring drag and drop & copy/paste objects to/from
 * test trees, also for transferring internally between tree nodes in the test
 * editor.
 */
public class TestTreeTransferHandler extends TransferHandler
{
	/**
	 * Every node selected when the export began, including children whose parent was also
	 * selected. exportDone deletes each of them after a MOVE, and importActions uses them to
	 * refuse a drop onto a source node or into its subtree.
	 */
	private final List<TestNode> sourceTansferNodes = new ArrayList<>();

	/**
	 * Nodes that importActions added to this tree during the current transfer. When this list is
	 * non-empty at exportDone, the move ended in this same tree, and those nodes are selected
	 * afterwards.
	 */
	private final List<TestNode> transferedNodes = new ArrayList<>();

	/**
	 * The action passed to exportAsDrag or exportToClipboard, such as COPY or MOVE. It stays 0
	 * when no export from this handler is in progress, and exportDone sets it back to 0.
	 */
	private int transferAction = 0;

	private final Project project;

	/**
	 * Tag store of the test being edited. Its state is saved into every exported transferable, and
	 * tags used by imported nodes are merged into it.
	 */
	private final TagDataStore store;

	private final TestEditor<?> testEditor;

	private final TestTreeController controller;

	/**
	 * ID of the edited test. It is written into exported transferables and compared with a dropped
	 * test's GUID, so a test cannot be dropped into itself.
	 */
	private final String testDefinitionID;

	public TestTreeTransferHandler(Project project, TagDataStore store, TestEditor<?> testEditor,
                                   TestTreeController controller, String testDefinitionID)
	{
		this.project = project;
		this.store   = store;

		this.testEditor = testEditor;
		this.controller = controller;
		this.testDefinitionID = testDefinitionID;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
	 */
	@Override
	public boolean canImport(final JComponent comp, final DataFlavor[] transferFlavors)
	{
		// Accepts as soon as any offered flavor is the action-definition, message-resource or
		// plain-string flavor. With none of these three flavors it returns false.
		for (final DataFlavor df : transferFlavors)
		{
			if (df.equals(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR))
			{
				return true;
			}
			if (df.equals(ResourceTransferable.s_msgFlavor))
			{
				return true;
			}
			if (df.equals(DataFlavor.stringFlavor))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		// Any flavor whose representation class is SerialisedMessageResource is accepted at once,
		// before the drop-action check below. Message drops are therefore allowed whatever action
		// the user drags with.
		boolean serialisedMessageSupported = Arrays.stream(support.getDataFlavors()).anyMatch((dataFlavor ->
				dataFlavor.getRepresentationClass() == SerialisedMessageResource.class));

		if(serialisedMessageSupported) {
			return true;
		}

		// A drop whose action differs from the recorded transferAction is refused. For example,
		// while transferAction is still 0, a drop with COPY (1) is refused. Pastes and matching
		// drops go to the superclass, which consults the flavor-array overload above.
		if(!(support.isDrop() && transferAction != support.getDropAction())) {
			return super.canImport(support);
		}

		return false;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Export Flow
	// ///////////////////////////////////////////////////////////////////////////////

	@Override
	public Transferable createTransferable(final JComponent c)
	{
		// Both lists are cleared at the start of every export, so nodes from an earlier transfer
		// are neither deleted nor re-selected by this one.
		sourceTansferNodes.clear();
		transferedNodes.clear();
		try
		{
			if ( !(c instanceof JTree) )
			{
				return null;
			}
			// Besides returning the definitions, this call fills sourceTansferNodes with every
			// selected node. A null result means no rows were selected.
			final ActionDefinition[] defs = TestTreeTransferHandler.getTransferingActionDefinitions((JTree) c, sourceTansferNodes);

			if ( defs == null )
			{
				return null;
			}

			// The whole tag store is serialised into an XML config. The receiving side rebuilds it
			// in getSourceTagDataStore to copy tag definitions used by the actions.
			final Config config = new SimpleXMLConfig();
			TagDataStores.saveState(store, config);

			// The last argument is true unless the recorded action is MOVE. This works because
			// exportAsDrag and exportToClipboard set transferAction before the superclass calls
			// createTransferable.
			return new ActionDefinitionTransferable(defs, config, testDefinitionID, !isMove());
		}
		catch ( final UnsupportedOperationException e )
		{
			// An UnsupportedOperationException while collecting definitions results in no
			// transferable, so nothing is exported.
			return null;
		}
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action)
	{
		// Recorded before delegating, because the superclass goes on to call createTransferable,
		// which reads this value through isMove.
		transferAction = action;
		super.exportAsDrag(comp, e, action);
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) {
		transferAction = action;
		super.exportToClipboard(comp, clip, action);
	}

	@Override
	public int getSourceActions(final JComponent c)
	{
		// Every component offers both copy and move.
		return COPY_OR_MOVE;
	}

	@Override
	public boolean importData(final JComponent comp, final Transferable t)
	{
		// A null component or transferable returns false. Otherwise the call is wrapped and routed
		// to the TransferSupport overload, so both entry points share one import path.
		if (comp == null || t == null) {
			return false;
		}

		return importData(new TransferSupport(comp, t));
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Import Flow
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean importData(TransferSupport value) {
		boolean returnVal = false;
		// The component is cast to TestTree, so this handler must be installed on a TestTree.
		final TestTree tree = (TestTree)value.getComponent();

		final Transferable t = value.getTransferable();

		// obtain the path for the selected element
		TreePath destinationPath = tree.getSelectionPath();
		// During a drag, the drop location replaces the selection. For a paste, JTree reports no
		// drop location, so the current selection is used.
		if ( tree.getDropLocation() != null )
		{
			destinationPath = tree.getDropLocation().getPath();
		}

		// With no selection and no drop location, the import targets the model root.
		if (destinationPath == null) {
			destinationPath = new TreePath(tree.getModel().getRoot());
		}


		if (destinationPath.getLastPathComponent() != null) {
			TestNode selectedNode = (TestNode)destinationPath.getLastPathComponent();

			// A node without a parent is the tree root. The import is redirected to its
			// action-tree child, so dropping on the root adds test steps.
			if (selectedNode.getParent() == null) {
				selectedNode = getActionTreeRootNode(selectedNode);
			}

			// The first kind that matches wins and the later checks are not tried. A transferable
			// offering several flavors is handled by the earliest match: test, then message, then
			// actions, then string.
			if (isTestImport(t, tree)) {
				returnVal = importTest(t, selectedNode, tree);
			} else if (isGHMessageImport(t))
			{

				returnVal = importGHMessage(t, selectedNode, tree);
			} else if (isActionsImport(t))
			{

				returnVal = importActions(t, selectedNode);
			} else if (isStringImport(t))
			{

				returnVal = importString(t, selectedNode);
			}
		}


		// Focus returns to the tree view only after an import reports success.
		if (returnVal) {
			controller.getView().requestFocusInWindow();
		}

		return returnVal;
	}


	@Override
	protected void exportDone(final JComponent source, final Transferable data, final int action)
	{
		// A copy leaves the source untouched, so only MOVE removes nodes here.
		if ( action != MOVE )
		{
			// Only handle move operations
			return;
		}

		// The list is empty when the export found no selected rows, so there is nothing to remove.
		if (sourceTansferNodes.isEmpty())
		{
			// Only ones that we select
			return;
		}

		final TestTree testTree = (TestTree) source;
		for (final TestNode node : sourceTansferNodes)
		{
			// Every recorded node is deleted, including children of a moved parent. The second
			// argument is true only when nothing was added to this tree, meaning the drop landed
			// elsewhere.
			testTree.deleteNode(node, transferedNodes.isEmpty());
		}

		if (!transferedNodes.isEmpty())
		{
			// There are transfered nodes on the same tree,
			// select them now and give focus to the action editor

			// See if the selection fires anyway! In some cases
			// when moving around actions in the same tree, the action
			// editor will already been open and selection is not changing...
			// infact no event is sent. We will then check to see if
			// we have any events after, if not, fire the action edit explicitly.
			final Boolean[] selectionFired = new Boolean[] { false };
			// A one-element array lets the anonymous listener set a flag that this method reads.
			// The listener is attached only around setSelection, so it records just that call.
			final TreeSelectionListener listener = new TreeSelectionListener()
			{
				public void valueChanged(TreeSelectionEvent e)
				{
					selectionFired[0] = true;
				}
			};

			testTree.addTreeSelectionListener(listener);
			testTree.setSelection(transferedNodes);
			testTree.removeTreeSelectionListener(listener);

			// If re-selecting the moved nodes fired no event, for example when the same selection
			// was already showing, the docked action editor is asked explicitly to open the
			// selection.
			if (!selectionFired[0] && testEditor.isActionEditorDocked())
			{
				testEditor.requestOpenSelection(true);
			}
		}

		// Reset so the next transfer starts with empty lists and transferAction at 0, which isMove
		// reads as not a move.
		transferedNodes.clear();
		sourceTansferNodes.clear();
		transferAction = 0;
	}

	private boolean isMove()
	{
		if (transferAction == MOVE) {
			return true;
		}
		return false;
	}

	/**
	 * Finds the action tree child of the given root node, falling back to its
	 * second child.
	 *
	 * @param selectedNode
	 *            the root node
	 */
	private TestNode getActionTreeRootNode(TestNode selectedNode)
	{
		// Returns the first child whose resource type is "action_tree_action". If no child
		// matches, the child at index 1 is returned without checking its type.
		for (TestNode tf : selectedNode.getChildArray())
		{
			if ("action_tree_action".equals(tf.getResource().getType()))
			{
				return tf;
			}
		}

		return selectedNode.getChild(1);
	}

	/**
	 * Obtain the selected/dragged GHTesterActions from the given tree.
	 *
	 * @param tree
	 *            The tree to obtain from.
	 * @param sourceNodes
	 *            Receives the selected nodes.
	 *
	 * @return The dragged actions, or null if nothing is selected.
	 */
	private static ActionDefinition[] getTransferingActionDefinitions(final JTree tree, final List<TestNode> sourceNodes)
	{
		// Returns null when nothing is selected. Sorting the rows makes the definitions follow
		// on-screen order, whatever order the user selected them in.
		final int[] selectedRows = tree.getSelectionRows();
		if ( selectedRows == null || selectedRows.length <= 0 )
		{
			return null;
		}

		Arrays.sort(selectedRows);

		final List<ActionDefinition> ads = new LinkedList<>();
		final List<TestNode> nodes = filterAscendantNodes(tree, selectedRows, sourceNodes);
		for (final TestNode node : nodes)
		{
			// The root, which has no parent, is never exported. Each node's canCopy rule may veto
			// the copy, given the whole filtered set, and a vetoed node's definition is left out.
			if (node.getParent() == null || !node.canCopy().accepts(node, nodes))
			{
				continue;
			}

			final ActionDefinition ad = (ActionDefinition) node.getResource();
			if ( ad != null )
			{
				ads.add(ad);
			}
		}
		return ads.toArray(new ActionDefinition[ads.size()]);
	}

	/**
	 * Keeps only nodes whose direct parent is not also selected, so a copied parent carries its
	 * children once rather than twice. For example, selecting A, A's child B and A's sibling C
	 * yields [A, C]. Only the direct parent is checked: a grandchild selected together with its
	 * grandparent, but not its parent, is kept.
	 */
	private static List<TestNode> filterAscendantNodes(JTree tree, int[] rows, List<TestNode> sourceNodes)
	{
		List<TestNode> allNodes = new ArrayList<>();
		for (int row : rows)
		{
			TreePath path = tree.getPathForRow(row);
			TestNode node = (TestNode) path.getLastPathComponent();
			allNodes.add(node);
			// Every selected node goes into sourceNodes, including the ones filtered out of the
			// returned list.
			sourceNodes.add(node);
		}
		List<TestNode> filteredList = new ArrayList<>();
		for (TestNode node : allNodes)
		{
			TestNode parentNode = node.getParent();
			if(allNodes.contains(parentNode) == false)
			{
				filteredList.add(node);
			}
		}
		return filteredList;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Import Actions
	// ///////////////////////////////////////////////////////////////////////////////

	private boolean isActionsImport(final Transferable t)
	{
		try
		{
			// Both the flavor and non-null data are required. A failure to read the data counts as
			// not an action import.
			return t.isDataFlavorSupported(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR) && t
					.getTransferData(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR) != null;
		}
		catch ( final UnsupportedFlavorException e )
		{
			return false;
		}
		catch ( final IOException ioe )
		{
			return false;
		}
	}

	private boolean importActions(final Transferable t, final TestNode targetNode)
	{

		// Do not let this drop work if it is an internal OS drop and we are
		// dropping on a child node of where the original came from.
		if (!sourceTansferNodes.isEmpty() && isMove())
		{
			for (TestNode testNode : sourceTansferNodes)
			{
				if (testNode == targetNode)
				{
					// Equal, therefore drop onto itself, nothing to be done.
					sourceTansferNodes.clear();
					return false;
				}
				else if (isAncestorOrSelf(testNode, targetNode))
				{
					return false;
				}
			}
		}

		// A transferable marked as creation is never treated as a move, even when transferAction
		// is MOVE.
		final boolean creation = isCreationOfTestNode(t);
		final boolean move = !creation && isMove();
		// The nodes are rebuilt from the serialised definitions, so they are new objects, not the
		// ones in sourceTansferNodes. An empty list, from no definitions or a read error, ends the
		// import.
		final List<TestNode> sourceNodes = getSourceNodes(t);
		if (sourceNodes.size() == 0)
		{
			return false;
		}

		// This may be null when the transferable carries no tag data store flavor or config.
		TagDataStore sourceTDS = getSourceTagDataStore(t);

		final TestDefinition targetTD = getTestDefinition();
		for ( int i=0; i< sourceNodes.size(); i++)
		{
			TestNode sourceNode = sourceNodes.get(i);

			// at this stage, copy/paste may apply to either top-level, child
			// or sibling nodes
			if(sourceNode.getResource() instanceof ActionDefinition)
			{
				ActionDefinition actionDefinition = (ActionDefinition) sourceNode.getResource();
				actionDefinition.setDefaultTransport();
			}

			// i is the node's position within the pasted group, so successive nodes are placed one
			// after another. The first node that cannot be placed returns false, and nodes already
			// added in earlier rounds stay in the tree.
			if (!addNodeToTree(creation, targetTD, targetNode, sourceTDS, sourceNode, i, move))
			{
				return false;
			}

		}

		// Recorded so that exportDone, when the source is this same tree, can select the moved
		// nodes.
		transferedNodes.addAll(sourceNodes);

		// at this point have we have successfully drawn the transferable nodes
		// into the target tree so we need to copy the used tags
		createImportedTags(t, sourceNodes);

		return true;
	}

	/**
	 * Walks upward from parent, testing parent and then each of its ancestors against ancestor.
	 * For example, dragging A onto its grandchild G tests G, then G's parent, then A, and returns
	 * true.
	 */
	private boolean isAncestorOrSelf(TestNode ancestor, TestNode parent)
	{
		if (ancestor == parent)
		{
			return true;
		}
		if (parent.getParent() != null)
		{
			return isAncestorOrSelf(ancestor, parent.getParent());
		}
		return false;
	}

	private boolean addNodeToTree(boolean creation, TestDefinition targetTestDefinition, TestNode targetNode, TagDataStore sourceStore, TestNode sourceNode, int nodeIndex, boolean internalMove) {
		// Only a target whose resource is an ActionDefinition can receive nodes. Any other target
		// returns false.
		if (sourceNode != null && targetNode.getResource() instanceof ActionDefinition) {
			
			final ActionDefinition targetAD = (ActionDefinition) targetNode.getResource();
			final ActionDefinition newAD = (ActionDefinition) sourceNode.getResource();
			// A definition allowed only in the action tree is refused when the target lies in the
			// init or tear-down tree.
			if (newAD.supportedInActionTreeOnly()) {
				if (targetTestDefinition.isInInitTree(targetAD) || targetTestDefinition.isInTearDownTree(targetAD) ) {
					return false;
				}
			}

			// The target node decides whether the source goes inside it or beside it. Any other
			// paste option falls through to false.
			TestNode.PasteOption option = targetNode.canPaste(sourceNode);
			if (option == TestNode.PasteOption.PASTE_AS_CHILD || option == TestNode.PasteOption.PASTE_AS_SIBLING) {

				if (option == TestNode.PasteOption.PASTE_AS_CHILD) {
					if (internalMove) {
						// When moving into an ActionTreeNode, nodeIndex keeps the group's order.
						// Other targets pass -1 to moveNode.
						int index = -1;
						if (targetNode instanceof ActionTreeNode) {
							index = nodeIndex;
						}
						controller.moveNode(sourceNode, targetNode, index);
					} else if (creation) {
						// Created nodes are added without an index. Other non-move imports are
						// inserted at nodeIndex.
						controller.addNodeToParent(sourceNode, targetNode);
					} else {
						controller.addNodeToParent(sourceNode, targetNode, nodeIndex);
					}
				} else if (option == TestNode.PasteOption.PASTE_AS_SIBLING) {
					// Sibling pastes go directly after the target. For example, with the target at
					// index 3 in its parent, three pasted nodes land at 4, 5 and 6.
					final int index = targetNode.getParent().getIndex(targetNode);
					if (internalMove) {
						controller.moveNode(sourceNode, targetNode.getParent(), index+nodeIndex+1);
					} else {
						controller.addNodeToParent(sourceNode, targetNode.getParent(), index+nodeIndex+1);
					}
				}

				// Tags used by this node are copied from the source store into this editor's store
				// as soon as the node is placed.
				TestNodes.importUsedTags(sourceStore, sourceNode, store);

				controller.getView().expandAll(sourceNode);
				controller.setSelection(sourceNode, true);
				return true;
			}
		}

		return false;
	}

	private boolean isCreationOfTestNode(final Transferable t) {

		// Returns false when the creation flavor is absent or cannot be read.
		if (t.isDataFlavorSupported(ActionDefinitionTransferable.CREATION_FLAVOR)) {
			try {
				return (Boolean) t.getTransferData(ActionDefinitionTransferable.CREATION_FLAVOR);
			} catch (final UnsupportedFlavorException e) {
				return false;
			} catch (final IOException ioe) {
				return false;
			}
		}
		return false;
	}

	private List<TestNode> getSourceNodes(final Transferable t)
	{
		List<TestNode> ret = new ArrayList<>();
		try
		{
			if (t.isDataFlavorSupported(ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR))
			{
				final SerialisedActionDefinitionsProvider data =
                        (SerialisedActionDefinitionsProvider) t.getTransferData(
                                ActionDefinitionTransferable.ACTION_DEFINITION_FLAVOR);
                // Definitions are rebuilt against this project, and each root node then gets the
                // edited test linked recursively. Any exception is logged, and whatever nodes were
                // collected so far are returned.
                ActionDefinition[] definitions = data.restoreDefinitions(project);
				if ( definitions != null )
				{


					for (ActionDefinition ad : definitions)
					{
						TestNode node = ad.getRoot();
						setActionDefinitionAttributes(node, getTestDefinition());
						ret.add(node);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.getLogger(TestTreeTransferHandler.class.getName()).log(Level.SEVERE, null, ex);
		}
		return ret;
	}

	/**
	 * @param node
	 *            to format
	 * @param td
	 *            the test definition that contains the node
	 */

	public static void setActionDefinitionAttributes(final TestNode node, final TestDefinition td)
	{
		// A null test definition throws a NullPointerException with a message straight away.
		if (td == null)
		{
			throw new NullPointerException(GHMessages.TestTreeTransferHandler_testDef);
		}

		// Recurses depth-first. Each ActionDefinition in the subtree is tied to the test,
		// registers the test as an edit listener and refreshes its technical description. Nodes
		// with other resources are skipped, but their children are still visited.
		if (node.getResource() instanceof ActionDefinition)
		{
			final ActionDefinition ad = (ActionDefinition) node.getResource();
			ad.setContainingTest(td);
			ad.addEditableResourceListener(td);
			ad.refreshTechnicalDescription(true);
		}

		if (node.getChildCount() > 0)
		{
			Enumeration<TestNode> e = node.getChildren();
			while (e.hasMoreElements())
			{
				setActionDefinitionAttributes(e.nextElement(), td);
			}
		}
	}


	/**
	 * If all went well, we need to merge the source tags with the target nodes
	 * as specified in the transferable.
	 *
	 * @param t The transferable object being passed by the transfer handler
	 * @param sourceNodes	The nodes taken from the transferable
	 */
	private void createImportedTags(final Transferable t, final List<TestNode> sourceNodes) {
		// The source store is rebuilt from the transferable's tag config. It may be null when the
		// transferable carried none.
		TagDataStore sourceStore = getSourceTagDataStore(t);

		for (final TestNode node : sourceNodes) {
			TestNodes.importUsedTags(sourceStore, node, store);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Import GHMessages
	// ///////////////////////////////////////////////////////////////////////////////
	private boolean isGHMessageImport(final Transferable t)
	{
		try
		{
			// Both the message flavor and non-null data are required. A read failure counts as not
			// a message import.
			return  t.isDataFlavorSupported(ResourceTransferable.s_msgFlavor) &&
					t.getTransferData(ResourceTransferable.s_msgFlavor) != null;
		}
		catch ( final UnsupportedFlavorException e )
		{
			return false;
		}
		catch ( final IOException ioe )
		{
			return false;
		}
	}

	private boolean importGHMessage(final Transferable transferable,
									final TestNode targetTestNode,
									final JComponent parent) {

		// Switch and case targets use the dialog-driven path. Every other target goes through
		// DefaultMessageImportManager.
		if ( targetTestNode.getResource() instanceof SwitchActionDefinition || targetTestNode.getResource() instanceof CaseActionDefinition)
		{
			return importGHMessage_old(transferable, targetTestNode, parent);
		} else {
			return importGHMessage_new(transferable, targetTestNode, parent);
		}
	}

	private boolean importGHMessage_new(
			final Transferable transferable,
			final TestNode targetTestNode,
			final JComponent parent) {

		try {
			// The parent's root window is cast to JFrame and passed to the import manager. Any
			// exception, including from that cast, is logged and reported as false.
			return new DefaultMessageImportManager(
					new TestImportTarget(testEditor, targetTestNode), project, (JFrame) SwingUtilities.getRoot(parent))
					.manageImport(transferable);
		} catch (Exception e) {
			Logger.getLogger(TestTreeTransferHandler.class.getName()).log(Level.SEVERE, null, e);
		}
		return false;
	}

	private boolean importGHMessage_old(final Transferable t, final TestNode targetTestNode, final JComponent comp)
	{
		try
		{
			final EditableResource targetER = targetTestNode.getResource();


			// Only message, switch and case targets pass this check. Any other target shows an
			// error.
			if ( !(targetER instanceof MessageActionDefinition) && !(targetER instanceof SwitchActionDefinition)
					&& !(targetER instanceof CaseActionDefinition) )
			{
				GeneralGUIUtils.showError(GHMessages.TestTreeTransferHandler_cannotCopyMessage1, comp);
				return false;
			}

			// An editor open on the target in an undocked window blocks the import with an error.
			// A docked editor is allowed, and the import paths may close it before changing the
			// target.
			final boolean isResourceBeingEdited = testEditor.isEditorOpen((ActionDefinition) targetER);
			if ( isResourceBeingEdited && !testEditor.isActionEditorDocked() )
			{
				GeneralGUIUtils.showError(GHMessages.TestTreeTransferHandler_cannotCopyMessage2, comp);
				return false;
			}

			boolean successfulImport = false;

			final boolean isDockedResourceBeingEdited = isResourceBeingEdited && testEditor.isActionEditorDocked();

			// The overwrite-options dialog runs first and its choice is passed in. A
			// MessageActionDefinition target matches neither branch, so successfulImport stays
			// false.
			if ( targetER instanceof SwitchActionDefinition )
			{
				successfulImport = importGHMessageToSwitch(comp, t, targetTestNode, (SwitchActionDefinition) targetER,
						MessageTransferUtils.MessageOverwriteOptionsPane
								.showDialog(comp, MessageTransferUtils.MessageTransferOptions.MSG_SWITCH_ACTION_TARGET),
						isDockedResourceBeingEdited);
			}
			else if ( targetER instanceof CaseActionDefinition )
			{

				successfulImport = importGHMessageToCase(comp, t, targetTestNode, (CaseActionDefinition) targetER,
						MessageTransferUtils.MessageOverwriteOptionsPane.showDialog(comp, MessageTransferUtils.MessageTransferOptions.MSG_CASE_OPTION_TARGET),
						isDockedResourceBeingEdited);

			}

			// After a successful import into the resource shown in the docked editor, the
			// selection is reopened so the editor displays the changed definition.
			if ( isDockedResourceBeingEdited && successfulImport )
			{
				testEditor.requestOpenSelection(true);
			}

			return successfulImport;

		}
		catch ( final Exception e )
		{
			Logger.getLogger(TestTreeTransferHandler.class.getName()).log(Level.SEVERE, null, e);
		}
		return false;
	}

	private void discardDockedActionEditor(final TestNode targetTestNode, final boolean isDockedResourceBeingEdited)
	{
		// in this case currently editing the target test node,
		// so need to remove this version first
		if (isDockedResourceBeingEdited)
		{
			// The docked editor is closed with CANCEL before the target's content is replaced.
			testEditor.closeView(targetTestNode.getResource(), CloseType.CANCEL);
		}
	}

	private boolean importGHMessageToSwitch(final JComponent comp, final Transferable t, final TestNode targetTestNode,
			final SwitchActionDefinition targetSAD, final MessageTransferUtils.MessageTransferOptions type,
			final boolean isDockedResourceBeingEdited)
			throws UnsupportedFlavorException, IOException, GHException
	{
		// Cancel returns before the transferable is even read.
		if ( type == MessageTransferUtils.MessageTransferOptions.MESSAGE_CANCEL_OPTION )
		{
			return false;
		}
		final List<GHMessageResource> sourceList = createGHMessage(t);
		// Add-new asks which tab to fill, then appends one new case per message.
		if ( type == MessageTransferUtils.MessageTransferOptions.MESSAGE_ADD_NEW_OPTION )
		{
			final MessageTransferUtils.MessageTransferTargetTabOptions targetTab = MessageTransferUtils.MessageTransferTargetTabOptionsPane.showComponent(comp);

			return addNewCasesToSwitch(targetTestNode, targetSAD, sourceList, targetTab);
		}
		else if ( type == MessageTransferUtils.MessageTransferOptions.MESSAGE_REPLACE_OPTION )
		{
			// With no messages, the method returns before touching the editor or the switch.
			if ( sourceList.isEmpty() )
			{
				return false;
			}

			discardDockedActionEditor(targetTestNode, isDockedResourceBeingEdited);

			// just the first import option
			MessageTransferUtils.transferGHMessageToSwitch(sourceList.get(0), (SwitchActionDefinition) targetTestNode.getResource(), project);
			controller.refresh(targetTestNode);

			if ( sourceList.size() > 1 )
			{
				final MessageTransferUtils.MessageTransferTargetTabOptions targetTab = MessageTransferUtils.MessageTransferTargetTabOptionsPane
						.showComponent(comp);

				// additional import options should be added as cases
				addNewCasesToSwitch(targetTestNode, targetSAD, sourceList, targetTab);
			}

			return true;
		}

		return false;
	}


	private boolean addNewCasesToSwitch(final TestNode targetTestNode, final SwitchActionDefinition targetSAD,
			final List<GHMessageResource> sourceList ,
			final MessageTransferUtils.MessageTransferTargetTabOptions targetTab) throws GHException
	{

		// One new CaseActionDefinition is built per message from the chosen tab. All of them are
		// then added through the view in a single call.
		final List<ActionDefinition> cazes = new ArrayList<>();
		for (final GHMessageResource source : sourceList)
		{
			final CaseActionDefinition caze = new CaseActionDefinition(project);
			MessageTransferUtils.transferGHMessageToCaseOption(source, caze, project, targetTab);
			cazes.add(caze);
		}
		controller.getView().addActionDefinitions(cazes.toArray(new ActionDefinition[cazes.size()]));
		final TestNode root = targetSAD.getRoot();

		// get the last import,then work backwards through each import
		int newCaseNodeIndex = sourceList.size() - 1 + 2;
		for (final AbstractMessageResource source : sourceList)
		{
			if(root.getChildCount() > 1)
			{
				final TestNode newCaseTestNode = root.getChild( root.getChildCount() - newCaseNodeIndex);
				--newCaseNodeIndex;
				extractTags(source, (ActionDefinition) newCaseTestNode.getResource());
			}
		}

		controller.refresh(targetTestNode);
		return true;
	}

	private boolean importGHMessageToCase(final JComponent comp, final Transferable t, final TestNode targetTestNode,
			final CaseActionDefinition targetCAD, final MessageTransferUtils.MessageTransferOptions type,
			final boolean isDockedResourceBeingEdited)
			throws UnsupportedFlavorException, IOException, GHException
	{
		if ( type == MessageTransferUtils.MessageTransferOptions.MESSAGE_CANCEL_OPTION )
		{
			return false;
		}
		final List<GHMessageResource> sourceList = createGHMessage(t);
		// The tab dialog is shown before the empty check, so the user is asked even when no
		// messages were read.
		final MessageTransferUtils.MessageTransferTargetTabOptions targetTab = MessageTransferUtils.MessageTransferTargetTabOptionsPane.showComponent(comp);
		if ( sourceList.isEmpty() )
		{
			return false;
		}

		discardDockedActionEditor(targetTestNode, isDockedResourceBeingEdited);

		// Every message is written into the same case in turn. Its tags are added to the case's
		// store, and the node is refreshed after each one.
		for (final AbstractMessageResource source : sourceList)
		{
			MessageTransferUtils.transferGHMessageToCaseOption(source, targetCAD, project, targetTab);

			extractTags(source, targetCAD);

			controller.refresh(targetTestNode);
		}

		// The parent is refreshed too, so the switch containing the case shows the changes.
		controller.refresh(targetTestNode.getParent());
		return true;
	}

	private List<GHMessageResource> createGHMessage(final Transferable t) throws UnsupportedFlavorException, IOException
	{
		// The message flavor is expected to carry a List of SerialisedMessageResource. Null data
		// gives an empty list, and each element is rebuilt against this project.
		@SuppressWarnings("unchecked")
		List<SerialisedMessageResource> smrList = (List<SerialisedMessageResource>) t.getTransferData(ResourceTransferable.s_msgFlavor);
        List<GHMessageResource> gmrList = new ArrayList<GHMessageResource>();

         if(smrList != null) {
             for (SerialisedMessageResource smr : smrList) {
                 gmrList.add(smr.createResource(project));
             }
             return gmrList;
         }

		return gmrList;
	}

	private void extractTags(final AbstractMessageResource source, final ActionDefinition targetMAD)
	{
		// The tags read from the source message are added to the target definition's own tag data
		// store.
		final Iterable<String> tagNames = Arrays.asList(source.getTags(true));

		TagDataStores.addTags(targetMAD.getTagDataStore(), tagNames, null, "");
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Import Tests
	// ///////////////////////////////////////////////////////////////////////////////

	private boolean isTestImport(Transferable t, Component comp) {
		try {

			// A test import needs both the resource-type flavor and the GUID flavor. The resource
			// type must be "test_resource" or "test_template_resource".
			if(!t.isDataFlavorSupported(ComponentTreeTransferable.RESOURCE_TYPE_FLAVOR) ||
			   !t.isDataFlavorSupported(GUIDDataFlavor.GUID_FLAVOR)) {
				return false;
			}

			Object resourceType = t.getTransferData(ComponentTreeTransferable.RESOURCE_TYPE_FLAVOR);
			if(!"test_resource".equals(resourceType) && !"test_template_resource".equals(resourceType)) {
				return false;
			}

			final String ids = (String) t.getTransferData(GUIDDataFlavor.GUID_FLAVOR);
			// A null GUID, or one containing a comma, is rejected, so only a single ID is
			// accepted.
			if (ids == null || ids.indexOf(",") != -1)
			{
				return false;
			}

			// Dropping the edited test onto itself shows an error dialog during this check and is
			// refused.
			if (ids.equals(testDefinitionID)) {
				GeneralGUIUtils.showError(GHMessages.TestTreeTransferHandler_cannotDropTestingRes, comp);
				return false;
			}
			return true;
		}
		catch ( final UnsupportedFlavorException e )
		{
			return false;
		}
		catch ( final IOException ioe )
		{
			return false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// Import String
	// ///////////////////////////////////////////////////////////////////////////////
	private boolean importString(final Transferable t, final TestNode selectedNode) {
		try {
			// Each line that is not blank after trimming becomes a comment action, added through
			// the view's addActionDefinitions. The method returns false in every case, so
			// importData does not move focus after a string paste.
			final String data = (String) t.getTransferData(DataFlavor.stringFlavor);

			// The text is split on "\n" only. Lines containing only whitespace are skipped by the
			// trim test below.
			final String[] lines = data.split("\n");

			for( String line : lines) {
				if ( !line.trim().equals("")) {
					final CommentActionDefinition commentAD = new CommentActionDefinition(project);
					commentAD.setBusinessDescription(line);
					controller.getView().addActionDefinitions(new ActionDefinition[] {commentAD});
				}
			}
		} catch (final UnsupportedFlavorException ufe) {
			// can't import the string
		} catch (final IOException ioe) {
			// can't import the string
		}
		return false;
	}

	private boolean isStringImport(final Transferable t)
	{
		try
		{
			// Both the string flavor and non-null data are required. A read failure counts as not
			// a string import.
			return t.isDataFlavorSupported(DataFlavor.stringFlavor) && t.getTransferData(DataFlavor.stringFlavor) != null;
		}
		catch ( final UnsupportedFlavorException e )
		{
			return false;
		}
		catch ( final IOException ioe )
		{
			return false;
		}
	}

	private boolean importTest(final Transferable t, final TestNode selectedNode, final JComponent comp)
	{
		boolean ret = false;
		// The source test is looked up by the GUID carried in the transferable.
		final TestDefinition sourceTD = getSourceTestingResource(t);

		final TestDefinition targetTD = getTestDefinition();

		final EditableResource targetResource = selectedNode.getResource();
		// Nothing is imported unless both tests exist and the drop target holds an
		// ActionDefinition. A target in none of the three trees also leaves ret false.
		if ( sourceTD != null && targetTD != null && targetResource instanceof ActionDefinition )
		{
			final ActionDefinition targetAD = (ActionDefinition) targetResource;
			final TagDataStore sourceTDS = sourceTD.getTagDataStore();

			final Enumeration<TestNode> initCH = sourceTD.getInitTree().getChildren();
			final Enumeration<TestNode> stepsCH = sourceTD.getActionTree().getChildren();
			final Enumeration<TestNode> tearCH = sourceTD.getTearDownTree().getChildren();

			final TestNode targetInitRoot = targetTD.getInitTree();
			final TestNode targetStepsRoot = targetTD.getActionTree();
			final TestNode targetTearRoot = targetTD.getTearDownTree();

			// The section matching the target's tree goes to the drop node, and the other two
			// sections are appended to the roots of the matching target trees. For example,
			// dropping on a step puts the source steps at the drop node and the init actions under
			// the init root. ret ends up holding the result of the last call in the branch.
			if ( targetTD.isInInitTree(targetAD) )
			{
				// the source initialisers go to the drop target,
				// steps and tear down go to the matching trees

				ret = importActions(sourceTDS, initCH, targetTD, selectedNode);
				ret = importActions(sourceTDS, stepsCH, targetTD, targetStepsRoot);
				ret = importActions(sourceTDS, tearCH, targetTD, targetTearRoot);
			}
			else if ( targetTD.isInActionTree(targetAD) )
			{
				// the source steps go to the drop target,
				// initialisers and tear down go to the matching trees

				ret = importActions(sourceTDS, stepsCH, targetTD, selectedNode);
				ret = importActions(sourceTDS, initCH, targetTD, targetInitRoot);
				ret = importActions(sourceTDS, tearCH, targetTD, targetTearRoot);
			}
			else if ( targetTD.isInTearDownTree(targetAD) )
			{
				// the source tear down actions go to the drop target,
				// initialisers and steps go to the matching trees

				ret = importActions(sourceTDS, tearCH, targetTD, selectedNode);
				ret = importActions(sourceTDS, initCH, targetTD, targetInitRoot);
				ret = importActions(sourceTDS, stepsCH, targetTD, targetStepsRoot);
			}
		}

		return ret;
	}

	/**
	 * Imports copies of the supplied source nodes' action definitions into the
	 * target test under targetNode.
	 *
	 * @param sourceTDS
	 *            the tag data store of source project
	 * @param sourceNodes
	 *            nodes being imported
	 * @param targetTD
	 *            the test receiving the actions
	 * @param targetNode
	 *            the node to add these defs to.
	 * @return true iff all the source definitions imported OK.
	 */
	private boolean importActions(final TagDataStore sourceTDS, final Enumeration<TestNode> sourceNodes,
			final TestDefinition targetTD, final TestNode targetNode)
	{
		final List<ActionDefinition> definitions = new ArrayList<>();
		while (sourceNodes.hasMoreElements())
		{
			// Each child's resource is cast to ActionDefinition.
			definitions.add((ActionDefinition) sourceNodes.nextElement().getResource());
		}

		// Clone the actions for the target test
		ActionDefinition[] defs = new ActionDefinition[definitions.size()];
		// The definitions are cloned against the target test's project before any of them is
		// inserted.
		defs = ActionDefinitionUtils.cloneActions(targetTD.getProject(), definitions.toArray(defs));
		int count = 0;
		for (final ActionDefinition def : defs)
		{
			final TestNode sourceNode = def.getRoot();
			// formats the test node nicely
			setActionDefinitionAttributes(sourceNode, targetTD);

			// creation is true and internalMove is false, so child pastes are added without an
			// index and sibling pastes are placed at count. The first failure stops the loop and
			// returns false.
			if (!addNodeToTree(true, targetTD, targetNode, sourceTDS, sourceNode, count++, false))
			{
				return false;
			}

		}

		return true;
	}

	/**
	 * Get the dragged/pasted testing resource.
	 *
	 * @param t
	 *            The transferable object being passed by the transfer handler
	 *
	 * @return The TestDefinition.
	 */
	private TestDefinition getSourceTestingResource(Transferable t) {
		try {
			// The GUID string is resolved through the project's application model. Read failures
			// return null.
			return (TestDefinition) project.getApplicationModel().
					getEditableResource((String) t.getTransferData(GUIDDataFlavor.GUID_FLAVOR));
		} catch (UnsupportedFlavorException ufe) {
			return null;
		} catch (final IOException ioe)
		{
			return null;
		}
	}

	/**
	 * @param t
	 *            The transferable object being passed by the transfer handler
	 * @return retrieves the Tag data store which resides with the transferable,
	 *         if one exists
	 */
	private TagDataStore getSourceTagDataStore(final Transferable t)
	{
		try
		{
			if (!t.isDataFlavorSupported(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR))
			{
				return null;
			}

			// A new project tag store is restored from the Config that createTransferable saved.
			// It returns null when the flavor or the config is missing or cannot be read.
			final TagDataStore tds = new ProjectTagDataStore(project);

			final Config c = (Config) t.getTransferData(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR);
			if (c == null)
			{
				return null;
			}

			TagDataStores.restoreState(tds, c);

			return tds;
		}
		catch (final IOException ufe)
		{
			return null;
		}
		catch (final UnsupportedFlavorException e)
		{
			return null;
		}
	}

	/**
	 * Get the test definition being edited by the test editor.
	 *
	 * @return The testing resource to add to.
	 */
	private TestDefinition getTestDefinition()
	{
		// The editor's resource is cast to TestDefinition.
		return (TestDefinition) testEditor.getResource();
	}
}
