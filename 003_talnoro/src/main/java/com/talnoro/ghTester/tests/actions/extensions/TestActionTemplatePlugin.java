/*
 * Plugin wrapper that holds one ActionDefinition template; the class object itself is the
 * extension point ID used to look these plugins up.
 */
package com.talnoro.ghTester.tests.actions.extensions;

import com.talnoro.ghTester.gui.ActionDefinition;

public class TestActionTemplatePlugin {

	public static final Class<TestActionTemplatePlugin> EXTENSION_POINT_ID = TestActionTemplatePlugin.class;
	private final ActionDefinition m_actionDefinition;

	public TestActionTemplatePlugin(ActionDefinition actionDefinition)
	{
		m_actionDefinition = actionDefinition;
	}
	
	public ActionDefinition getActionTemplate()
	{
		return m_actionDefinition;
	}
}
