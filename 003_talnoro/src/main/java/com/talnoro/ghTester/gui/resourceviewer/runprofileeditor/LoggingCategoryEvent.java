/*
 * Change event whose source is the LoggingCategory that changed.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import java.util.EventObject;

public class LoggingCategoryEvent extends EventObject
{
  public LoggingCategoryEvent(LoggingCategory category)
  {
    super(category);
  }
}
