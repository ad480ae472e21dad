/*
 * Builds the list of metrics reported for a launch. Four stateless metrics are shared static
 * instances, while the since-reset counter is created fresh on each call because it holds its own
 * baseline. createMetrics returns the same five metrics in this fixed order: completed, target,
 * since-reset, phase and state.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.metrics;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobState;

import java.util.ArrayList;
import java.util.List;

public class MetricFactory
{
   private static final Metric s_completedCount = new Metric( "completedCount" )
   {
      @Override
      public Object getValue( ILaunch task )
      {
         return getCompletedCount( task );
      }
   };

   private static final Metric s_targetCount = new Metric( "targetCount" )
   {
      @Override
      public Object getValue( ILaunch task )
      {
         return task.getTargetCompletedCount();
      }
   };

   private static final Metric s_taskPhase = new Metric( "taskPhase" )
   {
      @Override
      public Object getValue( ILaunch task )
      {
         return task.getPhase().getKey();
      }
   };

   private static final Metric s_taskState = new Metric( "taskState" )
   {
      @Override
      public Object getValue( ILaunch task )
      {
         return JobState.toKey( task.getState() );
      }
   };

   public static final List<Metric> createMetrics( ILaunch task )
   {
      final List<Metric> ret = new ArrayList<>();

      X_addGenericMetrics( ret );

      return ret;
   }

   private static void X_addGenericMetrics( final List<Metric> ret )
   {
      ret.add( s_completedCount );
      ret.add( s_targetCount );
      // Built per call so that each list gets its own baseline; a shared instance would let one
      // reset change the counts seen through every other list.
      ret.add( new Metric( "completedSinceResetCount" )
      {
         private long m_baseCount = 0;

         @Override
         public Object getValue( ILaunch task )
         {
            // Example: with a completed count of 40 and a reset taken at 25, this gives 15. Before
            // any reset the base is 0, so the full count is returned.
            return getCompletedCount( task ) - m_baseCount;
         }

         @Override
         public void reset( ILaunch task )
         {
            m_baseCount = getCompletedCount( task );
         }
      } );
      ret.add( s_taskPhase );
      ret.add( s_taskState );
   }

   /**
    * Prefers the extended metrics event count when present, otherwise narrows the long completed
    * count to int.
    */
   private static final int getCompletedCount( ILaunch task )
   {
      if( task.getExtendedMetrics() != null )
      {
         return task.getExtendedMetrics().getEventCount();
      }
      else
      {
         return ( int )task.getCompletedCount();
      }
   }
}
