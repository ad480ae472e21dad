/*
 * Saves a test suite and, depth first, each suite reachable from it through suite references in
 * scenario trees, but only the suites the caller's predicate accepts. autoSave starts at the
 * suite's own tree root. saveSuiteAndChildren saves one suite and passes its tree to
 * findAndAutoSaveChildSuite, which recurses through plain tree nodes and calls back into
 * saveSuiteAndChildren for each referenced suite. A suite is saved before any of its sub-suites.
 * The first save that throws IllegalStateException is reported and ends the whole walk with false,
 * so later suites stay unsaved.
 */
package com.talnoro.ghTester.compilation.suites;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.gui.TestSuiteResource;
import com.talnoro.ghTester.gui.scenario.ScenarioTreeNode;
import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeNode;

public class SuiteAutoSaver {

    /**
     * Receives the message of a failed save; it is called at most once per autoSave call, because
     * the walk stops at the first failure.
     */
    public interface SuiteAutoSaveErrorHandler {
        void error(String msg);
    }

    public static boolean autoSave(TestSuiteResource suite, IApplicationModel model, Predicate<TestSuiteResource> matchingPredicate, SuiteAutoSaveErrorHandler errorHandler) {
        return saveSuiteAndChildren(suite, suite.getModel().getRoot(), model, matchingPredicate, errorHandler);
    }

    private static boolean saveSuiteAndChildren(TestSuiteResource suite,
            ScenarioTreeNode node,
            IApplicationModel model,
            Predicate<TestSuiteResource> matchingPredicate,
            SuiteAutoSaveErrorHandler errorHandler) {
        // first save ourselves
        if (matchingPredicate.apply(suite)) {
            try{
                model.saveEditableResource(suite.getID(), suite);
            } catch (IllegalStateException e) {
                errorHandler.error(e.getMessage());
                return false;
            }
        }
        // next look for our sub-suites, and find and autosave them!
        return findAndAutoSaveChildSuite(suite, node, model, matchingPredicate, errorHandler);
    }

    /**
     * Nodes that are not resource references are searched recursively under the same owning suite;
     * references to other resource types are skipped without descending into them.
     */
    private static boolean findAndAutoSaveChildSuite(TestSuiteResource suite, ScenarioTreeNode node,
            IApplicationModel model, Predicate<TestSuiteResource> matchingPredicate, SuiteAutoSaveErrorHandler errorHandler) {
        @SuppressWarnings("unchecked")
		List<TreeNode> list = Collections.list(node.children());
        for (TreeNode child : list) {
            Object cUserObject = ((ScenarioTreeNode)child).getUserObject();
            if (cUserObject instanceof ResourceReference) {
                String resId = ((ResourceReference)cUserObject).getResourceID();
                if ("test_suite_resource".equals(model.getItemType(resId))) {
                    TestSuiteResource cSuite = (TestSuiteResource)model.getEditableResource(resId);
                    if (!saveSuiteAndChildren(cSuite, cSuite.getModel().getRoot(), model, matchingPredicate, errorHandler)) {
                        return false;
                    }
                }
            } else {
                if (!findAndAutoSaveChildSuite(suite, (ScenarioTreeNode)child, model, matchingPredicate, errorHandler)) {
                    return false;
                }
            }
        }
        return true;
    }

}
