/*
 * Runs a switch case's sub-actions against a session-specific tag data store. The strategy fills a
 * tag map from the configured keys; if it reports failure, the iteration fails and the sub-actions
 * are not run. When every key got a value, the map's string form is recorded in the SESSION_KEY_ID
 * context variable, with a warning if it replaces a different key. The LOCAL tag store is then
 * swapped for the shared session store. Otherwise a warning is logged and the sub-actions run with
 * the current store.
 */
package com.talnoro.ghTester.stub.messageswitch;

import com.talnoro.ghTester.engine.Action;
import com.talnoro.ghTester.engine.ManagedAction;
import com.talnoro.ghTester.engine.Node;
import com.talnoro.ghTester.engine.Task;
import com.talnoro.ghTester.engine.TaskControl;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.runtime.Status;
import com.talnoro.ghTester.runtime.TestContext;
import com.talnoro.ghTester.runtime.TestTask;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.tags.SharedTagDataStoreResolver;
import com.talnoro.tags.TagDataStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This action changes the active session tag data store which is saved as a local tag data store
 * to the tag data store appropriate to the sessionKey populated by the given keys.
 */
public final class SwitchToSessionTagDataStoreAction extends ManagedAction {
	
	/**
	 * These are the key names handed to the strategy; their count decides whether a full session
	 * key was found.
	 */
	private final Collection<String> m_keys;
    private final SwitchSessionStrategy m_swtichSessionStrategy;


	public SwitchToSessionTagDataStoreAction(Collection<String> keys, SwitchSessionStrategy strategy) {
		m_keys = keys;
		m_swtichSessionStrategy = strategy;
	}
	
	@Override
	public String toString() {
		return "switch to sessions tag data store";
	}
	
	@Override
	public TaskControl doExecute(Task task, Node<Action> subActions) {
		// The task must be a TestTask, or this cast throws.
		return X_doExecute((TestTask)task, subActions);
	}
	
	private TaskControl X_doExecute(TestTask task, Node<Action> subActions) {
		// The descriptor is only used to attribute the console warnings below.
		ActionDefinitionDescriptor add = m_swtichSessionStrategy.getActionDefinitionDescriptor(subActions);
		Map<String, Object> tags = new HashMap<String, Object>();
		
		if (!m_swtichSessionStrategy.populateTagMap(task, tags, m_keys)) {
			
			// Undefined key - fail
			task.setIterationStatus(Status.FAILED);
			// Returns the fail action right away, so the sub-actions are not executed.
			return task.getFailAction();
		}

		// Only the counts are compared. For example, keys {a, b} with only a resolved gives 1
		// against 2, so the warning branch runs and no store is switched.
		if (tags.size() == m_keys.size()) {
			
			Object curKeyToCheck = task.getContext().getVariableValue("SESSION_KEY_ID");
			if (curKeyToCheck == null) {
				// The key identity is the map's toString, e.g. "{a=1}", so the same values give
				// the same string for a later comparison.
				task.getContext().setVariableValue("SESSION_KEY_ID", tags.toString());
			} else if (!curKeyToCheck.equals(tags.toString())) {
				task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.SESSION_WARNING, "Evaluating against a different key, was "+curKeyToCheck+", now "+tags.toString(), 
						add, task.getApplicationItem().getID()));
				task.getContext().setVariableValue("SESSION_KEY_ID", tags.toString());
			}
	
			X_switchTagDataStore(tags, task.getContext(), task);

		} else {
			
			task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.SESSION_WARNING, "Message Case couldn't find a session key", 
																	add, task.getApplicationItem().getID()));
			
		}

		return task.executeSubTree(subActions);
	}

	
	private void X_switchTagDataStore(Map<String, Object> tags, TestContext context, TestTask task) {
		// The shared store is looked up from the parent context by the tag values, with the
		// current LOCAL store passed in. A null result leaves LOCAL unchanged.
		SharedTagDataStoreResolver stubSessionContext = context.getParentContext().get(SharedTagDataStoreResolver.class);
		ProjectTagDataStore projectTagDataStore = ((ProjectTagDataStore) context.getTagDataStore());
		TagDataStore sessionStore = stubSessionContext.getSharedStore(tags, projectTagDataStore.getTagDataStore(ProjectTagDataStore.Scopes.LOCAL));
		if (sessionStore != null) {
			projectTagDataStore.setTagDataStore(ProjectTagDataStore.Scopes.LOCAL, sessionStore);
		}
		Object curKeyToCheck = task.getContext().getVariableValue("SESSION_KEY_ID");
		// The session info is logged even when no store was swapped.
		task.getContext().getConsoleWriter().writeToConsole(ConsoleEventFactory.newInstance(ConsoleEventType.SESSION_INFO, "Using session " + curKeyToCheck));
	}
	
	/**
	 * Lets callers decide how keys become tag values. populateTagMap returns false for an
	 * undefined key, and getActionDefinitionDescriptor names the definition for console events.
	 */
	public interface SwitchSessionStrategy {

        public abstract boolean populateTagMap(TestTask task, Map<String, Object> tags,
                Collection<String> keys);

        public abstract ActionDefinitionDescriptor getActionDefinitionDescriptor(
                Node<Action> subActions);

	}

}
