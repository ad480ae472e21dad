/*
 * Sends each incoming message to the handler registered for its exact runtime class, and reports
 * the set of registered classes as its own handled classes.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageSender;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CommandRegistry implements MessageHandler
{
   private final Map<Class<? extends Message>, MessageHandler> handlers = new HashMap<>();

   public void register( MessageHandler handler )
   {
      for( Class<? extends Message> c: handler.getHandledClasses() )
      {
         // A later registration for the same class replaces the earlier handler.
         handlers.put( c, handler );
      }
   }

   public void clear()
   {
      handlers.clear();
   }

   @Override
   public boolean execute( Message input, MessageSender replySender, MessageSender eventSender )
   {
      // Lookup uses the exact class, so a subclass of a registered message type finds no handler
      // and execute returns false.
      MessageHandler handler = handlers.get( input.getClass() );

      if( handler != null )
      {
         return handler.execute( input, replySender, eventSender );
      }
      return false;
   }

   @Override
   public Collection<Class<? extends Message>> getHandledClasses()
   {
      return handlers.keySet();
   }

}
