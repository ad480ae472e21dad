/*
 * Registers a schema source for each behaviour template that has an implementation. For each
 * template it registers three things, in order: the message formatter, a message schema of type
 * "Behaviour", and the source itself.
 */
package com.talnoro.ghTester.behaviour.schema;

import com.talnoro.a3.a3utils.DefaultMessageSchema;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.ArrayList;
import java.util.List;

public class BehaviourSchemaSourceFactory {

	public static void registerAll(final SchemaProvider parentProvider) {
		for (final BehaviourSchemaSource ss : createAll()) {
			MessageFormatterManager.registerMessageFormatter(ss.getMessageFormatter());

			StaticSchemaProvider.registerMessageSchema(new DefaultMessageSchema(ss.getID(), ss, new SchemaType("Behaviour", null)));
			StaticSchemaProvider.registerSchemaSource(ss);
		}
	}

	private static List<BehaviourSchemaSource> createAll() {

		final List<BehaviourSchemaSource> ret = new ArrayList<BehaviourSchemaSource>();

		// Templates where hasImplementation is false get no source, so they never reach the
		// registrations in registerAll.
		for (final BehaviourTemplate template : BehaviourTemplates.getInstances().values()) {
			if (template.hasImplementation()) {
				ret.add(new BehaviourSchemaSource(template));
			}
		}

		return ret;
	}
}
