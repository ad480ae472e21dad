/*
 * Moves or copies dragged or pasted component-tree nodes into a target node of the application
 * model, and asks before it replaces a same-named sibling of the same type. doImport resolves the
 * target and the sources, adjusts the target with retargetNode, decides between move and copy, and
 * hands each source to X_moveNode or X_copyNode. When there are several sources, the multi-source
 * forms give all of them one shared snapshot of the target's children. Name clashes are checked
 * against the adjusted target's children, but the model call goes to its parent when that target
 * is virtual. A yes-to-all answer is kept as instance state and read by each later clash check.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.ComponentTreeUtils;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Default implementation for moving and copying nodes.
 */
public class ComponentNodeImportSupport extends ComponentTreeTransferHandler.ImportSupport {
	/**
	 * Shared instance; m_yesToAll lives on it and is reset at the start of each import, so a
	 * yes-to-all answer covers only the import in which it was given.
	 */
	public static final ComponentTreeTransferHandler.ImportSupport INSTANCE = new ComponentNodeImportSupport();

	/**
	 * Once a YES_TO_ALL answer sets this, later clashes replace the clashing child without a
	 * dialog; doImport clears it, and so do the multi-source methods before they loop.
	 */
	private boolean m_yesToAll = false;

	protected ComponentNodeImportSupport() {
		// Binds this support to the GUID flavor, which the canImport of asTransferHandler tests
		// for.
		super(GUIDDataFlavor.GUID_FLAVOR);
	}

	@Override
	public boolean doImport(int lastExportAction, TransferHandler.TransferSupport support) {
		final ComponentTree tree = (ComponentTree) support.getComponent();
		IComponentNode targetNode = ComponentTreeTransferUtils.getTargetNode(support, tree);
		List<IComponentNode> sourceNodes = ComponentTreeTransferUtils.getSourceNodes(support, tree);

		// Nothing is imported when either the target or the sources cannot be resolved, and the
		// method returns false.
		if (targetNode != null && sourceNodes != null) {
			targetNode = retargetNode(tree, sourceNodes, targetNode);
			m_yesToAll = false;
			boolean singleSource = (sourceNodes.size() == 1);

			boolean isMove;
			// Any drop action other than ACTION_COPY counts as a move, while a paste is a move
			// only when lastExportAction is ACTION_MOVE.
			if (support.isDrop()){
				isMove = support.getUserDropAction() != DnDConstants.ACTION_COPY;
			} else {
				isMove = lastExportAction == DnDConstants.ACTION_MOVE;
			}
			if (isMove) {
				// Only the first source is named in the error dialog, even when several nodes are
				// moved.
				IComponentNode sourceNode = sourceNodes.get(0);
				List<String> errors = new ArrayList<>();

				if (ComponentTreeTransferUtils.canImportNodeFileSystemRules(isMove, support, errors)) {
					if (singleSource) {
						// The clash search runs over a copy of the target's children, taken before
						// any model change.
						return X_moveNode(tree, sourceNode, targetNode, new ArrayList<>(targetNode.getChildren()), false);
					}
					return X_moveNodes(tree, sourceNodes, targetNode);
				}
				// When the file-system rules refuse the move, the collected messages are shown and
				// control falls through to return false.
				X_displayErrors(tree, sourceNode, errors);

			} else {
				// copy node(s)
				if (singleSource) {
					return X_copyNode(tree, sourceNodes.get(0), targetNode, new ArrayList<>(targetNode.getChildren()), false);
				}
				return X_copyNodes(tree, sourceNodes, targetNode);
			}
		}
		return false;
	}

	/**
	 * Example: a drop onto a leaf targets the leaf's parent, so the nodes land beside it. A drop
	 * onto a folder with a virtual child folder for the first source's type targets that virtual
	 * folder. Only the first source's type is consulted.
	 */
	protected IComponentNode retargetNode(final ComponentTree tree, List<IComponentNode> sourceNodes, IComponentNode targetNode) {
		if (tree.getModel().isLeafComponent(targetNode)) {
			return targetNode.getParent();
		}
		if (!sourceNodes.isEmpty()) {
			IComponentNode childVirtualFolderOfItemType = ComponentTreeUtils.getChildVirtualFolderOfItemType(targetNode, sourceNodes.get(0).getType());
			if (childVirtualFolderOfItemType != null) {
				return childVirtualFolderOfItemType;
			}
		}
		return targetNode;
	}

	private void X_displayErrors(ComponentTree tree, IComponentNode sourceNode, List<String> errors) {
		String msg = GeneralUtils.concatStringCollection(errors, "\n");
		Window parentFrame = GeneralGUIUtils.getWindowForParent(tree);
		String sourcePath = ApplicationModelPathUtils.getDisplayPathForID(sourceNode.getID(), tree.getApplicationModel());
		GeneralGUIUtils.showErrorWithTitle(MessageFormat.format(GHMessages.ComponentNodeImportSupport_cannotMoveRes, sourcePath , msg), GHMessages.ComponentNodeImportSupport_errMovingRes, parentFrame);
	}

