package com.talnoro.ghTester.gui.resourceviewer.testeditor;

import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesEvent;
import com.talnoro.preferences.WorkspacePreferencesListener;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree for editing the metadata hierarchy.  The view of this tree can be
 * toggled to show technical metadata (default) or user defined business
 * metadata.
 */
public class TestTree extends JTree implements WorkspacePreferencesListener {
	private TestTreeTechnicalViewCellRenderer m_technicalViewCellRenderer;
	private TestTreeBusinessViewCellRenderer m_businessViewCellRenderer;

	private final String m_appItemId;

	/**
	 * Creates a new TestTree based on the given tree root.
	 * @param root The root of the test case to display.
	 * @param resourceIdentifierGen the id generator for this tree instance.
	 */
	public TestTree(TestNode root, UniqueTechnicalDescriptionGenerator resourceIdentifierGen, String appItemId) {
		// The model wraps the root, so every later getModel() call can cast to TestTreeModel.
		super(new TestTreeModel(root, resourceIdentifierGen));
		m_appItemId = appItemId;

		// This registers the tree with a process-wide preferences object. Callers must call
		// dispose() when the tree is discarded, or it keeps receiving preference events.
		WorkspacePreferences.getInstance().addWorkspacePreferencesListener(this);

		// disable root expansion control handles
		setShowsRootHandles(false);
		setScrollsOnExpand(true);

		// The editor is given the technical renderer, not whichever renderer is later installed.
		TestTreeWrapperCellEditor editor = new TestTreeWrapperCellEditor(this, getTechnicalViewCellRenderer(), new TestTreeCellEditor());

		// disable in-place editing
		setEditable(false);
		setCellRenderer(getTechnicalViewCellRenderer());

		// allows single click to trigger editing of leaf nodes
		setToggleClickCount(0);
		setCellEditor(editor);

		// drag and drop behaviour
		setDragEnabled(true);

		DragHandler handler = new DragHandler();

		addMouseMotionListener(handler);

		addMouseListener(handler);

		// A negative row height makes every row ask the renderer for its size. Rows are then at
		// least 18 pixels high through getCellRenderMinimumSize.
		setRowHeight(-1);

		// This must run after the model is set. Together with selecting row 0, it leaves the root
		// selected with everything expanded.
		expandAll();
		setSelectionRow(0);
		
		setDropMode(DropMode.ON);
	}

	public void dispose() {
		WorkspacePreferences.getInstance().removeWorkspacePreferencesListener(this);
	}

	// the root node is never collapsed
	@Override
	public void collapsePath(TreePath path) {
		// The root is matched with equals, so a path whose last node equals the root is never
		// collapsed either.
		Object root = getModel().getRoot();
		Object testNode = path.getLastPathComponent();

		if (root != null && testNode != null && root.equals(testNode)) {
			return;
		}

		super.collapsePath(path);
	}

	@Override
	public void setCellRenderer(TreeCellRenderer x) {
		// Only DefaultTreeCellRenderer instances are accepted, and each is wrapped in an
		// EnabledTreeCellRenderer. Any other non-null renderer throws. Null passes through
		// unwrapped.
		if (x instanceof DefaultTreeCellRenderer) {
			super.setCellRenderer(new EnabledTreeCellRenderer((DefaultTreeCellRenderer) x));
		} else if (x != null) {
			throw(new IllegalArgumentException(GHMessages.TestTree_canOnlyUseRender));
		} else {
			super.setCellRenderer(x);
		}
	}

	@Override
	public TestTreeModel getModel() {
		return (TestTreeModel) super.getModel();
	}

	public void addActionDefinitions(boolean creation, ActionDefinition ... definitions) {
		// This goes through the same transfer handler as paste and drop, so added definitions
		// follow the same import rules. The creation flag travels inside the transferable.
		TransferHandler.TransferSupport t = new TransferHandler.TransferSupport(this, new ActionDefinitionTransferable(definitions, null, m_appItemId, creation));
        getTransferHandler().importData(t);	
	}

	public void addActionDefinitions(ActionDefinition ... definitions) {
		addActionDefinitions(true, definitions);
	}

	public boolean canPaste(Transferable data) {
		return getTransferHandler().canImport(this, data.getTransferDataFlavors());
	}

	/**
	 * Deletes the given test node from the tree.
	 */
	public void deleteNode(TestNode node, boolean reselect) {
		if (node != null) {
			// The next selection is chosen before removal, while the siblings and parent are still
			// reachable. The order is previous sibling, then next sibling, then parent.
			TestNode parent = node.getParent();
			TestNode nextNodeToSelect;
			if (node.getPreviousSibling() != null) {
				nextNodeToSelect = node.getPreviousSibling();
			} else {
				if (node.getNextSibling() != null) {
					nextNodeToSelect = node.getNextSibling();
				} else {
					nextNodeToSelect = parent;
				}
			}
			removeNode(node);
			if (nextNodeToSelect != null && reselect) {
				setSelection(nextNodeToSelect);
			}
		}
	}

	public Clipboard getClipboard() {
		return getToolkit().getSystemClipboard();
	}

	/**
	 * Remove the child from that parent from the model.
	 */
	public void removeNode(TestNode child) {
		TestTreeModel model = getModel();
		TestNode parent = child.getParent();

		// A node without a parent, such as the root, is never removed.
		if (parent != null) {
			model.removeNodeFromParent(child);
		}
	}

	public boolean isTechnicalView() {
		// The editable flag doubles as the view mode: editable means the business view.
		return !isEditable();
	}

