/*
 * Supplies default wizard parts for a recording studio extension factory. Names come from event
 * descriptions, and items are grouped by correlation and request pairs using the subclass's
 * transport type provider. A default operation metadata builder is used, and every ResourceType is
 * supported.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public  abstract class AbstractRecordingStudioWizardExtensionFactory extends
RecordingStudioWizardExtensionFactory {

	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new DefaultNameGenerator();
	}

	@Override
	public ItemGrouper createItemGrouper(Project project) {
		return new CorrelationAndRequestPairEventGrouper(createTransportTypeProvider(project), false);
	}

	@Override
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new DefaultOpeartionMetadataBuilder();
	}

	@Override
	public Set<ResourceType> getSupportedTypes() {
		// Wrapped so that callers cannot change the returned set.
		return Collections.unmodifiableSet(EnumSet.allOf(ResourceType.class));
	}

}
