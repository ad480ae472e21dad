/*
 * Static helpers for the dependency-resolution UI: picking an icon for a satisfied-by choice,
 * grouping mappings by the stub that resolves them, and turning stub errors into display text.
 * createErrorText turns operation and stub ids into quoted display paths from the project's
 * application model through getResourceName, and reads remote versions through getRemoteVersion.
 * No state is kept beyond the three icons loaded once when the class initialises.
 */
package com.talnoro.ghTester.run.ui.dependencies;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.run.dependencies.DependencyMapping;
import com.talnoro.ghTester.run.dependencies.DependencyResolution;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributor;
import com.talnoro.ghTester.run.dependencies.StubErrorCalculator;
import com.talnoro.ghTester.run.ui.dependencies.DependencyResolutionListModel.DependencyResolutionListModelItem;
import com.talnoro.tags.TagConstants;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

public final class DependenciesUtils {
	
	/**
	 * The live entry reuses the environment tag's icon instead of loading its own image.
	 */
	private static final Icon LIVE_ICON = TagConstants.ENVIRONMENT_TAG_DESCRIPTOR.getIcon();
	private static final Icon STUB_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/stub.png");
	private static final Icon BLANK_ICON = GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/empty.png");
	
	private DependenciesUtils() {/* Non-instantiable */}
	
	/**
	 * Compares by identity against the two shared items, so any other item, including null, gets
	 * the stub icon.
	 */
	public static Icon getIcon(DependencyResolutionListModelItem item) {
		if (item == DependencyResolutionListModelItem.LIVE_SYSTEM) {
			return LIVE_ICON;
		}
		if (item == DependencyResolutionListModelItem.AS_IS) {
			return BLANK_ICON;
		}
		
		return STUB_ICON;		
	}
	
	/**
	 * Gets all of the located stubs and operations that realise them.
	 * 
	 * @param mappings
	 *           The available mappings.
	 * @param multiOpReferences
	 *           Used to determine which operations are related.
	 * @return A map.
	 */
	public static Map<String, Set<String>> getStubIdToOperations(List<DependencyMapping> mappings,
			MultiOperationReferenceContributor multiOpReferences) {
		// Keyed by stub id; only the first mapping seen for each stub decides its entry, and later
		// mappings with the same stub are skipped.
		Map<String, Set<String>> ret = new HashMap<String, Set<String>>();
		
		for (DependencyMapping mapping : mappings) {
			// Expects every mapping to have a resolution; a null stub id, meaning no stub is
			// chosen, is ignored.
			String stubId = mapping.getResolution().getStubID();
			if (stubId != null && !ret.containsKey(stubId)) {
				Set<String> opIds = multiOpReferences.getOperationsForStub(stubId);
				// Example: if stub S has no known operations and the first mapping for S is
				// operation A, S maps to the one-element set {A}, which cannot be modified.
				if (opIds.size() == 0) {
					// No operations known for the stub; fall back to the mapping's own operation.
					ret.put(stubId, Collections.singleton(mapping.getOperationID()));
				} else {
					ret.put(stubId, opIds);
				}
			}
		}
		
		// Empty when no mapping names a stub.
		return ret;
	}
	
	/**
	 * Returns null for error types without a case, and for a remote version error whose mapping
	 * has no remote version.
	 */
	public static String createErrorText(Project project, DependencyMapping mapping, StubErrorCalculator.Error error) {
		switch (error.getType()) {
		case STUB_DELETED: {
			return new StringBuilder("The refrerenced stub (id: ").append(error.getStubId()).append(") has been deleted").toString();
		}
		// Names come from getResourceName, so an operation or stub missing from the application
		// model shows as <unknown>.
		case WAS_LIVE: {
			return new StringBuilder(getResourceName(project, mapping.getOperationID()))
					.append(" is now satisfied by ")
					.append(getResourceName(project, error.getStubId()))
					.toString();
		}
		case OP_NO_LONGER_IMPLEMENTED: {
			return new StringBuilder(getResourceName(project, mapping.getOperationID()))
					.append(" is no longer satisfied by ")
					.append(getResourceName(project, error.getStubId()))
					.toString();
		}
		case OP_ALSO_IMPLEMENTED_BY: {
			return new StringBuilder(getResourceName(project, mapping.getOperationID()))
					.append(" is also satisfied by ")
					.append(getResourceName(project, error.getStubId()))
					.toString();
		}
		// The version shown comes from the mapping's resolution, not from the error.
		case REMOTE_STUB_VERSION_INVALID: {
			String remoteVersion = getRemoteVersion(mapping);
			if(remoteVersion != null) {
				return new StringBuilder( "Remote version ")
						.append(remoteVersion).append(" is not available in this environment" ).toString();
			}
		}
		}
		return null;
	}

	/**
	 * Looks the id up in the project's application model; a found item yields its display path
	 * wrapped in double quotes, e.g. Ops/getQuote becomes "Ops/getQuote".
	 */
	private static String getResourceName(Project project, String resourceId) {
		IApplicationItem item = project.getApplicationModel().getItem(resourceId);
		if(item != null) {
			return new StringBuilder("\"").append(item.getDisplayPath()).append("\"").toString();
		}
		
		return "<unknown>";
	}
	
	/**
	 * A mapping without a resolution has no remote version, so null is returned instead of
	 * failing.
	 */
	private static String getRemoteVersion(DependencyMapping mapping) {
		DependencyResolution resolution = mapping.getResolution();
		if(resolution == null) {
			return null;
		}
		return resolution.getRemoteVersion();
	}

}
