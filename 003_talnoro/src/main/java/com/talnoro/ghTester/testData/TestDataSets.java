/*
 * Static helpers for test data: a default column name from an index, a check for mutable tags, and
 * a depth-first walk of a test node tree that collects resources referring to test data, filtered
 * by whether their reference is configured.
 */
package com.talnoro.ghTester.testData;

import com.talnoro.ghTester.gui.DataSetReferencer;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static utility methods for use with {@link TestDataSet}.
 *
 */
public class TestDataSets {
    public static final class GetDataSetActionsVisitor implements Visitor<TestNode> {

		/**
		 * CONFIGURED keeps referencers whose reference and its resource ID are both non-null,
		 * UNCONFIGURED keeps the rest, including those with a null reference, and BOTH keeps every
		 * referencer.
		 */
		public enum Mode {
            CONFIGURED,
            UNCONFIGURED,
            BOTH

		}

		private final List<DataSetReferencer> actions;
        private final Mode mode;

        /**
         * Private, so visitors come only from getDataSetActionsList, which gives each walk a fresh
         * list.
         */
        private GetDataSetActionsVisitor( Mode mode ) {
            this.mode = mode;
            this.actions = new ArrayList<DataSetReferencer>();
        }

        @Override
        public void visit(TestNode visited) {
             final EditableResource resource = visited.getResource();
            // Nodes whose resource is not a DataSetReferencer, including a null resource, add
            // nothing.
            if ( resource instanceof DataSetReferencer ) {
                final ResourceReference ref = ((DataSetReferencer) resource).getTestDataReference();
                switch( mode ) {
                    case CONFIGURED :
                        if ( ref != null && ref.getResourceID() != null ) {
                            actions.add((DataSetReferencer)resource);
                        }
                        break;

                    case UNCONFIGURED :
                        if ( !(ref != null && ref.getResourceID() != null )) {
                            actions.add((DataSetReferencer)resource);
                        }
                        break;

                    case BOTH :
                        actions.add((DataSetReferencer)resource);
                        break;

                    default :
                        throw new IllegalArgumentException();
                }
            }
        }

        /**
         * Returns a read-only view of the live list, not a copy.
         */
        public List<DataSetReferencer> getTestDataSetActions() {
            return Collections.unmodifiableList(this.actions);
        }
    }

    private TestDataSets() {
    }

    public static String getDefaultColumnName(int columnIndex) {
         // One-based: index 0 gives Column1 and index 9 gives Column10.
         return "Column" + (columnIndex + 1); //$NON-NLS-1$
    }


    public static boolean isDynamicTestDataSet(TestDataDefinition tds, TagDataStore tdsc) {
        return tds.containsMutableTags(tdsc);
    }

    public static List<DataSetReferencer> getDataSetActionsList(TestNode root, GetDataSetActionsVisitor.Mode mode) {
        final GetDataSetActionsVisitor visitor = new GetDataSetActionsVisitor(mode);
        // Entries appear in the order the walk visits nodes.
        TestNodes.doDepthFirstWalk(root, visitor);
        return visitor.getTestDataSetActions();
    }
}
