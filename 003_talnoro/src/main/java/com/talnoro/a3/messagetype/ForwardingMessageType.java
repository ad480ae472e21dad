package com.talnoro.a3.messagetype;

public abstract class ForwardingMessageType implements MessageType {
}
