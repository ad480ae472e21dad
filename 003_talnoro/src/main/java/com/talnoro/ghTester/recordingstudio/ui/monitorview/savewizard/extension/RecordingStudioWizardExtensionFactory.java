package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.domainmodel.utils.LogicalComponentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor.NameGenerator;
import com.google.common.base.Function;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Provider for customized {@link ItemGrouper} and {@link NameGenerator} instances.
 * Derive from this class and contribute a custom instance to {@code com.talnoro.ghTester.recordingStudioWizardContributions}
 * to change the behaviour of the Recording Studio Wizards for a particular transport type.
 */
public class RecordingStudioWizardExtensionFactory {

	/**
	 * Maps a logical item ID to its type within the captured project, so each provider serves one
	 * project only.
	 */
	public static Function<String, String> createTransportTypeProvider(final Project project) {
		return new Function<String, String>() {
			@Override
			public String apply(String input) {
				return LogicalComponentUtils.getLogicalItemType(input, project);
			}
		};
	}

	/**
	 * @return a service for generating the name of the generated structure.
	 */
	public NameGenerator createNameGenerator() {
		return new EventDescriptionNameGenerator();
	}

	/**
	 * @return a service for grouping similar wizard items together in groups.
	 */
	public ItemGrouper createItemGrouper(Project project) {
		// false lets replies and subscribes pair with the latest open request or publish when
		// correlation finds no match.
		return new CorrelationAndRequestPairEventGrouper(createTransportTypeProvider(project), false);
	}

	/**
	 * @return a service for filling in a {@link MessagingOperationDefinition} from a recorded message.
	 */
	public OperationMetadataBuilder createOperationMetadataBuilder() {
		return new DefaultOpeartionMetadataBuilder();
	}

	/**
	 * @return the resource types that can be created using the extension.
	 */
	public Set<ResourceType> getSupportedTypes() {
		// Every resource type, as a new unmodifiable set on each call. Subclasses such as the DB
		// factory narrow it.
		return Collections.unmodifiableSet(EnumSet.allOf(ResourceType.class));
	}
}
