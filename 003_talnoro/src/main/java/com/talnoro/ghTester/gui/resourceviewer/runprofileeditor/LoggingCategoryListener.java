/*
 * Callback for objects told when a LoggingCategory changes.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

public interface LoggingCategoryListener
{
  public void categoryChanged(LoggingCategoryEvent event);
}
