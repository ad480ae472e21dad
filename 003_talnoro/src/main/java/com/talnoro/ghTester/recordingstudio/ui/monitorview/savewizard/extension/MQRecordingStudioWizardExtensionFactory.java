package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

/**
 * Same grouper as the HTTP factory. Only the naming and the endpoint metadata are MQ-specific.
 */
public class MQRecordingStudioWizardExtensionFactory extends RecordingStudioWizardContributionProvider.AbstractRecordingStudioWizardExtensionFactory {

	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new MQNameGenerator();
	}

	@Override
	public ItemGrouper createItemGrouper() {
		return new CorrelationAndRequestPairEventGrouper();
	}

	@Override
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new MQOperationMetadataBuilder();
	}
}
