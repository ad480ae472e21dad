/*
 * Answers a resource-details request with one reply holding an entry per requested resource, in
 * request order. Each resource is looked up as an executable item in the workspace model. A found
 * item yields its display path and type, while an ApplicationModelException yields an error entry
 * with the exception message instead of failing the whole request.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.GetResourceDetails;
import com.greenhat.comms.catalog.GetResourceDetailsResponse;

import java.util.ArrayList;
import java.util.List;

public class GetResourceDetailsHandler extends WorkspaceModelMessageHandler<GetResourceDetails>
{

   public GetResourceDetailsHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, GetResourceDetails command, MessageSender replySender, MessageSender eventSender )
   {
      // The reply carries the request's correlation id so the sender can match it to the request.
      final GetResourceDetailsResponse response = new GetResourceDetailsResponse( command.getCorrelationId() );
      final List<GetResourceDetailsResponse.Details> resourceDetails = new ArrayList<>();

      for( String resource : command.getResources() )
      {
         // Each entry starts with the requested name, so error entries still identify their
         // resource.
         final GetResourceDetailsResponse.Details details = new GetResourceDetailsResponse.Details( resource );

         try
         {
            final IApplicationItem item = model.getExecutableResourceItem( resource );
            details.setDetailsType( GetResourceDetailsResponse.Details.DetailsType.RESOURCE );
            details.setPath( item.getDisplayPath() );
            details.setType( item.getType() );
         }
         catch( ApplicationModelException e )
         {
            details.setDetailsType( GetResourceDetailsResponse.Details.DetailsType.ERROR );
            details.setError( e.getLocalizedMessage() );
         }

         // Reached after either branch, so each resource looked up adds exactly one entry,
         // duplicates included.
         resourceDetails.add( details );
      }

      response.setDetails( resourceDetails );
      sendMessage( replySender, response );
      return true;
   }

   @Override
   protected Class<GetResourceDetails> getHandledClass()
   {
      return GetResourceDetails.class;
   }

}
