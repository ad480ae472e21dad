/*
 * Exposes a tree of Node objects as a three-column tree table: a schedule checkbox, the node
 * itself for the tree column, and a job status. Children are read straight from each node's child
 * list on every call, so the table reflects the nodes' current state. Edits go through private
 * helpers that check the node and value types before writing. After a successful write, listeners
 * are notified with the node's path from NodeFactory.
 */
package com.talnoro.ghTester.suite.custom.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.suite.custom.model.Node;
import com.talnoro.ghTester.suite.custom.model.NodeFactory;
import com.talnoro.ghTester.suite.custom.model.Test;
import com.talnoro.ghTester.suite.custom.model.TestWithStatus;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTreeTableModel;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

import java.util.Arrays;
import java.util.Collection;

final class RunEllipsisSuiteTreeTableModel {
    /**
     * CLASS and NAME are both indexed by the column constants below, so their entries must stay in
     * SCHEDULE, RESOURCE, STATUS order.
     */
    private static final Class<?>[] CLASS = new Class<?>[] { Boolean.class, TreeTableModel.class, JobState.class };
    private static final String[] NAME = new String[] {GHMessages.RunEllipsisSuiteTreeTableModel_schedule, GHMessages.RunEllipsisSuiteTreeTableModel_resource, GHMessages.RunEllipsisSuiteTreeTableModel_status};

    static final int SCHEDULE_COLUMN = 0;
    static final int RESOURCE_COLUMN = 1;
    static final int STATUS_COLUMN = 2;

    /**
     * A fixed-size, one-element collection holding only JobState.FAILED.
     */
    static final Collection<JobState> STATUS_FAILED = Arrays.asList(JobState.FAILED);

    static TreeTableModel create(Node root) {
        return new AbstractTreeTableModel(root) {
            @Override
            public Object getChild( Object parent, int index ) {
                return ((Node) parent).getChildren().get( index );
            }

            @Override
            public int getChildCount( Object parent ) {
                return ((Node) parent).getChildren().size();
            }

            @Override
            public Class<?> getColumnClass( int column ) {
                // Any column outside 0 to 2 fails with an ArrayIndexOutOfBoundsException rather
                // than an explicit check.
                return CLASS[column];
            }

            public int getColumnCount() {
                return NAME.length;
            }

            public String getColumnName( int column ) {
                return NAME[column];
            }

            @Override
            public Object getValueAt( Object node, int column ) {
                switch (column) {
                case SCHEDULE_COLUMN:
                    // Yields null for nodes that are not Tests, so those rows have no schedule
                    // value.
                    return X_isScheduled((Node) node);
                case RESOURCE_COLUMN:
                    // The node itself is the cell value; the TreeTableModel column class marks
                    // this as the tree column.
                    return node;
                case STATUS_COLUMN:
                    return X_getStatus((Node) node);
                default:
                    throw new IllegalArgumentException("column=" + column);
                }
            }
            @Override
            public boolean isCellEditable( Object node, int column ) {
                // Only Test nodes get an editable schedule cell; every other cell falls back to
                // the superclass's answer.
                if (column == SCHEDULE_COLUMN && node instanceof Test) {
                    return true;
                }
                return super.isCellEditable( node, column );
            }
            @Override
            public void setValueAt( Object aValue, Object node,
                    int column ) {
                switch (column) {
                case SCHEDULE_COLUMN:
                    // The helper throws before the notification when the node or value has the
                    // wrong type, so listeners hear only of changes that were applied.
                    X_setScheduled((Node) node, aValue);
                    fireTreeNodesChanged( (Node) node );
                    break;
                case STATUS_COLUMN:
                    X_setStatus((Node) node, aValue);
                    fireTreeNodesChanged( (Node) node );
                    break;
                default:
                    throw new IllegalStateException("column=" + column);
                }
            }

            protected void fireTreeNodesChanged( Node node ) {
                // Passes no child indices or children, so the event refers to the node at the end
                // of the path.
                fireTreeNodesChanged( this, NodeFactory.getPath( node ), null, null );
            }
        };
    }

    private static JobState X_getStatus(Node node) {
        if (node instanceof TestWithStatus) {
            return ((TestWithStatus) node).getStatus();
        }
        return null;
    }

    private static void X_setStatus( Node node, Object aValue ) {
        // A null value is accepted and stored as the status, which clears it. Any non-JobState
        // value is rejected.
        if (!(aValue instanceof JobState) && aValue != null) {
            throw new IllegalArgumentException( "aValue should be a JobState, aValue=" + aValue);
        }
        if (node instanceof TestWithStatus) {
            ((TestWithStatus) node).setStatus((JobState) aValue);
        } else {
            throw new IllegalStateException( "node should be a TestWithStatus, node=" + node );
        }
    }

    private static Boolean X_isScheduled( Node node ) {
        if (node instanceof Test) {
            return ((Test) node).isScheduled();
        }
        return null;
    }

    private static void X_setScheduled( Node node, Object aValue ) {
        // Unlike the status setter, null is rejected here, because null is not an instance of
        // Boolean.
        if (aValue instanceof Boolean) {
            if (node instanceof Test) {
                ((Test) node).setScheduled((Boolean)aValue);
            } else {
                throw new IllegalStateException("node should be a TestNode, node=" + node);
            }
        } else {
            throw new IllegalArgumentException( "aValue should be a Boolean, aValue=" + aValue);
        }
    }
}
