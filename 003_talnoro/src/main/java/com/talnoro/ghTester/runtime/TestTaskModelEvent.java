/*
 * Describes a change to a task list model. getID returns one of the type constants; the affected
 * tasks and their indexes are carried alongside it. Pass-through events instead wrap engine
 * TaskEvents.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.engine.TaskEvent;

import java.util.EventObject;

public class TestTaskModelEvent extends EventObject
{
    // Types of events
    public static final int TASKS_ADDED     = 0;
    public static final int TASKS_REMOVED   = 1;
    public static final int TASKS_STARTED   = 2;  
    public static final int TASKS_COMPLETE  = 3;  
    public static final int TASK_EVENT_PASS_THROUGH  = 4;  
    
    private final int           m_id;
    private final int[]         m_indexes;
    private final TestTask[]    m_tasks; 
    /**
     * Not final because only the pass-through constructor assigns it after delegating; for every
     * other event it stays null.
     */
    private TaskEvent[]         m_taskEvents; 
    
    public TestTaskModelEvent(Object source, TestTask[] tasks, int id, int[] indexes)
    {
        super(source);
        m_tasks = tasks;
        m_id = id;
        m_indexes = indexes;
    }
    
    public TestTaskModelEvent(Object source, TaskEvent[] taskEvents, int[] indexes)
    {
        // Pass-through events have null tasks, so consumers must check getID before calling
        // getTestTasks.
        this(source, null, TASK_EVENT_PASS_THROUGH, indexes);
        m_taskEvents = taskEvents;
    }
    
    public TestTask[] getTestTasks()
    { 
        return m_tasks;
    }
    
    public TaskEvent[] getTaskEvents()
    { 
        return m_taskEvents;
    } 
    
    public int getID()
    {
        return m_id;
    }
    
    public int[] getIndexes()
    {
        return m_indexes;
    }     
}
