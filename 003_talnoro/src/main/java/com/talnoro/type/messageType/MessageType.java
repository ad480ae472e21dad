package com.talnoro.type.messageType;

import com.talnoro.type.NativeType;
import com.talnoro.type.NativeTypes;

/** The type of a node that holds child fields. */
public final class MessageType extends NativeType {

	private static final MessageType INSTANCE = new MessageType();

	private MessageType() {
		super(NativeTypes.MESSAGE, NativeTypes.MESSAGE.getName());
	}

	public static MessageType getInstance() {
		return INSTANCE;
	}
}
