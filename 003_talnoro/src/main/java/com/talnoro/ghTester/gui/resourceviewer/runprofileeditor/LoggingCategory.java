/*
 * Holds one named logging level as an int bit flag plus a mask of the flags it currently allows,
 * and tells its listeners whenever either changes. As a listener of another category, it rebuilds
 * its own mask from that category's level, which then notifies its own listeners in turn.
 */
package com.talnoro.ghTester.gui.resourceviewer.runprofileeditor;

import java.util.ArrayList;

public class LoggingCategory implements LoggingCategoryListener
{
  private int m_value;

  private final String m_name;

  private final ArrayList m_listeners = new ArrayList();
  private int m_supportedValues = 15;

  public LoggingCategory(String name, int value)
  {
    m_name = name;
    m_value = value;
  }

  public void addLoggingCategoryListener(LoggingCategoryListener listener)
  {
    if (listener != null && !m_listeners.contains(listener))
    {
      m_listeners.add(listener);
    }
  }

  /**
   * The source's level picks the new mask: 1 gives 15, 2 gives 14, 4 gives 12, and any other level
   * gives 8.
   */
  public void categoryChanged(LoggingCategoryEvent event)
  {
    LoggingCategory lc = (LoggingCategory) event.getSource();
    int logValue = lc.getLoggingValue();

    switch (logValue)
    {
    case 1:
      setSupportedValues(15);
      break;
    case 2:
      setSupportedValues(14);
      break;
    case 4:
      setSupportedValues(12);
      break;
    default:
      setSupportedValues(8);
    }
  }

  public void fireCategoryChanged()
  {
    LoggingCategoryEvent event = new LoggingCategoryEvent(this);
    for (int i = 0; i < m_listeners.size(); i++)
    {
      ((LoggingCategoryListener) m_listeners.get(i)).categoryChanged(event);
    }
  }

  public int getLoggingValue()
  {
    return m_value;
  }

  public String getName()
  {
    return m_name;
  }

  public int getSupportedValues()
  {
    return m_supportedValues;
  }

  public void removeLoggingCategoryListener(LoggingCategoryListener listener)
  {
    m_listeners.remove(listener);
  }

  public void setLoggingValue(int value)
  {
    if (supportsValue(value))
    {
      m_value = value;
    }
    else
    {
      m_value = 8;
    }
    // Listeners are told even when the stored level has not changed.
    fireCategoryChanged();
  }

  public void setSupportedValues(int supportedValues)
  {
    m_supportedValues = supportedValues;
    fireCategoryChanged();
  }

  /**
   * Bit test, for example with mask 12 (binary 1100): value 4 passes since 12 & 4 is 4, value 2
   * fails since 12 & 2 is 0, so setLoggingValue(2) stores 8; zero always passes.
   */
  public boolean supportsValue(int value)
  {
    if ((m_supportedValues & value) == value)
      return true;
    else
      return false;
  }
}
