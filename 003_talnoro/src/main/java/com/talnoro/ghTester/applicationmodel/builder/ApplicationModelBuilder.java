/*
 * Keeps a marker on each editable-resource file that caches the meta attributes parsed from the
 * file's content. A full build visits every resource in the project. Other build kinds visit only
 * the resources in the delta, or do a full build when there is no delta. For each file whose
 * extension belongs to an editable resource, the parsed attributes are compared with the map
 * rebuilt from the existing marker, and the marker is replaced only when the two differ. The
 * static getters read the cached values back from a file or a marker delta, exposing the
 * description attribute under the key selfDescribing.
 */
package com.talnoro.ghTester.applicationmodel.builder;

import com.talnoro.ghTester.editableresources.meta.MetaEditableResources;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.utils.ModelUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ApplicationModelBuilder extends IncrementalProjectBuilder {
	public static final String BUILDER_ID = "com.talnoro.ghTester.appModelBuilder";

	/**
	 * Marker attribute keys passed to setAttributes; their order must match the values built in
	 * attributeValues, so that description pairs with the selfDescribing map entry.
	 */
	private static final String[] ATTRIBUTES_NAMES;

	private static final String MARKER_TYPE = "com.talnoro.ghTester.meta";

	private static final String ATTRIBUTE_ID = "id";

	private static final String ATTRIBUTE_DESCRIPTION = "description";

	private static final String ATTRIBUTE_TYPE = "type";

	static {
		ATTRIBUTES_NAMES = new String[] { ATTRIBUTE_ID, ATTRIBUTE_TYPE, ATTRIBUTE_DESCRIPTION };
	}

	/**
	 * Reads the first marker whose type is exactly MARKER_TYPE (subtypes excluded) on the file
	 * itself, not its children; a file with no such marker yields an empty map.
	 */
	public static Map<String, String> getMetaAttributes(IFile resource) throws CoreException {
		IMarker[] markers = resource.findMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
		final IMarker[] markerArray = markers;

		if (markers.length != 0) {
			IMarker marker = markerArray[0];
			return getMetaAttributes(marker);
		} else {
			return Collections.emptyMap();
		}
	}

	private static Map<String, String> getMetaAttributes(IMarker marker) throws CoreException {
		return getMetaAttributes(marker.getAttributes());
	}

	/**
	 * Renames marker attributes into map keys: id and type keep their names, description becomes
	 * selfDescribing, and null attributes are left out, e.g. {id=a, description=d} gives {id=a,
	 * selfDescribing=d}. The returned map cannot be modified.
	 */
	private static Map<String, String> getMetaAttributes(Map<?, ?> attrs) {
		if (attrs != null) {
			Map<String, String> meta = new HashMap<String, String>(3);

			put(meta, "id", attrs, ATTRIBUTE_ID);
			put(meta, "type", attrs, ATTRIBUTE_TYPE);
			put(meta, "selfDescribing", attrs, ATTRIBUTE_DESCRIPTION);

			return Collections.unmodifiableMap(meta);
		} else {
			return Collections.emptyMap();
		}
	}

	private static void put(Map<String, String> properties, String store, Map<?, ?> marker, String lookup) {
		// Each looked-up attribute value is expected to be a String.
		String value = (String) marker.get(lookup);

		if (value != null) {
			properties.put(store, value);
		}
	}

	private String[] attributeNames() {
		return ATTRIBUTES_NAMES;
	}

	private Object[] attributeValues(Map<String, String> meta) {
		return new Object[] { meta.get("id"), meta.get("type"), meta.get("selfDescribing") };
	}

	class ResourceDeltaVisitor implements IResourceDeltaVisitor {
		@Override
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource resource = delta.getResource();
			// Only added and changed resources are processed; other delta kinds do nothing, and
			// returning true keeps the walk descending into children.
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				setMetaAttributes(resource);
				break;
			case IResourceDelta.CHANGED:
				setMetaAttributes(resource);
				break;
			}

			return true;
		}
	}

	class ResourceVisitor implements IResourceVisitor {
		@Override
		public boolean visit(IResource resource) throws CoreException {
			setMetaAttributes(resource);
			return true;
		}
	}

	@Override
	protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
		if (kind == FULL_BUILD) {
			fullBuild(monitor);
		} else {
			IResourceDelta delta = getDelta(getProject());
			if (delta == null) {
				fullBuild(monitor);
			} else {
				incrementalBuild(delta, monitor);
			}
		}
		return null;
	}

	protected void fullBuild(final IProgressMonitor monitor) throws CoreException {
		getProject().accept(new ResourceVisitor());
	}

	protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		delta.accept(new ResourceDeltaVisitor());
	}

	/**
	 * Rewrites the marker only when the attributes parsed from the refreshed content differ from
	 * the map rebuilt from the current marker, so unchanged files keep their marker. The finally
	 * block closes the stream even when parsing or marker access throws; a failed close is only
	 * logged.
	 */
	private void setMetaAttributes(IFile resource) throws CoreException {
		InputStream is = ModelUtils.getRefreshedContents(resource);

		try {
			Map<String, String> disk = MetaEditableResources.getMetaAttributes(is);
			Map<String, String> cache = getMetaAttributes(resource);

			if (!disk.equals(cache)) {
				setMetaAttributes(resource, disk);
			}
		}
		finally {
			try {
				is.close();
			}
			catch(IOException e) {
				Logger.getLogger(ApplicationModelBuilder.class.getName()).log(Level.SEVERE, null, e);
			}
		}
	}

	private void setMetaAttributes(IFile resource, Map<String, String> meta) throws CoreException {
		// Deleting first leaves at most one meta marker per file. An empty map leaves no marker at
		// all, which getMetaAttributes(IFile) then reports as an empty map.
		resource.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);

		if (!meta.isEmpty()) {
			IMarker marker = resource.createMarker(MARKER_TYPE);
			marker.setAttributes(attributeNames(), attributeValues(meta));
		}
	}

	private void setMetaAttributes(IResource resource) throws CoreException {
		// Folders, the project itself and files with other extensions are visited but skipped.
		if (resource instanceof IFile && EditableResourceManager.getInstance().isFileExtensionOfEditableResource(resource.getFileExtension())) {
			setMetaAttributes((IFile) resource);
		}
	}

	/**
	 * Returns the attributes carried by a marker delta, renamed the same way as for a marker, or
	 * an empty map for a delta of any other marker type.
	 */
	public static Map<String, String> getMetaAttributes(IMarkerDelta mark) {
		if (MARKER_TYPE.equals(mark.getType())) {
			return getMetaAttributes(mark.getAttributes());
		} else {
			return Collections.emptyMap();
		}
	}
}
