/*
 * Exposes a results JTree's selection as a list of resource IDs. Each selected node may be a
 * details object or a base or scenario Key wrapping one. It is mapped to itself or its nearest
 * ExecutedBaseDetails ancestor, and that node's resource ID is collected in selection-path order.
 */
package com.talnoro.ghTester.results.ui;

import com.talnoro.ghTester.component.ui.actions.ResourceSelection;
import com.talnoro.ghTester.results.model.ExecutedBaseDetails;
import com.talnoro.ghTester.results.model.ExecutedResourceDetails;
import com.talnoro.ghTester.results.model.ExecutedScenarioDetails;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class ResultsTreeResourceSelection implements ResourceSelection {
    private final JTree tree;

    public ResultsTreeResourceSelection(JTree tree) {
        this.tree = tree;
    }

    @Override
    public boolean isSelectionEmpty() {
        return tree.isSelectionEmpty();
    }

    @Override
    public List<String> getSelectedResourceIDs() {
        List<String> resourceIDs = new ArrayList<>();

        TreePath[] selectedPaths = tree.getSelectionPaths();
        // JTree returns null rather than an empty array when nothing is selected.
        if (selectedPaths == null) {
            return resourceIDs;
        }

        for (TreePath selectedPath : selectedPaths) {
            Object lastPathComponent = selectedPath.getLastPathComponent();
            ExecutedResourceDetails executedResourceDetails = null;
            // Nodes of any other type contribute no ID.
            if (lastPathComponent instanceof ExecutedResourceDetails) {
                executedResourceDetails = (ExecutedResourceDetails) lastPathComponent;
            } else if (lastPathComponent instanceof ExecutedBaseDetails.Key) {
                ExecutedBaseDetails.Key baseKey = (ExecutedBaseDetails.Key) lastPathComponent;
                executedResourceDetails = baseKey.getDetails();
            } else if (lastPathComponent instanceof ExecutedScenarioDetails.Key) {
                ExecutedScenarioDetails.Key scenarioKey = (ExecutedScenarioDetails.Key) lastPathComponent;
                executedResourceDetails = scenarioKey.getDetails();
            }

            // Two selected nodes under the same base ancestor add its ID twice, because the list
            // is not deduplicated.
            if (executedResourceDetails != null) {
                ExecutedResourceDetails selectedNode = retrieveFirstValidResource(executedResourceDetails);
                if (selectedNode != null && selectedNode instanceof ExecutedBaseDetails) {
                    resourceIDs.add(((ExecutedBaseDetails) selectedNode).getResourceID());
                }
            }
        }

        return resourceIDs;
    }

    /**
     * Climbs the parents recursively until it finds an ExecutedBaseDetails, and returns null if it
     * reaches the root without one.
     */
    private ExecutedResourceDetails retrieveFirstValidResource(ExecutedResourceDetails resourceDetails) {
        if (resourceDetails instanceof ExecutedBaseDetails) {
            return resourceDetails;
        }

        return resourceDetails.getParent() == null ? null : retrieveFirstValidResource(resourceDetails.getParent());
    }
}
