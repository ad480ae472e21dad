/*
 * Builds a new HTTP-backed schema provider on each call, with no URL set yet.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaProviderFactory;

public class HTTPSchemaProviderFactory implements SchemaProviderFactory
{

	public synchronized SchemaProvider create() {
		return new HTTPSchemaProvider();
	}

}
