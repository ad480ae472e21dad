/*
 * Asks the workspace model to run one iteration of a task with the supplied tag values and
 * iteration id, and replies only when something goes wrong. The model's result is mapped to a
 * response code: a wrong tag count, invalid arguments, or anything else as no such task, while any
 * exception becomes an exception code. On success no reply is sent.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.RunIteration;
import com.greenhat.comms.catalog.RunIterationResponse;

public class RunIterationHandler extends WorkspaceModelMessageHandler<RunIteration>
{
   public RunIterationHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, RunIteration command, MessageSender replySender, MessageSender eventSender )
   {
      String error = null;
      ResponseCode responseCode = ResponseCode.OK;

      try
      {
         final WorkspaceModel.SetPaceResult result = model.runIteration( command.getTaskId(), command.getCorrelationId(), null, command.getTagValues(), command.getIterationId() );
         if( result != WorkspaceModel.SetPaceResult.PACE_SET )
         {
            if( result == WorkspaceModel.SetPaceResult.INCORRECT_NUMBER_OF_TAG_VALUES )
            {
               responseCode = ResponseCode.INVALID_TAG_VALUES;
            }
            else if( result == WorkspaceModel.SetPaceResult.INVALID_ARGUMENTS )
            {
               responseCode = ResponseCode.INVALID_PARAMETERS;
            }
            else
            {
               // Any result other than the three named ones falls here and is reported as no such
               // task.
               responseCode = ResponseCode.NO_SUCH_TASK;
            }

            // The result's string form becomes the error text.
            error = result.toString();
         }
      }
      catch( Exception ex )
      {
         responseCode = ResponseCode.EXCEPTION;
         error = ex.getLocalizedMessage();
      }

      // Success is silent: the caller never receives an OK response for this request.
      if( responseCode != ResponseCode.OK )
      {
         sendMessage( replySender, new RunIterationResponse( command.getCorrelationId(), responseCode, error ) );
      }
      return true;
   }

   @Override
   protected Class<RunIteration> getHandledClass()
   {
      return RunIteration.class;
   }
}
