package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.engine.TaskEvent;
import com.talnoro.ghTester.engine.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A ListModel to keep track of the tasks in the main list
 */
public class DefaultTestTaskListModel extends AbstractTestTaskListModel implements TaskListener, IterationListener
{
    /**
     * List order is the model order. Every index passed to listeners is a position in this list.
     */
    private final ArrayList<TestTask> m_tasks;

    /**
     * Constructor
     */
    public DefaultTestTaskListModel()
    {
        super();

        m_tasks = new ArrayList<TestTask>();
    }

    @Override
	public void onStateChange(IterationEvent e)
    {
    	// Only iteration end events reach listeners; other iteration states are dropped.
    	if (e instanceof IterationEndEvent) {
    		fireIterationComplete((IterationEndEvent) e);
    	}
    }

    public boolean tasksAreRunning()
    {
        synchronized(m_tasks)
        {
            for(int i=getTaskCount()-1; i >= 0; i--)
            {
                if(getTaskAt(i).isRunning())
                {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Notifies a status change
     * @param e The task event representing the change
     */
    @Override
	public void taskStatus(TaskEvent e)
    {
        // Events with a null source are ignored.
        if(e.getSource() != null)
        {
            // ignore events from tasks that are no longer in this model
            if(getIndexOf(e.getSource()) != -1)
            {
                if(e.getEventType() == TaskEvent.TASK_COMPLETE)
                {
                    // The index is looked up again at firing time, so it is the task's current
                    // position.
                    fireTestTasksCompleted(this, new TestTask[] {e.getSource()}, new int[] {getIndexOf(e.getSource())});
                }
                else if(e.getEventType() == TaskEvent.TASK_STARTED)
                {
                    fireTestTasksStarted(this, new TestTask[] {e.getSource()}, new int[] {getIndexOf(e.getSource())});
                }
                else
                {
                    // Event types other than 0 and 1 go to listeners unchanged.
                    fireTestTaskEventPassThrough(this, new TaskEvent[] {e}, new int[] {getIndexOf(e.getSource())});
                }
            }
        }
    }

    /**
     * Adds a task to this model
     * @param task The task to add
     */
    public void addTestTask(TestTask task)
    {
        // A task already present is ignored, so it gets no second listener registration and no
        // second added event.
        if (!m_tasks.contains(task)) {
            m_tasks.add(task);

            task.addTaskListener(this);
            task.addIterationListener(this);

            fireTestTasksAdded(this, new TestTask[] {task}, new int[] {getIndexOf(task)});
        }
    }

    /**
     * Removes a task from this model
     * @param task The task to remove
     */
    public void removeTestTask(TestTask task)
    {
        if(task != null)
        {
            // The index must be captured before removal, because indexOf returns -1 once the task
            // is gone.
            int index = getIndexOf(task);

            task.removeTaskListener(this);
            task.removeIterationListener(this);

            // Listeners are detached even if the task was not in the list. The removed event fires
            // only if it was.
            if(m_tasks.remove(task))
            {
                fireTestTasksRemoved(this, new TestTask[] {task}, new int[] {index});
            }
        }
    }

    public synchronized void removeAllTerminated()
    {
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        ArrayList<TestTask> tasks = new ArrayList<TestTask>();
        // Indexes are taken before anything is removed, so they are original positions in
        // descending order. For example, stopped tasks at 0 and 2 give indexes [2, 0] and tasks in
        // the same order.
        for(int i=getTaskCount()-1; i >= 0; i--)
        {
            TestTask task = getTaskAt(i);
            if(!task.isRunning())
            {
                indexes.add(new Integer(getIndexOf(task)));
                tasks.add(task);
            }
        }

        int[] returnIndexes = new int[indexes.size()];

        Iterator<Integer> it =indexes.iterator();
        int count = 0;
        while(it.hasNext())
        {
            returnIndexes[count++] =  it.next().intValue();
        }

        for(int i=0; i<tasks.size(); i++)
        {
            m_tasks.remove(tasks.get(i));
            tasks.get(i).removeTaskListener(this);
            tasks.get(i).removeIterationListener(this);
        }

        fireTestTasksRemoved(this, tasks.toArray(new TestTask[0]), returnIndexes);
    }

    /**
     * Removes all the tasks from this model
     */
    public void removeAll()
    {
        synchronized(m_tasks)
        {
            // Removing from the end keeps the lower indexes valid. Running tasks are terminated
            // before they are removed.
            for(int i=getTaskCount()-1; i >= 0; i--)
            {
                if(getTaskAt(i).isRunning())
                {
                    getTaskAt(i).terminate();
                }

                removeTestTask(getTaskAt(i));
            }
        }
    }

    /**
     * Removes a task from this model
     * @param index The index of the task to remove
     */
    public void removeTestTaskAt(int index)
    {
        // An out-of-range index yields null, which removeTestTask ignores.
        removeTestTask(getTaskAt(index));
    }

    @Override
	public int getIndexOf(TestTask task)
    {
        return m_tasks.indexOf(task);
    }

    @Override
	public TestTask getTaskAt(int index)
    {
        if(index < 0 || index >= getTaskCount())
        {
            return null;
        }

        return m_tasks.get(index);
    }

    @Override
	public int getTaskCount()
    {
        return m_tasks.size();
    }

    @Override
	public Iterator<TestTask> getTasks()
    {
    	// test tasks may be added/removed to the model in this call so we
    	// copy into a local list.
    	ArrayList<TestTask> copy;
    	synchronized(m_tasks) {
    		copy = new ArrayList<TestTask>(m_tasks.size());
    		copy.addAll(m_tasks);
    	}
        return copy.iterator();
    }

}
