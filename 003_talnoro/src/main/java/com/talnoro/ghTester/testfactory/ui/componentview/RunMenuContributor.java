/*
 * Adds run entries to component tree menus. willFill accepts a selection whose first node has a
 * type that TestExecutionUtils reports as supported for execution. fill adds the "RUN",
 * "RUN_ELLIPSIS" and "RERUN_FAILURES_ELLIPSIS" items in that order. A single shared instance comes
 * from getInstance.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testexecution.TestExecutionUtils;

import javax.swing.JMenu;

final class RunMenuContributor implements MenuContributor {

    private final static MenuContributor INSTANCE = new RunMenuContributor();

    private RunMenuContributor() {
        //prevents instantiation
    }

    public static MenuContributor getInstance() {
        return INSTANCE;
    }

    @Override
    public void fill(final JMenu menu, final ComponentTree tree, final IComponentNode[] selectedNodes) {
        MenuUtils.add(menu, tree, "RUN");
        MenuUtils.add(menu, tree, "RUN_ELLIPSIS");
        MenuUtils.add(menu, tree, "RERUN_FAILURES_ELLIPSIS");
    }

    @Override
    public boolean willFill(final ComponentTree tree, final IComponentNode[] selectedNodes) {
        // Reads only the first node, so an empty selection array would throw here.
        return TestExecutionUtils.getSupportedExecutionTypes().contains(selectedNodes[0].getType());
    }
}
