package com.talnoro.ghTester.performance;

/**
 * Callback interface that allows slave task status to be given to the
 * task master.
 *
 */
public interface ControlledJob
{
  /**
   * called when a given task completes. Returns true if the task
   * was controlled by this controller.
   *
   * @param taskid
   * @return boolean true if given taskid is handled by this controller
   */
  boolean taskCompleted(int taskid);

  /**
   * Called when a slave drops out for the specified task.
   *
   * @param taskid
   * @return true if the task was executing by this ControlledJob.
   */
  boolean slaveExited( int taskid );
}
