/*
 * Reads the ID, display name and location from the config once, when the source is constructed.
 * getURI resolves the location on each call against the project's root held by
 * StaticSchemaProvider, so a root set later still applies. refreshSchema creates an empty schema
 * named by the ID and hands it, with the URI, to the subclass's build.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.identity.IdentityProvider;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * A schema read from a file or URL that the source's config names. The config holds the source's
 * "id", its "displayname" and the "uri"; a relative URI is taken from the project's root.
 */
public abstract class URISchemaSource extends AbstractSchemaSource {

	public static final String ID = "id";
	public static final String DISPLAY_NAME = "displayname";
	public static final String LOCATION = "uri";

	private final String m_displayName;
	private final String m_location;
	private final IdentityProvider m_identityProvider;
	private final SchemaType m_type;

	protected URISchemaSource(final Config config, final IdentityProvider identityProvider, final SchemaType type) {
		// A config without "id" gives the superclass a null ID.
		super(config.getString(ID, null));
		m_displayName = config.getString(DISPLAY_NAME, null);
		m_location = config.getString(LOCATION, null);
		m_identityProvider = identityProvider;
		m_type = type;
	}

	@Override
	public String getDisplayName() {
		return m_displayName != null ? m_displayName : getID();
	}

	@Override
	public SchemaType getType() {
		return m_type;
	}

	public IdentityProvider getIdentityProvider() {
		return m_identityProvider;
	}

	@Override
	public LocationType getSourceType() {
		final URI uri = getURI();
		final String scheme = uri == null ? null : uri.getScheme();
		// Any scheme beginning "http", such as http or https, counts as a URL; a missing location
		// or any other scheme counts as a file.
		return scheme != null && scheme.startsWith("http") ? LocationType.URL : LocationType.FILE;
	}

	/** @return the location, resolved against the project's root when it is relative */
	@Override
	public URI getURI() {
		// A null or empty location gives null, which makes refreshSchema throw.
		if (m_location == null || m_location.isEmpty()) {
			return null;
		}
		final URI uri = toURI(m_location);
		final URI base = StaticSchemaProvider.getRelativeURI();
		// With base file:/proj/ and location "schemas/a.xsd" the result is
		// file:/proj/schemas/a.xsd; relative locations stay relative while no base is set.
		return uri.isAbsolute() || base == null ? uri : base.resolve(uri);
	}

	private static URI toURI(final String location) {
		// Backslashes become slashes so that Windows paths parse.
		final String path = location.replace('\\', '/');
		try {
			// "C:\dir\a.xsd" becomes "C:/dir/a.xsd" and then a file URI with path "/C:/dir/a.xsd";
			// the multi-argument constructor quotes characters that are illegal in a URI.
			if (path.matches("[a-zA-Z]:(/.*)?")) {
				return new URI("file", null, "/" + path, null);
			}
			try {
				// Only spaces are encoded here; any other illegal character falls through to the
				// quoting constructors below.
				return new URI(path.replace(" ", "%20"));
			} catch (final URISyntaxException e) {
				final int colon = path.indexOf(':');
				// A prefix of at least two letters or digits that starts with a letter is taken as
				// a scheme, and the constructor quotes the rest. Any other text becomes a relative
				// path.
				if (colon > 1 && path.substring(0, colon).matches("[a-zA-Z][a-zA-Z0-9+.-]*")) {
					return new URI(path.substring(0, colon), path.substring(colon + 1), null);
				}
				return new URI(null, null, path, null);
			}
		} catch (final URISyntaxException e) {
			// Callers see an unchecked exception for a location that cannot form a URI in any of
			// these ways.
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	@Override
	protected Schema refreshSchema(final SchemaWarningHandler handler) throws Exception {
		final URI uri = getURI();
		if (uri == null) {
			throw new IllegalStateException("No location for schema " + getDisplayName());
		}
		final Schema schema = SchemaElementFactory.createSchema();
		// The schema is named by the source's ID, not by its display name.
		schema.setName(getID());
		build(schema, uri, handler);
		return schema;
	}

	/** Fills the schema from what the URI holds. */
	protected abstract void build(Schema schema, URI uri, SchemaWarningHandler warningHandler) throws Exception;
}
