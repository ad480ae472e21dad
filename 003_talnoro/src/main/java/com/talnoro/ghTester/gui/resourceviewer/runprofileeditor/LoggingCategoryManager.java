/*
 * Builds seven named logging categories from an IterateActionParameter's stored levels and keeps
 * them in one list, whose order is the row order LoggingModel shows. Only the Iterations category
 * drives the others. The six remaining categories each listen to it, so setting its level resets
 * their allowed-value masks, and they then notify their own listeners, such as radio buttons.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import com.talnoro.ghTester.gui.IterateActionParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoggingCategoryManager
{
  private LoggingCategory m_logIteration;
  private LoggingCategory m_logTimes;
  private LoggingCategory m_logMessages;
  private LoggingCategory m_logScriptOutput;
  private LoggingCategory m_logScriptExitCodes;
  private LoggingCategory m_logTagValues;
  private LoggingCategory m_logLogging;
  private final ArrayList m_loggingCategories = new ArrayList();

  public LoggingCategoryManager(IterateActionParameter properties)
  {
    X_registerCategories(properties);
  }

  /**
   * Linear search by exact name match; returns null when no category has that name.
   */
  public LoggingCategory getCategory(String categoryName)
  {
    Iterator i = m_loggingCategories.iterator();
    while (i.hasNext())
    {
      LoggingCategory lc = (LoggingCategory) i.next();
      if (lc != null && lc.getName().equals(categoryName))
      {
        return lc;
      }
    }
    return null;
  }

  /**
   * Returns the internal list itself, so changes made through it also change what getCategory and
   * LoggingModel see.
   */
  public List getCategories()
  {
    return m_loggingCategories;
  }

  private void X_registerCategories(IterateActionParameter properties)
  {
    m_logIteration = new LoggingCategory("Iterations", properties.getLogIterations());
    m_logTimes = new LoggingCategory("Times", properties.getLogTimes());
    m_logMessages = new LoggingCategory("Messages", properties.getLogMessages());
    m_logScriptOutput = new LoggingCategory("Script Output", properties.getLogScriptOutput());
    m_logScriptExitCodes = new LoggingCategory("Script Exit Code", properties.getLogScriptExitCodes());
    m_logTagValues = new LoggingCategory("Tag Values", properties.getLogTagValues());
    m_logLogging = new LoggingCategory("Logging Messages", properties.getLogLogMessageValues());
    
    m_loggingCategories.add(m_logIteration);
    m_loggingCategories.add(m_logTimes);
    m_loggingCategories.add(m_logMessages);
    m_loggingCategories.add(m_logScriptOutput);
    m_loggingCategories.add(m_logScriptExitCodes);
    m_loggingCategories.add(m_logTagValues);
    m_loggingCategories.add(m_logLogging);
    // TODO: refactor this so it's not hard-coded here
    m_logIteration.addLoggingCategoryListener(m_logTimes);
    m_logIteration.addLoggingCategoryListener(m_logMessages);
    m_logIteration.addLoggingCategoryListener(m_logScriptOutput);
    m_logIteration.addLoggingCategoryListener(m_logScriptExitCodes);
    m_logIteration.addLoggingCategoryListener(m_logTagValues);
    m_logIteration.addLoggingCategoryListener(m_logLogging);
  }
}
