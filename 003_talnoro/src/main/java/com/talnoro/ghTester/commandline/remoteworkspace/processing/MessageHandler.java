/*
 * Contract for handlers that declare the message classes they accept and process one message,
 * replying and emitting events through two senders.
 */
package com.talnoro.ghTester.commandline.remoteworkspace.processing;

import com.greenhat.comms.api.Message;
import com.greenhat.comms.api.MessageSender;

import java.util.Collection;

public interface MessageHandler
{
   Collection<Class<? extends Message>> getHandledClasses();

   boolean execute( Message input, MessageSender replySender, MessageSender eventSender );
}
