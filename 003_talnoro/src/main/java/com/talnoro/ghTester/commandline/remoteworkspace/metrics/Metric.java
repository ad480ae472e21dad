/*
 * Base for named metrics read from a launch: subclasses compute a value from it and may override
 * reset to capture a baseline.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.metrics;

import com.talnoro.ghTester.runtime.jobs.ILaunch;

public abstract class Metric
{
   private final String m_name;

   protected Metric(String name)
   {
      m_name = name;
   }

   public final String getName()
   {
      return m_name;
   }

   public void reset(ILaunch task)
   {
      // No-op
   }

   public abstract Object getValue(ILaunch task);
}
