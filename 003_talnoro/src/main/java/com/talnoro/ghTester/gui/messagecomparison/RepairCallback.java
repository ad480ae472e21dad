/*
 * Receives a repair's result summary through onResult.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.a3.a3utils.message.repair.RepairResult;

public interface RepairCallback {

    void onResult(RepairResult.ResultSummary executionState);

}
