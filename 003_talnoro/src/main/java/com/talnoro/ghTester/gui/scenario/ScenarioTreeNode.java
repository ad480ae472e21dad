/*
 * Tree node that adds two flags, continue-on-fail and enabled, both true by default, and lets a
 * parent reorder two of its own children in place.
 */
package com.talnoro.ghTester.gui.scenario;

import javax.swing.tree.DefaultMutableTreeNode;

public class ScenarioTreeNode extends DefaultMutableTreeNode {
    private boolean continueOnFail = true;
    private boolean enabled = true;

    public ScenarioTreeNode(Object userObject) {
        super(userObject);
    }

    public void setContinueOnFail(boolean continueOnFail) {
        this.continueOnFail = continueOnFail;
    }

    public boolean getContinueOnFail() {
        return continueOnFail;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    /**
     * True only when every ancestor up to the root is enabled; this node's own flag is not
     * checked. The casts require every ancestor to be a ScenarioTreeNode.
     */
    public boolean hasEnabledUpperPath() {
        ScenarioTreeNode parent = (ScenarioTreeNode) getParent();
        while (parent != null) {
            if (!parent.getEnabled()) {
                return false;
            }

            parent = (ScenarioTreeNode) parent.getParent();
        }

        return true;
    }

    // swaps the two given siblings.
    public void swap(ScenarioTreeNode siblingX, ScenarioTreeNode siblingY) {
        // Both nodes must be children of this node, because indexOf returns -1 otherwise and set
        // would then throw. No tree event is fired here; ScenarioTreeModel.swap fires it.
        int x = children.indexOf(siblingX);
        int y = children.indexOf(siblingY);

        children.set(x, siblingY);
        children.set(y, siblingX);
    }
}
