/*
 * Turns a schema source into a chain of tree nodes by building a slash-separated path for it and
 * making one node per segment. URL and UDDI sources are grouped under a root token and then host,
 * path and fragment. Inline sources go under the internal schema folder. File sources go under
 * external-file or project-file folders depending on whether they lie inside the project root.
 * When no location can be worked out, the source falls back to its grouping path, or else to the
 * unconfigured schema folder.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.url.GhtUrlStreamHandlerService;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.stringparser.RegExStringParser;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.net.IDNUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class LocationSchemaNodeFactory implements SchemaNodeFactory{
	
	private final static String UNTITLED_SCHEMA_NAME = GHMessages.LocationSchemaNodeFactory_untitledSchemaName;
	/**
	 * Appended to inline display names so the last segment looks like a file name.
	 */
	private final static String DUMMY_SCHEMA_EXTENSTION = ".dummyExt"; //$NON-NLS-1$
	/**
	 * These three types are matched in getPathFromFileURISource so that their display name is used
	 * as the path instead of their URI.
	 */
	private final static SchemaType RECORD_LAYOUT_TYPE = new SchemaType("Record Layout", GHMessages.LocationSchemaNodeFactory_recordLayoutSchemaTypeDisplayName); //$NON-NLS-1$ 
	private final static SchemaType FILE_SCHEMA_TYPE = new SchemaType("File Schema", GHMessages.LocationSchemaNodeFactory_fileSchemaSchemaTypeDisplayName); //$NON-NLS-1$
	private final static SchemaType URL_SCHEMA_TYPE = new SchemaType("URL", GHMessages.LocationSchemaNodeFactory_urlSchemaTypeDisplayName); //$NON-NLS-1$ 

	private final static String EXTERNAL_FILE = GHMessages.LocationSchemaNodeFactory_fileExternal;
	private final static String PROJECT_FILE = GHMessages.LocationSchemaNodeFactory_filesProject;
	private final static String URL = GHMessages.LocationSchemaNodeFactory_urls;
	
	@Override
	public SchemaNode[] createNode(ModelParams params, SchemaSource source) {
		
		// The project root's location is the base against which file URIs are made relative.
		final URI baseUri = params.getProject().getRoot().getLocationURI();
		List<String> pathItems = buildPathItems(params, source, baseUri);
		
		if (pathItems.isEmpty()){
			return null;
		}
		SchemaNode[] nodes = new SchemaNode[pathItems.size()];
		
		// Each node's parent path is the slash-joined chain of segments before it. For items
		// ["A","b","c.xsd"], the parent paths are "/", "/A/" and "/A/b/", and only the "c.xsd"
		// node gets the source ID.
		StringBuilder builder = new StringBuilder("/");
		for (int i = 0; i < pathItems.size(); i++) {
			String pathItem = pathItems.get(i);
			
			SchemaNode node = new SchemaNode();
			node.setParentPath(builder.toString());
			node.setName(pathItem);
			
			builder.append(pathItem);
			builder.append("/"); //$NON-NLS-1$
			
			// only add the source ID to the last item...
			if (i == pathItems.size() - 1){
				node.setSchemaId(source.getID());
			}
			
			nodes[i] = node;
		}
		return nodes;
	}

	protected List<String> buildPathItems(ModelParams params, SchemaSource source, URI baseUri) {
		String path = buildPath(params, source, baseUri);
		// Splitting on "/" turns the path into one item per folder level; overriding this method
		// changes how the tree is grouped while keeping node creation in createNode.
		return Arrays.asList(path.split("/")); //$NON-NLS-1$
	}	
	
	private String buildPath(ModelParams params, SchemaSource source, URI baseUri) {
		switch (source.getSourceType()) {
		case URL:
		case UDDI:
			return fromUri(params, source, baseUri);

		case INLINE:
			String displayName = source.getDisplayName();
			if (displayName == null) {
				displayName = UNTITLED_SCHEMA_NAME;
			}
			
			return INTERNAL_SCHEMA_PATH + displayName + DUMMY_SCHEMA_EXTENSTION;

		default:
			return fromFilePath(source, baseUri, params);
		}
	}

	private String fromUri(ModelParams params, SchemaSource source, URI baseUri) {
		// A URL-typed source whose URI uses the file scheme is grouped like a file, not by host.
		if (isFileUri(source)) {
			return fromFilePath(source, baseUri, params);
		} else {
			String path = getPathFromURLSource(params, source);
			if (path != null) {
				return path;
			} else {
				return baseUri.toString();
			}
		}
	}

	private boolean isFileUri(SchemaSource source) {
		if (source.getURI() != null && "file".equalsIgnoreCase(source.getURI().getScheme())) { //$NON-NLS-1$
			return true;
		} else {
			return false;
		}
	}

	private String fromFilePath(SchemaSource source, URI baseUri, ModelParams params) {
		String path = null;
		// Any failure here, such as a source with no URI, is dropped so that the grouping-path and
		// unconfigured fallbacks below still give the source a place.
		try {
			path = getPathFromFileURISource(params, baseUri, source);
		} catch (Exception e) {
			// do nothing ...
		}

		if (path == null && source.getGroupingPath() != null) {
			// The grouping path is joined to the display name with no separator added, so it must
			// already end with "/" for the name to become its own segment.
			path = source.getGroupingPath() + source.getDisplayName();
		} 

		if (path == null) {
			String displayName = source.getDisplayName();
			path = UNCONFIGURED_SCHEMA_PATH + (displayName == null ? UNTITLED_SCHEMA_NAME : displayName);
		}

		return path;


	}

	protected String getPathFromURLSource(final ModelParams params, SchemaSource source) {
		return getPathFromURL(params, source.getURI(), URL);
	}

	/**
	 * Creates a path for the given URI. The first component is the given root
	 * path token, followed by the host name (or the scheme if there is no host),
	 * then the path segments and the fragment.
	 * 
	 * @param params 
	 * 		the model parameters
	 * @param uri 
	 * 		a URI
	 * @param pathTokens 
	 * 		token to use for the top-level path component
	 * @return 
	 * 		a path for the URI, or null if the URI is null.
	 */
	protected final String getPathFromURL(final ModelParams params, final URI uri, String pathTokens) {
		// Tokens are gathered in order: root token, host (or scheme), path segments and fragment.
		// For "urn:a:b" there is no host and getPath is null, so the result is "T/urn/a:b" with
		// root token T.
		final URI url = uri;

		if(url == null) {
			return null;
		}

		final List<String> tokens = new ArrayList<String>();
		tokens.add(pathTokens);

		String urlHost = url.getHost();
		if (urlHost == null || urlHost.equals("")) { //$NON-NLS-1$
			tokens.add(url.getScheme());
		} else {
			// For the ght scheme the host is an application ID, which is replaced by the matching
			// item's name; if the URL cannot be formed or no item is found, the raw host is kept.
			if("ght".equals(url.getScheme())){
				//Resolve to actual root name
				try {
					IApplicationItem sourceItem = params.getProject().getApplicationModel().getItem(GhtUrlStreamHandlerService.getApplicationID(url.toURL()));
					if(sourceItem != null) {
						urlHost = sourceItem.getName(); 
					} 
				} catch (MalformedURLException e) {
				}
			}
			tokens.add(IDNUtils.decodeHost(urlHost));
		}

		// "/x/y.xsd" splits into ["", "x", "y.xsd"]; the empty first token is removed by the loop
		// below.
		String urlPath = url.normalize().getPath();
		if (urlPath != null) {
			tokens.addAll(Arrays.asList(urlPath.split("/"))); //$NON-NLS-1$
			String urlRef = url.getFragment();
			if (urlRef != null) {
				tokens.add(urlRef);
			}
		} else {
			tokens.add(url.getSchemeSpecificPart());
		}

		// Remove blank tokens as any null values from the tokenisation above would otherwise create a
		// folder without a name (i.e. a folder called '')
		Iterator<String> i = tokens.iterator();
		while (i.hasNext()) {
			if (StringUtils.isBlank(i.next())) {
				i.remove();
			}
		}

		return StringUtils.join(tokens, "/"); //$NON-NLS-1$
	}

	/**
	 * Throws only when a source outside the three named types has no URI; fromFilePath catches
	 * this and falls back.
	 */
	protected String getPathFromFileURISource(ModelParams params, URI baseUri, SchemaSource source) throws Exception {
		String tokenisedString = null;
		if (source.getType().equals(FILE_SCHEMA_TYPE) || source.getType().equals(RECORD_LAYOUT_TYPE) || source.getType().equals(URL_SCHEMA_TYPE)) {
			tokenisedString = source.getDisplayName();
		} else {
			URI uri = source.getURI();
			if (uri == null) {
				throw new Exception("No location defined for the Schema"); //$NON-NLS-1$
			}

			// relativize returns the URI unchanged when it is not under the base, which is how
			// external files are detected below.
			URI relative = baseUri.relativize(uri);
			String normalisedString = GeneralUtils.formatURIString(relative.normalize().toString());

			if (relative.equals(uri)) {
				StringBuilder stringBuilder = new StringBuilder(EXTERNAL_FILE);
				RegExStringParser paser = new RegExStringParser(normalisedString);
				// The pattern strips an optional "file:" and the leading slashes, so the absolute
				// location becomes folders under the external-file root.
				stringBuilder.append(paser.parse("(file:)?/+(.*)", 1, 2)); //$NON-NLS-1$
				tokenisedString = stringBuilder.toString();
			} else {
				tokenisedString = PROJECT_FILE + normalisedString;
			}
		}
		return tokenisedString;
	}

}
