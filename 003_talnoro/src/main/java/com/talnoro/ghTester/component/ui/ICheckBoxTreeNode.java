package com.talnoro.ghTester.component.ui;

/**
 * Check state for nodes shown in a check box tree.
 */
public interface ICheckBoxTreeNode {

    /**
     * Determine whether this node is checked.
     */
    boolean isChecked();

    /**
     * Sets the check state for this node.
     */
    void setChecked(boolean checked);
}
