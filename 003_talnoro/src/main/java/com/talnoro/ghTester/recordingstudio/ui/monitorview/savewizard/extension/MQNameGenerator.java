/*
 * Names MQ operations in two steps. The first call derives a name from the request's queue alone
 * and returns a curried result with status OPTIONAL_REPLY that holds this item and that name. The
 * curried result's own generateNameFor then takes a following item as the reply. It joins the two
 * queue names, or gives the unknown result when no name can be derived.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult.EndResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult.UnknownResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.Status;
import com.talnoro.problems.ProblemsModel;

class MQNameGenerator implements NameGenerator {
	private final MQNameGeneratorHelper mqHelper;

	public MQNameGenerator() {
		this.mqHelper = new MQNameGeneratorHelper();
	}

	@Override
	public INameGeneratorResult generateNameFor(RecordingStudioWizardItem current) {
		ProblemsModel problemsModel = new ProblemsModel();
		// With no end message the helper returns only the start queue, or null. That value goes
		// into the curried result even when it is null.
		String derivedName =mqHelper.deriveOperationName((Envelope<MessageFieldNode>) current.getMessage(), null, problemsModel);

		return new INameGeneratorResult.CurryResult(Status.OPTIONAL_REPLY, current, derivedName) {

			@Override
			public INameGeneratorResult generateNameFor(RecordingStudioWizardItem current) {
				ProblemsModel problemsModel2 = new ProblemsModel();
				// The start message comes from getPreviousItem() and the end message from the item
				// now being named, so the order of the arguments decides which queue comes first.
				String result = mqHelper.deriveOperationName((Envelope<MessageFieldNode>) getPreviousItem().getMessage(), (Envelope<MessageFieldNode>) current.getMessage(), problemsModel2);
				 
				// Null comes only from a start message with no header or no queue name. A reply
				// with no header still gives the start queue alone.
				if (result == null) {
					return UnknownResult.INSTANCE;
				} else {
					return new EndResult(result);
				}
			}
		};
	}


}
