/*
 * After the application-model item with a given ID changes, refreshes every resource reference in
 * a scenario tree that points at that item or at an item below it in the model's parent chain. It
 * fires a node-changed event for each such reference. The search walks the whole scenario tree
 * depth-first and collects the matches in a set.
 */
package com.talnoro.ghTester.gui.scenario;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.ResourceReference;

import java.util.HashSet;
import java.util.Set;

public class ScenarioTreeUtils {

    public static void updateResourceReference(ScenarioTreeModel model, IApplicationModel appplication, String id) {
        Set<ScenarioTreeNode> effectedNodes = X_getNodes(appplication, model, id);

        for (ScenarioTreeNode node : effectedNodes) {
            // The cast holds because X_getNodesRecurse adds only nodes whose payload is a
            // ResourceReference.
            ResourceReference ref = (ResourceReference) node.getUserObject();
            ref.refresh(appplication);
            model.update(node);
        }
    }

    /**
     * @return a set of the nodes that reference the given id, or an app model
     *         item that is a child of the given id.
     */
    private static Set<ScenarioTreeNode> X_getNodes(IApplicationModel appplication, ScenarioTreeModel model, String id) {
        Set<ScenarioTreeNode> ret = new HashSet<ScenarioTreeNode>();
        X_getNodesRecurse(appplication, model.getRoot(), ret, id);

        return ret;
    }

    private static void X_getNodesRecurse(IApplicationModel appplication, ScenarioTreeNode node, Set<ScenarioTreeNode> ret, String id) {
        Object userObject = node.getUserObject();
        if (userObject instanceof ResourceReference) {
            ResourceReference ref = (ResourceReference) userObject;
            boolean isSelf = ref.getResourceID().equals(id);
            if (isSelf) {
                ret.add(node);
            }
            else {
                // When the reference is not the ID itself, looks up its item and checks whether
                // the changed ID is on that item's parent chain. A reference whose item no longer
                // exists is skipped.
                IApplicationItem i = appplication.getItem(ref.getResourceID());
                boolean isAncester = i != null && X_isAncester(i, id);
                if (isAncester) {
                    ret.add(node);
                }
            }
        }

        // Children are visited whatever the node's payload, so references nested under scenarios
        // are found.
        for (int i = 0; i < node.getChildCount(); ++i) {
            X_getNodesRecurse(appplication, (ScenarioTreeNode) node.getChildAt(i), ret, id);
        }
    }

    /**
     * Walks up from the item through getParent, comparing IDs, and counts the item itself. Item C
     * with parent B and grandparent A matches id A after two steps.
     */
    private static boolean X_isAncester(IApplicationItem item, String id) {
        if (item.getID().equals(id)) {
            return true;
        }

        if (item.getParent() != null) {
            return X_isAncester(item.getParent(), id);
        }

        return false;
    }

}
