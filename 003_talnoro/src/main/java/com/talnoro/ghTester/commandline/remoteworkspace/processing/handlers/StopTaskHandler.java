package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.StopTask;
import com.greenhat.comms.catalog.StopTaskResponse;

/**
 * Stops a running task of the workspace on the agent's request, and always replies: OK when the
 * task is stopping (or was already), NO_SUCH_TASK for an unknown task id, EXCEPTION when stopping
 * fails.
 */
public class StopTaskHandler extends WorkspaceModelMessageHandler<StopTask>
{
   public StopTaskHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, StopTask command, MessageSender replySender, MessageSender eventSender )
   {
      String error = null;
      ResponseCode responseCode = ResponseCode.OK;
      try
      {
         if( model.stopTask( command.getTaskId() ) == WorkspaceModel.StopTaskResult.NO_SUCH_TASK )
         {
            responseCode = ResponseCode.NO_SUCH_TASK;
            error = WorkspaceModel.StopTaskResult.NO_SUCH_TASK.toString();
         }
      }
      catch( Exception ex )
      {
         responseCode = ResponseCode.EXCEPTION;
         error = ex.getLocalizedMessage();
      }

      sendMessage( replySender, new StopTaskResponse( command.getCorrelationId(), responseCode, error ) );
      return true;
   }

   @Override
   protected Class<StopTask> getHandledClass()
   {
      return StopTask.class;
   }
}
