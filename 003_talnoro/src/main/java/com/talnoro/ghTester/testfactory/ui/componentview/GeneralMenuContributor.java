/*
 * Fills the component tree context menu with the general entries, and willFill is true for every
 * selection. The first selected node's type picks one of three layouts: container types, virtual
 * template types or ordinary resources. Every layout then gets a documentation menu and refresh
 * and show-hidden entries. JGit checkout and commit are added when the project has a repository.
 * Entries are added by action label through MenuUtils, and one shared instance is created when the
 * class loads.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.GHTesterActionBarAdvisor;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.editableresource.ComponentEditableResourceConstants;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.utils.scm.JGitProjectStatusUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;

final class GeneralMenuContributor implements MenuContributor
{
	private static final Set<String> VIRTUAL_TYPES;
	private static final MenuContributor INSTANCE;

	static
	{
		// The virtual template types are copied into an unmodifiable set used for lookups in fill.
		Set<String> temp = new HashSet<String>();
		temp.addAll( Arrays.asList( ComponentEditableResourceConstants.VIRTUAL_TEMPLATE_TYPES) );
		VIRTUAL_TYPES = Collections.unmodifiableSet(temp);
		INSTANCE = new GeneralMenuContributor();
	}

	private GeneralMenuContributor()
	{
	}

	public static MenuContributor getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void fill(JMenu menu, final ComponentTree tree, IComponentNode[] selectedNodes)
	{
		// Only the first selected node decides the layout, so selectedNodes must hold at least one
		// node.
		final String selectedComponentType = selectedNodes[0].getType();
		// Containers are checked before virtual types, so a type in both gets the container
		// layout.
		if (ApplicationModelTypeExtensionRegistry.getInstance().isContainer(selectedComponentType))
		{
			fillContainer(menu, tree, selectedComponentType);

			MenuUtils.separator(menu);
			fillDnD(menu, tree);

			// For containers, rename and delete appear only when the node itself or one of its
			// ancestors is a grouping_resource.
			if (MenuUtils.getAncestorOfType(selectedNodes[0], "grouping_resource") != null)
			{
				MenuUtils.separator(menu);
				MenuUtils.add(menu, tree, "RENAME");
				MenuUtils.add(menu, tree, "DELETE");
			}
		}
		else if (VIRTUAL_TYPES.contains(selectedComponentType))
        {
			fillContainer(menu, tree, selectedComponentType);

			MenuUtils.separator(menu);
			fillDnD(menu, tree);
        }
		else
		{
			MenuUtils.add(menu, tree, "OPEN");
			// Open With is offered if any selected node is a stub, not only the first.
			this.addOpenWith(menu, tree, selectedNodes);
			MenuUtils.add(menu, tree, "FIND_REFERENCES");

			MenuUtils.separator(menu);
			fillDnD(menu, tree);

			MenuUtils.separator(menu);
			MenuUtils.add(menu, tree, "RENAME");
			MenuUtils.add(menu, tree, "DELETE");
		}

		MenuUtils.separator(menu);
		fillDocumentation(menu, tree, selectedNodes[0]);

		MenuUtils.separator(menu);
		MenuUtils.add(menu, tree, "REFRESH");
		MenuUtils.add(menu, tree, "SHOW_HIDDEN_TYPES");

		if (JGitProjectStatusUtil.hasRepository(tree.getProject()))
		{
			MenuUtils.separator(menu);
			MenuUtils.add(menu, tree, "JGIT_CHECKOUT");
			MenuUtils.add(menu, tree, "JGIT_COMMIT");
		}
	}

	private void addOpenWith(JMenu menu, ComponentTree tree, IComponentNode[] selectedNodes)
	{
		// The loop stops at the first stub, so the submenu is added once even when several stubs
		// are selected.
		for (IComponentNode nextItem: selectedNodes)
		{
			if ("stub_resource".equals( nextItem.getType() ))
			{
				JMenu openWith = new JMenu(GHMessages.GeneralMenuContributor_openWith);
				menu.add(openWith);
				MenuUtils.add(openWith, tree, "OPEN_WITH_TEST_EDITOR");
				break;
			}
		}
	}

	@Override
	public boolean willFill(ComponentTree tree, IComponentNode[] selectedNodes)
	{
		return true;
	}

	private void fillDnD(JMenu menu, ComponentTree tree)
	{
		MenuUtils.add(menu, tree, "CUT");
		MenuUtils.add(menu, tree, "COPY");
		MenuUtils.add(menu, tree, "PASTE");
	}

	private void fillContainer(JMenu menu, ComponentTree tree, String type)
	{
		MenuUtils.add(menu, tree, "EXPAND");
		MenuUtils.add(menu, tree, "COLLAPSE");

		// Logical groupings get expand and collapse but no promotion entry.
		if (!type.equals("logical_grouping_resource"))
		{
			MenuUtils.separator(menu);
			MenuUtils.add(menu, tree, "PROMOTION");
		}
	}

	private void fillDocumentation(JMenu menu, ComponentTree tree, IComponentNode selectedNode)
	{
		IApplicationModel applicationModel = tree.getApplicationModel();
		// The documentation menu is built for the ancestor that
		// GHTesterActionBarAdvisor.getConcreteAncestor returns for the first selected node.
		menu.add( Documentation.getLaunchMenu( tree.getWorkbenchWindow(), applicationModel, GHTesterActionBarAdvisor.getConcreteAncestor( applicationModel, selectedNode ) ) );
	}
}
