/*
 * Builds a static cache of behaviour templates from the Eclipse extension registry, keyed by
 * extension id. The cache is filled once during class initialisation and again on each reload,
 * which clears and refills it under the map's own lock. getInstances hands out a read-only copy
 * taken under the same lock, so callers never see a half-filled cache. discoverBehaviours reads
 * each extension element's attributes, creates its factory and loads its callback class from the
 * contributing bundle. It then parses the function, event and configuration children into Method
 * and ConfigurationParameter objects before storing a BehaviourTemplate. An extension whose
 * factory can't be created is still registered without an implementation, while other failures are
 * logged and that extension is left out.
 */
package com.talnoro.ghTester.behaviour;

import com.talnoro.ghTester.behaviour.Method.Event;
import com.talnoro.ghTester.behaviour.Method.Function;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.tester.api.behaviour.LifecycleAwareBehaviour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * A singleton that identifies, parses and caches all of the behaviours
 * currently plugged into the testing tool.
 */
public class BehaviourTemplates {

	/**
	 * Declared before the static block so that it is already assigned when reload runs during
	 * class initialisation.
	 */
	private static final Map<String, BehaviourTemplate> instanceCache = new HashMap<String, BehaviourTemplate>();

	static {
		// The string constants declared below are compile-time constants and are inlined, so
		// reload can use them even though their declarations come later.
		reload();
	}

	/**
	 * The id of the behaviour extension point.
	 */
	private static final String BEHAVIOUR_EXTENSION_POINT_ID = "com.greenhat.tester.api.behaviour";

	/** The XML element names of the behaviour extension */
	private static final String FUNCTION_CHILDREN = "function";
	private static final String PARAMETER_CHILDREN = "parameter";
	private static final String EVENT_CHILDREN = "event";
	/**
	 * A behaviour element may hold several configuration children, and each one may hold several
	 * configurationParameter children.
	 */
	private static final String CONFIGURATION_CHILD = "configuration";
	private static final String CONFIGURATION_PARAMETER_CHILDREN = "configurationParameter";

	private static final String SHORT_NAME_ATTRIBUTE = "shortName";

	private static final String ID_ATTRIBUTE = "id";

	private static final String DEFAULT_ATTRIBUTE = "default";

	private static final String FACTORY_CLASS_ATTRIBUTE = "factoryClass";

	private static final String BEHAVIOUR_INTERFACE_ATTRIBUTE = "behaviourInterface";

	private static final String CALLBACK_INTERFACE_ATTRIBUTE = "callbackClass";

	/**
	 * Non-constant statics like these icons are initialised after the static block has run; reload
	 * does not use them.
	 */
	public static final Icon BEHAVIOUR_INSTANCE_ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/behaviourInstance.png");

	public static final Icon BEHAVIOUR_EVENT_ICON = GeneralGUIUtils.getIcon("com.talnoro.ghTester", "com/talnoro/ghTester/images/arrow_left_green.png");

	private BehaviourTemplates() {
		//Singleton
	}

	/**
	 * Trigger a reload of the behaviour extension definitions
	 */
	public static void reload() {
		// discoverBehaviours runs while this lock is held, so getInstances blocks until the new
		// set is complete rather than seeing the cleared map.
		synchronized (instanceCache) {
			instanceCache.clear();
			instanceCache.putAll(discoverBehaviours());
		}

	}

	/**
	 * Gets an unmodifiable view of all the behaviours that are currently
	 * available in the testing tool.
	 *
	 * @return The map of templates keyed by their unique identifier.
	 */
	public static Map<String, BehaviourTemplate> getInstances() {
		synchronized (instanceCache) {
			// Copying before wrapping detaches the result from later reloads; the templates
			// themselves are the same objects as in the cache.
			return Collections.<String, BehaviourTemplate>unmodifiableMap(new HashMap<String, BehaviourTemplate>(instanceCache));
		}
	}

	/**
	 * Discovers the behaviours that are currently available in the testing
	 * tool.
	 *
	 * @return The map of discovered {@link BehaviourTemplate} described by the
	 *         extensions
	 */
	private static Map<String, BehaviourTemplate> discoverBehaviours() {
		Map<String, BehaviourTemplate> backing = new HashMap<String, BehaviourTemplate>();
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

		// Each element is one behaviour contributed to the extension point, from any bundle.
		for (IConfigurationElement behaviour : extensionRegistry.getConfigurationElementsFor(BEHAVIOUR_EXTENSION_POINT_ID)) {
			String id = behaviour.getAttribute(ID_ATTRIBUTE);
			String name = behaviour.getAttribute("name");
			String shortName = behaviour.getAttribute(SHORT_NAME_ATTRIBUTE);
			String description = behaviour.getAttribute("description");
			String behaviourInterface = behaviour.getAttribute(BEHAVIOUR_INTERFACE_ATTRIBUTE);
			String callbackInterface = behaviour.getAttribute(CALLBACK_INTERFACE_ATTRIBUTE);
			try {

				Object factory = null;
				try {
					// Instantiates the class named by the factoryClass attribute; a CoreException
					// here means no usable factory.
					factory = behaviour.createExecutableExtension(FACTORY_CLASS_ATTRIBUTE);
				} catch (CoreException e) {
					// no factory: register the template without an implementation
					addTemplate(backing, behaviour, id, name, null, description, null, null, null, null, null, null);
					// The fallback template has no short name, factory, callback class, methods or
					// parameters, so hasImplementation returns false. Continue skips the rest of
					// the parsing for this element.
					continue;
				}

				// A non-factory object is rejected here; the exception is caught below and logged,
				// and this extension is not registered at all.
				if (!(factory instanceof com.greenhat.tester.api.behaviour.BehaviourFactory<?>)) {
					throw new RuntimeException("Factory class is not of type BehaviourFactory");
				}

				Bundle hostingBundle = Platform.getBundle(behaviour.getContributor().getName());
				// The callback class is resolved through the contributing bundle's class loader.
				// Any failure here is caught below, and the extension is skipped.
				Class<?> callbackClass = hostingBundle.loadClass(callbackInterface);

				/** we've got the elements and the bundle, extract all the info we need about the behaviour */
				List<Function> functions = getFunctions(behaviour.getChildren(FUNCTION_CHILDREN));
				List<Event> events = getEvents(behaviour.getChildren(EVENT_CHILDREN));
				Map<String, ConfigurationParameter> configurationParameters = getConfigurationParameters(behaviour.getChildren(CONFIGURATION_CHILD));
				addTemplate(backing, behaviour, id, name, shortName, description, behaviourInterface, factory, callbackClass, functions, events, configurationParameters);

			} catch (Exception e) {
				Logger.getLogger(BehaviourTemplates.class.getName()).log(
						Level.WARNING, "Behaviour extension " + id + " could not be loaded from the bundle.", e);
			}
		}
		return backing;
	}

