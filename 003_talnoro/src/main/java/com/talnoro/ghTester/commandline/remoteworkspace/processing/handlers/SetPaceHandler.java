/*
 * Changes the pace of a task's iterations and replies with the outcome on every path. The model
 * receives the task id, correlation id, target and period, plus a callback. When an iteration is
 * not run for lack of a free thread, the callback emits a no-thread event naming the iteration and
 * task on the event sender, and other reasons are ignored. The reply maps the model result to OK,
 * invalid parameters or no such task, and any exception to an exception code.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.talnoro.ghTester.runtime.actions.iterateaction.IterationNotRunHandler;
import com.talnoro.ghTester.runtime.actions.iterateaction.TargetIterationAction;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.NoThreadToRunIterationEvent;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.SetPace;
import com.greenhat.comms.catalog.SetPaceResponse;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SetPaceHandler extends WorkspaceModelMessageHandler<SetPace>
{
   public SetPaceHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, final SetPace command, MessageSender replySender, final MessageSender eventSender )
   {
      String error = null;
      ResponseCode responseCode = ResponseCode.OK;

      try
      {
         // The callback captures command and eventSender, which is why both parameters are final.
         WorkspaceModel.SetPaceResult result = model.setPace( command.getTaskId(), command.getCorrelationId(), command.getTarget(), command.getPeriod(), new IterationNotRunHandler()
         {
            @Override
            public void iterationNotRun( String iterationId, TargetIterationAction.IterationPaceController.IterationNotRunReason reason )
            {
               if( reason == TargetIterationAction.IterationPaceController.IterationNotRunReason.NO_THREAD_AVAILABLE )
               {
                  try
                  {
                     eventSender.sendMessage( new NoThreadToRunIterationEvent( iterationId, command.getTaskId() ) );
                  }
                  catch( IOException | MessageProcessingException ex )
                  {
                     // getClass here is the anonymous callback class, so the logger name differs
                     // from the handler's.
                     Logger.getLogger( getClass().getName() ).log( Level.WARNING, "Failed to send event", ex );
                  }
               }
            }
         } );

         if( result != WorkspaceModel.SetPaceResult.PACE_SET )
         {
            if( result == WorkspaceModel.SetPaceResult.INVALID_ARGUMENTS )
            {
               responseCode = ResponseCode.INVALID_PARAMETERS;
            }
            else
            {
               // Unlike RunIterationHandler, any result other than PACE_SET or invalid arguments,
               // a wrong tag count included, becomes no such task.
               responseCode = ResponseCode.NO_SUCH_TASK;
            }

            error = result.toString();
         }
      }
      catch( Exception ex )
      {
         responseCode = ResponseCode.EXCEPTION;
         error = ex.getLocalizedMessage();
      }

      // Unlike RunIterationHandler, a response is sent on success as well, with OK and a null
      // error.
      sendMessage( replySender, new SetPaceResponse( command.getCorrelationId(), responseCode, error ) );
      return true;
   }

   @Override
   protected Class<SetPace> getHandledClass()
   {
      return SetPace.class;
   }

}
