package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;

/**
 * How the nodes of a message are built from a schema: which optional parts are included, how deep
 * the tree goes, how many of each field, and how the expected values are compared.
 */
public interface MessageFieldNodeSettings {

	/** The occurrences of a node that the settings leave to the schema. */
	int SCHEMA_OCCURRENCES = -1;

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

	boolean isIncludeTextNodes();

	boolean isIncludeOptionalFields();

	boolean isAnyOrder();

	boolean isIgnoreMissing();

	boolean isIgnoreAdditional();

	boolean isEnableTimeBasedValidation();

	/** @return true when the values of the schema (fixed or default) are set on the nodes */
	boolean isAlsoSetValue();

	/** @return how many levels of the schema are built */
	int getMaxDepth();

	/** @return how many optional fields are built at most */
	int getMaxOptionalFields();

	/** @return true when the user is told that the optional field limit cut the tree short */
	boolean showOptionalFieldLimitWarning();

	/** @return how many nodes of the child to build under the parent, or {@link #SCHEMA_OCCURRENCES} */
	int getOverridingOccurences(MessageFieldNode parent, AssocDef child);

	/** @return the expression that the node gets instead of the schema's, or null */
	Object getOverridingExpression(MessageFieldNode node);

	/** Sets the path of the schema element that the nodes built start from. */
	void setSchemaPathPrefix(String schemaPathPrefix);

	/** Sets up the nodes just built, before their children. */
	void applySettingsInitially(MessageFieldNode node);

	/** Sets up the nodes once the whole tree is built. */
	void applySettingsFinally(MessageFieldNode node);

	/** Told when a part of the schema could not be built. */
	void handleException(FactoryException e);
}
