/*
 * Timing point listener also told when each iteration starts and ends, and whether it reports
 * transactions.
 */
package com.talnoro.ghTester.runtime.actions.iterateaction;

import com.talnoro.ghTester.runtime.TimingPointListener;

public interface TimingReporter extends TimingPointListener {

	public void iterationStarting();

	public void iterationComplete(int status);

	public boolean isReportingTransactions();

}
