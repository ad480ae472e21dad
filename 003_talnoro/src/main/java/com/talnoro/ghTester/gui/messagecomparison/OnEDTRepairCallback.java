/*
 * Wraps another RepairCallback so that its onResult runs later on the Swing event dispatch thread,
 * whatever thread reports the result. onResult returns before the wrapped callback runs, even when
 * it is called on that thread.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.message.repair.RepairResult;

import javax.swing.SwingUtilities;

public final class OnEDTRepairCallback implements RepairCallback {
    private final RepairCallback callback;

    public OnEDTRepairCallback(RepairCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(RepairResult.ResultSummary executionState) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                callback.onResult(executionState);
            }
        });
    }

}
