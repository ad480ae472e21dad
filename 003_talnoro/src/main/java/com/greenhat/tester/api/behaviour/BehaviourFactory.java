package com.greenhat.tester.api.behaviour;

import java.util.Map;

/**
 * Creates the behaviours of one type; a plug-in contributes it to the extension point
 * {@code com.greenhat.tester.api.behaviour} as the behaviour's {@code factoryClass}.
 */
public interface BehaviourFactory<T extends LifecycleAwareBehaviour> {

	/**
	 * @param configuration the configured parameters' values, by name
	 * @param callback implements the behaviour type's callback interface: the behaviour raises
	 *            its events through it
	 */
	T create(BehaviourServices services, Map<String, Object> configuration, Object callback);
}
