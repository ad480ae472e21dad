package com.talnoro.utils;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Keeps XML parsing local: entities in files are read as usual, while entities on the network
 * (such as a remote DTD) resolve to nothing instead of being fetched.
 */
public class FileLocalisingEntityReolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(final String publicId, final String systemId) {
		if (systemId == null || systemId.startsWith("file:") || !systemId.contains(":")) {
			return null;
		}
		final InputSource empty = new InputSource(new StringReader(""));
		empty.setSystemId(systemId);
		return empty;
	}
}
