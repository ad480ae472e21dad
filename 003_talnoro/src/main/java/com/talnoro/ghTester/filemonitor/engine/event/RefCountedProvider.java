/*
 * Registers a listener and returns the handle that later unregisters it.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

public interface RefCountedProvider<T>
{
    RefCounted acquire(T listener);
}
