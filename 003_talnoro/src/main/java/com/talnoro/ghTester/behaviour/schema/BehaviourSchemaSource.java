/*
 * Exposes one behaviour template as a schema source, using the template's type as the source ID.
 * On each refresh it looks up the template by that ID and rebuilds the schema with
 * BehaviourSchemaBuilder. A nested formatter reports the "Behaviour" compiled type under the same
 * ID.
 */
package com.talnoro.ghTester.behaviour.schema;

import com.talnoro.a3.a3core.AbstractMessageFormatter;
import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.ghTester.behaviour.BehaviourTemplate;
import com.talnoro.ghTester.behaviour.BehaviourTemplates;
import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

public class BehaviourSchemaSource extends AbstractSchemaSource {

	BehaviourSchemaSource(final BehaviourTemplate behaviourTemplate) {
		super(behaviourTemplate.getType());
	}

	@Override
	public final SchemaType getType() {
		return new SchemaType(getID(), getDisplayName());
	}

	@Override
	protected Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
		return buildSchema();
	}

	@Override
	public String convertMetaType(final String metaInfo) {
		return null;
	}

	/**
	 * The ID must still be registered in BehaviourTemplates, because the looked-up template is
	 * used without a check. The callback interface's class loader is passed on so that build can
	 * load the parameter classes.
	 */
	private Schema buildSchema() {
		final BehaviourTemplate template = BehaviourTemplates.getInstances().get(getID());
		final BehaviourSchemaBuilder bsb = new BehaviourSchemaBuilder(getID(), template.getCallbackInterface().getClassLoader());
		bsb.addEvents(template);
		return bsb.build();
	}

	/**
	 * Each call returns a new formatter.
	 */
	@Override
	public MessageFormatter getMessageFormatter() {
		return new BehaviourFormatter(getID());
	}

	class BehaviourFormatter extends AbstractMessageFormatter {
        private final String m_id;

        public BehaviourFormatter(final String id) {
        	m_id = id;
        }

    	@Override
        public String getCompiledType() {
        	return "Behaviour";
        }

        @Override
        public String getDescription() {
        	return "Behaviour";
        }

    	@Override
        public String getID() {
    		return m_id;
        }

	}
}
