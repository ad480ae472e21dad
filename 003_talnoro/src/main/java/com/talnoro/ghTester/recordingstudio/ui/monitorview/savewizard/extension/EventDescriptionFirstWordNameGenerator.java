/*
 * Names an item after the first space-separated word of its event description.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.INameGeneratorResult;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;

public class EventDescriptionFirstWordNameGenerator implements NameGenerator {
	@Override
	public INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
		String result = item.getEvent().getDescription().trim();
		// The description is trimmed first, so leading spaces do not produce an empty word. For
		// example, "  GET /orders x" becomes "GET". A blank description reaches EndResult empty
		// and is rejected there.
		int index = result.indexOf(' ');
		if (index != -1) {
			result = result.substring(0, index);
		}

		return new INameGeneratorResult.EndResult(result);
	}
}
