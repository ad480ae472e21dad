/*
 * Extension factory for database connections. It puts every item in its own group and supports
 * every resource type except operation, stub, requirement and trigger.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.Grouper;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * DB specific {@link RecordingStudioWizardExtensionFactory}
 */
public final class DBRecordingStudioWizardExtensionFactory extends RecordingStudioWizardExtensionFactory {
	private static final EnumSet<ResourceType> UNSUPPORTED_TYPES = EnumSet.of(ResourceType.OPERATION, ResourceType.STUB, ResourceType.REQUIREMENT, ResourceType.TRIGGER);
	/**
	 * Computed once as the complement of UNSUPPORTED_TYPES, so any ResourceType constant not
	 * listed there counts as supported.
	 */
	private static final Set<ResourceType> SUPPORTED_TYPES = Collections.unmodifiableSet(EnumSet.complementOf(DBRecordingStudioWizardExtensionFactory.UNSUPPORTED_TYPES));

	public DBRecordingStudioWizardExtensionFactory() {
	}

	@Override
	public ItemGrouper createItemGrouper(Project project) {
		return Grouper.INDIVIDUAL_GROUPS;
	}

	@Override
	public Set<ResourceType> getSupportedTypes() {
		return SUPPORTED_TYPES;
	}

	/**
	 * Returns a new read-only view of the static set on each call, so callers cannot change it.
	 */
	public Set<ResourceType> getUnsupportedTypes() {
		return Collections.unmodifiableSet(DBRecordingStudioWizardExtensionFactory.UNSUPPORTED_TYPES);
	}
}
