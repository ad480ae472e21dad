/*
 * Starts a task for a requested resource and replies with its task id or an error code. The
 * resource pattern becomes a run target, wrapped with an environment when one is named. The
 * wrapper's function throws a private exception, so a missing environment is caught and reported
 * with its own code. A licence check may reject the request first. The task is started with a
 * reporter that emits phase events and a latch that is released only after the reply is sent.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.PatternRunTarget;
import com.talnoro.ghTester.commandline.PatternRunTargetException;
import com.talnoro.ghTester.commandline.RunTarget;
import com.talnoro.ghTester.commandline.RunTargetEnvironmentDecorator;
import com.talnoro.ghTester.commandline.remoteworkspace.StartTaskResult;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.PhaseReporter;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.licence.ApplicationLicence;
import com.talnoro.licence.Product;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.ResponseCode;
import com.greenhat.comms.catalog.RunResource;
import com.greenhat.comms.catalog.RunResourceResponse;

import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;

public class RunResourceHandler extends WorkspaceModelMessageHandler<RunResource>
{
   private static class EnvironmentNotFoundException extends RuntimeException
   {
      public EnvironmentNotFoundException( String environment )
      {
         super( environment );
      }
   }

   /**
    * Passed to the environment decorator; whenever it is applied it throws with the environment
    * name as the message, and doExecute maps that to ENVIRONMENT_NOT_FOUND.
    */
   private static Function<String, Environment> HANDLER = new Function<String, Environment>()
   {
      @Override
      public Environment apply( String environment )
      {
         throw new EnvironmentNotFoundException( environment );
      }
   };

   public RunResourceHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, RunResource command, MessageSender replySender, MessageSender eventSender )
   {
      final RunResourceResponse response = new RunResourceResponse();
      response.setCorrelationId( command.getCorrelationId() );

      //only check the licence when one is required
      if( Product.getProduct().isApplicationLicenceRequired( false ) )
      {
         // A failed check replies at once with an exception code and the check's message, before
         // any target is built or task started.
         final PairValue<Boolean, String> result = ApplicationLicence.check();
         if( !result.getFirst() )
         {
            response.setResponseCode( ResponseCode.EXCEPTION );
            response.setError( result.getSecond() );
            sendMessage( replySender, response );
            return true;
         }
      }

      RunTarget target = new PatternRunTarget( command.getResource() );

      if( StringUtils.isNotBlank( command.getEnvironment() ) )
      {
         // A null or blank environment name leaves the plain pattern target in place.
         target = new RunTargetEnvironmentDecorator( target, command.getEnvironment(), HANDLER );
      }

      // Single-count latch handed to startTask; it is counted down after the reply is sent,
      // whatever the outcome of startTask.
      final CountDownLatch startLatch = new CountDownLatch( 1 );

      try
      {
         final StartTaskResult resp = model.startTask( target, new PhaseReporter( eventSender ), startLatch );
         response.setTaskId( resp.getTaskId() );

         if( resp.isCompilationFailed() )
         {
            // Only the first compilation error is reported, even when there are several.
            response.setError( resp.getCompilationErrors().get( 0 ) );
            response.setResponseCode( ResponseCode.COMPILE_FAILED );
         }
         else
         {
            response.setResponseCode( ResponseCode.OK );
         }
      }
      catch( PatternRunTargetException e )
      {
         response.setResponseCode( ResponseCode.RESOURCE_NOT_FOUND );
         response.setError( e.getLocalizedMessage() );
      }
      catch( EnvironmentNotFoundException e )
      {
         response.setResponseCode( ResponseCode.ENVIRONMENT_NOT_FOUND );
         // getMessage holds the environment name passed to the exception's constructor.
         response.setError( e.getMessage() );
      }
      catch( Exception e )
      {
         response.setResponseCode( ResponseCode.EXCEPTION );
         response.setError( e.getLocalizedMessage() );
      }

      sendMessage( replySender, response );

      startLatch.countDown();
      return true;
   }

   @Override
   protected Class<RunResource> getHandledClass()
   {
      return RunResource.class;
   }

}
