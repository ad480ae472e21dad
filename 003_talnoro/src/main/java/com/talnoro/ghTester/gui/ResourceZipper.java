package com.talnoro.ghTester.gui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.model.EnvironmentProperty;
import com.talnoro.utils.UniqueNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Creates a zip file consisting of a given resource and environment. The resulting zip
 * contains the following entries:
 *
 * <pre>
 * myoperation.[extension]
 * resources/
 *   myresource.[extension]
 * references/
 *   abc.[extension]
 *   xyz.[extension]
 * environment.ghe
 * </pre>
 *
 * <i>Resources bound in the environment are only included for the [abc] and [xyz] resources</i>
 *
 */
@Deprecated
public class ResourceZipper {

    private final ZipOutputStream m_zipOutputStream;
    private final UniqueNameGenerator m_uniqueNameGenerator;
    /**
     * IDs already written. X_addEditableResource skips any ID found here, so a resource reached as
     * the main resource, as a reference and as a binding is zipped once, under the path it was
     * first added with.
     */
    private final Set<String> m_zippedResourceIds;

    private ResourceZipper(File zipFile) throws IOException {
        m_zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        // Entry names come from display descriptions and can collide; the generator gives repeated
        // names an index delimited by '(' and ')'.
        m_uniqueNameGenerator = UniqueNameGenerator.createEmpty('(', ')');
        m_zippedResourceIds = new HashSet<String>();
    }

    /**
     * Creates a zip file consisting of the optional operation, the given resource and its
     * transitive references, along with the current project environment.
     *
     * @param exportFile
     *            The zip file to create
     * @param operation
     *            The operation to add at the root of the zip, may be null
     * @param resource
     *            The resource to zip
     *
     * @return The zipped file
     * @throws IOException
     * @throws ApplicationModelException
     */
	public static File zipResource(File exportFile, AbstractTestableDefinition operation, EditableResource resource) throws IOException, ApplicationModelException {
		ResourceZipper zipper = new ResourceZipper(exportFile);
        // The zip is fully written and closed before the file is returned.
        zipper.X_zipSingleResource(operation, resource);
        return exportFile;
	}

	/**
     * Creates a zip file in the temporary directory consisting of the optional operation, the
     * given resource and its transitive references, along with the current project environment.
     *
     * @param fileName
     *            The name of the zip file to create, without the extension
     * @param operation
     *            The operation to add at the root of the zip, may be null
     * @param resource
     *            The resource to zip
     * @return The zipped file
     * @throws IOException
     * @throws ApplicationModelException
     */
    public static File zipResource(String fileName, AbstractTestableDefinition operation, EditableResource resource) throws IOException, ApplicationModelException {
        String tempDir = System.getProperty("java.io.tmpdir");
        File exportFile = new File(tempDir, fileName + ".zip");
        // A zip left from an earlier export under the same name is removed first. deleteOnExit
        // then deletes the new file when the JVM exits.
        if (exportFile.exists()) {
        	exportFile.delete();
        }
        exportFile.deleteOnExit();
        return zipResource(exportFile, operation, resource);
    }

	private void X_zipSingleResource(AbstractTestableDefinition operation, EditableResource resource) throws IOException, ApplicationModelException {
        Set<EditableResource> references = EditableResourceReferenceUtils.resolveAllReferences(resource);
        Environment environment = resource.getProject().getEnvironmentRegistry().getEnvironment();

		if (operation != null){
			// An empty path puts the operation at the zip root, with no directory prefix.
			X_addEditableResource("", operation);
		}
        // Order matters: since duplicates are skipped, the operation and the main resource keep
        // their root and resources/ entries even if they are also references, and bound resources
        // only add what is still missing.
        X_addEditableResource("resources", resource);
        X_addReferences(references);
        X_addEnvironment(environment);
        X_addBoundResources(environment, references);

        // The zip is incomplete until the stream is closed.
        m_zipOutputStream.close();
    }

    private void X_addReferences(Set<EditableResource> references) throws IOException {
        for (EditableResource ref : references) {
            X_addEditableResource("references", ref);
        }
    }

    private void X_addEditableResource(String path, EditableResource resource) throws IOException {
        if (m_zippedResourceIds.contains(resource.getID())) {
            return;
        }

        m_zippedResourceIds.add(resource.getID());
        ZipEntry entry = X_createZipEntry(X_getResourceEntryName(path, resource));
        m_zipOutputStream.putNextEntry(entry);
        resource.serialise(m_zipOutputStream);
        m_zipOutputStream.closeEntry();
    }

    private void X_addBoundResources(Environment env, Set<EditableResource> references) throws ApplicationModelException, IOException {

        for (EditableResource er : references) {
            // Only bindings of the references are followed, not those of the main resource or the
            // operation. A bound ID the model cannot resolve is skipped.
            String boundResourceId = env.getBinding(er.getID());

            if (boundResourceId != null && !m_zippedResourceIds.contains(boundResourceId)) {
                EditableResource boundResource = er.getProject().getApplicationModel().getEditableResource(boundResourceId);
                if (boundResource != null) {
                    X_addEditableResource("references", boundResource);
                }
            }
        }
    }

    private void X_addEnvironment(Environment env) throws IOException {
        // Only properties and bindings are copied into the new environment, so only those reach
        // environment.ghe.
        BindingEnvironment newEnv = new BindingEnvironment();

        for (EnvironmentProperty property : env.getEnvironmentProperties()) {
            newEnv.setProperty(property.getName(), env.getProperty(property.getName()), property.getDescription());
        }

        Map<String, String> bindings = env.getBindings();
        for (String logicalResource : bindings.keySet()) {
            newEnv.addBinding(logicalResource, bindings.get(logicalResource));
        }

        SimpleXMLConfig envConfig = new SimpleXMLConfig();
        newEnv.saveState(envConfig);

        try {
            ZipEntry entry = X_createZipEntry("environment.ghe");
            m_zipOutputStream.putNextEntry(entry);
            envConfig.saveToStream(m_zipOutputStream);
            m_zipOutputStream.closeEntry();
        } catch (IOException ce) {
            throw new IOException("Failed to serialise environment", ce);
        }

    }

    private ZipEntry X_createZipEntry(String name) {
        // make the name unique while keeping the extension at the end
        String ext = null;
        // Splits off the extension so the index goes before it, e.g. "references/abc.ext" becomes
        // "references/abc" plus ".ext", and a second such entry becomes "references/abc" with an
        // index, then ".ext".
        int lastDot = name.lastIndexOf('.');
        if (lastDot != -1) {
            ext = name.substring(lastDot);
            name = name.substring(0, lastDot);
        }

        name = m_uniqueNameGenerator.generateIndexed(name);

        if (ext != null) {
            name += ext;
        }

        return new ZipEntry(name);
    }

    private String X_getResourceEntryName(String path, EditableResource resource) {
        StringBuilder sb = new StringBuilder(path);

        // Root entries get no leading '/'.
        if (!path.equals("")) {
            sb.append('/');
        }

        sb.append(X_replaceInvalidFileChars(EditableResourceUtils.getDisplayDescription(resource)));
        sb.append('.');
        sb.append(EditableResourceManager.getInstance().getEditableResourceFileExtension(resource.getType()));

        return sb.toString();
    }

    private String X_replaceInvalidFileChars(String name) {
        // A '/' or '\' in a description would create extra directories inside the zip, so both
        // become '_'; ':' becomes '!'.
        name = name.replace('/', '_');
        name = name.replace('\\', '_');
        name = name.replace(':', '!');
        return name;
    }

}
