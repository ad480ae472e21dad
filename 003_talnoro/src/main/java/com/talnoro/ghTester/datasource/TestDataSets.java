/*
 * Static helpers for test data: a default column name, and a list of the resources in a test tree
 * that reference a data set. getDataSetActionsList walks the tree depth first with a visitor. The
 * visitor keeps matching resources in visit order and returns them as a read-only view.
 */
package com.talnoro.ghTester.datasource;

import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestDataSets {

    public static String getDefaultColumnName(int columnIndex) {
        // Names are 1-based: index 0 gives "Column1" and index 4 gives "Column5".
        return new StringBuilder("Column").append(columnIndex + 1).toString();
    }

    private TestDataSets() {}

    public static List<DataSetReferencer> getDataSetActionsList(TestNode root, GetDataSetActionsVisitor.Mode mode) {
        // Each call uses a new visitor, so separate calls never share a result list.
        GetDataSetActionsVisitor visitor = new GetDataSetActionsVisitor(mode);
        TestNodes.doDepthFirstWalk(root, visitor);

        return visitor.getTestDataSetActions();
    }

    public static final class GetDataSetActionsVisitor implements Visitor<TestNode> {
        /**
         * CONFIGURED means the reference and its resource ID are both non-null. UNCONFIGURED is
         * every other referencer. BOTH takes all referencers.
         */
        public static enum Mode {CONFIGURED, UNCONFIGURED, BOTH}

        private final List<DataSetReferencer> actions;
        private final Mode mode;

        private GetDataSetActionsVisitor(final Mode mode) {
            this.mode = mode;
            actions = new ArrayList<DataSetReferencer>();
        }

        @Override
        public void visit(TestNode visited) {
            EditableResource resource = visited.getResource();
            // Nodes whose resource is not a DataSetReferencer are skipped. A resource met twice is
            // added twice, because the list keeps duplicates.
            if (resource instanceof DataSetReferencer) {
                ResourceReference ref = ((DataSetReferencer) resource).getTestDataReference();

                switch (this.mode) {
                    case CONFIGURED:
                        if (ref != null && ref.getResourceID() != null) {
                            // only add if it has been configured with a data
                            // source
                            actions.add((DataSetReferencer) resource);
                        }
                        break;
                    case UNCONFIGURED:
                        if (ref == null || ref.getResourceID() == null) {
                            // only add if it has not been configured with a
                            // source
                            actions.add((DataSetReferencer) resource);
                        }
                        break;
                    case BOTH:
                        actions.add((DataSetReferencer) resource);
                        break;
                    default:
                        throw new IllegalArgumentException();
                }
            }

        }

        public List<DataSetReferencer> getTestDataSetActions() {
            // The view is read-only for callers, but it is backed by the visitor's list, so any
            // later visits show up in it.
            return Collections.unmodifiableList(this.actions);
        }

    }

}
