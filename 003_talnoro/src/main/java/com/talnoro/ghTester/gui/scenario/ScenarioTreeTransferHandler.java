/*
 * Lets resources dragged from elsewhere be dropped onto a scenario tree table. A transfer is
 * accepted only if it offers both a GUID and a resource-type flavor, its type is a test, test
 * suite or performance test, and its IDs do not include the edited suite's own ID. importData
 * passes a TransferAdditionStrategy to ScenarioTree.addNodes. That strategy supplies the nodes to
 * add, one ResourceReference per comma-separated ID, along with their parent, the index and
 * whether they form a container. For drops, parent and index come from the drop row; otherwise
 * they come from the current selection.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.component.ui.transfer.ComponentTreeTransferable;
import com.talnoro.ghTester.component.ui.transfer.GUIDDataFlavor;
import com.talnoro.ghTester.gui.ResourceReference;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles dropping resources onto the Scenario tree.
 */
final class ScenarioTreeTransferHandler extends TransferHandler {

    /**
     * ID of the suite being edited. Any transfer whose comma-joined ID text contains it is refused
     * in canImport.
     */
    private final String m_testSuiteID;

    public ScenarioTreeTransferHandler(String testSuiteID) {
        m_testSuiteID = testSuiteID;
    }

    @Override
    public boolean canImport(TransferSupport ts) {
        if(ts.isDataFlavorSupported( GUIDDataFlavor.GUID_FLAVOR) &&
                ts.isDataFlavorSupported( ComponentTreeTransferable.RESOURCE_TYPE_FLAVOR)) {
            // make sure it is the right type
            try {
                String type = (String) ts.getTransferable().getTransferData(ComponentTreeTransferable.RESOURCE_TYPE_FLAVOR);
                if(type != null) {
                    // only allow certain types
                    if(type.equals("test_resource") ||
                            type.equals("test_suite_resource") ||
                            type.equals("performance_test_resource")) {
                        String ids = (String) ts.getTransferable().getTransferData(GUIDDataFlavor.GUID_FLAVOR);
                        if(ids != null) {
                            if(ids.indexOf(m_testSuiteID) == -1) {
                                return true;
                            }
                        }
                    }
                }
            } catch (UnsupportedFlavorException e) {
            } catch (IOException e) {}
        }
        // A missing flavor, a disallowed type, null data or a failed read all end here as a
        // refusal.
        return false;
    }

    @Override
    public boolean importData(TransferSupport support) {
        ScenarioTree tree = (ScenarioTree) support.getComponent();

        tree.addNodes(new TransferAdditionStrategy(support, tree));
        // Always reports success, whatever addNodes does with the strategy.
        return true;
    }

    /**
     * Answers ScenarioTree's questions about one transfer, reading the transfer data again on each
     * call.
     */
    private class TransferAdditionStrategy implements ScenarioTree.NodeAdditionStrategy {
        private final TransferSupport m_support;
        private final ScenarioTree m_tree;


        public TransferAdditionStrategy(TransferSupport support, ScenarioTree tree) {
            m_support = support;
            m_tree = tree;
        }

        @Override
        public boolean addsContainer() {
            // Only a test suite resource counts as a container; a failed read leaves type null and
            // gives false.
            String type = null;
            try {
                type = (String) m_support.getTransferable().getTransferData(ComponentTreeTransferable.RESOURCE_TYPE_FLAVOR);
            } catch (UnsupportedFlavorException e) {
            } catch (IOException e) {}

            if (type != null) {
                if(type.equals("test_suite_resource")) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public int getIndex() {
            // For a drop on row 3 whose node is the parent's second child, the result is 1, so the
            // new node goes before it. If that row's node is not a direct child of the parent, the
            // new node is appended instead.
            ScenarioTreeNode parent = getParentNode();
            if (m_support.isDrop() && m_support.getDropLocation() instanceof JTable.DropLocation) {
                JTable.DropLocation drop = (JTable.DropLocation) m_support.getDropLocation();
                int row = drop.getRow();

                if (row > 0) {
                    TreePath resource = m_tree.getTree().getPathForRow(row);
                    if (resource != null) {
                        int index = parent.getIndex((TreeNode) resource.getLastPathComponent());
                        if (index != -1) {
                            return index;
                        }
                    }
                    return parent.getChildCount();

                }
                // A drop on row 0, or on a negative row, inserts at the start.
                return 0;
            }
            ScenarioTreeNode selectedNode = (ScenarioTreeNode) m_tree.getValueAt(m_tree.getSelectedRow(), 0);
            if (selectedNode == null) {
                selectedNode = m_tree.getTreeModel().getRoot();
            }

            // Without a drop, a selected resource gets the new node right after it: selected child
            // index 2 gives 3. Any other selection appends.
            Object userObject = selectedNode.getUserObject();
            if (userObject instanceof ResourceReference) {
                return parent.getIndex(selectedNode) + 1;
            }
            return parent.getChildCount();
        }

        @Override
        public ScenarioTreeNode getParentNode() {
            // For drops, looks at the row above the drop row and climbs to the nearest Scenario
            // node, so a drop just below a scenario's rows goes into that scenario. Drop rows 0
            // and 1 map to the root. Without a drop, the selected container is used, or the root
            // if nothing is selected.
            if (m_support.isDrop() && m_support.getDropLocation() instanceof JTable.DropLocation) {
                JTable.DropLocation drop = (JTable.DropLocation) m_support.getDropLocation();
                int row = drop.getRow() - 1;
                if (row > 0) {
                    return (ScenarioTreeNode) X_getContainer(row).getLastPathComponent();
                }
                return m_tree.getTreeModel().getRoot();
            }

            ScenarioTreeNode selectedNode = m_tree.getSelectedContainerNode();
            if (selectedNode == null) {
                selectedNode = m_tree.getTreeModel().getRoot();
            }
            return selectedNode;
        }

        @Override
        public List<Object> selectUserObjects() {
            // Builds one ResourceReference per comma-separated ID, in order; a failed read returns
            // the empty list.
            List<Object> ret = new ArrayList<Object>();

            try {
                String ids = (String) m_support.getTransferable().getTransferData(GUIDDataFlavor.GUID_FLAVOR);

                for (String id : ids.split(",")) {
                    ResourceReference ref = ResourceReference.create(id);

                    ret.add(ref);
                }

                return ret;
            } catch (UnsupportedFlavorException e) {
            } catch (IOException e) {}

            return ret;
        }


        /**
         * @return the container path for the row.
         */
        private TreePath X_getContainer(int row) {
            // Climbs from the seed path toward the root and returns the first path ending in a
            // Scenario node, or null if none does.
            TreePath seed = X_seed(row);
            while (seed != null) {
                if (((ScenarioTreeNode) seed.getLastPathComponent()).getUserObject() instanceof Scenario) {
                    return seed;
                }
                seed = seed.getParentPath();
            }
            return null;
        }


        /**
         * Returns the path for the given row, or for the nearest row above it that has one;
         * returns null once row drops below 0.
         */
        private TreePath X_seed(int row) {
            while (row >= 0) {
                TreePath path = m_tree.getTree().getPathForRow(row);
                if (path != null) {
                    return path;
                }

                row--;
            }

            return null;
        }
    }
}
