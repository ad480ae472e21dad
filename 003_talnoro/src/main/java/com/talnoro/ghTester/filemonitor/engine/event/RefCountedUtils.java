/*
 * Calls release only on objects implementing RefCounted; anything else, null included, is ignored.
 */
package com.talnoro.ghTester.filemonitor.engine.event;

public class RefCountedUtils
{
    public static void release(Object obj)
    {
        if (obj instanceof RefCounted)
        {
            ((RefCounted) obj).release();
        }
    }
}
