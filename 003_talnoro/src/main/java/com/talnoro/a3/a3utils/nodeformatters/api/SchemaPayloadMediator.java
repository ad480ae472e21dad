package com.talnoro.a3.a3utils.nodeformatters.api;

import com.talnoro.a3.a3utils.PayloadMediator;
import com.talnoro.type.Type;

/**
 * A payload nested in a root of a schema: a field whose content is itself a message in a format
 * of its own. It names the field's content type and finds the field in a message of the root.
 */
public interface SchemaPayloadMediator extends PayloadMediator {

	/** @return the type of the nested payload's content */
	Type getCompileType();

	/** @return the name that lists show for the nested payload */
	String getDisplayName();
}
