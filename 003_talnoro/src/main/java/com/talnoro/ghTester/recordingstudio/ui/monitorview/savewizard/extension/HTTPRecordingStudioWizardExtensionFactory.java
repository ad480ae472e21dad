package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

/**
 * Differs from the MQ factory only in its name generator and metadata builder. Both use the same
 * grouper.
 */
public class HTTPRecordingStudioWizardExtensionFactory extends RecordingStudioWizardContributionProvider.AbstractRecordingStudioWizardExtensionFactory {

	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new HTTPNameGenerator();
	}

	@Override
	public ItemGrouper createItemGrouper() {
		return new CorrelationAndRequestPairEventGrouper();
	}

	@Override
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new HTTPOperationMetadataBuilder();
	}
}
