package com.talnoro.a3.a3utils;

import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * Settings that build only the required parts of a schema, to the default depth, with the schema's
 * occurrences and contents, compare in order and strictly, and leave the actions of a new tree as
 * they are; a subclass overrides what it changes.
 */
public abstract class AbstractMessageFieldNodeSettings implements com.talnoro.schema.mapping.MessageFieldNodeSettings {

	/** The depth that the workspace builds to unless its preferences say otherwise. */
	public static final int DEFAULT_MAX_DEPTH = 6;

	private String m_schemaPathPrefix = "";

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
	public int getMaxDepth() {
		return DEFAULT_MAX_DEPTH;
	}

	/** No limit. */
	@Override
	public int getMaxOptionalFields() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean showOptionalFieldLimitWarning() {
		return false;
	}

	@Override
	public boolean isAlsoSetValue() {
		return false;
	}

	@Override
	public int getOverridingOccurences(final AssocDef intendedAD, final Provider<String> nodePath) {
		return SCHEMA_OCCURRENCES;
	}

	/** Asks {@link #getOverridingOccurences(AssocDef, Provider)} with the path of the node, prefixed. */
	@Override
	public int getOverridingOccurences(final MessageFieldNode parent, final AssocDef child) {
		final Provider<String> path = MessageFieldNodeFactory.getPathForAssocDef(parent, child);
		return getOverridingOccurences(child, () -> m_schemaPathPrefix + path.get());
	}

	@Override
	public Object getOverridingExpression(final MessageFieldNode node) {
		return null;
	}

	@Override
	public void setSchemaPathPrefix(final String schemaPathPrefix) {
		m_schemaPathPrefix = schemaPathPrefix == null ? "" : schemaPathPrefix;
	}

	@Override
	public void applySettingsInitially(final MessageFieldNode node) {
	}

	@Override
	public void applySettingsFinally(final MessageFieldNode node) {
	}

	@Override
	public void handleException(final com.talnoro.schema.mapping.MessageFieldNodeSettings.FactoryException e) {
	}
}
