/*
 * Groups schema sources by target namespace instead of by location, reusing the parent's URL and
 * file path logic and its node building. A schema whose namespace is known goes under Target
 * Namespaces, split like a URL where the namespace parses as one. Others go under Undefined
 * Namespaces followed by their location path, and inline sources keep the Internal prefix.
 */
package com.talnoro.ghTester.gui.wizards.schema.selection.project;

import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;

import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NamespaceSchemaNodeFactory extends LocationSchemaNodeFactory {
		
	private static final String TARGET_NAMESPACE = "Target Namespaces";
	private static final String NO_TARGET_NAMESPACE = "Undefined Namespaces";

	@Override
	protected List<String> buildPathItems(ModelParams modelParams, SchemaSource src, URI projectRootUri) {
		List<String> tokens = Collections.emptyList();
		switch (src.getSourceType()) {
		case INLINE:
			// Unlike the parent, no extension is appended, so the last token is the bare display
			// name.
			String dummyPath = INTERNAL_SCHEMA_PATH + src.getDisplayName();
			tokens = Arrays.asList(dummyPath.split(SCHEMA_PATH_DELIMETER));
			break;
		default:
			String urlPath;
			try {
				urlPath = getNamespacePath(modelParams, src, projectRootUri);
			}
			catch (Exception e) {
				// Any failure, such as a file source with no URI, places the source under
				// Undefined Namespaces by display name.
				urlPath = NO_TARGET_NAMESPACE + SCHEMA_PATH_DELIMETER + src.getDisplayName();
			}
			tokens = Arrays.asList(urlPath.split(SCHEMA_PATH_DELIMETER));
			break;
		}
		return tokens;
	}

	
	public String getNamespacePath(ModelParams modelParams, SchemaSource src, URI projectRootUri) throws Exception {
		String targetNameSpace = null;
		
		// The namespace is only read when the provider reports the schema as available, so an
		// unloaded schema falls through to the location path.
		if( modelParams.getSchemaProvider().isSchemaAvailable(src.getID()) ){
			Schema schema = modelParams.getSchemaProvider().getSchema(src.getID());
			targetNameSpace = schema.getTargetNamespace();
		}
		
		if (targetNameSpace != null){
			try {
				return getPathFromURL(modelParams, new URL(targetNameSpace), TARGET_NAMESPACE);
			}catch (Exception e) {
				// A namespace that is not a URL, such as urn:a:b, is appended raw and splits only
				// on "/", here giving Target Namespaces and urn:a:b.
				return TARGET_NAMESPACE + SCHEMA_PATH_DELIMETER + targetNameSpace;
			}
		} 
		
		String result = NO_TARGET_NAMESPACE + SCHEMA_PATH_DELIMETER;
		
		switch (src.getSourceType()) {
		case URL:
			result += getPathFromURLSource(modelParams, src);
			break;
		default:
			result += getPathFromFileURISource(modelParams, projectRootUri, src);
			break;
		}
		
		// An empty location path would leave a bare folder, so the source goes under Unconfigured
		// by display name instead.
		if ((NO_TARGET_NAMESPACE + SCHEMA_PATH_DELIMETER).equals( result)){
			result = UNCONFIGURED_SCHEMA_PATH + src.getDisplayName();
		}
		return result;
	}
}
