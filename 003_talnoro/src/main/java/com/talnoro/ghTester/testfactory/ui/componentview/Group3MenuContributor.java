/*
 * Adds one type-specific entry to the component tree menu for four resource types. Tests and stubs
 * get edit test data, templates get test-from-template, and service components get stub import.
 * willFill accepts only the four types held in TYPES, and like the other contributors it looks
 * only at the first selected node.
 */
package com.talnoro.ghTester.testfactory.ui.componentview;

import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JMenu;

final class Group3MenuContributor implements MenuContributor
{

    private static final Set<String> TYPES;
	private static final MenuContributor INSTANCE;

    static
    {
        Set<String> temp = new HashSet<>();
        temp.add("test_resource");
        temp.add("test_template_resource");
        temp.add("service_component_resource");
        temp.add("stub_resource");
        TYPES = Collections.unmodifiableSet(temp);
        INSTANCE = new Group3MenuContributor();
    }

	private Group3MenuContributor()
	{
	}

	public static MenuContributor getInstance()
	{
		return INSTANCE;
	}

	@Override
	public void fill(JMenu menu, ComponentTree tree, IComponentNode[] selectedNodes)
	{
		String type = selectedNodes[0].getType();
		// A type outside these branches adds nothing, so TYPES and these checks have to list the
		// same types.
		if (type.equals("test_resource") || type.equals("stub_resource"))
		{
			MenuUtils.add(menu, tree, "EDIT_TEST_DATA");
		}
		else if (type.equals("test_template_resource"))
		{
			MenuUtils.add(menu, tree, "TEST_FROM_TEMPLATE");
		}
		else if (type.equals("service_component_resource"))
		{
			MenuUtils.add(menu, tree, "IMPORT_STUB");
		}
	}

	@Override
	public boolean willFill(ComponentTree tree, IComponentNode[] selectedNodes)
	{
		return TYPES.contains(selectedNodes[0].getType());
	}
}
