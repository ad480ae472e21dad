/*
 * Base for actions whose settings live in a typed properties object of type T. Saving and
 * restoring action state both go to that object, which a subclass supplies at construction or
 * replaces later through setProperties. Every such action reports the BPM group name, a start and
 * an end timing point and a resource viewer. It also returns null from getExpectedHandler.
 */
package com.talnoro.ghTester.bpm.core;

import com.talnoro.config.Config;
import com.talnoro.ghTester.bpm.nls.GHMessages;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandler;
import com.talnoro.ghTester.gui.messagecomparison.ExpectedHandlerProvider;
import com.talnoro.ghTester.project.core.Project;

public abstract class BPMActionDefinition<T extends BPMPropertiesBase, A extends ActionDefinition> extends ActionDefinition implements ExpectedHandlerProvider<A> {

	/**
	 * Group name of the BPM plugin
	 */
	public static final String GROUP_NAME_BPM = GHMessages.BPMActionDefinition_groupName;

	private static final long serialVersionUID = 1L;

	/**
	 * Read by both save and restore without a null check, so a null value here makes either call
	 * fail with a NullPointerException.
	 */
	private T m_properties;

	public BPMActionDefinition( final Project project, final T properties ) {
		super( project );
		m_properties = properties;
	}

	@Override
	protected final void saveActionState( Config config ) {
		getProperties().saveState( config );
	}

	@Override
	public String getGroupName() {
		return GROUP_NAME_BPM;
	}
	public final T getProperties() {
		return m_properties;
	}

	@Override
	public final boolean hasEndTimingPoint() {
		return true;
	}

	@Override
	public final boolean hasResourceViewer() {
		return true;
	}

	@Override
	public final boolean hasStartTimingPoint() {
		return true;
	}

	@Override
	protected final void restoreActionState( final Config config, final ResourceDeserialisationContext context ) {
		getProperties().restoreState( config );
	}

	public final void setProperties( T properties ) {
		m_properties = properties;
	}
	
	@Override
	public ExpectedHandler<A> getExpectedHandler() {
		return null;
	}
}
