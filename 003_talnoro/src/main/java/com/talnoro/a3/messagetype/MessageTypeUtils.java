package com.talnoro.a3.messagetype;

public final class MessageTypeUtils {
}
