/*
 * Implements each method it declares by passing the call and its arguments to the provider that
 * delegate() returns, and returns its result unchanged. A subclass supplies delegate() and
 * overrides only the calls it wants to change; the rest keep the delegate's behaviour, including
 * its registry, listeners and events. Events that a DefaultSchemaProvider delegate fires name the
 * delegate, not this wrapper, as their source.
 */
package com.talnoro.schema;

import java.util.Collection;
import java.util.List;

/** A schema provider that passes every call to another, for a subclass to change some. */
public abstract class ForwardingSchemaProvider implements SchemaProvider {

	/**
	 * Called again for each forwarded call. A null result fails with a NullPointerException, and
	 * returning this recurses without end.
	 */
	protected abstract SchemaProvider delegate();

	@Override
	public void addSource(final SchemaSource source) {
		delegate().addSource(source);
	}

	@Override
	public SchemaSource removeSource(final String sourceID) {
		return delegate().removeSource(sourceID);
	}

	@Override
	public SchemaSource getSource(final String sourceID) {
		return delegate().getSource(sourceID);
	}

	@Override
	public Collection<SchemaSource> getSources() {
		return delegate().getSources();
	}

	@Override
	public SchemaSource getSourceForSchemaName(final String schemaName) {
		return delegate().getSourceForSchemaName(schemaName);
	}

	@Override
	public SchemaSource getSourceBySchema(final String schemaName) {
		// Forwarded as its own call, so an override of getSourceForSchemaName here does not change
		// this method; the delegate answers it.
		return delegate().getSourceBySchema(schemaName);
	}

	@Override
	public List<SchemaSource> getSourcesOfSchemaType(final SchemaType type) {
		return delegate().getSourcesOfSchemaType(type);
	}

	@Override
	public List<String> getSourceIdsOfSchemaType(final SchemaType type) {
		return delegate().getSourceIdsOfSchemaType(type);
	}

	@Override
	public Schema getSchema(final String schemaName) {
		// The one-argument form is forwarded separately, so overriding the two-argument form here
		// does not reach callers of this one.
		return delegate().getSchema(schemaName);
	}

	@Override
	public Schema getSchema(final String schemaName, final SchemaWarningHandler warningHandler) {
		return delegate().getSchema(schemaName, warningHandler);
	}

	@Override
	public boolean isSchemaAvailable(final String sourceID) {
		return delegate().isSchemaAvailable(sourceID);
	}

	@Override
	public List<String> getSchemasBySource(final String sourceID) {
		return delegate().getSchemasBySource(sourceID);
	}

	@Override
	public List<String> getSchemasOfType(final SchemaType type) {
		return delegate().getSchemasOfType(type);
	}

	@Override
	public void removeSchema(final String schemaName) {
		delegate().removeSchema(schemaName);
	}

	@Override
	public void clear() {
		// Clears the delegate's sources and schemas, which every other wrapper of the same
		// delegate shares.
		delegate().clear();
	}

	@Override
	public void addSchemaTypePlugin(final SchemaTypePlugin plugin) {
		delegate().addSchemaTypePlugin(plugin);
	}

	@Override
	public SchemaTypeDescriptor getSchemaTypeDescriptor(final SchemaType type) {
		return delegate().getSchemaTypeDescriptor(type);
	}

	@Override
	public List<SchemaType> getSubSchemaTypes(final SchemaType type) {
		return delegate().getSubSchemaTypes(type);
	}

	@Override
	public void addSchemaProviderListener(final SchemaProviderListener listener) {
		// The listener registers with the delegate and hears the events that the delegate fires.
		delegate().addSchemaProviderListener(listener);
	}

	@Override
	public void removeSchemaProviderListener(final SchemaProviderListener listener) {
		delegate().removeSchemaProviderListener(listener);
	}

	@Override
	public List<SchemaType> getSchemaTypes(final String[] compileTypeIDs) {
		return delegate().getSchemaTypes(compileTypeIDs);
	}
}
