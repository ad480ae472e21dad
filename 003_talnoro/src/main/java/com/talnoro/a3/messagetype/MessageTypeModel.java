package com.talnoro.a3.messagetype;

public interface MessageTypeModel {
}
