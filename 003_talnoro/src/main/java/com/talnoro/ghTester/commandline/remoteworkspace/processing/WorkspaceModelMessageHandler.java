/*
 * Base class for handlers that each serve one message type against a shared workspace model. It
 * derives the handled-class set from getHandledClass and casts each incoming message to that type
 * before calling doExecute, so subclasses receive a typed command. Both entry points are final,
 * which keeps the declared class and the cast in step.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing;

import com.talnoro.ghTester.commandline.remoteworkspace.WorkspaceModel;
import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageProcessingException;
import com.greenhat.comms.api.MessageSender;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class WorkspaceModelMessageHandler<T extends Message> implements MessageHandler
{
   private final WorkspaceModel model;

   protected WorkspaceModelMessageHandler( WorkspaceModel model )
   {
      this.model = model;
   }

   @Override
   public final Collection<Class<? extends Message>> getHandledClasses()
   {
      return Collections.<Class<? extends Message>>singleton( getHandledClass() );
   }

   @Override
   public final boolean execute( Message input, MessageSender replySender, MessageSender eventSender )
   {
      // Class.cast throws ClassCastException if a message of another type reaches this handler;
      // CommandRegistry looks handlers up by exact class, so it only passes matching messages.
      return doExecute( model, getHandledClass().cast( input ), replySender, eventSender );
   }

   protected static void sendMessage( MessageSender sender, Message message )
   {
      try
      {
         sender.sendMessage( message );
      }
      catch( IOException | MessageProcessingException e )
      {
         Logger.getLogger( WorkspaceModelMessageHandler.class.getName() ).log( Level.WARNING, "Failed to send message", e );
      }
   }

   protected abstract boolean doExecute( WorkspaceModel model, T command, MessageSender replySender, MessageSender eventSender );

   protected abstract Class<T> getHandledClass();
}
