/*
 * Base factory for synchronised service component resources. The create methods build a
 * SyncedServiceComponentDefinition and pass this factory into it, and createResourceViewer wraps
 * such a definition in a SyncedServiceComponentViewer. Subclasses supply the display description
 * and the sync file extensions, and may override the registry resource type and URL flag, which
 * default to null and false. The static getDefaultName helpers derive a display name from a
 * component's location and fall back to "no-name".
 */
package com.talnoro.ghTester.architectureschool.model;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.config.Config;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.FileUtilities;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class SyncedServiceComponentFactory implements EditableResourceFactory {

    @Override
    public final SyncedServiceComponentDefinition create(final Project project) {
        // This overload is final, so subclasses can change creation only through the
        // three-argument form; here the configuration and context are both null.
        return create(project, null, null);
    }
    @Override
    public SyncedServiceComponentDefinition create(final Project project, final Config configuration, final ResourceDeserialisationContext context) {
        return new SyncedServiceComponentDefinition(this, project, configuration, context);
    }

    public ResourceViewer<SyncedServiceComponentDefinition> createResourceViewer(final SyncedServiceComponentDefinition resource) {
        return new SyncedServiceComponentViewer(resource);
    }

    @Override
    public Set<String> getDirectReferenceTypes() {
        return Collections.emptySet();
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public boolean isUserCreatable() {
        return true;
    }

    /**
     * @param resource the resource, must not be <code>null</code>.
     * @return the description of the synchronised service component.
     */
    public abstract String getDisplayDescription(final SyncedServiceComponentDefinition resource);

    protected static String getDefaultName(SyncedServiceComponentDefinition component) {
        return getDefaultName(component, Collections.emptySet());
    }

    protected static String getDefaultName(SyncedServiceComponentDefinition component, Set<String> exclude) {
        try {
            // The plain location wins over the location URI; if both are empty, path stays null
            // and the method returns "no-name".
            String path = null;
            if (StringUtils.isNotEmpty(component.getLocation())) {
                path = component.getLocation();
            } else if (StringUtils.isNotEmpty(component.getLocationURI())) {
                try {
                    path = new URI(component.getLocationURI()).getPath();
                } catch (URISyntaxException e) {
                    // A URI string that does not parse is read as a file-system path instead; if
                    // that also fails, the Throwable catch returns "no-name".
                    path = Paths.get(component.getLocationURI()).toFile().getPath();
                }
            }

            if (path != null) {
                String relativePath = TaggedFilePathUtils.getTaggedProjectRelativePathPortion(path);
                if (!com.talnoro.utils.StringUtils.isBlankOrNull(relativePath)) {
                    path = relativePath;
                }

                // Either backslash or forward slash splits the path; the loop skips empty pieces
                // left by leading or doubled separators.
                final String[] path_segments = path.split("(\\\\|/)");
                if (path_segments != null) {
                    String toReturn = null;
                    boolean isNameTransformed = true;
                    // Walk the segments from the end, skipping excluded names
                    for (int i = path_segments.length - 1; i >= 0; i--) {
                        final String segment = path_segments[i];
                        if (StringUtils.isNotEmpty(segment)) {
                            // Only the first non-empty segment met from the end gets trimExtension
                            // applied; once a segment is excluded, the flag is cleared and folder
                            // names are used as they are.
                            final String transformedSegment = isNameTransformed ? FileUtilities.trimExtension(segment) : segment;
                            // The exclusion test uses the raw segment, so an exclude entry must
                            // include any extension: for "a/b/c.x" with exclude {"c.x"}, "b" is
                            // returned unchanged.
                            if (!exclude.contains(segment)) {
                                return transformedSegment;
                            }
                            // When every segment is excluded, the last value kept is the outermost
                            // segment: for "a/b" with exclude {"a","b"} the result is "a".
                            toReturn = transformedSegment;
                            isNameTransformed = false;
                        }
                    }

                    if (toReturn == null) {
                        // No non-empty segment was found, as for an empty or separator-only path.
                        toReturn = "no-name";
                    } else if (isNameTransformed) {
                        toReturn = FileUtilities.trimExtension(toReturn);
                    }

                    return toReturn;
                }
            }
        } catch (final Throwable e) {
            return "no-name";
        }

        return "no-name";
    }

    /**
     * @return a list of file extensions
     */
    public abstract List<String> getSyncResourceExtensions();

    /**
     * @return the type to be used to create a registry resource
     */
    public String getRegistryResourceType() {
        return null;
    }

    /**
     * @return <code>true</code> if the resource type should be serialized as a URL
     */
    public boolean getForceURL() {
        return false;
    }
    
}
