/*
 * Records the expansion, collapse and selection state of a tree table's tree into a
 * MessageModelStateModel, keyed by each MergedMessageNode's node path string. startUpdating
 * attaches this object as an expansion and selection listener on the tree from the provider, and
 * stopUpdating detaches it. A caller can detach while it changes the tree and reattach afterwards,
 * so those changes are not recorded. Each handler keeps its own flag so that an event of its kind
 * arriving while it is still running is ignored.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.lang.Provider;
import com.talnoro.utils.genericGUI.jtreetable.JTreeTable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class MessageModelStateProvider implements TreeExpansionListener, TreeSelectionListener {
    
    /**
     * Asked for the tree table on every call rather than cached, so stopUpdating only detaches if
     * the provider still returns the same tree that startUpdating used.
     */
    private final Provider<? extends JTreeTable>      m_treeProvider;
    
    private final MessageModelStateModel m_stateModel;
    
    /**
     * One reentrance flag per event kind, so an expansion event raised while a collapse is being
     * handled is still recorded.
     */
    private boolean handlingExpandedEvent = false;
    private boolean handlingCollapsedEvent = false;
    private boolean handlingSelectionEvent = false;
    
    public MessageModelStateProvider(final Provider<? extends JTreeTable> treeProvider,
                                     final MessageModelStateModel stateModel) {
        this.m_treeProvider = treeProvider;
        this.m_stateModel = stateModel;
    }

    public void startUpdating() {
        this.m_treeProvider.get().getTree().addTreeExpansionListener(this);
        this.m_treeProvider.get().getTree().addTreeSelectionListener(this);
    }
    
    public void stopUpdating() {
        this.m_treeProvider.get().getTree().removeTreeExpansionListener(this);
        this.m_treeProvider.get().getTree().removeTreeSelectionListener(this);
    }
    
    @Override
    public void treeCollapsed(final TreeExpansionEvent event) {
        if (this.handlingCollapsedEvent) {
            return;
        }
        // Set before touching the model, so a nested collapse event fired from inside this handler
        // returns at once instead of recursing.
        this.handlingCollapsedEvent = true;
        Object lastPathComponent = event.getPath().getLastPathComponent();
        if (lastPathComponent instanceof MergedMessageNode) {
            final MergedMessageNode collapsedNode = (MergedMessageNode) lastPathComponent;
            final String path = collapsedNode.getNodePath();
            // Adding to the collapsed set and removing from the expanded set makes the collapse
            // the latest recorded state for this path; treeExpanded does the reverse.
            this.m_stateModel.addCollapsedPath(path);
            this.m_stateModel.removeExpansionPath(path);
        }
        this.handlingCollapsedEvent = false;
    }

    @Override
    public void treeExpanded(final TreeExpansionEvent event) {
        if (this.handlingExpandedEvent) {
            return;
        }
        this.handlingExpandedEvent = true;
        Object lastPathComponent = event.getPath().getLastPathComponent();
        if (lastPathComponent instanceof MergedMessageNode) {
            final MergedMessageNode expandedNode = (MergedMessageNode) lastPathComponent;
            final String path = expandedNode.getNodePath();
            this.m_stateModel.addExpansionPath(path);
            this.m_stateModel.removeCollapsedPath(path);
        }
        this.handlingExpandedEvent = false;
    }

    @Override
    public void valueChanged(final TreeSelectionEvent e) {
        if (this.handlingSelectionEvent) {
            return;
        }
        this.handlingSelectionEvent = true;

        final List<String> selectionPathIDs = new ArrayList<String>();

        // Reads the tree's whole current selection rather than the event's change, so the model's
        // selection is replaced in full each time; a null result means nothing is selected and
        // gives an empty list.
        final TreePath[] paths = ((JTree) e.getSource()).getSelectionPaths();
        if (paths != null) {
            for (final TreePath path : paths) {
                Object lastPathComponent = path.getLastPathComponent();
                // Selected components that are not MergedMessageNode have no node path and are
                // left out of the stored selection.
                if (lastPathComponent instanceof MergedMessageNode) {
                    selectionPathIDs.add(((MergedMessageNode) path.getLastPathComponent()).getNodePath());
                }
            }
        }

        this.m_stateModel.setSelectedPaths(selectionPathIDs);

        this.handlingSelectionEvent = false;
    }
}
