/*
 * Handles a close-workspace request by closing the model; it sends nothing on either sender and
 * reports the message as handled.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing.handlers;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.talnoro.ghTester.commandline.remoteworkspace.processing.WorkspaceModelMessageHandler;
import com.greenhat.comms.api.MessageSender;
import com.greenhat.comms.catalog.CloseWorkspace;

public class CloseWorkspaceHandler extends WorkspaceModelMessageHandler<CloseWorkspace>
{

   public CloseWorkspaceHandler( WorkspaceModel model )
   {
      super( model );
   }

   @Override
   protected boolean doExecute( WorkspaceModel model, CloseWorkspace command, MessageSender replySender, MessageSender eventSender )
   {
      model.close();
      // Returns true although no reply is sent; CommandRegistry passes this value straight back to
      // its own caller.
      return true;
   }

   @Override
   protected Class<CloseWorkspace> getHandledClass()
   {
      return CloseWorkspace.class;
   }

}
