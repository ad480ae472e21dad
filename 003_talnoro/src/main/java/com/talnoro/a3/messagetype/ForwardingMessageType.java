/*
 * Passes each MessageType call to the type that delegate() returns, so a subclass overrides only
 * the calls it changes and inherits the rest.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaType;

/**
 * A message type that hands every call to another; subclasses change some of them.
 */
public abstract class ForwardingMessageType implements MessageType {

	/**
	 * Called again on every forwarded call rather than cached, so the target may change between
	 * calls.
	 */
	protected abstract MessageType delegate();

	@Override
	public String getID() {
		return delegate().getID();
	}

	@Override
	public String getDisplayName() {
		return delegate().getDisplayName();
	}

	@Override
	public SchemaType[] getSchemaTypes() {
		return delegate().getSchemaTypes();
	}

	@Override
	public String getSchema(final String currentSchemaName) {
		return delegate().getSchema(currentSchemaName);
	}

	@Override
	public Root getDefaultRoot(final String schemaName) {
		return delegate().getDefaultRoot(schemaName);
	}

	@Override
	public String toString() {
		// Goes through getDisplayName, so an overriding subclass changes this text too.
		return getDisplayName();
	}
}
