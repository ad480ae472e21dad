/*
 * Captures, once at construction, a plain-text value for the node selected in a comparison tree
 * table and offers it for transfer as a single string flavor. The constructor reads the selection
 * through getNodeValue, which passes the selected tree component to getValueFromNode. Later calls
 * to getTransferData return that stored string, so changing the selection afterwards does not
 * change what is transferred.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.ghTester.nls.GHMessages;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.tree.TreePath;

public class MergedNodeTransferable implements Transferable {

    private final String                      m_value;
    private final DataFlavor[]                m_supportedFlavors = new DataFlavor[] { DataFlavor.stringFlavor };

    public MergedNodeTransferable(final MessageComparatorTreeTable tree) {
        if (tree == null) {
            throw new IllegalArgumentException(GHMessages.MergedNodeTransferable_paramTree);
        }
        m_value = getNodeValue(tree);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            return m_value;
        }
        else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    private String getNodeValue(final MessageComparatorTreeTable tree) {
        final TreePath selectionPath = tree.getTree().getSelectionPath();
        // With nothing selected, the transferable carries an empty string rather than null.
        if (selectionPath == null) {
            return "";
        }
        final Object obj = selectionPath.getLastPathComponent();
        String retString = "";
        retString = getValueFromNode(obj, tree);
        // A null from getValueFromNode, for a component that is not a merged node or a node with
        // no data on the chosen side, is also turned into an empty string.
        if (retString == null) {
            retString = "";
        }
        return retString;
    }

    private String getValueFromNode(final Object obj, final MessageComparatorTreeTable tree) {
        String retString = null;
        final boolean isLeft = (tree.getTreeType() == MessageComparatorTreeTable.Side.LEFT);
        if (obj instanceof MergedMessageNode) {
            final MergedMessageNode node = (MergedMessageNode)obj;
            // Leaves contribute their data value and branches their name. On the left tree the
            // left data is used when present; otherwise, on either tree, the right data is used,
            // so a left-tree node that exists only on the right still yields the right-side value.
            if (node.isLeaf()) {
                if (isLeft && node.getLeftData() != null) {
                    retString = node.getLeftData().getData();
                } else if (node.getRightData() != null) {
                    retString = node.getRightData().getData();
                }
            } else {
                if (isLeft && node.getLeftData() != null) {
                    retString = node.getLeftData().getName();
                } else if (node.getRightData() != null) {
                    retString = node.getRightData().getName();
                }
            }
        }
        return retString;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return m_supportedFlavors;
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        // Only DataFlavor.stringFlavor is accepted; any other flavor makes getTransferData throw
        // UnsupportedFlavorException.
        return Arrays.asList(m_supportedFlavors).contains(flavor);
    }
}
