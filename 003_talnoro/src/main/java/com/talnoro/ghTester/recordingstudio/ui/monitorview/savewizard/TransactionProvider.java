/*
 * Turns every transaction of every artifact held in the wizard context into a TransactionPattern,
 * keeping artifact order and then transaction order. Each pattern wraps every wizard item of its
 * transaction in a MessagePattern. It keeps the source transaction as a one-element list.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.MessagePattern;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.Transaction;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.TransactionPattern;
import com.talnoro.wizard.WizardContext;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TransactionProvider {

	public static Collection<TransactionPattern> getHardcodedTransactions(final WizardContext context) {

		List<ArtifactProvider.Artifact> artifacts = ArtifactProvider.getArtifacts(context);

		List<TransactionPattern> transactions = new ArrayList<TransactionPattern>();
		for (ArtifactProvider.Artifact artifact : artifacts) {

			List<TransactionPattern> artifactTransactions = new ArrayList<TransactionPattern>();
			for (Transaction transaction : artifact.getTransactions()) {
				// Collections2.transform yields a lazy view. Copying it into an ArrayList creates
				// each MessagePattern once, at this call.
				artifactTransactions.add(
						new TransactionPattern(new ArrayList<MessagePattern>(
								Collections2.transform(transaction.getItems(), 
										new Function<RecordingStudioWizardItem, MessagePattern>() {

											@Override
											public MessagePattern apply(RecordingStudioWizardItem from) {
												return new MessagePattern(from);
											}

										})),Collections.singletonList(transaction)));
				
			}
			transactions.addAll(artifactTransactions);
		}
		return transactions;
	}
}
