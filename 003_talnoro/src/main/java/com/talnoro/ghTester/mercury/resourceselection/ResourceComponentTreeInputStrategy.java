/*
 * Supplies the component tree's popup menu for resource selection. It hands the tree a populator
 * for the first selected node, and when the menu is filled that populator adds a single Promote
 * item, but only for virtual template types or container types, other than the logical grouping
 * type.
 */
package com.talnoro.ghTester.mercury.resourceselection;

import com.talnoro.eclipse.jface.action.IMenuCreator;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.DefaultComponentTreeInputStrategy;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;

public class ResourceComponentTreeInputStrategy extends DefaultComponentTreeInputStrategy {

    @Override
    public IMenuCreator getMenuPopulator(ComponentTree tree, List<IComponentNode> nodes) {
        if(!nodes.isEmpty()) {
            ResourceSelectorMenuItemFactory factory = new ResourceSelectorMenuItemFactory(tree);
            return new ResourceMenuPopulator(factory, nodes.get(0));
        }
        return null;
    }

    private static class ResourceMenuPopulator implements IMenuCreator {

        private final IComponentNode m_node;
        private final ResourceSelectorMenuItemFactory m_factory;

        public ResourceMenuPopulator(ResourceSelectorMenuItemFactory factory, IComponentNode node) {
            m_node = node;
            m_factory = factory;
        }

        @Override
        public void fill(JMenu menu) {
            String resourceType = m_node.getType();
            // Any type that is neither a virtual template type nor a registered container leaves
            // the menu unchanged.
            if (!(Arrays.asList(ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES).contains(resourceType)
                    || ApplicationModelTypeExtensionRegistry.getInstance().isContainer(resourceType))) {
                return;
            }
            // The logical grouping type is left out even when it qualifies under the check above.
            if(resourceType.equals("logical_grouping_resource")) {
                return;
            }

            menu.add(m_factory.createMenuItem(ResourceSelectorMenuItemFactory.ItemType.Promote));
        }
    }


}
