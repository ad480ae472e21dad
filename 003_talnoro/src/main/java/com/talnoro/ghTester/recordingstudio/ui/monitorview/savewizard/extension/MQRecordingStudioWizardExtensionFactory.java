/*
 * Supplies the MQ pieces of the save wizard: the two-step queue name generator, the MQ operation
 * metadata builder, and the same correlation-based grouper setup that the HTTP factory uses.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.project.core.Project;

public class MQRecordingStudioWizardExtensionFactory extends AbstractRecordingStudioWizardExtensionFactory {

	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new MQNameGenerator();
	}

	@Override
	public ItemGrouper createItemGrouper(Project project) {
		return new CorrelationAndRequestPairEventGrouper(createTransportTypeProvider(project), false);
	}

	@Override
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new MQOperationMetadataBuilder();
	}
}
