package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * How the nodes of a message are built from a schema (see the settings it extends), with what the
 * node factory adds: the last pass over the tree, and the parts that could not be built.
 */
public interface MessageFieldNodeSettings extends com.talnoro.a3.a3utils.MessageFieldNodeSettings {

	/** A part of the schema could not be built into nodes. */
	class FactoryException extends Exception {
		private static final long serialVersionUID = 1L;

		public FactoryException(final String message) {
			super(message);
		}

		public FactoryException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Settings that build only what the schema requires: no optional fields or text nodes, the
	 * schema's occurrences, no depth limit, and strict, ordered comparison.
	 */
	MessageFieldNodeSettings NONE = new MessageFieldNodeSettings() {
		@Override
		public boolean isIncludeTextNodes() {
			return false;
		}

		@Override
		public boolean isIncludeOptionalFields() {
			return false;
		}

		@Override
		public boolean isAnyOrder() {
			return false;
		}

		@Override
		public boolean isIgnoreMissing() {
			return false;
		}

		@Override
		public boolean isIgnoreAdditional() {
			return false;
		}

		@Override
		public boolean isEnableTimeBasedValidation() {
			return false;
		}

		@Override
		public boolean isAlsoSetValue() {
			return false;
		}

		@Override
		public int getMaxDepth() {
			return Integer.MAX_VALUE;
		}

		@Override
		public int getMaxOptionalFields() {
			return 0;
		}

		@Override
		public boolean showOptionalFieldLimitWarning() {
			return false;
		}

		@Override
		public int getOverridingOccurences(final MessageFieldNode parent, final AssocDef child) {
			return SCHEMA_OCCURRENCES;
		}

		@Override
		public Object getOverridingExpression(final MessageFieldNode node) {
			return null;
		}

		@Override
		public void setSchemaPathPrefix(final String schemaPathPrefix) {
		}

		@Override
		public void applySettingsInitially(final MessageFieldNode node) {
		}

		@Override
		public void applySettingsFinally(final MessageFieldNode node) {
		}

		@Override
		public void handleException(final FactoryException e) {
		}
	};

	/** The path form is left to the schema, unless the settings say otherwise. */
	@Override
	default int getOverridingOccurences(final AssocDef intendedAD, final Provider<String> nodePath) {
		return SCHEMA_OCCURRENCES;
	}

	/** Sets up the nodes once the whole tree is built. */
	void applySettingsFinally(MessageFieldNode node);

	/** Told when a part of the schema could not be built. */
	void handleException(FactoryException e);
}
