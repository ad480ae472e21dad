/*
 * Checks the master API in the background: a single-thread scheduler calls run 15 seconds after
 * start and then every 30 seconds, and any heartbeat status other than OK triggers the failure
 * callback. start and stop are synchronized and do nothing when already started or stopped, so the
 * pinger can be started again after stop. shutdown ends the executor, after which start is
 * rejected.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.performance.api.APIStatus;
import com.talnoro.ghTester.performance.api.http.MasterAPI;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class MCPinger implements Runnable {

    public interface PingFailedCallback {

        public void pingFailed();
    }

    private final MasterAPI m_masterAPI;

    private final PingFailedCallback m_pingFailedCallback;

    private final ScheduledExecutorService m_executor;

    private ScheduledFuture m_pinger;

    public MCPinger(MasterAPI masterAPI, PingFailedCallback pingFailedCallback) {
        m_masterAPI = masterAPI;
        m_pingFailedCallback = pingFailedCallback;
        m_executor = Executors.newScheduledThreadPool(1);
    }

    public synchronized void start() {
        if (m_pinger == null) {
            m_pinger = m_executor.scheduleAtFixedRate(this, 15, 30, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    public void shutdown() {
        m_executor.shutdownNow();
    }

    public synchronized boolean stop() {
        boolean ret = (m_pinger != null);

        if (ret) {
            // false lets a heartbeat already in progress finish instead of interrupting it.
            m_pinger.cancel(false);
            m_pinger = null;
        }

        return ret;
    }

    @Override
    public void run() {
        if (m_masterAPI.heartbeat(-1, null) != APIStatus.OK) {
            m_pingFailedCallback.pingFailed();
        }
    }
}
