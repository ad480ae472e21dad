package com.talnoro.ghTester.gui.tools;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.lang.Visitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tool to help validate the user's Test configuration.
 *
 */
public class TestResourceValidator {

    /**
     * Identifies duplicate {@link ActionDefinition} resources within a Test by walking its {@link TestNode}
     * tree.
     *
     * @param test        The Test to check.
     * @param duplicates  Any duplicates found are added to this map. If this is passed in NULL, a new map
     *                    is used internally.
     *
     * @return  TRUE if any duplicate {@link ActionDefinition} Resources are found, else FALSE.
     */
    public static boolean hasDuplicateActionDefinitions(final TestDefinition test, final Map<String, List<TestNode>> duplicates) {
        // When no map is given, duplicates are collected into a throwaway map. The boolean result
        // is still correct, but the caller cannot see which nodes clashed.
        return X_hasDuplicates(test, duplicates == null ? new HashMap<String, List<TestNode>>() : duplicates);
    }

    /**
     * The first node met for an ID in the depth-first walk is treated as the original. Every later
     * node with that ID counts as a duplicate.
     */
    private static boolean X_hasDuplicates(final TestDefinition test, final Map<String, List<TestNode>> duplicates) {
        final Map<String, TestNode> foundIds = new HashMap<String, TestNode>();

        TestNodes.doDepthFirstWalk( test.getRoot(),
                                    new Visitor<TestNode>() {
                                        @Override
                                        public void visit(TestNode node) {
                                            if (node.getResource() instanceof ActionDefinition) {
                                                final String id = node.getResource().getID();
                                                if (foundIds.containsKey(id)) {
                                                    X_addDuplicate(duplicates, node, foundIds);
                                                } else {
                                                    foundIds.put(id, node);
                                                }
                                            }
                                        }
                                    });

        // This reports whether the map is non-empty. A caller map that already holds entries
        // therefore makes this return true.
        return !duplicates.isEmpty();
    }

    /**
     * The original node is added only when the list is created. For example, three nodes sharing
     * ID X give the list [first, second, third].
     */
    private static void X_addDuplicate(final Map<String, List<TestNode>> duplicates, final TestNode duplicate, final Map<String, TestNode> visited) {
        final String id = duplicate.getResource().getID();
        final List<TestNode> definitions = duplicates.get(id);
        if (definitions != null) {
            definitions.add(duplicate);
        } else {
            final List<TestNode> dups = new ArrayList<TestNode>();
            dups.add( visited.get(id) );
            dups.add(duplicate);
            duplicates.put(id, dups);
        }
    }
}
