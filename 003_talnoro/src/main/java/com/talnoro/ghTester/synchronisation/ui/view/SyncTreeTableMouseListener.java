/*
 * Handles mouse input on the sync tree-table: a context menu, double-click message display, and
 * expand or collapse only on the fold handle. When the popup is requested, the clicked row is
 * first folded into the selection. The menu is then built from the source selected in the tree and
 * from the item rows selected in the table, using the controller for the sync model, target and
 * source lookup. The window and workspace are only passed on to the actions and dialogs it opens.
 */
package com.talnoro.ghTester.synchronisation.ui.view;

import com.talnoro.eclipse.jface.action.SwingAbstractActionIActionWrapper;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.synchronisation.model.SyncSource;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.ui.actions.EditSourceConfiguration;
import com.talnoro.ghTester.synchronisation.ui.actions.MarkAsSyncedMenuAction;
import com.talnoro.ghTester.synchronisation.ui.actions.SelectionChoiceMenuAction;
import com.talnoro.ghTester.synchronisation.ui.actions.ShowMessagesMenuAction;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SyncTreeTableMouseListener extends PopupAdapter
{
    private final IWorkbenchWindow m_window;
    private final SyncTreeTableController m_controller;
    private final GHTesterWorkspace m_workspace;

    public SyncTreeTableMouseListener(final IWorkbenchWindow window, final GHTesterWorkspace workspace, final SyncTreeTableController controller)
    {
        m_window = window;
        m_workspace = workspace;
        m_controller = controller;
    }

    /**
     * The selection is adjusted first so that the source lookup and the item list below both see
     * the row under the pointer.
     */
    protected void popupPressed(MouseEvent e)
    {
        JTreeTable treeTable = (JTreeTable) e.getComponent();
        JPopupMenu menu = new JPopupMenu();

        int[] selectedRows = treeTable.getSelectedRows();
        // rowAtPoint gives -1 when the click is below the last row.
        int clickedRow = treeTable.rowAtPoint(e.getPoint());

        // if there is a row selection and you use the right mouse button to
        // click on another row, then although the selection is changed to
        // the row under the mouse pointer, the display does not refresh unless
        // the selection is explicitly updated here
        if(selectedRows.length == 0)
        {
            X_updateSelection(treeTable, clickedRow, false);
        }
        else
        {
            // A click on a row that is already selected keeps the whole multi-row selection, so
            // actions apply to all selected rows.
            boolean foundClickedRowInSelection = false;
            for (int sel : selectedRows)
            {
                if(sel == clickedRow)
                {
                    foundClickedRowInSelection = true;
                    break;
                }
            }
            if(!foundClickedRowInSelection)
            {
                X_updateSelection(treeTable, clickedRow, true);
            }
        }

        // The source comes from the tree's selection path, not from the click point, and is null
        // unless that node is a source node.
        SyncSource source = m_controller.getSourceForPath(treeTable.getTree().getSelectionPath());

        if(source != null)
        {
        	// The show-messages entry appears only when the source has at least one message.
        	if (m_controller.getSyncModel().getSourceMessages(source).getCount() > 0)
        	{
        		menu.add(new ShowMessagesMenuAction(m_window, m_workspace, source, m_controller.getSyncModel()));
            }

			menu.add(new SwingAbstractActionIActionWrapper(
					new EditSourceConfiguration(m_window, source.getID()),
					SharedImages.OPEN.getFullPath()));
            menu.addSeparator();
        }

        // The items come from the rows selected after the selection was updated above. Sources
        // and group nodes are skipped.
        menu.add(new MarkAsSyncedMenuAction(m_controller.getSyncModel(), m_controller.getSyncTarget(), X_getSyncTargetItems(
                treeTable.getSelectedRows(), treeTable)));

        menu.addSeparator();
        // The select-all and deselect-all entries are added whatever is selected, even when the
        // click is on no row.
        menu.add(new SelectionChoiceMenuAction(m_controller.getSyncModel(), GHMessages.SyncTreeTableMouseListener_selectAllPaths, true));
        menu.add(new SelectionChoiceMenuAction(m_controller.getSyncModel(), GHMessages.SyncTreeTableMouseListener_deselectAllPaths, false));

        menu.show(e.getComponent(), e.getX(), e.getY());
    }
    
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only a left-button double click opens the dialog, and only for a selected source that
        // has messages.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
        {
        	JTreeTable treeTable = (JTreeTable) e.getComponent();
            SyncSource source = m_controller.getSourceForPath(treeTable.getTree().getSelectionPath());
            if (source !=null && m_controller.getSyncModel().getSourceMessages(source).getCount() > 0){
            	ShowMessagesMenuAction.showMessagesDialog(m_workspace, m_window, m_controller.getSyncModel(), source);
            }
        }
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        JTreeTable treeTable = (JTreeTable) e.getComponent();
        JTree tree = treeTable.getTree();
        // The closest path is returned even when the click is beside a row, so this is null only
        // when the tree shows no rows.
        TreePath pathForLocation = tree.getClosestPathForLocation(e.getX(), e.getY());
        
        if (pathForLocation != null) {
            Object node = pathForLocation.getLastPathComponent();
            TreeModel model = tree.getModel();
            boolean isLeaf = model.isLeaf(node);
            
            // we only want to toggle the fold state when clicking on the
            // +/- minimized/maximise handles as otherwise it hides the
            // tree node's context menu (which is normally shown when clicking 
            // anywhere on the tree node)
            if (!isLeaf) {
                // The handle hit box is an 8-pixel-wide strip that starts 16 pixels left of the
                // row's bounds and spans the row's height. Example: a row whose bounds start at
                // x=40 toggles only for clicks with x from 24 to 32.
                Rectangle pathBounds = tree.getUI().getPathBounds(tree, pathForLocation);
                pathBounds.x -= 16;
                pathBounds.width = 8;
                if (e.getX() >= pathBounds.x && e.getX() <= (pathBounds.x + pathBounds.width) && e.getY() >= pathBounds.y && e.getY() <= (pathBounds.y + pathBounds.height)) {
                    if (tree.isExpanded(pathForLocation)) {
                        tree.collapsePath(pathForLocation);
                    } else {
                        tree.expandPath(pathForLocation);
                    }
                }
            }
        }
        // Always passed on so that the adapter's own popup handling still runs after any toggle.
        super.mousePressed(e);
    }

    /**
     * Reads the node from column 0 of each selected row in selection order and keeps only
     * SyncSourceItem user objects. Source and group rows are skipped, and an empty list results
     * when no item row is selected.
     */
    private List<SyncSourceItem> X_getSyncTargetItems(int[] selectedRows, JTreeTable treeTable)
    {
        final List<SyncSourceItem> items = new ArrayList<SyncSourceItem>();
        for(int i = 0; i < selectedRows.length; i++)
        {
            Object valueAt = treeTable.getModel().getValueAt(selectedRows[i], 0);
            if (valueAt != null && valueAt instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) valueAt;
                if(node.getUserObject() != null && node.getUserObject() instanceof SyncSourceItem)
                {
                    items.add((SyncSourceItem) node.getUserObject());
                }
            }
        }
        return items;
    }

    private void X_updateSelection(JTreeTable treeTable, int clickedRow, boolean treeHasSelection)
    {
        // A click outside any row when nothing is selected selects the last row; with 5 rows, row
        // 4 is selected. A click outside any row while a selection exists changes nothing. A click
        // on a row makes that row the single selection.
        if(clickedRow == -1)
        {
            // when no row is clicked, the treetable gets cleared, so we can
            // use this to try to get the selection model in synch in a crude
            // way: select the last row.
            if(!treeHasSelection && treeTable.getRowCount() > 0)
            {
                int rowCount = treeTable.getRowCount();
                if(rowCount > -1)
                {
                    treeTable.setRowSelectionInterval(rowCount - 1, rowCount - 1);
                }
            }
        }
        else
        {
            treeTable.setRowSelectionInterval(clickedRow, clickedRow);
        }
    }

}
