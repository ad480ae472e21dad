/*
 * Indexed, read-only view of a list of test tasks. It also lets callers register listeners for
 * model changes and for the iterations of the tasks it holds.
 */
package com.talnoro.ghTester.runtime;

import java.util.Iterator;

public interface TestTaskListModel
{       
    public int getTaskCount();
    public TestTask getTaskAt(int index);
    public int getIndexOf(TestTask task);
    public Iterator<TestTask> getTasks();
    
    public void addTestTaskModelListener( TestTaskModelListener li );
    public void removeTestTaskModelListener( TestTaskModelListener li );
    
    public void addIterationListener(IterationListener li);
    public void removeIterationListener(IterationListener li);    
}