	/**
	 * The cast is unchecked because the instanceof test only checks the raw factory type. On the
	 * no-factory path the factory is null, so the cast always succeeds.
	 */
	@SuppressWarnings("unchecked")
	private static void addTemplate(Map<String, BehaviourTemplate> backing, IConfigurationElement behaviour, String id, String name, String shortName, String description, String behaviourInterface, Object factory,
			Class<?> callbackClass, List<Function> functions, List<Event> events, Map<String, ConfigurationParameter> configurationParameters) {
		// A later extension with the same id replaces the earlier template in the map.
		backing.put(id, new BehaviourTemplate(behaviour.getContributor().getName(), id, name, shortName, description, (com.greenhat.tester.api.behaviour.BehaviourFactory<? extends LifecycleAwareBehaviour>) factory,
				behaviourInterface, callbackClass, functions, events, configurationParameters));
	}

	// should be able to do generic type to avoid the duplication
	private static List<Function> getFunctions(IConfigurationElement[] children) {
		return getCallableItems(children, Function.class);
	}

	private static List<Event> getEvents(IConfigurationElement[] children) {
		return getCallableItems(children, Event.class);
	}

	/**
	 * The class token selects which Method subclass is built; any type other than Event or
	 * Function raises an AssertionError.
	 */
	private static <T> List<T> getCallableItems(IConfigurationElement[] elements, Class<T> type) {
		List<T> items = new ArrayList<T>();
		for (IConfigurationElement element : elements) {
			String name = element.getAttribute("name");
			String description = element.getAttribute("description");
			// Parameters are kept in the order their child elements appear.
			List<Parameter> parameters = getParameters(element.getChildren(PARAMETER_CHILDREN));
			T item;
			if (Event.class.equals(type)) {
				item = type.cast(new Method.Event(name, description, parameters));
			} else if (Function.class.equals(type)) {
				item = type.cast(new Method.Function(name, description, parameters));
			} else {
				throw new AssertionError();
			}
			items.add(item);
		}
		return items;
	}

	private static List<Parameter> getParameters(IConfigurationElement[] parameters) {
		List<Parameter> parameterList = new ArrayList<Parameter>();
		for (IConfigurationElement parameter : parameters) {
			parameterList.add(new Parameter(parameter.getAttribute("name"), parameter.getAttribute("description")));
		}
		return parameterList;
	}

	/**
	 * Parameters from every configuration child are merged into one map keyed by name, so a
	 * repeated name keeps the last one parsed.
	 */
	private static Map<String, ConfigurationParameter> getConfigurationParameters(final IConfigurationElement[] behaviourConfiguration) {
		Map<String, ConfigurationParameter> paramMap = new HashMap<String, ConfigurationParameter>();
		for (IConfigurationElement configuration : behaviourConfiguration) {
			for (IConfigurationElement configurationParameter : configuration.getChildren(CONFIGURATION_PARAMETER_CHILDREN)) {
				String name = configurationParameter.getAttribute("name");
				String description = configurationParameter.getAttribute("description");
				String defaultValue = configurationParameter.getAttribute(DEFAULT_ATTRIBUTE);
				String type = configurationParameter.getAttribute("type");
				
				try {
					Bundle hostingBundle = Platform.getBundle(configuration.getContributor().getName());
					// The declared type is loaded from the contributing bundle; if that fails,
					// only this parameter is dropped and the remaining ones still load.
					Class<?> paramClass = hostingBundle.loadClass(type);
					
					java.lang.reflect.Method converter = null;
					try {
						// If the type has no public valueOf(String), converter stays null and
						// getTypedValue returns the raw string. For Integer with a default of "5",
						// getTypedValue later invokes Integer.valueOf("5") and yields 5.
						converter = paramClass.getMethod("valueOf", String.class);
					} catch (Exception e) {
						//ignore, converter is null and we use the raw string
					}
					// The default becomes the initial value without marking the parameter as
					// changed, so Behaviour.saveState writes it only after setValue is called.
					paramMap.put(name, new ConfigurationParameter(name, converter, description, defaultValue));
				} catch (Exception e) {
					// The warning names the type and parameter but does not attach the exception.
					Logger.getLogger(BehaviourTemplates.class.getName()).log(
							Level.WARNING, 
							"Type " + type + " for parameter " + name + " can't be loaded or doesn't have a static valueOf method.");
				}
			}
		}
		return paramMap;
	}
}
