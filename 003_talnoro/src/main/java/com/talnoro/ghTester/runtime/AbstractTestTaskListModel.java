/*
 * Keeps two listener lists, one for task model changes and one for iteration ends. It gives
 * subclasses protected methods that deliver each event to the listeners in registration order. The
 * add methods skip a listener already present by equals, so each listener is notified once per
 * event. Delivery is synchronous on the caller's thread and finishes before the fire method
 * returns.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.engine.TaskEvent;

import java.util.ArrayList;

/**
 * An abstract base class for implementations of the TestTaskListModel.
 * Provides default implementations of the model and iteration listener add, remove and fireing mechanims.
 */
public abstract class AbstractTestTaskListModel implements TestTaskListModel
{
    private final ArrayList<TestTaskModelListener> m_modelListeners = new ArrayList<>();
    private final ArrayList<IterationListener>     m_iterationListeners = new ArrayList<>();


    @Override
    public void addIterationListener( IterationListener listener )
    {
        // Don't add if already there
        if( !m_iterationListeners.contains( listener ) )
        {
            m_iterationListeners.add( listener );
        }
    }

    @Override
    public void removeIterationListener( IterationListener listener )
    {
        // Removes the first equal entry; removing a listener that was never added does nothing.
        m_iterationListeners.remove( listener );
    }

    protected void fireIterationComplete( IterationEndEvent event )
    {
        // The size is re-read on each pass, so a listener added during dispatch is also called in
        // the same pass. A listener removed during dispatch shifts the later entries down by one
        // index.
        for( int i = 0;   i < m_iterationListeners.size();  i ++ )
        {
            m_iterationListeners.get( i ).onStateChange( event );
        }
    }


    @Override
    public void addTestTaskModelListener( TestTaskModelListener listener )
    {
        // Don't add if already there
        if( !m_modelListeners.contains( listener ) )
        {
            m_modelListeners.add( listener );
        }
    }

    @Override
    public void removeTestTaskModelListener( TestTaskModelListener listener )
    {
        m_modelListeners.remove( listener );
    }


    protected void fireTestTasksAdded( Object source, TestTask[] tasks, int[] indexes )
    {
        // The third argument marks the kind of change: added, removed, started or completed.
        TestTaskModelEvent event = new TestTaskModelEvent( source, tasks, TestTaskModelEvent.TASKS_ADDED, indexes );
        for( int i = 0;   i < m_modelListeners.size();  i ++ )
        {
            m_modelListeners.get( i ).modelChanged( event );
        }
    }

    protected void fireTestTasksRemoved( Object source, TestTask[] tasks, int[] indexes )
    {
        TestTaskModelEvent event = new TestTaskModelEvent( source, tasks, TestTaskModelEvent.TASKS_REMOVED, indexes );
        for( int i = 0;   i < m_modelListeners.size();  i ++ )
        {
            m_modelListeners.get( i ).modelChanged( event );
        }
    }

    protected void fireTestTasksStarted( Object source, TestTask[] tasks, int[] indexes )
    {
        TestTaskModelEvent event = new TestTaskModelEvent( source, tasks, TestTaskModelEvent.TASKS_STARTED, indexes );
        for( int i = 0;   i < m_modelListeners.size();  i ++ )
        {
            m_modelListeners.get( i ).modelChanged( event );
        }
    }

    protected void fireTestTasksCompleted( Object source, TestTask[] tasks, int[] indexes )
    {
        TestTaskModelEvent event = new TestTaskModelEvent( source, tasks, TestTaskModelEvent.TASKS_COMPLETE, indexes );
        for( int i = 0;   i < m_modelListeners.size();  i ++ )
        {
            m_modelListeners.get( i ).modelChanged( event );
        }
    }


    protected void fireTestTaskEventPassThrough( Object source, TaskEvent[] taskEvents, int[] indexes )
    {
        // Uses the constructor that takes TaskEvents instead of tasks and a change-kind constant.
        TestTaskModelEvent event = new TestTaskModelEvent( source, taskEvents, indexes );
        fireEvent(event);
    }

    /**
     * Sends a prebuilt event to the model listeners only; iteration listeners are reached only
     * through fireIterationComplete.
     */
    protected void fireEvent(TestTaskModelEvent ev) {
        for( int i = 0;   i < m_modelListeners.size();  i ++ )
        {
            m_modelListeners.get( i ).modelChanged( ev );
        }
	}
}
