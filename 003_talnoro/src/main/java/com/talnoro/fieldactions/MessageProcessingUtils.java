package com.talnoro.fieldactions;

public final class MessageProcessingUtils {
}

