package com.talnoro.ghTester.behaviour;

import com.talnoro.ghTester.behaviour.Method.Event;
import com.talnoro.ghTester.behaviour.Method.Function;
import com.greenhat.tester.api.behaviour.LifecycleAwareBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The template, parsed from XML, that describes how a stub should operate at
 * runtime.
 */
public class BehaviourTemplate extends AbstractBehaviour {

	private final String m_name;
	private final String m_shortName;
	private final String m_behaviourInterface;
	private final Class<?> m_callbackInterface;
	private final String m_bundleID;
	private final List<Function> m_functions;
	private final List<Event> m_events;
	private final com.greenhat.tester.api.behaviour.BehaviourFactory<? extends LifecycleAwareBehaviour> m_factory;

	/**
	 * factoryClass, callbackInterface, functions, events and configurationParameters may all be
	 * null for a template registered without a factory.
	 */
	BehaviourTemplate(String bundleID, String type, String name, String shortName, String description,
			com.greenhat.tester.api.behaviour.BehaviourFactory<? extends LifecycleAwareBehaviour> factoryClass, String behaviourInterfaceName,
			Class<?> callbackInterface, List<Function> functions, List<Event> events,
			Map<String, ConfigurationParameter> configurationParameters) {
		super(type, description, configurationParameters);
		m_bundleID = bundleID;
		m_name = name;
		m_shortName = shortName;
		m_behaviourInterface = behaviourInterfaceName;
		m_callbackInterface = callbackInterface;
		m_functions = functions;
		m_events = events;
		m_factory = factoryClass;
	}

	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * A simpler name for the behaviour.
	 * @return the short name.
	 */
	public String getShortName() {
		return m_shortName;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Get the name of the interface that defines the methods that
	 * this behaviour makes available to the stub to invoke.
	 * @return
	 */
	public String getBehaviourInterface() {
		return m_behaviourInterface;
	}

	/**
	 * Get the interface that makes methods available
	 * to the behaviour to invoke.
	 *
	 * could be null
	 * @return
	 */
	public Class<?> getCallbackInterface() {
		return m_callbackInterface;
	}

	public String getBundleID() {
		return m_bundleID;
	}



	/**
	 * Returns the internal list; its only caller, getMethods, copies it.
	 */
	private List<Function> getFunctions() {
		return m_functions != null ? m_functions : Collections.<Function>emptyList();
	}

	public List<Event> getEvents() {
		return m_events != null ? Collections.unmodifiableList(m_events) : Collections.<Event>emptyList();
	}

	/**
	 * @return the events and functions defined on this behaviour
	 */
	public List<Method> getMethods() {
		// Functions come first, then events; the result is a fresh mutable list, so callers may
		// change it without affecting the template.
		List<Method> methods = new ArrayList<Method>(getFunctions());
		methods.addAll(getEvents());
		return methods;
	}

	@Override
	public Map<String, ConfigurationParameter> getConfigurationParameters() {
		// Each parameter is cloned so a Behaviour created from this template can set values
		// without altering the template or other instances; the clone also copies the changed
		// flag.
		Map<String, ConfigurationParameter> source = new HashMap<String, ConfigurationParameter>();
		Set<Map.Entry<String, ConfigurationParameter>> entries = super.getConfigurationParameters().entrySet();
		for (Map.Entry<String, ConfigurationParameter> entry : entries) {
			source.put(entry.getKey(), entry.getValue().clone());
		}
		return Collections.unmodifiableMap(source);
	}

	/**
	 * Get the factory for the behaviour
	 * @return
	 */
	public com.greenhat.tester.api.behaviour.BehaviourFactory<? extends LifecycleAwareBehaviour> getFactory() {
		return m_factory;
	}

	/**
	 * Whether the behaviour queues should be preregistered; true only for the lifecycle behaviour.
	 * @return
	 */
	public boolean isPreregisterQueues() {
		// Decided solely by the extension id, so changing the lifecycle extension's id turns
		// preregistration off.
		return "com.greenhat.behaviour.lifecycle".equals(getType());
	}

	/**
	 * Whether the behaviour has an implementation.
	 * @return
	 */
	public boolean hasImplementation() {
		// False for templates whose factory could not be created; such templates are still listed.
		if (m_factory != null) {
			return true;
		}
		return false;
	}
}
