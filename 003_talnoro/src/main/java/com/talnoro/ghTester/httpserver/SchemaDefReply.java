/*
 * Serialises the schema named by the request's "name" parameter to XML and returns it as encoded
 * text, or a 404 with no body when the provider has no such schema.
 */
package com.talnoro.ghTester.httpserver;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.utils.systemproperties.XMLEncoding;
import com.talnoro.webserver.Reply;
import com.talnoro.webserver.URLUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class SchemaDefReply extends Reply {
	private SimpleXMLConfig m_schemaConfig;

	public SchemaDefReply(final SchemaProvider schemaProvider, final Map params) {
		// The name arrives URL-escaped in the query string and is unescaped before lookup.
		final String schemaName = URLUtils.unescapeURL((String) params.get("name"));
		final Schema schema = schemaProvider.getSchema(schemaName);

		if (schema != null) {
			m_schemaConfig = new SimpleXMLConfig();
			// The schema is serialised up front, so sendBody only writes the prepared text.
			Schema.saveState(schema, m_schemaConfig);
			setResponseCode(200);
		} else {
			setResponseCode(404);
		}
	}

	@Override
	public void sendBody(final OutputStream os) throws IOException {
		// Null only in the 404 case, which then sends headers alone.
		if (m_schemaConfig != null) {
			final String strSchema = m_schemaConfig.toString();
			os.write(strSchema.getBytes(XMLEncoding.getEncoding()));
		}
	}
}
