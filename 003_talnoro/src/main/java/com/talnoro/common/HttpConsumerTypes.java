package com.talnoro.common;

/**
 * How an HTTP subscriber takes part in the traffic it receives; the constant's name is the value
 * of a subscriber's consumerType setting.
 */
public enum HttpConsumerTypes {
	/** Sees the requests without answering them. */
	Watch
}
