package com.talnoro.fieldactions;

public final class MessageActionProcessorPhasers {
}

