/*
 * Adds the stub publish entry to a component tree's context menu when the selection calls for it;
 * a single shared instance serves every tree.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuContributor;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuUtils;

import javax.swing.JMenu;

public class StubPublishMenuContributor implements MenuContributor {

    private static final MenuContributor s_instance = new StubPublishMenuContributor();

    private StubPublishMenuContributor() {
    }

    @Override
    public void fill(JMenu menu, ComponentTree componentTree, IComponentNode[] selectedNodes) {
        MenuUtils.add(menu, componentTree, "STUB_PUBLISH");
    }

    @Override
    public boolean willFill(ComponentTree componentTree, IComponentNode[] selectedNodes) {
        // Returns true as soon as any selected node has children or is a stub resource. An empty
        // selection returns false, so a lone leaf of another type gets no entry.
        for (IComponentNode node : selectedNodes) {
            if (node.getChildren().size() != 0 || "stub_resource".equals(node.getType())) {
                return true;
            }
        }
        return false;
    }

    public static MenuContributor getInstance() {
        return s_instance;
    }

}
