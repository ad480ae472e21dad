/*
 * Turns popup triggers on a comparison tree table into a context menu for the message node on that
 * table's side. popupPressed selects the clicked row and reads the MergedMessageNode at the
 * selection path. It picks the left or right message node and a matching menu handler, then shows
 * the menu at the click point. Each chosen menu item first runs any action the shared factory
 * builds for it. It then forwards a NodeActionEvent to the table carrying the node and the path
 * captured when the menu opened. getNodeAtRow maps a row to that side's node in the same way, or
 * returns null.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.MessageTreeMouseListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaPopupMenuProvider;
import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.node.NodeActionEvent;
import com.talnoro.node.NodeActionListener;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Creates the correct comparison context menu when a popup is triggered
 * 
 * 
 */
public class MessageComparatorTreeMouseListener extends MessageTreeMouseListener
{
	/**
	 * Both fields are non-null, as the constructor enforces.
	 */
	private final SchemaPopupMenuProvider m_menuProvider;
	private final ComparatorActionFactory m_actionFactory;

	/**
	 * Creates a new MessageComparatorTreeMouseListener
	 * 
	 * @param popupMenuProvider
	 *            Holds the popup menu details for the associated schema
	 * @param actionFactory
	 *            creates the different schema actions
	 */
	private MessageComparatorTreeMouseListener(SchemaPopupMenuProvider popupMenuProvider, 
			ComparatorActionFactory actionFactory)
	{
		// Instances are only made through createMouseEventHandler. A null argument is rejected
		// with IllegalArgumentException before any field is set.
		if (popupMenuProvider == null)
		{
			throw new IllegalArgumentException("@param propupMenuProvider cannot be null");
		}

		if (actionFactory == null)
		{
			throw new IllegalArgumentException("@param actionFactory cannot be null");
		}
		
		m_menuProvider = popupMenuProvider;
		m_actionFactory = actionFactory;
	}
	
	/**
	 * Creates an instantiates an initialised mouse-listener
	 * @param popupMenuProvider			a provider that will create popup-menus for us
	 * @param actionFactory				our action-factory
	 * 
	 * @return a not-<code>null</code> instantiated mouse-listener
	 * @throws IllegalArgumentException in case any of the parameters are not supplied
	 *
	 */
	public static MouseAdapter createMouseEventHandler(SchemaPopupMenuProvider popupMenuProvider, ComparatorActionFactory actionFactory) {
		return new MessageComparatorTreeMouseListener(popupMenuProvider, actionFactory);
	}

	@Override
	public void popupPressed(final MouseEvent me)
	{
		// The event source is assumed to be a MessageComparatorTreeTable; any other source throws
		// ClassCastException.
		final MessageComparatorTreeTable treeTable = (MessageComparatorTreeTable) me.getSource();
		int row = treeTable.rowAtPoint(me.getPoint());

		// rowAtPoint gives -1 for a click outside every row, and the upper bound keeps the row
		// within the table's row count, so no menu opens in either case.
		if (row != -1 && row <= treeTable.getRowCount() - 1)
		{
			
			// The clicked row is selected first, so the menu acts on the row under the pointer
			// rather than on the previous selection.
			treeTable.setRowSelectionInterval(row, row);

			if (treeTable.getTree().getSelectionPath() != null)
			{
				treeTable.getTree().setSelectionPaths(treeTable.getTree().getSelectionPaths());
				Object obj = treeTable.getTree().getSelectionPath().getLastPathComponent();

				if(obj != null)
				{
					// Each row of a comparison table is expected to be a MergedMessageNode holding
					// optional left and right data.
					MergedMessageNode node = (MergedMessageNode)obj;

					final MessageComparatorSchemaMenuHandler schemaMenuHandler ;
					final MessageFieldNode selectedMFN ;
					
					// Both sides use the same settings flags. The side decides only which handler
					// factory is used and which data is read.
					if (treeTable.getTreeType() == MessageComparatorTreeTable.Side.RIGHT)
					{
						schemaMenuHandler = MessageComparatorSchemaMenuHandler.createRightTreeMenuHandler(
								m_menuProvider, m_actionFactory, new DefaultMessageFieldNodeSettings(true, true, false, false, false, false), treeTable);
						
						selectedMFN = node.getRightData() != null ? node.getRightData().getMessageFieldNode(): null;

					}
					else
					{
						schemaMenuHandler = MessageComparatorSchemaMenuHandler.createLeftTreeMenuHandler(
								m_menuProvider, m_actionFactory, new DefaultMessageFieldNodeSettings(true, true, false, false, false, false), treeTable);
						
						selectedMFN = node.getLeftData() != null ? node.getLeftData().getMessageFieldNode(): null;
					}
					
					// A row with no data on this side, because it exists only on the other side,
					// shows no menu.
					if(selectedMFN != null) {
						
						final MessageFieldNode immutableRefToSelectedMFN = selectedMFN;
						
						// The path is computed when the menu opens, so the event later sent to the
						// table names the location before any action changes the tree.
						final String pathGoingToBeAffected = MessageProcessingUtils.getPath(selectedMFN, new ContextAwareNameProvider());
						
						treeTable.setActionState(node);
	
						final JPopupMenu popupMenu = schemaMenuHandler.getPopupMenu(treeTable, selectedMFN,
								treeTable.isEdit(), new NodeActionListener() {
							@Override
							public void actionPerformed(NodeActionEvent e) {
								// The factory may return null for action types it does not build.
								// The table event below is sent either way.
								final AbstractAction actionOfType = m_actionFactory.createActionOfType(e);
								if (actionOfType != null) {
									actionOfType.actionPerformed(new ActionEvent(me.getSource(), e.getEventID(), e.getAction().getName()));
								}
								// The event source is a MessageComparisonNodeActionSource pairing
								// the captured node with its path, and it reuses the chosen action
								// and event id.
								treeTable.actionPerformed(new NodeActionEvent(new MessageComparisonNodeActionSource(immutableRefToSelectedMFN, pathGoingToBeAffected), e.getAction(), e.getEventID()));
							}
	
						}, treeTable.getTree());
						popupMenu.show(treeTable, me.getX(), me.getY());
						
					}
				}		
			}
		}
	}
	
	
	@Override
	protected MessageFieldNode getNodeAtRow(MessageTree messageTree, int row) {
		
		final MessageFieldNode res = messageTree.getNodeAtRow(row);
		
		// Rows that are not merged nodes, or trees that are not comparison tables, give null, as
		// does a merged node with no data on this side.
		if(res instanceof MergedMessageNode && messageTree instanceof MessageComparatorTreeTable ) {
			
			if(((MessageComparatorTreeTable)messageTree).getTreeType() == MessageComparatorTreeTable.Side.LEFT) {
				final MessageNodeData nData = ((MergedMessageNode)res).getLeftData(); 
				return nData!=null ? nData.getMessageFieldNode(): null;
			} else {
				final MessageNodeData nData = ((MergedMessageNode)res).getRightData();
				return nData!=null ? nData.getMessageFieldNode(): null;
			}
		}	
		
		return null;
		
	}	
}
