package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;

/**
 * {@link NameGenerator} that uses the event's description as the name.
 */
public class EventDescriptionNameGenerator implements NameGenerator {

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator#generateNameFor(com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem)
	 */
	@Override
	public INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
		// Return the description
		return new INameGeneratorResult.EndResult(item.getEvent().getDescription());
	}
}
