/*
 * Handle from acquire; calling release gives up that registration.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

public interface RefCounted
{
    void release();
}