	/**
	 * Returns false only on cancel or on a model failure; answering NO skips this source but
	 * returns true, so a multi-node move goes on with the next source.
	 */
	private boolean X_moveNode(ComponentTree tree, IComponentNode sourceNode, IComponentNode targetNode, List<IComponentNode> targetChildren, boolean multiple) {
		String sourceName = sourceNode.getName();
		String sourceType = sourceNode.getType();

		boolean okToMove = true;
		IComponentNode replacementChild = null;

		search: for (final IComponentNode targetChild : targetChildren) {
			// Move matches names ignoring case and skips the source itself. Copy below uses an exact
			// name match and also skips the source itself.
			if (sourceName.equalsIgnoreCase(targetChild.getName()) && sourceType.equals(targetChild.getType()) && !sourceNode.getID().equals(targetChild.getID())) {
				// With yes-to-all on, the loop keeps scanning instead of stopping, so the last
				// matching child becomes the replacement.
				if (m_yesToAll) {
					replacementChild = targetChild;
					continue;
				} else {
					final ConfirmPane.Option option = ConfirmPane.showConfirmDialog(tree, targetChild, sourceNode, multiple);
					switch(option) {
					case CANCEL: return false; // escape and cancel!
					case YES_TO_ALL:
						m_yesToAll = true;
						// fall-through to YES
					case YES: replacementChild = targetChild; break search;
					case NO: okToMove = false; break search;
					}
				}
				break;
			}
		}

		if (okToMove) {
			try {
				// A virtual target is swapped for its parent before the model call, in line with
				// X_recurseCopy creating no item for virtual nodes.
				if (targetNode.getComponentNodeType().isVirutal()) {
					targetNode = targetNode.getParent();
				}
				IApplicationModel model = tree.getApplicationModel();
				// The clashing child is removed before the move, so the moved node takes its
				// place.
				if (replacementChild != null){
					model.removeItem(replacementChild.getID());
				}

				model.moveItem(sourceNode.getID(), targetNode.getID());
			} catch (final ApplicationModelException e) {
				// The error dialog is queued on the event thread, while the move reports false at
				// once.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(e);
						b.parent(SwingUtilities.getWindowAncestor(tree));
						GHExceptionDialog.showDialog(b);
					}
				});
				return false;
			}
		}

		return true;
	}

	/**
	 * Every source is checked against one snapshot of the target's children, taken before the
	 * batch, so nodes moved in earlier in the loop are not seen. The first false stops the batch
	 * and leaves earlier moves in place.
	 */
	private boolean X_moveNodes(ComponentTree tree, List<IComponentNode> sourceNodes, IComponentNode targetNode) {
		m_yesToAll = false;
		List<IComponentNode> staticTargetChildren = new ArrayList<>(targetNode.getChildren());
		for (IComponentNode sourceNode : sourceNodes) {
			if (!X_moveNode(tree, sourceNode, targetNode, staticTargetChildren, true)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param multiple
	 *            - whether multiple nodes are being copied
	 */
	protected boolean X_copyNode(ComponentTree tree, IComponentNode sourceNode, IComponentNode targetNode, List<IComponentNode> targetChildren, boolean multiple) {
		String sourceName = sourceNode.getName();
		String sourceType = sourceNode.getType();
		String sourceID = sourceNode.getID();

		IComponentNode replacementChild = null;
		boolean okToCopy = true;

		// As in X_moveNode, CANCEL stops everything, while NO skips only this source and still
		// returns true.
		search: for (final IComponentNode targetChild : targetChildren) {
			if (sourceName.equals(targetChild.getName()) && sourceType.equals(targetChild.getType()) && !sourceID.equals(targetChild.getID())) {
				if (m_yesToAll) {
					replacementChild = targetChild;
					continue;
				} else {
					final ConfirmPane.Option option = ConfirmPane.showConfirmDialog(tree, targetChild, sourceNode, multiple);
					switch(option) {
					case CANCEL: return false; // escape and cancel!
					case YES_TO_ALL:
						m_yesToAll = true;
						// fall-through to YES
					case YES: replacementChild = targetChild; break search;
					case NO: okToCopy = false; break search;
					}
				}
				break;
			}
		}

		if (okToCopy) {
			try {
				if (targetNode.getComponentNodeType().isVirutal()) {
					targetNode = targetNode.getParent();
				}
				if (replacementChild != null){
					tree.getApplicationModel().removeItem(replacementChild.getID());
				}
				// Rebuilds the source's subtree under the real target.
				X_recurseCopy(targetNode.getID(), sourceNode, tree);
			} catch (ApplicationModelException e) {
				// A model failure is only printed here; unlike a failed move, no dialog is shown.
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	/**
	 * Hook for subclasses: returning false makes X_recurseCopy copy only the node itself, not its
	 * descendants.
	 */
	protected boolean copyChildNodes(IComponentNode sourceNode) {
		return true;
	}

	/**
	 * Virtual nodes get no item, and their children go under the current targetId. Example: folder
	 * F holding virtual V, which holds leaf L, copied to T gives F' under T and L' directly under
	 * F'.
	 */
	private  void X_recurseCopy(String targetId, IComponentNode sourceNode, ComponentTree tree) {
		if (!sourceNode.getComponentNodeType().isVirutal()) {
			IApplicationItem item = ComponentTreeTransferUtils.addItem(tree, targetId, sourceNode.getID(), sourceNode.getType(), sourceNode.getName());
			targetId = item.getID();
		}
		if (copyChildNodes(sourceNode)) {
			// Walks a copy of the children, so items added during the copy do not change the list
			// being iterated.
			List<IComponentNode> childrenList = new ArrayList<>(sourceNode.getChildren());
			for(IComponentNode sourceChild : childrenList) {
				X_recurseCopy(targetId, sourceChild, tree);
			}
		}
	}

	/**
	 * Mirrors X_moveNodes: one pre-batch snapshot of the target's children, and a stop at the
	 * first false that keeps the copies already made.
	 */
	private boolean X_copyNodes(ComponentTree tree, List<IComponentNode> sourceNodes, IComponentNode targetNode) {
		m_yesToAll = false;
		List<IComponentNode> staticTargetChildren = new ArrayList<>(targetNode.getChildren());
		for (IComponentNode sourceNode : sourceNodes) {
			if (!X_copyNode(tree, sourceNode, targetNode, staticTargetChildren, true)) {
				return false;
			}
		}
		return true;
	}

}
