/*
 * Supplies the HTTP pieces of the save wizard: the SOAPAction, body or URL name generator, the
 * HTTP operation metadata builder, and a CorrelationAndRequestPairEventGrouper built on the
 * project's transport type provider with false as its flag.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.project.core.Project;

public class HTTPRecordingStudioWizardExtensionFactory extends AbstractRecordingStudioWizardExtensionFactory {

	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new HTTPNameGenerator();
	}

	@Override
	public ItemGrouper createItemGrouper(Project project) {
		return new CorrelationAndRequestPairEventGrouper(createTransportTypeProvider(project), false);
	}

	@Override
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new HTTPOperationMetadataBuilder();
	}
}
