/*
 * Groups schema sources by target namespace rather than by location, reusing the URL path logic
 * from its parent. The namespace comes from the loaded schema when the provider has it available,
 * or else from the source itself when it supplies one. Sources with no namespace go under a
 * no-namespace folder, followed by their usual location path. Inline sources are placed under the
 * internal schema folder.
 */
package com.talnoro.ghTester.schema.wizard.selection.project;

import com.talnoro.a3.a3utils.NamespaceProvider;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class NamespaceSchemaNodeFactory extends LocationSchemaNodeFactory {

	private final static String TARGET_NAMESPACE = GHMessages.NamespaceSchemaNodeFactory_targetNamspacePathName;
	private final static String NO_TARGET_NAMESPACE = GHMessages.NamespaceSchemaNodeFactory_undefinedNamespacePathName;
	
	@Override
	protected List<String> buildPathItems(ModelParams params, SchemaSource source, URI resolveURI) {
		switch (source.getSourceType()) {
		case INLINE:
			// Unlike the parent class, no dummy extension or untitled-name fallback is added here.
			String displayPath = INTERNAL_SCHEMA_PATH + source.getDisplayName();
			return Arrays.asList(displayPath.split("/")); //$NON-NLS-1$

		default:
			String urlPath = null;
			try {
				urlPath = getNamespacePath(params, source, resolveURI);
			} catch (Exception e) {
				// Any failure while working out the namespace path, including a missing URI, still
				// yields a place in the tree under the no-namespace folder.
				urlPath = NO_TARGET_NAMESPACE + "/" + source.getDisplayName(); //$NON-NLS-1$
			}

			return Arrays.asList(urlPath.split("/")); //$NON-NLS-1$
		}
		
	}

	
	private String getNamespacePath(ModelParams params, SchemaSource source, URI resolveURI) throws Exception {
		String targetNamespace = null;
		
		// A loaded schema's namespace is preferred; the source's own namespace is consulted only
		// when the schema is not available.
		if (params.getSchemaProvider().isSchemaAvailable(source.getID())){
			Schema schema = params.getSchemaProvider().getSchema(source.getID());
			targetNamespace = schema.getTargetNamespace();
		} else if (source instanceof NamespaceProvider) {
			// fall back to namespace provider...
			targetNamespace = ((NamespaceProvider) source).getNamespace();
		}


		if (StringUtils.isNotBlank(targetNamespace)) {
			String url;

			try {
				url = getPathFromURL(params, new URI(targetNamespace), TARGET_NAMESPACE);
			} catch (Exception e) {
				url = TARGET_NAMESPACE + "/" + targetNamespace; //$NON-NLS-1$
			}

			return url + "/" + source.getDisplayName(); //$NON-NLS-1$
		} else {
			StringBuilder path = new StringBuilder();
			path.append(NO_TARGET_NAMESPACE + "/"); //$NON-NLS-1$
			

			switch (source.getSourceType()) {
			case URL:
				path.append(getPathFromURLSource(params, source));
				break;
			default:
				path.append(getPathFromFileURISource(params, resolveURI, source));
			}
			

			// When the location lookup added nothing after the prefix, the source is moved to the
			// unconfigured folder rather than left under an empty namespace branch.
			if ((NO_TARGET_NAMESPACE + "/").equals(path.toString())){ //$NON-NLS-1$
				return UNCONFIGURED_SCHEMA_PATH + source.getDisplayName();
			} else {
				return path.toString();
			}
		}
	}

}
