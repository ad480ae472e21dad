/*
 * Turns a recorded HTTP item into an operation-name result by passing its message to
 * HTTPNameGeneratorHelper. A null name becomes the shared unknown result, and any other name
 * becomes a final result, so naming ends at this one item.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult.EndResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult.UnknownResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;
import com.talnoro.problems.ProblemsModel;

class HTTPNameGenerator implements NameGenerator {

	private final HTTPNameGeneratorHelper httpHelper;

	public HTTPNameGenerator() {
		this.httpHelper = new HTTPNameGeneratorHelper();
	}

	@Override
	public INameGeneratorResult generateNameFor(RecordingStudioWizardItem current) {
		// A fresh ProblemsModel is made on each call because the helper needs one to record its
		// warnings and errors, and it is not passed on from here.
		ProblemsModel problemsModel = new ProblemsModel();
		// Only the Envelope part of the cast is checked at run time; the MessageFieldNode type
		// argument is erased.
		String result =  httpHelper.deriveOperationName((Envelope<MessageFieldNode>) current.getMessage(), problemsModel);
		if (result == null) {
			return UnknownResult.INSTANCE;
		} else {
			return new EndResult(result);
		}

	}
}
