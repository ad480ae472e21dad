/*
 * Builds one behaviour object for each behaviour configured on a stub resource, gives each one a
 * dynamic proxy as its callback, and turns those callbacks into A3Message events on blocking
 * queues kept per instance and per callback method. For each configuration, the constructor looks
 * up the template for its type, creates the instance's queue map, wraps the callback, and calls
 * the template's factory with typed configuration values. A consumer calls addEventQueue for a
 * callback method before events arrive, because invoke drops calls that have no queue and returns
 * FALSE. The instance name keys both maps, so a duplicate name replaces the earlier instance and
 * its queues.
 */
package com.talnoro.ghTester.behaviour;

import com.talnoro.a3.a3core.A3Message;
import com.talnoro.a3.a3core.DefaultMessage;
import com.talnoro.a3.a3core.MessageField;
import com.talnoro.a3.a3utils.MessageFieldConversionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.javaobject.utils.InterfaceBeanAccessorFactory;
import com.talnoro.a3.javaobject.utils.JavaObjectMessageBuilder;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaProvider;
import com.greenhat.tester.api.behaviour.BehaviourServices;
import com.greenhat.tester.api.behaviour.LifecycleAwareBehaviour;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Logger;

/**
 * Holds the behaviour instances configured on a stub and routes their callbacks onto event queues.
 */
public class ConfiguredBehaviour {
	private static final Logger m_logger = Logger.getLogger(ConfiguredBehaviour.class.getName());

	/**
	 * Used on every callback to find the schema that names the fields of an event body.
	 */
	private final SchemaProvider m_schemaProvider;
	/**
	 * Keyed by configured instance name; as a HashMap it iterates in hash order, so start and stop
	 * do not follow configuration order.
	 */
	private final Map<String, LifecycleAwareBehaviour> instances = new HashMap<String, LifecycleAwareBehaviour>();
	/**
	 * Outer key is the instance name and inner key is the callback method name; every created
	 * instance gets an inner map, but queues exist only for methods added through addEventQueue.
	 */
	private final Map<String, Map<String, BlockingQueue<A3Message>>> m_instanceEventQueues = new HashMap<String, Map<String, BlockingQueue<A3Message>>>();

	/**
	 * Creates a configured behaviour from the resource of the given model.
	 * @param model  the stub editor model
	 * @return  the configured behaviour, or null if the resource has no behaviours
	 */
	public static ConfiguredBehaviour newInstance(StubEditorV2Model model) {
		Collection<Behaviour> behaviours = model.getResource().getBehaviours();
		// Null or empty yields null rather than an object with no instances, so callers must check
		// the result.
		if (behaviours==null || behaviours.isEmpty()) {
			return null;
		} else {
			return new ConfiguredBehaviour(behaviours, model.getResource().getProject().getSchemaProvider());
		}
	}

	/**
	 * Configurations are created one by one, and the first failure throws, so no partly built
	 * object is returned.
	 */
	private ConfiguredBehaviour(Collection<Behaviour> behaviourConfigurations, SchemaProvider schemaProvider) {
		m_schemaProvider = schemaProvider;
		for(Behaviour behaviourConfig : behaviourConfigurations) {
			X_createBehaviouralEntity(behaviourConfig, schemaProvider);
		}
	}

	private void X_createBehaviouralEntity(Behaviour behaviourConfig, SchemaProvider schemaProvider) {
		String type = behaviourConfig.getType();
		BehaviourTemplate behaviourTemplate = BehaviourTemplates.getInstances().get(type);

		// A missing template, or one without an implementation, fails before any map is changed
		// for this configuration.
		if (behaviourTemplate == null || behaviourTemplate.hasImplementation() == false) {
			throw new RuntimeException("Unable to create a behaviour as the type '" + type + "' isn't registered, please ensure that you have the correct plug-ins deployed.");
		}

		// From here on, failures are printed and rethrown, so they also escape the constructor
		// and newInstance.
		try {
			@SuppressWarnings("rawtypes")
			com.greenhat.tester.api.behaviour.BehaviourFactory factory = behaviourTemplate.getFactory();

			String instanceName = behaviourConfig.getName();

			BehaviourServices services = null;

			// The inner map is stored before factory.create, so a callback fired during or after
			// creation finds the instance, and addEventQueue accepts this name.
			m_instanceEventQueues.put(behaviourConfig.getName(), new HashMap<String, BlockingQueue<A3Message>>());

			Class<?> callbackInterface = behaviourTemplate.getCallbackInterface();
			// The proxy implements only the template's callback interface, so every call the
			// behaviour makes on it reaches proxyCallbackHandler.invoke, bound to this type and
			// instance name.
			Object callback = Proxy.newProxyInstance(
					callbackInterface.getClassLoader(), 
					new Class[] { callbackInterface }, 
					new proxyCallbackHandler(behaviourTemplate.getType(), instanceName));

			LifecycleAwareBehaviour entity = factory.create(services, X_buildConfiguration(behaviourConfig.getConfigurationParameters()), callback);

			// Pre-create a queue for every event the template declares
			if (behaviourTemplate.isPreregisterQueues()) {
				// addEventQueue returns an existing queue when one is already present, so repeated
				// event names share one queue.
				for(Method.Event event : behaviourTemplate.getEvents()) {
					addEventQueue(instanceName, event.getName());
				}
			}

			// Register the behaviour using its configured name.
			instances.put(instanceName, entity);
			m_logger.finest("Created entity: " + behaviourConfig.getName());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to create the behaviour '" + behaviourConfig.getName() + "' of type '" + type + "'.", e);
		}
	}

