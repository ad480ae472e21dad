package com.talnoro.a3.a3core;

/**
 * The settings a transport uses for a feature; its {@link #toString()} is what the console shows.
 */
public interface TransportSettings {
}
