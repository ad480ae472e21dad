package com.talnoro.a3.messagetype;

public abstract class AbstractMessageTypeModel implements MessageTypeModel {
}
