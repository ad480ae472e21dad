package com.talnoro.a3.a3core;

public interface IterationAwareTransportContext extends TransportContext {
}
