package com.talnoro.a3.a3utils.serialisation;

public final class DeserialisationContextFactory {
}
