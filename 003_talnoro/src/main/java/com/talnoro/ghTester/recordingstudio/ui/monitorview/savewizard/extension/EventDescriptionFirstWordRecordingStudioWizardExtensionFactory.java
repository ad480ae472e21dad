/*
 * Factory that only replaces the name generator with the first-word one. It inherits grouping,
 * metadata building and supported types.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;

public final class EventDescriptionFirstWordRecordingStudioWizardExtensionFactory extends RecordingStudioWizardExtensionFactory {
	@Override
	public NameGenerator createNameGenerator() {
		return new EventDescriptionFirstWordNameGenerator();
	}
}
