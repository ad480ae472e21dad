/*
 * Collects the export-related menu contributors into one contributor that fills the Export
 * sub-menu. A static, insertion-ordered set holds the external QM export contributor and then the
 * testing archive contributor. Filling and the visibility check both walk that set in the same
 * order, so menu entries appear in registration order.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.export;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.testfactory.ui.componentview.MenuContributor;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JMenu;

/**
 * Holds a list of all the {@link MenuContributor}s which will be included within
 * the Export sub-menu.
 */
public class ExportMenuContributor implements MenuContributor {
    private static final MenuContributor INSTANCE = new ExportMenuContributor(); 

    /**
     * LinkedHashSet keeps registration order, so the external QM entry is added to the menu before
     * the testing archive entry.
     */
    private static final Set<MenuContributor> CONTRIBUTORS = new LinkedHashSet<MenuContributor>();

    static {
        CONTRIBUTORS.add(ExternalQMMenuContributor.getInstance());
        CONTRIBUTORS.add(ExportTestingArchiveMenuContributor.getInstance());
    }

    private ExportMenuContributor() {}

    @Override
    public void fill(JMenu menu, final ComponentTree tree, final IComponentNode[] nodes) {
        // Each contributor is asked again with the same tree and nodes, so only entries that apply
        // to the current selection are added.
        for (MenuContributor contributor : CONTRIBUTORS) {
            if(contributor.willFill(tree, nodes)) {
                contributor.fill(menu, tree, nodes);
            }
        }
    }

    @Override
    public boolean willFill(ComponentTree tree, IComponentNode[] nodes) {
        // True as soon as any contributor would add an entry; false when none would, so the Export
        // sub-menu can be left out entirely.
        for (MenuContributor contributor : CONTRIBUTORS) {
            if(contributor.willFill(tree, nodes)) {
                return true;
            }
        }
        return false;
    }

    public static MenuContributor getInstance() {
        return INSTANCE;
    }

}
