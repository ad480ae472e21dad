/*
 * Adds a governance publish entry to component tree menus for stub resources. willFill offers it
 * only when the project has a registry resource manager that names at least one registry resource
 * and the first selected node has a type in GOVERNANCE_TYPES. fill adds the single
 * "GOV_PUBLISH_STUB" item through MenuUtils. One shared instance is handed out by getInstance.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.resources.registry.IRegistryResourceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JMenu;

/**
 * Contains the contribution for the governance publish menu.
 *
 */
final class PublishMenuContributor implements MenuContributor {

    /**
     * Node types that may be published; the set is made unmodifiable at class load, so the shared
     * set cannot change afterwards.
     */
    private static final Set<String> GOVERNANCE_TYPES;

    static {
        final Set<String> temp = new HashSet<String>();
        temp.add("stub_resource");
        GOVERNANCE_TYPES = Collections.unmodifiableSet(temp);
    }

    private final static MenuContributor INSTANCE = new PublishMenuContributor();

    private PublishMenuContributor() {
        //prevents instantiation by means other that getInstance.
    }

    public static MenuContributor getInstance() {
        return INSTANCE;
    }

    @Override
    public void fill(final JMenu menu, final ComponentTree tree, final IComponentNode[] selectedNodes) {
        MenuUtils.add(menu, tree, "GOV_PUBLISH_STUB");
    }

    @Override
    public boolean willFill(final ComponentTree tree, final IComponentNode[] selectedNodes) {
        final IRegistryResourceManager registryManager = tree.getProject().getRegistryResourceManager();

        if(registryManager == null){
            return false;
        }

        final Iterator<String> registryResourceNames = registryManager.getRegistryResourceNames();

        // Only the first selected node is checked, so selectedNodes must not be empty; hasNext
        // only tests that at least one registry resource name exists.
        if (GOVERNANCE_TYPES.contains(selectedNodes[0].getType()) && registryResourceNames.hasNext()) {
            return true;
        }

        return false;
    }
}