	public void toggleView() {
		// The order matters. The flag flips first so resetView and the stored preference both see
		// the new mode.
		setEditable(!isEditable());
		resetView();
		if (isTechnicalView()) {
			WorkspacePreferences.getInstance().setPreference("Workspace.currentEditorView", "technicalView"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			WorkspacePreferences.getInstance().setPreference("Workspace.currentEditorView", "businessView"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void resetView() {
		setCellRenderer(null); //prevent idem potent execution
		
		if( isTechnicalView() ) {
			setCellRenderer(getTechnicalViewCellRenderer());
		} else {
			setCellRenderer(getBusinessViewCellRenderer());
		}
	}
	
	public void expandAll() {
		// getRowCount() grows as rows expand, so rows revealed by an earlier expansion are reached
		// too. One pass expands the whole tree.
		for(int j=0;j<getRowCount();j++) {
			expandRow(j);
		}
	}

	/**
	 * Children are expanded before their parent, so the parent's path is expanded last.
	 */
	public void expandAll(TestNode parent) {
		TreePath path= getModel().getPath(parent);
		if(parent.getChildCount() >= 0) {
			Enumeration<TestNode> e= parent.getChildren();
			while (e.hasMoreElements()){
				TestNode n= e.nextElement();
				expandAll(n);
			}
		}
		expandPath(path);
	}

// BusinessViewCellRenderer
	
	private TestTreeTechnicalViewCellRenderer getTechnicalViewCellRenderer() {
		// Each renderer is created once and reused across view toggles.
		if(m_technicalViewCellRenderer == null){
			m_technicalViewCellRenderer = new TestTreeTechnicalViewCellRenderer();
		}
		return m_technicalViewCellRenderer;
	}
	
	private TestTreeBusinessViewCellRenderer getBusinessViewCellRenderer() {
		if( m_businessViewCellRenderer == null ) {
			m_businessViewCellRenderer = new TestTreeBusinessViewCellRenderer();
			// The stored colour is read only when the renderer is first created. The renderer's
			// own default is the fallback. Later changes arrive through preferencesChanged.
			Color missing = WorkspacePreferences.getInstance().getColourPreference("Workspace.missingBusinessDescriptionColor", m_businessViewCellRenderer.getMissingBusinessDescriptionColor());
			m_businessViewCellRenderer.setMissingBusinessDescriptionColor( missing );
		}
		return m_businessViewCellRenderer;
	}
	
	/**
	 * Allows the selection to be dragged when the user clicks down in the selection area
	 * and then drags out of it.
	 */
	private class DragHandler extends MouseAdapter {
		MouseEvent m_firstMouseEvent;

		@Override
		public void mouseDragged(MouseEvent e) {
			// Maintain current anchor and lead selection path
			if (m_firstMouseEvent != null) {
				e.consume();

				// Determine if a drag of such a distance has occurred to constitute
				// a drag and drop operation
				int dx = Math.abs(e.getX() - m_firstMouseEvent.getX());
				int dy = Math.abs(e.getY() - m_firstMouseEvent.getY());

				//Arbitrarily define a 5-pixel shift as the official beginning of a drag
				if (dx > 5 || dy > 5) {
					//Gets the item at this node
					int selRow = getRowForLocation(e.getX(), e.getY());

					// A drag starts only when the pointer is over a row. Dragging over empty space
					// exports nothing.
					if (selRow != -1) {
						TreePath destinationPath = getPathForLocation(e.getX(), e.getY());
						if (destinationPath != null && destinationPath.getLastPathComponent() != null) {
							TransferHandler h = getTransferHandler();
								// Could be copy or move.	Work out which one
							if (KeyUtils.isPortableControlDown(e)) {
								h.exportAsDrag(TestTree.this, e, TransferHandler.COPY);
							} else {
								h.exportAsDrag(TestTree.this, e, TransferHandler.MOVE);
							}
						}
					}
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			// This is replaced on every press and never cleared, so the distance is always
			// measured from the latest press.
			m_firstMouseEvent = e;
		}

		@Override
		public void mouseMoved(MouseEvent e) { }
	}
	
	public static Dimension getCellRenderMinimumSize( Dimension size ) {
        // Heights under 18 are raised to 18 and the width is kept. For example, 120x14 becomes
        // 120x18. A null size is returned unchanged.
        if( size != null && size.height < 18)
        	return new Dimension(size.width, 18);
        return size;
    }

	public void preferencesChanged( WorkspacePreferencesEvent event ) {
		// This may create the business renderer even while the technical view is showing.
		TestTreeBusinessViewCellRenderer renderer = getBusinessViewCellRenderer();
		Color currentColor = renderer.getMissingBusinessDescriptionColor();
		Color newColor = event.getPreferences().getColourPreference("Workspace.missingBusinessDescriptionColor", currentColor);
		// The view is reset only when the colour actually changed, which avoids needless renderer
		// swaps.
		if (!newColor.equals(currentColor)) {
			renderer.setMissingBusinessDescriptionColor(newColor);
			resetView();
		}
	}

	/**
	 * @return the node most recently added to the model.
	 */
	public TestNode getLastAddedNode() {
		return getModel().getLastAddedNode();
	}
	
	public void setSelection(TestNode node){
		TreePath path = getModel().getPath(node);
		// Making the path visible first expands collapsed ancestors, so the selection can be
		// shown.
		makeVisible(path);
		setSelectionPath(path);
	}
	
	public void makeVisible(TestNode node){
		TreePath path = getModel().getPath(node);
		makeVisible(path);
	}
	
	public void setSelection(List<TestNode> nodes) {
		TreePath[] paths=new TreePath[nodes.size()];
		for (int index = 0; index < nodes.size(); index++) {
			TestNode testNode=nodes.get(index);
			paths[index]=getModel().getPath(testNode);
		}
		// Unlike the single-node version, this does not expand ancestors.
		setSelectionPaths(paths);
	}

	public void refresh( TestNode node ) {
		getModel().refresh(node);
	}
}
