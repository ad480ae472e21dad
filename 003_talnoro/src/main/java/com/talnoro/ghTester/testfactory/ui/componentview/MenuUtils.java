/*
 * Provides static helpers for the menu contributors. They add items that TestFactoryActionFactory
 * builds from an action label, add separators and child menus, and walk a node's parent chain to
 * test its type, container behaviour or assignability.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public final class MenuUtils
{
	private MenuUtils()
	{
	}

	public static JMenu fillChildMenu(JMenu menu, String label)
	{
		JMenu ret = new JMenu(label);
		menu.add(ret);
		return ret;
	}

	public static void separator(JMenu menu)
	{
		// No separator is added to an empty menu, so a separator never comes first.
		if (menu.getItemCount() > 0)
		{
			menu.addSeparator();
		}
	}

	public static void add(JMenu menu, ComponentTree tree, String actionLabel)
	{
		menu.add(TestFactoryActionFactory.getInstance().createMenuItem(actionLabel, tree));
	}

	public static boolean addIfEnabled(JMenu menu, ComponentTree tree, String actionLabel)
	{
		// The item is built even when it is disabled, and the return value tells callers whether
		// anything was added.
		JMenuItem menuItem = TestFactoryActionFactory.getInstance().createMenuItem(actionLabel, tree);
		if (menuItem.isEnabled())
		{
			menu.add(menuItem);
			return true;
		}
		return false;
	}

	public static String getAncestorOfType(IComponentNode asset, String... types)
	{
		// Checks the node itself first, then recurses up through its parents. It returns the type
		// that matched, or null when nothing matches up to the root.
		if (Arrays.asList(types).contains(asset.getType()))
		{
			return asset.getType();
		}
		if (asset.getParent() != null)
		{
			return getAncestorOfType(asset.getParent(), types);
		}
		return null;
	}

	public static boolean hasAncestorWithBehaviour(IComponentNode asset, String behaviour)
	{
		// Reads the container behaviours registered for this node's type, then climbs the parents
		// until one lists the behaviour.
		List<String> behaviours = Arrays.asList(ApplicationModelTypeExtensionRegistry.getInstance().getContainerBehaviour(asset.getType()));
		if (behaviours.contains(behaviour))
		{
			return true;
		}
		if (asset.getParent() != null)
		{
			return hasAncestorWithBehaviour(asset.getParent(), behaviour);
		}
		return false;
	}
	
	public static boolean isAssignable(IComponentNode asset)
	{
		// A node counts as assignable if its own type or any ancestor's type passes
		// AbstractTestableDefinition.isAssignableFrom.
		if(AbstractTestableDefinition.isAssignableFrom(asset.getType()))
		{
			return true;
		}
		if (asset.getParent() != null)
		{
			return isAssignable(asset.getParent());
		}
		return false;
	}
}