	@SuppressWarnings("rawtypes")
	private Map<String, Object> X_buildConfiguration(Map<String, ConfigurationParameter> configurationParameters) {
		// Copies the map so the caller's parameters stay untouched, then swaps each value for its
		// typed value in place; setValue does not change the map's structure, so it is allowed
		// during iteration.
		Map<String, Object> ret = new HashMap<String, Object>(configurationParameters);

		for (Map.Entry<String,Object> entry : ret.entrySet()) {
			entry.setValue(((ConfigurationParameter) entry.getValue()).getTypedValue());
		}

		return ret;
	}

	/**
	 * Returns an unmodifiable collection of the instances names.
	 * @return  the instance names
	 */
	public Collection<String> getInstanceNames() {
		// A read-only view of the live key set, not a copy.
		return Collections.unmodifiableCollection(instances.keySet());
	}

	/**
	 * Returns the named instance or null if it cannot be found.
	 * @param name the name of the instance
	 * @return  the named instance.
	 */
	public Object getInstance(String name) {
		return instances.get(name);
	}

	/**
	 * Start the configured behaviours.
	 */
	public void start() {
		// An exception from one instance ends the loop, so the remaining instances are not
		// started.
		for (Map.Entry<String, LifecycleAwareBehaviour> entry : instances.entrySet()) {
			entry.getValue().start();
		}
	}

	/**
	 * Stop the configured behaviours.
	 */
	public void stop() {
		for (Map.Entry<String, LifecycleAwareBehaviour> entry : instances.entrySet()) {
			entry.getValue().stop();
		}
	}

	/**
	 * Creates the queue on first call and returns the same one afterwards; returns null after a
	 * severe log when the instance name is unknown. The queue is unbounded.
	 */
	public BlockingQueue<A3Message> addEventQueue(String instanceName, String methodName) {
		Map<String, BlockingQueue<A3Message>> eventQueues = m_instanceEventQueues.get(instanceName);

		if (eventQueues != null) {
			BlockingQueue<A3Message> queue = eventQueues.get(methodName);
			if (queue == null) {
				queue = new LinkedBlockingQueue<A3Message>();
				eventQueues.put(methodName, queue);
			}
			return queue;
		} else {
			m_logger.severe("Unable to find an event queue for " + instanceName);
			return null;
		}
	}

	/**
	 * Discards the queue and any events still on it, after a warning that gives their count; later
	 * callbacks for this method return FALSE.
	 */
	public void removeEventQueue(String instanceName, String methodName) {
		Map<String, BlockingQueue<A3Message>> eventQueues = m_instanceEventQueues.get(instanceName);

		if (eventQueues != null) {
			BlockingQueue<A3Message> queue = eventQueues.remove(methodName);
			if (queue != null) {
				if (queue.size() > 0) {
					m_logger.warning("There were " + queue.size() + " unprocessed events present on queue " + methodName + " for instance " + instanceName);
				}
			} else {
				m_logger.severe("Unable to find an event queue for " + methodName + " whilst trying to remove.");
			}
		} else {
			m_logger.severe("Unable to find an event queues for " + instanceName + " whilst trying to remove queue " + methodName);
		}
	}

	/**
	 * Convert a behaviour callback into an A3Message and sticks it onto the proper queue
	 */
	class proxyCallbackHandler implements InvocationHandler {
		private final JavaObjectMessageBuilder m_messageBuilder = JavaObjectMessageBuilder.create(new InterfaceBeanAccessorFactory());
		private final String m_behaviourType;
		private final String m_instanceName;
		private final MessageFieldNode m_nodeFactory = MessageFieldNodes.create();

		public proxyCallbackHandler(String type, String name) {
			m_behaviourType = type;
			m_instanceName = name;
		}

		@Override
		public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable {
			try {
				// put args inside an A3Message and put it on the queue for the called method
				Map<String, BlockingQueue<A3Message>> queues = m_instanceEventQueues.get(m_instanceName);
				BlockingQueue<A3Message> queue = queues.get(method.getName());

				if (queue != null) {
					A3Message event = new A3Message(new DefaultMessage(), new DefaultMessage());
					event.setName("Event");
					// The meta type must be set before X_setBody, which uses it to find the schema
					// root for the body.
					event.setMetaType(method.getName());
					X_setHeader(event);
					X_setBody(event, args);

					// The queue is unbounded, so put does not wait for a consumer.
					queue.put(event);
					return Boolean.TRUE;
				} else {
					m_logger.warning("Nothing listening for events from " + m_instanceName + ":" + method.getName());
					return Boolean.FALSE;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return Boolean.FALSE;
			}
		}

		private void X_setHeader(A3Message message) {
			message.getHeader().add(new MessageField("timestamp", System.currentTimeMillis()));
		}

		private void X_setBody(A3Message message, Object[] args) {
			// Pairs definition children with arguments by position: for a callback with arguments
			// (a, b) and children x, y, the body gets field x built from a and field y built from
			// b. Each child is treated as an AssocDef to get its name.
			Schema schema = m_schemaProvider.getSchema(m_behaviourType);
			Root root = Schema.getNearestRoot(schema, message.getMetaType());
			Definition definition = schema.getDefinitions().getChild(root.getID());

			int index = 0;

			for(SchemaElement element : definition.getChildrenRO()) {
				MessageField field = X_getObjectAsMessage(args[index++]);
				field.setName(((AssocDef) element).getName());
				message.getBody().add(field);
			}
		}

		private MessageField X_getObjectAsMessage(Object object) {
			// A null argument becomes an empty field, so the body still holds one field per
			// definition child, named afterwards by the caller.
			if (object != null) {
				MessageFieldNode node = m_messageBuilder.createObjectNode(m_nodeFactory, object, true);
				return MessageFieldConversionUtils.createMessageField(node);
			} else {
				return new MessageField();
			}
		}
	} // proxyCallbackHandler
}
