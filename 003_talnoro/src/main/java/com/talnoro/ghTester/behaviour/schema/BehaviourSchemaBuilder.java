/*
 * Builds a schema for one behaviour template from the events it declares. addEvents pairs each
 * event with a method of the template's callback interface, and each pair adds one root and one
 * definition. build then adds class definitions for the parameter types collected on the way and
 * returns the schema. build must come after addEvents, because the collected class names are only
 * read there.
 */
package com.talnoro.ghTester.behaviour.schema;

import com.talnoro.a3.javaobject.utils.InterfaceBeanAccessorFactory;
import com.talnoro.a3.javaobject.utils.JavaClassSchemaDefinitionCreator;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.Parameter;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class BehaviourSchemaBuilder {

	// The schema being built
	private final Schema m_schema;

	// The class loader to use to instantiate classes
	private final ClassLoader m_classLoader;

	// The java class name of each encounted aggregate type
	private final Set<String> m_encounteredClasses = new HashSet<String>();

	BehaviourSchemaBuilder(final String id, final ClassLoader classLoader) {
		m_classLoader = classLoader;
		m_schema = SchemaElementFactory.createSchema();
		m_schema.setName(id);
	}

	/**
	 * The loop stops at the first method with a matching name and the same parameter count. For
	 * example, an event "onOrder" with two parameters skips onOrder(String) and takes
	 * onOrder(String, int). If two overloads share that count, the winner depends on the order
	 * returned by getMethods, and the JDK does not define that order.
	 */
	public void addEvents(final BehaviourTemplate template) {

		Method[] cbMethods = template.getCallbackInterface().getMethods();
		for (final com.talnoro.ghTester.behaviour.Method.Event e : template.getEvents()) {
			final List<Parameter> eParams = e.getParameters();

			boolean methodFound = false;
			for (int i = 0; !methodFound && i < cbMethods.length; i++) {

				final java.lang.reflect.Method m = cbMethods[i];
				final Class<?>[] mParamTypes = m.getParameterTypes();

				if (m.getName().equals(e.getName()) && eParams.size() == mParamTypes.length) {
					addEventRoot(m.getName());
					addEventDefinition(m.getName(), e.getParameters(), mParamTypes);
					methodFound = true;
				}
			}

			// An event with no match adds nothing to the schema and is only logged.
			if (!methodFound) {
				Logger.getLogger(getClass().getName()).severe(template.getType() + ": No signature match found for: " + e.getName());
			}
		}
	}

	public Schema build() {
		final JavaClassSchemaDefinitionCreator jcsdc = JavaClassSchemaDefinitionCreator.create(m_schema);

		jcsdc.addClassDefinitions(m_encounteredClasses, m_classLoader, new InterfaceBeanAccessorFactory());
		return m_schema;
	}

	/**
	 * Every root is created from its event's name, but every root is then named "Event".
	 */
	private void addEventRoot(final String eventName) {
		final Root r = SchemaElementFactory.createRoot(eventName);
		r.setName("Event");
		m_schema.getRoots().addChild(r);
	}

	/**
	 * parameters.get(i) is safe only because addEvents checks that the event's parameter count
	 * equals the method's parameter count.
	 */
	private void addEventDefinition(final String eventName, final List<Parameter> parameters, final Class<?>[] parameterTypes) {
		final Definition d = createEventDefinition(eventName);

		for (int i = 0; i < parameterTypes.length; i++) {
			d.addChild(createEventFieldAssocDef(parameters.get(i), parameterTypes[i]));
		}

		m_schema.getDefinitions().addChild(d);
	}

	private AssocDef createEventFieldAssocDef(final Parameter parameter, final Class<?> type) {

		final AssocDef ad = SchemaElementFactory.createAssocDef();

		// The raw class name becomes the meta type, and the converted name from
		// JavaClassSchemaDefinitionCreator becomes the ID.
		final String rawTypeName = type.getName();
		final String typeName = JavaClassSchemaDefinitionCreator.getType(rawTypeName);

		ad.setID(typeName);
		// This is a reference comparison. The class is recorded for build only when getType hands
		// back the very String object it was given.
		if (typeName == rawTypeName) {
			m_encounteredClasses.add(typeName);
		}
		ad.setIDFixed(true);

		ad.setName(parameter.getName());
		ad.setNameFixed(true);

		ad.setMetaType(rawTypeName);

		return ad;
	}

	/**
	 * The definition uses the event name as its name, its ID and its meta type, which ties it to
	 * the root created by addEventRoot.
	 */
	private Definition createEventDefinition(final String eventName) {
		Definition definition = SchemaElementFactory.createDefinition();
		definition.setName(eventName);
		definition.setNameFixed(true);
		definition.setID(eventName);
		definition.setMinChild(0);
		definition.setMaxChild(-1);
		definition.setNameFixed(true);
		definition.setMetaType(eventName);
		return definition;
	}
}
