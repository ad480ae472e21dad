package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.messagetype.MessageType;
import com.talnoro.lang.Provider;
import com.talnoro.utils.throwable.GHException;

import java.util.Collection;

/**
 * A formatter that passes messages through unchanged, has no message types of its own and does
 * not depend on the messages expected.
 */
public abstract class AbstractMessageFormatter implements MessageFormatter {

	@Override
	public boolean isDynamic() {
		return false;
	}

	@Override
	public Object compile(final A3Message message) throws GHException {
		return message;
	}

	@Override
	public A3Message decompile(final Object compiled) throws GHException {
		if (compiled instanceof A3Message) {
			return (A3Message) compiled;
		}
		// For example, a String gives "<ID> cannot read java.lang.String". Null has no class, so
		// it is reported by name.
		throw new GHException(getID() + " cannot read " + (compiled == null ? "null" : compiled.getClass().getName()));
	}

	@Override
	public MessageType getMessageType(final String id) {
		return null;
	}

	@Override
	public MessageFormatter withContext(final Provider<Collection<Envelope<MessageFieldNode>>> expectedMessages) {
		return this;
	}

	@Override
	public String toString() {
		return getID();
	}
}
