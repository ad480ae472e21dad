/*
 * Holds the chosen environment task references and the prevent-execution-on-failure flag, and
 * writes them to or reads them from a Config. saveState nests one task child per reference under
 * an environmentTasks child. restoreState reads that same layout back.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A set of properties relevant to selecting appropriate list of environment tasks for either
 * a test or environment task to use.
 */
public class EnvironmentTasksSelectionProperties {
	private static final String ENVIRONMENT_TASKS 			= "environmentTasks";
	private static final String PREVENT_EXECUTION_ON_FAILURE = "preventExecutionOnFailure";
	private static final String TASK 						= "task";
	
	private final List<ResourceReference> selectedTaskReferences = new ArrayList<ResourceReference>();
	private boolean preventExecutionOnFailure;
	
	public List<ResourceReference> getSelectedTaskReferences() {
		// Returns a fresh copy, so callers that change the list do not change this object's
		// selection.
		List<ResourceReference> refs = new ArrayList<ResourceReference>();
		refs.addAll(selectedTaskReferences);
		return refs;
	}
	
	/**
	 * Replaces the whole selection, and any duplicates in ids are kept.
	 */
	public void setSelectedTaskReferences(List<ResourceReference> ids) {
		selectedTaskReferences.clear();
		selectedTaskReferences.addAll(ids);
	}
	
	public boolean isPreventExecutionOnFailure() {
		return preventExecutionOnFailure;
	}
	
	public void setPreventExecutionOnFailure(boolean prevent) {
		preventExecutionOnFailure = prevent;
	}
	
	public void saveState(Config config) {
		// The flag is stored once on the group node, not on each task.
		Config etConfig = config.createNew(ENVIRONMENT_TASKS);
		etConfig.set(PREVENT_EXECUTION_ON_FAILURE, preventExecutionOnFailure);

		for (ResourceReference ref : selectedTaskReferences) {
			 // Each task node is created from the outer config but attached under the group node.
			 // The group node is added to config only after all tasks are attached.
			 Config taskConfig = config.createNew(TASK);
			 ref.saveState(taskConfig);
			 etConfig.addChild(taskConfig);
		}
		
		config.addChild(etConfig);
	}

	public void restoreState(Config config) {
		Config etConfig = config.getChild(ENVIRONMENT_TASKS);
		
		// With no environmentTasks child, both the flag and the list keep their current values.
		if (etConfig != null) {
			// A missing flag defaults to true.
			preventExecutionOnFailure = etConfig.getBoolean(PREVENT_EXECUTION_ON_FAILURE, true);
			
			Iterator<Config> tasks = etConfig.getChildrenCalled(TASK).iterator();
			while(tasks.hasNext()) {
				Config task = tasks.next();
				
				ResourceReference ref = ResourceReference.create(task);
				// Tasks are added in the order the config returns them, after any references
				// already held.
				selectedTaskReferences.add(ref);
			}
		} 
	}
}
