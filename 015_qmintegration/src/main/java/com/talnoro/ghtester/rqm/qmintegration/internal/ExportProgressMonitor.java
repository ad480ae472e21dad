/*
 * Wraps an Eclipse IProgressMonitor, forwarding each call to it. Task names, subtask names and
 * explicit log() lines are also echoed to a PrintStream, padded by an indent counter. A null
 * stream turns the echo off; a null backing monitor is rejected.
 */
package com.talnoro.ghtester.rqm.qmintegration.internal;

import java.io.PrintStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ExportProgressMonitor implements IProgressMonitor {

  private final IProgressMonitor backingMonitor;
  private final PrintStream log;
  /**
   * Number of leading spaces, changed in steps of two; a zero or negative value gives no padding.
   */
  private int indent;

  public ExportProgressMonitor(IProgressMonitor progressMonitor, PrintStream log) {
    if (progressMonitor == null) {
      throw new IllegalArgumentException("Must provide parent progress monitor");
    }

    this.backingMonitor = progressMonitor;
    this.log = log;

    this.indent = 0;
  }

  public void increaseIndent() {
    indent += 2;
  }

  public void decreaseIndent() {
    indent -= 2;
  }

  /**
   * Writes indent spaces and then the text as one line; does nothing when no stream was given.
   */
  public void log(String text) {
    if (log != null) {
      for (int i = 0; i < indent; ++i) {
        log.print(' ');
      }
      log.println(text);
    }
  }

  @Override
  public void beginTask(String name, int totalWork) {
    // The name is forwarded first and then echoed to the log.
    backingMonitor.beginTask(name, totalWork);
    log(name);
  }

  @Override
  public void done() {
    backingMonitor.done();
  }

  @Override
  public void internalWorked(double work) {
    backingMonitor.internalWorked(work);
  }

  @Override
  public boolean isCanceled() {
    return backingMonitor.isCanceled();
  }

  @Override
  public void setCanceled(boolean value) {
    backingMonitor.setCanceled(value);
  }

  @Override
  public void setTaskName(String name) {
    backingMonitor.setTaskName(name);
  }

  @Override
  public void subTask(String name) {
    backingMonitor.subTask(name);
    log(name);
  }

  @Override
  public void worked(int work) {
    backingMonitor.worked(work);
  }
}
