/*
 * Turns a schema source into a chain of tree nodes, one per segment of a location path.
 * buildPathItems picks the path by source type: URL sources are grouped under URLs by host, path
 * and fragment, inline ones under Internal, and others under project or external file folders, or
 * Unconfigured when no location works out. createNode then splits that path on the delimiter and
 * links the segments by parent path, giving the schema ID to the final node only.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.url.GhtUrlStreamHandlerService;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.stringparser.RegExStringParser;
import com.talnoro.utils.GeneralUtils;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LocationSchemaNodeFactory implements SchemaNodeFactory{
	/**
	 * Sources of these three types are placed by their display name rather than by their URI.
	 */
	private static final SchemaType RECORD_LAYOUT_TYPE = new SchemaType("Record Layout");
	private static final SchemaType FILE_SCHEMA_TYPE = new SchemaType("File Schema");
	private static final SchemaType URL_SCHEMA_TYPE = new SchemaType("URL");
	private static final String EXTERNAL_FILE = "Files/External/";
	private static final String PROJECT_FILE = "Files/Project/";
	private static final String URL = "URLs";

	public SchemaNode[] createNode(ModelParams modelParams, SchemaSource src){
		URI projectRootUri = modelParams.getProject().getRoot().getLocationURI();
		List<String> tokens = buildPathItems(modelParams, src, projectRootUri);

		// With no tokens the source gets no nodes and callers receive null rather than an empty
		// array.
		if (tokens.isEmpty()){
			return null;
		}
		SchemaNode[] returnValue = new SchemaNode[tokens.size()];
		// Parent paths start at the delimiter and grow per token: tokens Files, Project, a.xsd get
		// parent paths "/", "/Files/" and "/Files/Project/".
		StringBuilder parentPath = new StringBuilder(SCHEMA_PATH_DELIMETER);
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			SchemaNode node = new SchemaNode();
			node.setParentPath(parentPath.toString());
						
			node.setName(token);
			parentPath.append(token);
			parentPath.append(SCHEMA_PATH_DELIMETER);
			// Only the deepest node carries the schema ID; intermediate nodes act as folders.
			if (i == tokens.size() - 1){
				node.setSchemaId(src.getID());
			}
			returnValue[i] = node;
		}
		return returnValue;
	}
	
	protected List<String> buildPathItems(ModelParams modelParams, SchemaSource src, URI projectRootUri) {
		List<String> tokens = Collections.emptyList();
		switch (src.getSourceType()) {
		case URL:
			String urlString = getPathFromURLSource(modelParams, src);
			// String.split drops trailing empty strings, and the URL path never starts with the
			// delimiter because it begins with URLs.
			tokens = Arrays.asList(urlString.split(SCHEMA_PATH_DELIMETER));
			break;
		case INLINE:
			// The display name is split too, so a name containing "/" produces extra folder
			// levels.
			String dummyPath = INTERNAL_SCHEMA_PATH + src.getDisplayName() + ".dummyExt";
			tokens = Arrays.asList(dummyPath.split(SCHEMA_PATH_DELIMETER));
			break;
		default:
			String fileURIString;
			try {
				fileURIString = getPathFromFileURISource(modelParams, projectRootUri, src);
			}catch (Exception e){
				// Any failure, including a missing URI, places the source under Unconfigured by
				// display name.
				fileURIString = UNCONFIGURED_SCHEMA_PATH + src.getDisplayName();
			}
			tokens = Arrays.asList(fileURIString.split(SCHEMA_PATH_DELIMETER));
			break;
		}
		return tokens;
	}
	
	protected String getPathFromURLSource(ModelParams modelParams, SchemaSource src) {	
		String urlTokenReadyString = URL;
		URL url = null;
		try {
			// toURL fails for a relative URI or a protocol with no handler; the fallback then
			// appends the formatted URI text directly after URLs.
			url = src.getURI().normalize().toURL();
		} catch (Exception e) {
			return urlTokenReadyString + GeneralUtils.formatURIString(src.getURI().normalize().toString());
		}

		return getPathFromURL(modelParams, url, urlTokenReadyString);
	}

	protected String getPathFromURL(ModelParams modelParams, URL url, String urlTokenReadyString){
		String host = url.getHost();
		if (host != null && !host.equals("")) {
			// For the ght protocol, the host is replaced by the name of the matching application
			// item when the project's application model knows it.
			if ("ght".equals(url.getProtocol())) {
				IApplicationItem item = modelParams.getProject().getApplicationModel().getItem(GhtUrlStreamHandlerService.getApplicationID(url));
				if (item != null){ 
					host = item.getName();
				}
			}
			if (!host.startsWith(SCHEMA_PATH_DELIMETER)){
				urlTokenReadyString += SCHEMA_PATH_DELIMETER;
			}
			urlTokenReadyString += host;
		}
		
		String path = url.getPath();		
		if (path != null) {
			if (!path.startsWith(SCHEMA_PATH_DELIMETER)){
				urlTokenReadyString += SCHEMA_PATH_DELIMETER; 
			}
			urlTokenReadyString += path;
		}
		
		String ref = url.getRef();
		if (ref != null) {
			if (!ref.startsWith(SCHEMA_PATH_DELIMETER)){
				urlTokenReadyString += SCHEMA_PATH_DELIMETER;
			}
			urlTokenReadyString += ref;
		}

		if (urlTokenReadyString.endsWith(SCHEMA_PATH_DELIMETER)){
			urlTokenReadyString = urlTokenReadyString.substring(0, urlTokenReadyString.length() - 1);
		}
		
		return urlTokenReadyString;
	}
	
	protected String getPathFromFileURISource(ModelParams modelParams, URI projectRootUri, SchemaSource src) throws Exception {
		// These types skip URI handling entirely and never throw here.
		if ((src.getType().equals(FILE_SCHEMA_TYPE)) || (src.getType().equals(RECORD_LAYOUT_TYPE)) || (src.getType().equals(URL_SCHEMA_TYPE)) ) {
			return src.getDisplayName();
		} else{
			String result = "";
			URI schemaFileIRI = src.getURI();
			if (schemaFileIRI == null){
				throw new Exception("No location defined for the Schema");
			}
			// URI.relativize returns its argument unchanged when it is not under the project root,
			// which the next test uses to detect external files.
			URI projectRelativePath = projectRootUri.relativize(schemaFileIRI);
			String projectRelativePathString = GeneralUtils.formatURIString(projectRelativePath.normalize().toString());
			
			if (projectRelativePath.equals(schemaFileIRI)) {
				// this schema is outside of the project (so relative URI = absolute URI)
				result += EXTERNAL_FILE;
				RegExStringParser regExStringParser = new RegExStringParser(projectRelativePathString);
				// Keeps only the part after file:/ as regex group 1, so the external path follows
				// Files/External/ without its scheme.
				result += (regExStringParser.parse("file:/(.*)", 1, 1)); // remove "file:/" from the filesystem free form URI
	
			} else {
				result = PROJECT_FILE + projectRelativePathString;
			}
			return result;
		}
	}

}
