/*
 * Describes one archive entry that is to be copied into the project, as an application resource
 * with an ID and type, or as a plain external file. The static create method reads the entry's
 * meta attributes and picks one of two private factories. Each factory resolves the canonical
 * target path under the project root and records the type and path of whatever already holds that
 * identity or location. Instances are immutable, and the import job treats a null ID as marking an
 * external file.
 */
package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.meta.MetaEditableResources;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An importable resource.
 *
 */
class ImportResourceMetadata {
    private final String id;
    private final String type;
    private final String targetPath;
    /**
     * Taken from ZipEntry.getTime, so it is epoch milliseconds, or -1 when the archive stores no
     * time.
     */
    private final long lastModified;
    /**
     * Type of the resource that already exists, or null when nothing is found or the existing file
     * is not a recognised editable resource.
     */
    private final String existingType;
    /**
     * Canonical absolute path of the existing resource, or null when none exists. For external
     * files it is the target path itself.
     */
    private final String existingPath;

    private ImportResourceMetadata(String id, String type, String targetPath, long lastModified, String existingType, String existingPath) {
        this.id = id;
        this.type = type;
        this.targetPath = targetPath;
        this.lastModified = lastModified;
        this.existingType = existingType;
        this.existingPath = existingPath;
    }

    /**
     * Create resource metadata.
     *
     * @param relativePath
     *            The resource path
     * @param is
     *            The input stream to read the resource definition
     * @param project
     *            The project resource in
     * @param entryTime
     *            The last modified time
     * @return The metadata
     * @throws IOException
     *             If an IO error occurs
     */
    public static ImportResourceMetadata create(String relativePath, InputStream is, Project project, long entryTime) throws IOException, IllegalStateException {
        // The stream is read only for its meta attributes. A null result means the content is not
        // a recognised editable resource, so the entry is treated as an external file.
        EditableResource res = MetaEditableResources.create(MetaEditableResources.getMetaAttributes(is));
        File targetFile = new File(project.getProjectRootPath(), relativePath);

        if(res != null) {
            return createApplicationResourceMetadata(project, targetFile, entryTime, res);
        } else {
            return createExternalResourceMetadata(project, targetFile, entryTime);
        }
    }

    /**
     * External files carry no ID or type. An existing file is detected by location alone, and it
     * is parsed only to report its type if it has one.
     */
    private static ImportResourceMetadata createExternalResourceMetadata(Project project, File targetFile, long lastModified) throws IOException {
        String targetPath = targetFile.getCanonicalPath();

        if(targetFile.exists()) {
            String existingType = null;
            try(InputStream is = new BufferedInputStream(new FileInputStream(targetFile))) {
                EditableResource res = MetaEditableResources.create(MetaEditableResources.getMetaAttributes(is));
                if(res != null) {
                    existingType = res.getType();
                }
            }
            // The existing path equals the target path here, so a non-null existing path tells the
            // job that a file already occupies the target.
            return new ImportResourceMetadata(null, null, targetPath, lastModified, existingType, targetPath);
        } else {
            return new ImportResourceMetadata(null, null, targetPath, lastModified, null, null);
        }
    }

    private static ImportResourceMetadata createApplicationResourceMetadata(Project project, File targetFile, long lastModified, EditableResource res) throws IOException {
        String id = res.getID();
        // Returning null makes ImportMetadata.create drop the entry, so an ID that names an
        // application model root is never imported over a target file that already exists.
        if(ApplicationModelRoot.fromId(id) != null && targetFile.exists()) {
            return null;
        }

        String type = res.getType();
        String existingType = null;
        String existingPath = null;

        // The lookup is by ID, not by path, so a resource with the same ID stored elsewhere is
        // found and its location recorded. The job can then delete it before writing the new copy.
        IApplicationItem item = project.getApplicationModel().getItem(id);
        if(item != null) {
            existingType = item.getType();
            existingPath = project.getApplicationModel().getBackingStore().getRelativePath(id);
            // A leading slash is stripped so the path resolves under the project root, for example
            // "/Tests/a" becomes "Tests/a".
            if(existingPath.startsWith("/")) {
                existingPath = existingPath.substring(1);
            }
            // Made canonical so that ImportResourcesJob can compare it with the canonical target
            // path using plain string equality.
            existingPath = new File(project.getProjectRootPath(), existingPath).getCanonicalPath();
        }

        return new ImportResourceMetadata(id, type, targetFile.getCanonicalPath(), lastModified, existingType, existingPath);
    }

    /**
     * @return The candidate resource ID.
     */
    public String getId() {
        return id;
    }

    /**
     * @return The candidate resource type.
     */
    public String getType() {
        return type;
    }

    /**
     * @return The target path of the resource
     */
    public String getTargetPath() {
        return targetPath;
    }

    /**
     * @return The last modified time of the export.
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * @return The resource type of the existing resource
     */
    public String getExistingType() {
        return existingType;
    }

    /**
     * @return The path of the existing resource
     */
    public String getExistingPath() {
        return existingPath;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("ImportResourceMetadata [id=").append(id).append(", type=").append(type).append(", targetPath=").append(targetPath).append(", lastModified=")
                .append(lastModified).append(", existingType=").append(existingType).append(", existingPath=").append(existingPath).append("]").toString();
    }
}
