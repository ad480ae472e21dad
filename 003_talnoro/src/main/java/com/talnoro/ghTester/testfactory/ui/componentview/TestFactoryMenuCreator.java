/*
 * Builds the context menu for the selected component-tree nodes by walking a fixed, ordered set of
 * menu contributors and letting each one that accepts the selection add its items. The tree and
 * node array are captured at construction and passed unchanged to every contributor, and each
 * contributor that fills is preceded by a MenuUtils.separator call so its group stays apart from
 * the previous one.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testfactory.ui.componentview.export.ExportMenuContributor;
import com.talnoro.ghTester.testfactory.ui.componentview.publish.StubPublishMenuContributor;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.swing.JMenu;

final class TestFactoryMenuCreator implements IMenuCreator {

    /**
     * The LinkedHashSet keeps insertion order, so the order of the add calls below is the order
     * the groups appear in the menu; adding the same instance twice would keep only its first
     * position.
     */
    private static final Collection<MenuContributor> CONTRIBUTORS;
    static {
        Collection<MenuContributor> temp = new LinkedHashSet<>();
        temp.add(NewMenuContributor.getInstance());
        temp.add(RunMenuContributor.getInstance());
        temp.add(Group3MenuContributor.getInstance());
        temp.add(StubPublishMenuContributor.getInstance());
        temp.add(ExportMenuContributor.getInstance());
        temp.add(GeneralMenuContributor.getInstance());
        CONTRIBUTORS = Collections.unmodifiableCollection(temp);
    }

    private final ComponentTree tree;
    private final IComponentNode[] nodes;

    public TestFactoryMenuCreator(ComponentTree tree, IComponentNode[] nodes) {
        this.tree = tree;
        this.nodes = nodes;
    }

    @Override
    public void fill(JMenu menu) {
        for (MenuContributor contributor : CONTRIBUTORS) {
            // A null or empty selection short-circuits before willFill, so no contributor is asked
            // and the menu stays empty; the check sits inside the loop, so it is repeated for each
            // contributor.
            if (this.nodes != null && this.nodes.length > 0 && contributor.willFill(this.tree, this.nodes)) {
                MenuUtils.separator(menu);
                contributor.fill(menu, this.tree, this.nodes);
            }
        }
    }
}
