package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.ZipUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import javax.xml.stream.XMLStreamException;

/**
 * Wrapper for the metadata read from the project export.
 *
 */
public class ImportMetadata {

    /**
     * Keyed by zip entry name. An entry lands in at most one of these three collections, because
     * create() puts each entry into exactly one branch.
     */
    private final Map<String, ImportResourceMetadata> resourceMap = new HashMap<>();
    private final Map<String, PairValue<EnvironmentEditableResource, BindingEnvironment>> environmentMap = new HashMap<>();
    private final Set<String> cachedSchemas = new HashSet<>();

    /**
     * Create the metadata from the supplied export file and existing project.
     *
     * @param exportFile
     *            The export file
     * @param project
     *            The existing project
     * @param skippedEntryHandler
     *            Handler for entries which are not processed
     * @return The new metadata object
     * @throws IOException
     *             Any IO exception thrown while processing
     * @throws XMLStreamException
     *             Any exception thrown by invalid XML in the export file
     */
    public static ImportMetadata create(File exportFile, Project project, BiConsumer<ZipEntry, InputStream> skippedEntryHandler) throws IOException, XMLStreamException {
        ImportMetadata ret = new ImportMetadata();

        // The checks run in order, so an entry goes to the skipped-entry handler before the
        // project-containment check is made.
        ZipUtils.processZipFile(exportFile, (entry, is) -> {
            String entryName = entry.getName();
            // matches() must match the whole name, so only names ending in ".ghp" are caught here;
            // "Rules/" catches everything under that folder.
            if (entry.isDirectory() || entryName.equals(".project") || entryName.equals("config.ggp") || entryName.startsWith("Rules/") || entryName.matches(".*\\.ghp")) {
                skippedEntryHandler.accept(entry, is);
            } else if (!isWithinProject(project, entryName)) {
                Logger.getLogger(ImportMetadata.class.getName()).log(Level.WARNING, "Ignoring entry outside the project: " + entryName);
            } else if (entryName.matches("Custom/.*\\.ghe")) {
                ret.processEnvironment(entryName,  is, project);
            } else if(entryName.startsWith("Schemas/")) {
                // Only the name is recorded; the schema content is not read until the import job
                // runs.
                ret.cachedSchemas.add(entryName);
            } else {
                ImportResourceMetadata details = ImportResourceMetadata.create(entryName, is, project, entry.getTime());
                // A null result marks an application-model root that already exists on disk, and
                // that entry is left out of the import.
                if(details != null) {
                    ret.processResourceDetails(entryName, details);
                }
            }
            return Boolean.TRUE;
        });

        return ret;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name elements, so a sibling "root2" is not inside "root". For example, with
     * root /p the entry "../q/a" becomes /q/a and gives false.
     */
    private static boolean isWithinProject(Project project, String entryName) throws IOException {
        File root = new File(project.getProjectRootPath(), "").getCanonicalFile();
        File target = new File(project.getProjectRootPath(), entryName).getCanonicalFile();
        return target.toPath().startsWith(root.toPath());
    }

    private void processResourceDetails(String entryName, ImportResourceMetadata details) {
        resourceMap.put(entryName, details);
    }

    private void processEnvironment(String entryName, InputStream is, Project project) throws IOException {
        try {
            // Registry names carry a leading slash, so "Custom/Dev.ghe" is matched as
            // "/Custom/Dev.ghe", ignoring case.
            String envName = new StringBuilder().append("/").append(entryName).toString();
            EnvironmentEditableResource env = new EnvironmentEditableResource(null);
            env.restoreState(SimpleXMLConfig.create(is), ResourceDeserialisationContext.createDefaultContext());

            Optional<String> envId = project.getEnvironmentRegistry().getEnvironmentIDs().stream().filter(id -> project.getEnvironmentRegistry().getEnvironment(id).getName().equalsIgnoreCase(envName)).findFirst();

            // Empty when no registered environment matches. The null stored then is what
            // getExistingEnvironmentEntries() filters on.
            Optional<EnvironmentEditableResource> existing = envId.map(id -> (EnvironmentEditableResource)project.getApplicationModel().getEditableResource(id));
            environmentMap.put(entryName, PairValue.of(existing.orElse(null), env.getEnvironment()));
        } catch(GHException ghe) {
            // An environment that cannot be restored is only logged and never reaches
            // environmentMap, so its entry is not imported.
            Logger.getLogger(ImportMetadata.class.getName()).log(Level.WARNING, null, ghe);
        }
    }

    /**
     * Iterate over each of the resources.
     *
     * @param consumer The consumer
     */
    public void forEachResource(BiConsumer<String, ImportResourceMetadata> consumer) {
        resourceMap.forEach(consumer);
    }

    /**
     * Is this entry importable as a resource?
     *
     * @param entryName
     *            The entry name
     * @return True if this entry is to be imported
     */
    public boolean isImportable(String entryName) {
        return isEnvironment(entryName) || isResource(entryName) || isCachedSchema(entryName);
    }

    /**
     * Is this entry an environment?
     *
     * @param entryName
     *            The entry name
     * @return True if this entry is an environment
     */
    public boolean isEnvironment(String entryName) {
        return environmentMap.containsKey(entryName);
    }

    /**
     * Is this entry a resource?
     *
     * @param entryName
     *            The entry name
     * @return True if this entry is a resource
     */
    public boolean isResource(String entryName) {
        return resourceMap.containsKey(entryName);
    }

    /**
     * Is this entry a cached schema?
     *
     * @param entryName
     *            The entry name
     * @return True if this entry is a cached schema
     */
    public boolean isCachedSchema(String entryName) {
        return cachedSchemas.contains(entryName);
    }

    /**
     * Get the metadata for the supplied resource.
     *
     * @param entryName
     *            The resource name
     * @return The metadata
     */
    public ImportResourceMetadata getResourceMetadata(String entryName) {
        return resourceMap.get(entryName);
    }

    /**
     * Get the names of the environments to import.
     *
     * @return The names
     */
    public Set<String> getEnvironmentEntries() {
        // This is a read-only live view of the map keys, not a copy.
        return Collections.unmodifiableSet(environmentMap.keySet());
    }

    /**
     * Get the names of the existing environments only.
     *
     * @return The names
     */
    public Set<String> getExistingEnvironmentEntries() {
        // Unlike getEnvironmentEntries(), this returns a new set built at call time.
        return environmentMap.entrySet().stream().filter(e -> e.getValue().getFirst() != null).map(e -> e.getKey()).collect(Collectors.toSet());
    }

    /**
     * Get the existing environment
     *
     * @param entryName
     *            The environment name
     * @return The environment
     */
    public EnvironmentEditableResource getExistingEnvironment(String entryName) {
        // Throws NullPointerException for a name that is not an environment entry, so check
        // isEnvironment() first.
        return environmentMap.get(entryName).getFirst();
    }

    /**
     * Get the exported environment
     *
     * @param entryName
     *            The environment name
     * @return The environment
     */
    public BindingEnvironment getExportedEnvironment(String entryName) {
        return environmentMap.get(entryName).getSecond();
    }
}
