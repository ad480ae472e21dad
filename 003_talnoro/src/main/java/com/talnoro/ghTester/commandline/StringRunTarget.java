/*
 * A RunTarget holding one fixed resource ID: the project argument never changes the ID and is used
 * only to build the action node provider and to look up the environment.
 */
package com.talnoro.ghTester.commandline;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.ActionNodeProvider;
import com.talnoro.ghTester.gui.RunUtils;
import com.talnoro.ghTester.project.core.Project;

public class StringRunTarget implements RunTarget
{
	private final String m_resourceID;

	public StringRunTarget( final String resourceID )
	{
		this.m_resourceID = resourceID;
	}

	public StringRunTarget( final IApplicationItem target)
	{
		// The item's ID is read once here, so later changes to the item are not seen.
		this( target.getID() );
	}

	@Override
	public String getResourceID( final Project project )
	{
		return this.m_resourceID;
	}

	@Override
	public ActionNodeProvider getActionNodeProvider( final Project project )
	{
		return RunUtils.createActionNodeProvider( project, getResourceID(project) );
	}

	@Override
	public Environment getEnvironment( final Project project )
	{
		// The environment comes from the project's registry and does not depend on the resource
		// ID.
		return project.getEnvironmentRegistry().getEnvironment();
	}
}
