package com.talnoro.a3.a3utils;

public interface FormattedEnvelope extends Envelope<MessageFieldNode> {
}
