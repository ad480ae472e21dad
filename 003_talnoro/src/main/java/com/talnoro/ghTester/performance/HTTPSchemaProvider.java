/*
 * Serves schemas by name, first from the inherited provider and otherwise by fetching a schema
 * definition over HTTP. The fetched schema is stored with addSchema and then read back from the
 * schema registry. Source IDs that the parent cannot resolve get a placeholder source that is
 * registered on first lookup. setURL must be called before the first fetch, because fetch URLs are
 * built from the prefix it stores.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaExtractor;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class HTTPSchemaProvider extends DefaultSchemaProvider{

	/**
	 * Holds names whose fetch has already been attempted. Each key maps to itself, so the map
	 * works as a set that is safe for concurrent reads in getSchema.
	 */
	private final ConcurrentHashMap<String, String> m_cachedSchemas = new ConcurrentHashMap<String, String>();
	private String m_schemaRequestURL;

	
	@Override
	public SchemaSource getSource(String sourceID) {
		if (sourceID == null) return null;
		
		SchemaSource ret = super.getSource(sourceID);
		if (ret != null) return ret;
		// Registered so that later lookups for the same ID are answered by super.getSource and
		// return this same placeholder.
		ret = new DummySchemaSource(sourceID);
		addSource(ret);
		return ret;
	}

	@Override
	public SchemaSource getSourceForSchemaName(String name) {
		return getSource(X_getSourceIdForSchemaName(name));
	}
	
	private final String X_getSourceIdForSchemaName(String name) {
		if (name == null) {
			return null;
		}
		// check if the name mapped to a source ID
		String ret = getSchemaRegistry().getSourceIdForSchemaName(name);
		if (ret != null) return ret;
		// With no registry mapping, a name containing at least two colons, such as "a:b:c", is
		// used as its own source ID; any other name yields null.
		if (Pattern.matches(".*:.*:.*", name)) {
			ret = name;
		}		
		return ret;
	}
	
	@Override
	public Schema getSchema(String name, SchemaWarningHandler warningHandler) {
		if (name == null) {
			return null;
		}
		
		Schema sc = super.getSchema(name, warningHandler);
		if (sc != null) return sc;
		
		// This check is made without the lock, so most calls skip synchronisation; X_cacheSchema
		// checks again under the lock.
		if (!m_cachedSchemas.containsKey(name)) {			
			X_cacheSchema(name);
		}		
		return getSchemaRegistry().getSchema(name);
	}

	public void setURL(String url) {
		// For example, "base/" becomes "base/SchemaDef?name=", and the schema name is appended
		// later.
		m_schemaRequestURL = url + "SchemaDef?name=";
	}

	private synchronized void X_cacheSchema(String schemaName){
		if (m_cachedSchemas.containsKey(schemaName)) {
			return;
		}
		
		System.out.println("Cache Schema: " + schemaName);
		Schema schema = null;
		try {
			// The name is marked before the fetch, so a name whose fetch fails is not requested
			// again.
			m_cachedSchemas.put(schemaName, schemaName);
			
			// Only spaces are percent-encoded: "my schema" becomes "my%20schema".
			URL schemaURL = new URL(m_schemaRequestURL + schemaName.replaceAll(" ", "%20"));
			SchemaExtractor se = new SchemaExtractor(schemaURL);
			// The extractor is scheduled and then joined, so this thread waits for the fetch to
			// finish while holding the provider's lock.
			se.schedule();
			se.join();
			schema = se.getSchema();
			
			addSchema(X_getSourceIdForSchemaName(schemaName), schema);
		} catch (MalformedURLException e) {
		} catch (InterruptedException e) {
			// The interrupt flag is restored because join consumed it; the name stays marked as
			// cached.
			Thread.currentThread().interrupt();
		}
	}
}
