/*
 * Forwards every settings call to whatever delegate() returns, and a subclass supplies the
 * delegate and overrides what it changes. Most members pass straight through. The two last-pass
 * members first check whether the delegate implements the mapping-package settings interface and
 * otherwise do nothing.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;

/**
 * Settings that hand each call on to other settings; a subclass overrides what it changes.
 */
public abstract class ForwardingMessageFieldNodeSettings implements com.talnoro.schema.mapping.MessageFieldNodeSettings {

	/**
	 * Called on every forwarded call rather than cached, so a subclass may swap delegates; a null
	 * return fails on the first call.
	 */
	protected abstract MessageFieldNodeSettings delegate();

	@Override
	public boolean isIncludeTextNodes() {
		return delegate().isIncludeTextNodes();
	}

	@Override
	public boolean isIncludeOptionalFields() {
		return delegate().isIncludeOptionalFields();
	}

	@Override
	public boolean isAnyOrder() {
		return delegate().isAnyOrder();
	}

	@Override
	public boolean isIgnoreMissing() {
		return delegate().isIgnoreMissing();
	}

	@Override
	public boolean isIgnoreAdditional() {
		return delegate().isIgnoreAdditional();
	}

	@Override
	public boolean isEnableTimeBasedValidation() {
		return delegate().isEnableTimeBasedValidation();
	}

	@Override
	public int getMaxDepth() {
		return delegate().getMaxDepth();
	}

	@Override
	public int getMaxOptionalFields() {
		return delegate().getMaxOptionalFields();
	}

	@Override
	public boolean showOptionalFieldLimitWarning() {
		return delegate().showOptionalFieldLimitWarning();
	}

	@Override
	public boolean isAlsoSetValue() {
		return delegate().isAlsoSetValue();
	}

	@Override
	public int getOverridingOccurences(final AssocDef intendedAD, final Provider<String> nodePath) {
		return delegate().getOverridingOccurences(intendedAD, nodePath);
	}

	@Override
	public int getOverridingOccurences(final MessageFieldNode parent, final AssocDef child) {
		return delegate().getOverridingOccurences(parent, child);
	}

	@Override
	public Object getOverridingExpression(final MessageFieldNode node) {
		return delegate().getOverridingExpression(node);
	}

	/**
	 * Forwarded, so it changes the delegate's state, which any other wrapper of the same delegate
	 * will also see.
	 */
	@Override
	public void setSchemaPathPrefix(final String schemaPathPrefix) {
		delegate().setSchemaPathPrefix(schemaPathPrefix);
	}

	/**
	 * DataModelSchemaRulesMessageFieldNodeSettings calls this first and then adjusts the nodes, so
	 * the delegate's initial settings are in place before its own pass.
	 */
	@Override
	public void applySettingsInitially(final MessageFieldNode node) {
		delegate().applySettingsInitially(node);
	}

	/** Hands on to the delegate where it takes part in the node factory's last pass. */
	@Override
	public void applySettingsFinally(final MessageFieldNode node) {
		if (delegate() instanceof com.talnoro.schema.mapping.MessageFieldNodeSettings d) {
			d.applySettingsFinally(node);
		}
	}

	/**
	 * A delegate outside the mapping interface never sees the exception: it is dropped here, not
	 * rethrown.
	 */
	@Override
	public void handleException(final com.talnoro.schema.mapping.MessageFieldNodeSettings.FactoryException e) {
		if (delegate() instanceof com.talnoro.schema.mapping.MessageFieldNodeSettings d) {
			d.handleException(e);
		}
	}
}
