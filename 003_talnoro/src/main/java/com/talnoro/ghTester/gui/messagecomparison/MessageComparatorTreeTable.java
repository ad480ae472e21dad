/*
 * Shows one side, left or right, of a side-by-side message comparison as a tree table over a
 * shared ComparisonModel whose rows are MergedMessageNodes. It selects, expands and collapses rows
 * by message path, and walks the tree forwards or backwards to find nodes whose comparison state
 * matches a colour preference. It colours and hides rows from each node's comparison state, and
 * decides which context actions each node's left and right field node supports. Paste,
 * context-menu repairs and confirmed deletions are turned into QuickFixEvents reported to the
 * model, and tree selection changes are forwarded to registered navigation listeners.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeKeyBoardActionFactory;
import com.talnoro.a3.a3GUI.MessageTreeProperties;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.Part;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.ghTester.gui.workspace.preferences.ComparatorColourPreference;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionType;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.KeyUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringUtils;

public class MessageComparatorTreeTable extends MessageTree {

	public enum Side {
		LEFT, RIGHT;
	}

	public enum Direction {
		NEXT, PREVIOUS;
	}

	/**
	 * Two-pixel dark grey line above and below, with no side edges, handed out by
	 * getCustomSelectionBorder.
	 */
	private final Border SELECTION_BORDER = BorderFactory.createMatteBorder(2, 0, 2, 0, Color.darkGray);
	/**
	 * Preference key read by shouldLoopDifferences; a stored value of true, which is also the
	 * default, means differences are not looped.
	 */
	public static final String DONT_LOOP_THROUGH_DIFFERENCES = "Workspace.Comparison.loopdifferences";

	private final Part m_part;
	private final ComparisonModel m_comparisonModel;
	private final ComparatorNodeStateFactory m_stateFactory;
	/**
	 * Decides which half of each merged node this table shows, and drives getMessageNodeData,
	 * getSelectedNode, isNodeInvisible, background colours and the LAUNCH_NODE_VIEWER action.
	 */
	private final Side m_treeType ;

	/**
	 * Delegates for handleNewNodeAdded and handleSchemaApplied; both are built in the constructor
	 * around this table.
	 */
	private final MessageComparatorOperationsSupport m_newNodeAdditionSupport;
	private final MessageComparatorOperationsSupport m_applySchemaSupport;
	/**
	 * Receives the selected merged node each time the tree selection gains a path.
	 */
	private final Set<NavigationStateNotifier> m_errorNavigationStateListeners = new HashSet<NavigationStateNotifier>();
	
	/**
	 * When false, every repair action is turned off in X_setSupportedCommonActionTypes.
	 */
	private final boolean m_repairable;
	
	public MessageComparatorTreeTable( final ComparatorNodeStateFactory stateFactory, Side type, Part part, MessageTreeProperties treeBuilder, boolean repairable, FieldActionCategory category   ) {
		super( treeBuilder );

		m_stateFactory = stateFactory;
		m_treeType = type;
		m_part = part;
		m_repairable = repairable;
		// The tree properties must supply a ComparisonModel; any other model makes this cast
		// throw. The model's root must already exist because the schema support below reads its
		// processing context.
		m_comparisonModel = (ComparisonModel)treeBuilder.getMessageModel();
		
		m_newNodeAdditionSupport = new MessageComparatorAddNewNodeSupport( this );
		
		m_applySchemaSupport = new MessageComparatorApplySchemaSupport( this, m_comparisonModel.getRoot().getFieldActionProcessingContext(), m_comparisonModel.getTagDataStore() );
		
		setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		getTree().setCellRenderer( new MessageComparisonTreeCellRenderer( this ) );
		getTree().setShowsRootHandles( false );
		getTree().setRowHeight( 20 );
		setShowGrid( false );
		getTableHeader().setReorderingAllowed( false );

		// Auto-resize is off, so the table never squeezes this column to fit; the tree column
		// stays at least 1000 pixels wide.
		getColumnModel().getColumn( 0 ).setPreferredWidth( 1000 );
		getColumnModel().getColumn( 0 ).setWidth( 1000 );
		getColumnModel().getColumn( 0 ).setMinWidth( 1000 );

		setOpenEditorManager( new MessageComparatorOpenNodeEditorManager( this ) );

		setRenderMode( MessageTreeValidateRenderer.RenderMode.DEFAULT );

		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		// Ensure that structurally changed nodes remain selected if they are not at the root node
		getTree().getModel().addTreeModelListener( new TreeModelListener() {
			
			// Carries the node from the last structural-change event over to later node-changed
			// events, because the node-changed event alone does not say a restructure happened.
			private MergedMessageNode m_lastStructurallyChangedNode;
			
			@Override
			public void treeStructureChanged( final TreeModelEvent e ) {
				Object source = e.getSource();
				
				if ( source instanceof MergedMessageNode ) {
					m_lastStructurallyChangedNode = (MergedMessageNode)source;
				}
			}
			
			@Override
			public void treeNodesRemoved( TreeModelEvent e ) {}
			
			@Override
			public void treeNodesInserted( TreeModelEvent e ) {}
			
			@Override
			public void treeNodesChanged( final TreeModelEvent e ) {
				Object source = e.getSource();

				// Runs only after a non-root merged node has been restructured. If the changed
				// node has the same node path, it is selected and its selection expanded; in every
				// case the remembered node ends up selected again.
				if ( source instanceof MergedMessageNode && m_lastStructurallyChangedNode != null && !MessageFieldNodes.isRoot( m_lastStructurallyChangedNode ) ) {
					// Reselect and expand node if we know this to be the same node
					if ( m_lastStructurallyChangedNode.getNodePath().equals( ( (MergedMessageNode)source ).getNodePath() ) ) {
						setSelectedNode( m_lastStructurallyChangedNode );
						GeneralGUIUtils.expandSelectedNodes( getTree() );
					}

					// Reselect node
					setSelectedNode( m_lastStructurallyChangedNode );
				}
			}
		});
		
		// Bind paste (CTRL-V) so that the model is notified of the paste on the selected node
		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyUtils.getPortableControlDownMask());
		// Ctrl-V through the portable control mask, bound only while this table has focus.
		getInputMap(WHEN_FOCUSED).put(paste, "Paste");
		getActionMap().put("Paste", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The shared paste runs first; then a PASTE event whose source is this side's
				// selected field node goes to X_notifyModel. With no selection that source is null
				// and nothing is reported.
				ComparatorActionFactory.createPasteAction().actionPerformed(e);
				X_notifyModel(new NodeActionEvent(getSelectedNode(), new NodeAction(NodeActionType.PASTE), e.getID()));
			}
		});
		
		// Must run after the tree exists, since it adds a selection listener to it.
		X_setupDifferenceNavigationNotification();
	}
	
    /**
     * Returns null for a null path or when no merged node has exactly that node path; callers that
     * need a path use X_getPathOrRootPath.
     */
    public TreePath getPath(String messagePath) {

            MergedMessageNode node = null;
            if(messagePath != null)
                    node = X_getNode(m_comparisonModel.getRoot(), messagePath);

            if (node != null)
                    return new TreePath(node.getPath());

            return null;
    }

	/**
	 * Picks the data half that belongs to this tree's side; the default branch falls back to the
	 * left half.
	 */
	public MessageNodeData getMessageNodeData(MergedMessageNode node) {
		MessageNodeData data;

		switch (getTreeType()) {
		case LEFT:
			data = node.getLeftData();
			break;
		case RIGHT:
			data = node.getRightData();
			break;
		default:
			data = node.getLeftData();
			break;
		}

		return data;
	}
	
	public Side getTreeType() {
		return m_treeType;
	}

	public Part getMessagePart() {
		return m_part;
	}

	/**
	 * Unlike getSelectedNode, returns the merged row node itself rather than one side's field
	 * node.
	 */
	public MergedMessageNode getSelectedStemNode() {
		return X_getSelected();
	}

	public MessageComparisonTreeCellRenderer getTreeRenderer() {
		return (MessageComparisonTreeCellRenderer) getTree().getCellRenderer();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// Model column 1 gets no renderer. Other columns are looked up by their model index, so
		// the renderer follows the column even after a view move.
		int columnIndex = this.convertColumnIndexToModel(column);
		if (columnIndex == 1) return null;
		return super.getCellRenderer(row, columnIndex);
	}
	
	/**
	 * An unknown or null path selects the root instead.
	 */
	public void setSelectedNode( String messagePath ) {
		TreePath path = X_getPathOrRootPath( messagePath );
		setSelectedNode( (MergedMessageNode) path.getLastPathComponent() );
	}
	
	public void setSelectedNode( MergedMessageNode node ) {
		setSelectedNode( new TreePath( node.getPath() ) );
	}

	/**
	 * makeVisible expands collapsed ancestors first, so the row exists. If the path still has no
	 * row (-1), nothing is selected.
	 */
	public void setSelectedNode( final TreePath path ) {
		getTree().makeVisible( path );
		final int row = getTree().getRowForPath( path );
		if ( row != -1 ) {
			setRowSelectionInterval( row, row );
			// Scrolling is queued on the event thread so it runs after the selection change and
			// any expansion have been processed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					scrollRectToVisible(getCellRect(row, 0, true));
				}	
			});
		}
	}

	public void expand( String messagePath ) {
		TreePath path = X_getPathOrRootPath( messagePath );
		// Expanding a leaf path has no effect, so for a leaf its parent is expanded, which makes
		// the leaf itself visible.
		if ( getTree().getModel().isLeaf( path.getLastPathComponent() ) ) {
			path = path.getParentPath();
		}
		getTree().expandPath( path );
	}

	public void collapse( String messagePath ) {
		getTree().collapsePath( X_getPathOrRootPath( messagePath ) );
	}

	public boolean hasNextError( Direction direction, ComparatorColourPreference type ) {
		MergedMessageNode clickedNode = X_getSelected();
		// With no selection the search starts at the first row. X_goToNextError tests only nodes
		// after the start node, so the start node itself never counts.
		if ( clickedNode == null ) clickedNode = (MergedMessageNode) getTree().getPathForRow(0).getLastPathComponent();
		return X_goToNextError( false, clickedNode, direction, type );
	}
	
	public boolean containsErrorOfType( ComparatorColourPreference type ) {
		// Searches forward from the model root without selecting anything; the root's own state is
		// not checked.
		return X_goToNextError( false, (MergedMessageNode) getTree().getModel().getRoot(), Direction.NEXT, type );
	}
	
	public void goToNextError( Direction direction, ComparatorColourPreference type ) {
		MergedMessageNode clickedNode = X_getSelected();
		if ( clickedNode == null ) clickedNode = (MergedMessageNode) getTree().getPathForRow(0).getLastPathComponent();
		X_goToNextError( true, clickedNode, direction, type );
	}

	/**
	 * Unlike goToNextError, the starting node is checked first, so a difference on the first row
	 * (NEXT) or the last visible row (PREVIOUS) is selected directly.
	 */
	public void goToFirstError(Direction direction, ComparatorColourPreference type) {
		MergedMessageNode node;
		if (direction == Direction.NEXT) {
			node = (MergedMessageNode) getTree().getPathForRow(0).getLastPathComponent();
		} else {
			node = (MergedMessageNode) getTree().getPathForRow(getTree().getRowCount() - 1).getLastPathComponent();
		}
		if (X_nodeHasDifference(node.getState(), type)) {
			setSelectedNode(node);
		} else {
			X_goToNextError( true, node, direction, type );
		}
	}
	
	/**
	 * PREVIOUS starts from the deepest last node of the model, whether or not it is expanded.
	 * Nothing happens when the statistics report zero changes in total.
	 */
	public void loopToNextError(Direction direction, ComparatorColourPreference type) {
		MergedMessageNode select = null;
		if (direction == Direction.NEXT) {
			select = (MergedMessageNode) getTree().getPathForRow(0).getLastPathComponent();
		} else {
			select = X_getLastNode((MergedMessageNode) getTree().getModel().getRoot());
		}
		if (select == null || m_comparisonModel.getComparatorStatistics().getChangedTotal() == 0) {
			return;
		}
		// The start node is taken if it has any change at all, whatever type asks for; otherwise
		// the search continues from it, filtered by type.
		if (select.getState().isChanged()) {
			setSelectedNode(select);
		} else {
			X_goToNextError( true, select, direction, type );
		}
	}
	
	public void handleNewNodeAdded( NodeActionEvent e ) {
		m_newNodeAdditionSupport.doHandle(e);
	}
	
	public void handleSchemaApplied( NodeActionEvent e ) {
		m_applySchemaSupport.doHandle(e);
	}

	protected void installTransferHandler() {
	}
	
	@Override
	public boolean isCellSelected( int row, int column ) {
		// Selection is reported per row, so every cell of a selected row paints as selected.
		return isRowSelected( row );
	}

	@Override
	public boolean isColumnSelected( int column ) {
		// Column 0 always counts as selected; no other column ever does.
		if ( column == 0 ) {
			return true;
		}
		return false;
	}
	
	protected void buildActions() {
		MessageTreeKeyBoardActionFactory keyBoardActionFactory = new MessageTreeKeyBoardActionFactory(this);
		keyBoardActionFactory.buildActionMaps();
	}
	
	public Color getForegroundColor( Object node, boolean isSelected ) {
		return Color.BLACK;
	}
	
	/**
	 * States are tried in the factory's order, and the first one that applies to this side wins,
	 * so that order sets precedence. Non-merged nodes, and nodes no state matches, use the table
	 * background.
	 */
	public Color getBackgroundColor( Object node, boolean isSelected, int column) {
		if ( node instanceof MergedMessageNode ) {
			MergedMessageNode msgNode = (MergedMessageNode) node;
			
			for ( ComparatorNodeState comparisonState : m_stateFactory.getAllStates() ) {
				if ( comparisonState.appliesToNode( msgNode, m_treeType) ) {
					return comparisonState.getBackgroundColor();
				}
			}
		}
		return getBackground();
	}
	
	/**
	 * A row is hidden when its node exists only on the other side; for example a RIGHT_ONLY node
	 * is invisible in the left tree. A non-null node must be a MergedMessageNode or the cast
	 * throws.
	 */
	public boolean isNodeInvisible(Object node) {
		if ( node != null ) {
			MergedMessageNode msgNode = (MergedMessageNode) node;
			final MergedMessageNodeState.Present state = msgNode.getState().getLinkState();
			switch ( m_treeType ) {
			case LEFT :
				if ( state == MergedMessageNodeState.Present.RIGHT_ONLY ) return true;
				else return false;
			case RIGHT :
				if ( state == MergedMessageNodeState.Present.LEFT_ONLY ) return true;
				else return false;
			}
		}
		return false;
	}

	public Border getCustomSelectionBorder() {
		return SELECTION_BORDER;
	}

	/**
	 * Returns the message field node of the selected row for this tree's
	 * side (left-hand data for the left tree, right-hand data otherwise).
	 *
	 * @return The <code>MessageFieldNode</code> or null, if no selection or no data on this side.
	 */
	@Override
	public MessageFieldNode getSelectedNode()
	{
		// The bounds check covers both no selection (-1) and a selection index left over after the
		// model shrank.
		int row = getSelectedRow();
		if (row >= 0 && row < getModel().getRowCount()) {
			MessageFieldNode node = getNodeAtRow(getSelectedRow());
			if (node instanceof MergedMessageNode) {
				boolean isLeftTree = (getTreeType() == Side.LEFT);
				if (isLeftTree) {
					MessageNodeData leftData = ((MergedMessageNode) node).getLeftData();
					if (leftData != null) {
						return leftData.getMessageFieldNode();
					}
				} else {
					MessageNodeData rightData = ((MergedMessageNode) node).getRightData();
					if (rightData != null) {
						return rightData.getMessageFieldNode();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the left-hand message field nodes of the selected rows.
	 * Entries for rows that are not merged nodes are null.
	 *
	 * @return The selected <code>MessageFieldNode</code>s, empty if no selection.
	 */
	@Override
	public MessageFieldNode[] getSelectedNodes() {

		int[] rows = getSelectedRows();

		MessageFieldNode[] nodes = new MessageFieldNode[rows.length];
		for (int i = 0; i < rows.length; ++i) {
			int rowIndex = rows[i];
			MessageFieldNode nodeAtRow = getNodeAtRow(rowIndex);
			if (nodeAtRow instanceof MergedMessageNode) {
				nodes[i] = ((MergedMessageNode) nodeAtRow).getLeftData().getMessageFieldNode();
			}
		}
		return nodes;
	}

	@Override
	public void actionPerformed(NodeActionEvent e) {
		// Actions that only restructure this side's view are kept away from the model; everything
		// else is reported as a repair.
		if (X_isNotifyModel(e)) {
			X_notifyModel(e);
		}
	}

	/**
	 * Some {@link NodeAction} instances should not be notified to the model
	 * because they do not have any meaning to it. such actions include
	 * {@link NodeActionType#ADD_CHILD}, {@link NodeActionType#ADD_SIBLING}.
	 *
	 * @param e
	 *            the source event.
	 * @return true if should be notified.
	 */
	private boolean X_isNotifyModel( NodeActionEvent e ) {
		// Only events from a comparison action source are filtered; any other source passes
		// through to X_notifyModel.
		if (e == null || !(e.getSource() instanceof MessageComparisonNodeActionSource)) {
			return true;
		}

		NodeActionType type = e.getAction().getType();
		return !Arrays.asList(new NodeActionType[] {
				NodeActionType.ADD_CHILD,
				NodeActionType.ADD_SIBLING
		}).contains(type);
	}

	/**
	 * Shows the wait cursor while the model processes the repair; finally restores the default
	 * even if the model throws.
	 */
	private void X_notifyModel(NodeActionEvent e) {
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// A field node source yields its own path: merged nodes give their qualified node
			// path, and other nodes get one computed by name. A comparison action source supplies
			// the path and node itself. Any other source reports nothing.
			if (e.getSource() instanceof MessageFieldNode) {
				MessageFieldNode repairedNode = (MessageFieldNode) e.getSource();
				String path = null;
				if ( repairedNode instanceof MergedMessageNode ) {
					path = ((MergedMessageNode)repairedNode).getQualifiedNodePath();
				} else{
					// In case other pieces of the message processing framework provide MFNs
					path = MessageProcessingUtils.getPath(repairedNode, new ContextAwareNameProvider());
				}
				// The event type combines the node action type with the context-menu repair kind,
				// so the model can tell, for example, a DELETE from a PASTE.
				QuickFixEvent contextRepairEvent =  QuickFixEvent.createFieldEvent(path , repairedNode,
						RepairCommandEventType.get(e.getAction().getType(), RepairCommandEventType.TYPE.REPAIR_PERFORMED_VIA_CONTEXT_MENU ),
						"Fix performed via context menu" , m_part, null); //$NON-NLS-1$
				((ComparisonModel)getTree().getModel()).repairCommandPerformed(contextRepairEvent);
			} else if (e.getSource() instanceof MessageComparisonNodeActionSource) {
				MessageComparisonNodeActionSource source = (MessageComparisonNodeActionSource) e.getSource();

				QuickFixEvent contextRepairEvent = QuickFixEvent.createFieldEvent(
						source.getRepairedPath(), source.getRepairedNode(), RepairCommandEventType.get(e.getAction().getType(),
						RepairCommandEventType.TYPE.REPAIR_PERFORMED_VIA_CONTEXT_MENU), "Fix performed via context menu", //$NON-NLS-1$
						m_part, null);
				((ComparisonModel) getTree().getModel()).repairCommandPerformed(contextRepairEvent);
			}
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Each node gets its own wait-cursor block, so one failing deletion still restores the cursor
	 * before the next.
	 */
	public void doDeleteOnOK(MessageFieldNode[] nodesToBeDeleted) {
		/* Each deletion is reported to the model against the path of the deleted node's parent */
		for (MessageFieldNode node :nodesToBeDeleted) {
			try {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// Example: a root node has no parent, so parentPath stays null, the blank check
				// below skips it, and the root is never deleted.
				MessageFieldNode parent = node.getParent();
				String parentPath = null;
				if (parent != null) {
					parentPath = MessageProcessingUtils.getPath(parent, new ContextAwareNameProvider());
				}

				/* If the field's parent has no path the deletion can't be recorded, so the node is not deleted */
				if(!StringUtils.isNotBlank(parentPath)) {
					continue;
				}

				ComparisonModel model = (ComparisonModel) getTree().getModel();
				QuickFixEvent contextRepairEvent = QuickFixEvent.createFieldEvent(
						parentPath, parent, /* Put the parent node in the delete list */
						RepairCommandEventType.get(
								NodeActionType.DELETE, RepairCommandEventType.TYPE.REPAIR_PERFORMED_VIA_CONTEXT_MENU),
						"Fix performed via context menu",
						m_part, null);
				// The node is removed before the event is sent, so the model sees the structure
				// after the delete; the event names the parent because the deleted node has no
				// path left.
				super.deleteNode(node);
				model.repairCommandPerformed(contextRepairEvent);
			} finally {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}
	
	/**
	 * Maps the selected table row to the tree path at that row; null if nothing is selected or the
	 * row has no path.
	 */
	private MergedMessageNode X_getSelected() {
		int row = getSelectedRow();
		if ( row != -1 ) {
			TreePath path = getTree().getPathForRow( row );
			if (path != null && path.getLastPathComponent() != null ) {
				return (MergedMessageNode) path.getLastPathComponent();
			}
		}
		return null;
	}
	
	/**
	 * Never returns null: an unresolved path becomes a path holding only the comparison root.
	 */
	private TreePath X_getPathOrRootPath( String messagePath ) {
		TreePath ret = getPath( messagePath );
		if ( ret == null ) ret = new TreePath( m_comparisonModel.getRoot() );
		return ret;
	}
	
	/**
	 * Depth-first search that descends only into children whose node path is a prefix of the
	 * target. A prefix that is not an ancestor, such as a child "a/b" for the target "a/bc",
	 * returns null from its subtree, and the loop moves on to the next sibling. All children must
	 * be MergedMessageNodes.
	 */
	private MergedMessageNode X_getNode( MergedMessageNode node, String path) {
		if ( node.getNodePath().equals( path ) ) {
			return node;
		} else {
			for ( MessageFieldNode child : node.getChildren()) {
				MergedMessageNode mergeChild = (MergedMessageNode) child;
				if ( path.startsWith( mergeChild.getNodePath()) ) {
					MergedMessageNode found = X_getNode(mergeChild, path);
					if ( found != null ) return found;
				}
			}
		}
		return null;
	}
	
	/**
	 * Follows the last child at each level until it reaches a node with no children, giving the
	 * final node in depth-first order, expanded or not.
	 */
	private MergedMessageNode X_getLastNode(MergedMessageNode parent) {
		TreeModel treeModel = getTree().getModel();
		int childCount = treeModel.getChildCount(parent);
		if (childCount == 0) {
			return parent;
		} else {
			MergedMessageNode lastChild = (MergedMessageNode) treeModel.getChild(parent, childCount - 1);
			return X_getLastNode(lastChild);
		}
	}
	
	/**
	 * Steps one node at a time through DifferenceFindingUtils and recurses until a matching node
	 * is found or the walk returns null. The recursion depth equals the number of nodes skipped.
	 * With makeSelection false this is a pure query used by hasNextError and containsErrorOfType.
	 */
	private boolean X_goToNextError(boolean makeSelection, MergedMessageNode current, Direction direction, ComparatorColourPreference type) {
		
		final MergedMessageNode node;
		if (direction == Direction.NEXT) {
			node = DifferenceFindingUtils.getNextNode(current);
		} else {
			node = DifferenceFindingUtils.getPreviousNode(current);
		}
		
		if (node != null) {

			if (X_nodeHasDifference(node.getState(), type)) {
				if (makeSelection) {
					setSelectedNode(node);
				}
				return true;
			} else {
				boolean b = X_goToNextError( makeSelection, node, direction, type );
				if (b) {
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Maps each colour preference to one state test; TOTAL_PREFERENCE matches any change, and any
	 * type not listed matches nothing.
	 */
	private boolean X_nodeHasDifference(MergedMessageNodeState state, ComparatorColourPreference type) {
		
		switch (type) {
		case MODIFIED_PREFERENCE:
			return state.isModified();
		case ADDED_PREFERENCE:
			return state.isAdded();
		case REMOVED_PREFERENCE:
			return state.isRemoved();
		case IGNORED_PREFERENCE:
			return state.isIgnored();
		case TOTAL_PREFERENCE:
			return state.isChanged();
		}
		return false;
	}

	/**
	 * Set the action types to be supported for a merged message node in a comparison
	 * @param node  generic message field node selected. Cast to merged is performed within method
	 */
	public void setActionState(MessageFieldNode node){

		// Both sides' field nodes get the common navigation and repair actions. Only the left
		// field node gets the editing actions, and LAUNCH_NODE_VIEWER on the right field node is
		// on only when this is the right tree.
		if ( node instanceof MergedMessageNode ) {
    		
    		MessageNodeData leftData = ((MergedMessageNode) node).getLeftData();
    		
    		if (leftData != null) {

    			MessageFieldNode leftMFN = leftData.getMessageFieldNode();

    			if( leftMFN != null ){
    				X_setSupportedCommonActionTypes((MergedMessageNode) node, leftMFN);
    				//set left tree specific supported types
    				X_setOnLeftMFN(leftMFN);
    			}
    		}
    		
    		MessageNodeData rightData = ((MergedMessageNode) node).getRightData();
    		if (rightData != null) {
    			MessageFieldNode rightMFN = rightData.getMessageFieldNode();
    			/*
    			 * Supported action types for the right tree are:
    			 * NodeActionType.MOVE_TO_NEXT_DIFF
    			 * NodeActionType.MOVE_TO_PREVIOUS_DIFF
    			 * NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD
    			 * NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH
    			 * NodeActionType.REPAIR_DISABLE_FIELD_VALIDATION
    			 * NodeActionType.REPAIR_ENABLE_FIELD_VALIDATION
    			 * NodeActionType.LAUNCH_NODE_VIEWER
    			 */
    			X_setSupportedCommonActionTypes((MergedMessageNode) node, rightMFN);
    			rightMFN.setSupportedAction(NodeActionType.LAUNCH_NODE_VIEWER, getTreeType() == Side.RIGHT);
    		}

		}
	}

	/**
	 * Set supported actions common to both left and right trees
	 * @param mergedNode the merged node in the comparator comparison tree
	 * @param mfn the message field node to set the supported actions on
	 */
	private void X_setSupportedCommonActionTypes(MergedMessageNode mergedNode, MessageFieldNode mfn) {
		/*
		 * Supported action types for both tree's are:
		 * NodeActionType.MOVE_TO_NEXT_DIFF
		 * NodeActionType.MOVE_TO_PREVIOUS_DIFF
		 * NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD
		 * NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH
		 * NodeActionType.REPAIR_DISABLE_FIELD_VALIDATION or
		 * NodeActionType.REPAIR_DISABLE_FIELD_FILTER
		 * NodeActionType.REPAIR_ENABLE_FIELD_VALIDATION
		 * NodeActionType.REPAIR_ENABLE_FIELD_FILTER
		 */
		mfn.setSupportedAction(NodeActionType.MOVE_TO_NEXT_DIFF, true);
		mfn.setSupportedAction(NodeActionType.MOVE_TO_PREVIOUS_DIFF, true);
		// Overwrite and regex repairs need an expected value, so they are off for nodes present
		// only on the left, and off whenever the table is not repairable.
		mfn.setSupportedAction(NodeActionType.REPAIR_OVERWRITE_EXPECTED_FIELD, mergedNode.getState().getLinkState() != MergedMessageNodeState.Present.LEFT_ONLY && m_repairable);
		mfn.setSupportedAction(NodeActionType.REPAIR_REPLACE_WITH_REGEX_MATCH,  mergedNode.getState().getLinkState() != MergedMessageNodeState.Present.LEFT_ONLY && m_repairable);

		// Disable is offered only while the node's primary field action is on and the node is not
		// right-only; enable is offered only while it is off. Whether the action is the filter or
		// the validation variant follows the left data's category.
		mfn.setSupportedAction(getDisableAction(mergedNode), mergedNode.isPrimaryFieldActionEnabled() && mergedNode.getState().getLinkState() != MergedMessageNodeState.Present.RIGHT_ONLY && m_repairable);
		mfn.setSupportedAction(getEnableAction( mergedNode), ! mergedNode.isPrimaryFieldActionEnabled() && m_repairable);
	}

	private NodeActionType getDisableAction(MergedMessageNode mergedNode) {
		return (FieldActionCategory.FILTER == mergedNode.getLeftData().getFieldActionCategory() ? NodeActionType.REPAIR_DISABLE_FIELD_FILTER : NodeActionType.REPAIR_DISABLE_FIELD_VALIDATION);
	}

	private NodeActionType getEnableAction( MergedMessageNode mergedNode) {
		return (FieldActionCategory.FILTER == mergedNode.getLeftData().getFieldActionCategory() ? NodeActionType.REPAIR_ENABLE_FIELD_FILTER : NodeActionType.REPAIR_ENABLE_FIELD_VALIDATION);
	}

	/**
	 * Set supported types for the left tree
	 * @param leftMFN  generic message field node selected
	 */
	private void X_setOnLeftMFN(MessageFieldNode leftMFN) {
		/*
		 * Supported action types for the left tree are:
		 * NodeActionType.DELETE
		 * NodeActionType.CLEAR_CONTENTS
		 * NodeActionType.ADD_SIBLING
		 * NodeActionType.INSERT_SIBLING
		 * NodeActionType.ADD_CHILD
		 */

		boolean canAddSibling = !MessageFieldNodes.isRoot( leftMFN ) & leftMFN.getSchemaName() != null;
		// canAddSibling above needs a non-root node with a schema name; its & evaluates both
		// sides. Child addition needs a message node with a schema name and no field expander
		// properties.
		boolean hasFieldExpanderProps = leftMFN.getFieldExpanderProperties() != null;
		boolean isMessageAndHasValidSchema = leftMFN.isMessage() && leftMFN.getSchemaName() != null;
		boolean canAddChild = hasFieldExpanderProps ? false : isMessageAndHasValidSchema;

		// DELETE and CLEAR_CONTENTS follow the table's own canDelete and canClear checks rather
		// than anything on the node.
		leftMFN.setSupportedAction(NodeActionType.DELETE, canDelete());
		leftMFN.setSupportedAction(NodeActionType.CLEAR_CONTENTS, canClear());

		leftMFN.setSupportedAction(NodeActionType.ADD_SIBLING, canAddSibling);
		leftMFN.setSupportedAction(NodeActionType.INSERT_SIBLING, canAddSibling);
		leftMFN.setSupportedAction(NodeActionType.ADD_CHILD, canAddChild);
	}
	
	public void addNavigationStateListener(NavigationStateNotifier listener) {
		if (!m_errorNavigationStateListeners.contains(listener)) {
			m_errorNavigationStateListeners.add(listener);
		}
	}
	
	public void removeNavigationStateListener(NavigationStateNotifier listener) {
		m_errorNavigationStateListeners.remove(listener);
	}
	
	/**
	 * Does nothing without a selection; otherwise every listener gets the selected merged row
	 * node.
	 */
	public void notifySelectedDifferenceChanged() {
		final MergedMessageNode node = X_getSelected();
		if (node == null) return;
		for (NavigationStateNotifier listener : m_errorNavigationStateListeners) {
			listener.selectedDifferenceChanged(node);
		}
	}
	
	private void X_setupDifferenceNavigationNotification() {
		getTree().addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Fires only when the event's lead path was added to the selection, so a plain
				// deselection notifies no one.
				if (e.isAddedPath()) {
					notifySelectedDifferenceChanged();
				}
			}
		});
	}

	/**
	 * If the preference cannot be read, the failure is logged at FINEST and the method returns
	 * false, the same as the default.
	 */
	public static boolean shouldLoopDifferences() {
		boolean loop = true;
		try {
            loop = Boolean.valueOf(WorkspacePreferences.getInstance().getPreference(DONT_LOOP_THROUGH_DIFFERENCES, Boolean.TRUE.toString()));
        } catch (Throwable t) {
            Logger.getLogger(ComparatorActionFactory.class.getName()).log(Level.FINEST,
                    "Failed to retrieve project preference " + DONT_LOOP_THROUGH_DIFFERENCES + ": ", t); //$NON-NLS-1$ //$NON-NLS-2$
        }
		return !loop;
	}
}
