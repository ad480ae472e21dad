package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;

/**
 * Turns a message into the form a transport sends (compile) and back (decompile). A3 plug-ins
 * contribute formatters at {@link #EXTENSION_POINT_ID}; a formatter is known by its ID.
 */
public interface MessageFormatter {

	Class<MessageFormatter> EXTENSION_POINT_ID = MessageFormatter.class;

	String getID();

	String getDescription();

	/** @return the name of the form that {@link #compile(A3Message)} produces */
	String getCompiledType();

	/** @return true when the message types of the formatter come from schemas chosen at run time */
	boolean isDynamic();

	Object compile(A3Message message) throws GHException;

	A3Message decompile(Object compiled) throws GHException;

	/** @return the message type with that ID, or null when the formatter has none */
	MessageType getMessageType(String id);

	/**
	 * @return the formatter to use where the messages expected are those the provider gives (the
	 *         cases of a switch, for instance)
	 */
	MessageFormatter withContext(Provider<Collection<Envelope<MessageFieldNode>>> expectedMessages);
}
