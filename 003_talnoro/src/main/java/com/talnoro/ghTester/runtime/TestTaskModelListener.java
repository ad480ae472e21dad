/*
 * Callback through which a task list model delivers each TestTaskModelEvent.
 */
package com.talnoro.ghTester.runtime;

public interface TestTaskModelListener 
{
    public void modelChanged(TestTaskModelEvent me);
}
