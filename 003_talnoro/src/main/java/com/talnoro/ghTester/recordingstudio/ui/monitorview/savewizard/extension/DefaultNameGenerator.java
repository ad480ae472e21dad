/*
 * Names each wizard item after the description of its recorded event, returned as an EndResult.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.model.RecordingStudioEvent;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

public class DefaultNameGenerator implements NameGeneratorProcessor.NameGenerator {

	@Override
	public NameGeneratorProcessor.INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
		RecordingStudioEvent event = item.getEvent();

		// The description is used unchanged, with no trimming or fallback applied here.
		return new NameGeneratorProcessor.INameGeneratorResult.EndResult(event.getDescription());
	}

}
