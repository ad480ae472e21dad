package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.utils.PairValue;

import java.util.List;

/**
 * Links a set of actions together. The actions to be linked together belong to
 * one or more {@link EventHandlerDescriptor}.
 */
public interface ActionDefinitionLinker {
	/**
	 * Each pair joins a recorded item to the action that was created for it.
	 */
	public void linkActions(final List<PairValue<RecordingStudioWizardItem, ActionDefinition>> itemsToActions);
}
