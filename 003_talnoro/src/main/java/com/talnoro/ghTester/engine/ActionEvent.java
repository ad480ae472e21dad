/*
 * Immutable record of one action status change: the source action, the event type and an optional
 * TaskControl result, which Action builds and passes to each of its registered listeners.
 */
package com.talnoro.ghTester.engine;

import java.util.Objects;

public class ActionEvent
{
	private final Action m_action;
	private final ActionEventType m_eventType;
	private final TaskControl   m_result;

	public ActionEvent( Action action, ActionEventType eventType )
	{
		this( action, eventType, null );
	}

	public ActionEvent( Action action, ActionEventType eventType, TaskControl result)
	{
		m_action = action;
		m_eventType = eventType;
		m_result    = result;
	}

	public Action getSource()
	{
		return m_action;
	}

	public ActionEventType getEventType()
	{
		return m_eventType;
	}

	public TaskControl getResult()
	{
		return m_result;
	}

	@Override
	public boolean equals( Object e )
	{
		if ( super.equals( e ) )
		{
			return true;
		}
		if ( e == null )
		{
			return false;
		}

		// A non-ActionEvent argument makes the casts throw ClassCastException, caught below to
		// return false; sources and results match when both are null or Objects.equals holds,
		// while types compare by enum identity.
		try
		{
			if ( ( getSource() != null || ( ( ActionEvent ) e ).getSource() != null ) && !Objects.equals( getSource(), ( ( ActionEvent ) e ).getSource() ) )
			{
				return false;
			}
			if ( getEventType() != ( ( ActionEvent ) e ).getEventType() )
			{
				return false;
			}
			if ( ( getResult() != null || ( ( ActionEvent ) e ).getResult() != null ) && !Objects.equals( getResult(), ( ( ActionEvent ) e ).getResult() ) )
			{
				return false;
			}
			return true;
		}
		catch (ClassCastException e1)
		{
			return false;
		}
	}
}
