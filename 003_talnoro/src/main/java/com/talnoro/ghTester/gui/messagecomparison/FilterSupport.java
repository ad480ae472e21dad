/*
 * Declares a show-differences toggle, child access by index, and a nested switchable Filter that
 * decides whether a MergedMessageNode passes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

public interface FilterSupport {
    void toggleShowDifferences();
    boolean isShowingDifferences();
    int getChildCount(Object node);
    Object getChild(Object node, int index);

    interface Filter {
        void setEnabled(boolean isEnabled);
        boolean isEnabled();
        boolean pass(MergedMessageNode node);
    }
}
