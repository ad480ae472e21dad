/*
 * Pairs a list of message patterns with the transactions that match them, and takes its monitor
 * data from the first item of the first transaction.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

import java.util.List;

/**
 * Links together a number of properties which represent a collection of
 * transactions associated with a set of pattern messages.
 */
public class TransactionPattern {

	private final List<? extends MessagePattern> messages;
	private final List<Transaction> transactions;

	public TransactionPattern( final List<? extends MessagePattern> messages,
			                   final List<Transaction> transactions ) {

		// Both lists must be non-empty, which keeps get(0) in getMonitorData from failing.
		if( messages.isEmpty() || transactions.isEmpty() )
			throw new IllegalArgumentException();

		this.messages = messages;
		this.transactions = transactions;
	}

	public List<? extends MessagePattern> getMessages() {
		return messages;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}
		
	public final RecordingStudioWizardItem.MonitorData getMonitorData() {
		return getTransactions().get( 0 ).getItem().getMonitorData();
	}
}
