/*
 * Listens for job phase changes and forwards some of them as task events through a message sender.
 * Each new phase is mapped to a protocol phase, and only started, initialised and completed
 * produce an event, carrying the mapped state and the job id. IOException and
 * MessageProcessingException from the send are logged as warnings, so they do not propagate out of
 * the listener callback.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing;

import com.talnoro.ghTester.runtime.jobs.ILaunch;
import com.talnoro.ghTester.runtime.jobs.JobPhase;
import com.talnoro.ghTester.runtime.jobs.JobState;
import com.talnoro.ghTester.runtime.jobs.JobStatusListener;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.TaskEvent;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PhaseReporter implements JobStatusListener
{
   private final MessageSender eventSender;

   public PhaseReporter( MessageSender eventSender )
   {
      this.eventSender = eventSender;
   }

   @Override
   public void jobPhaseChanged( ILaunch job, JobState currentState, JobPhase previousPhase, JobPhase currentPhase )
   {
      TaskEvent.Phase phase = convertPhase( currentPhase );

      // Other phases map to null and are dropped without any event.
      if( phase != null )
      {
         TaskEvent e = new TaskEvent();
         e.setPhase( phase );
         // State is null for any job state other than successful, failed or cancelled.
         e.setState( convertState( currentState ) );
         e.setTaskId( job.getId() );

         try
         {
            eventSender.sendMessage( e );
         }
         catch( IOException | MessageProcessingException ex )
         {
            Logger.getLogger( getClass().getName() ).log( Level.WARNING, "Failed to send event", ex );
         }
      }
   }

   private TaskEvent.State convertState( JobState state )
   {
      switch( state )
      {
         case SUCCESSFUL:
            return TaskEvent.State.PASS;
         case FAILED:
            return TaskEvent.State.FAIL;
         case CANCELLED:
            return TaskEvent.State.CANCELLED;
         default:
            return null;
      }
   }

   private TaskEvent.Phase convertPhase( JobPhase phase )
   {
      switch( phase )
      {
         case STARTED:
            return TaskEvent.Phase.STARTED;
         case INITIALISED:
            return TaskEvent.Phase.INITIALISED;
         case COMPLETED:
            // The protocol name differs here: COMPLETED maps to COMPLETE.
            return TaskEvent.Phase.COMPLETE;
         default:
            return null;
      }
   }
}
