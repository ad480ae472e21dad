/*
 * Settings for message field nodes that start from an existing settings object and let a schema's
 * properties override six of its flags. The result is fixed in a DefaultMessageFieldNodeSettings
 * that delegate() hands to the forwarding base class.
 */
package com.talnoro.ghTester.resources.gui.messageactioneditor;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;

public class SchemaBasedMessageNodeSettings extends ForwardingMessageFieldNodeSettings
{
	private final MessageFieldNodeSettings m_impl;

	public SchemaBasedMessageNodeSettings( com.talnoro.a3.a3utils.MessageFieldNodeSettings existingImpl, Schema schema )
	{
        boolean anyOrder = existingImpl.isAnyOrder();
        boolean timeBased = existingImpl.isEnableTimeBasedValidation();
        boolean ignoreExtra = existingImpl.isIgnoreAdditional();
        boolean ignoreMissing = existingImpl.isIgnoreMissing();
        boolean includeOptional = existingImpl.isIncludeOptionalFields();
        boolean includeTextNodes = existingImpl.isIncludeTextNodes();
        // A null schema keeps all six values from existingImpl. Each recognised property name
        // replaces one flag, unknown names are ignored, and a later duplicate wins.
        // Boolean.valueOf gives true only for "true" in any letter case, so any other value, null
        // included, sets the flag to false.
        if (schema != null) {
            for (SchemaProperty property : schema.getProperties()) {
            	if ("anyOrder".equals(property.getName())) {
            		anyOrder = Boolean.valueOf(property.getValue());
            	} else if ("validate.timeBasedFields".equals(property.getName())) {
            		timeBased = Boolean.valueOf(property.getValue());
            	} else if ("ignoreExtra".equals(property.getName())) {
            		ignoreExtra = Boolean.valueOf(property.getValue());
            	} else if ("ignoreNonPresent".equals(property.getName())) {
            		ignoreMissing = Boolean.valueOf(property.getValue());
            	} else if ("schema.utils.includeOptionalFields".equals(property.getName())) {
            		includeOptional = Boolean.valueOf(property.getValue());
            	} else if ("schema.utils.includeTextNodes".equals(property.getName())) {
            		includeTextNodes = Boolean.valueOf(property.getValue());
            	}
            }
        }
		// Built once at construction from copied booleans, so later changes to existingImpl or the
		// schema are not seen. The argument order here differs from the order of the reads above.
		m_impl = new DefaultMessageFieldNodeSettings(includeTextNodes, includeOptional, anyOrder, 
        		ignoreMissing, ignoreExtra, timeBased);
	}

	@Override
	protected MessageFieldNodeSettings delegate()
	{
		return m_impl;
	}
}
