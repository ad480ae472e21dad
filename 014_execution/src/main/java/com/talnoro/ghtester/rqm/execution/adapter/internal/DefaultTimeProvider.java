/*
 * Supplies the current time as milliseconds since the epoch, read from the system clock.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.utils.datetime.timeprovider.TimeProvider;

public class DefaultTimeProvider implements TimeProvider {

    @Override
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
