/*
 * Callback that receives each message a session sends to it.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

public interface MessageListener<T>
{
    public void onMessage(T message);
}
