/*
 * Copies entries from an export archive into an existing project, following decisions already
 * recorded in ImportMetadata. run first merges missing default properties. It then walks the zip
 * once with DoImportProcessor, which sends each importable entry to the handler for environments,
 * application resources, external files or cached schemas. Two precedence flags decide whether
 * imported content or existing content wins. Writes go through copyResource with one of three
 * clash handlers. Environment saves are queued during the walk and run in a separate workspace job
 * after the project refresh finishes.
 */
package com.talnoro.ghTester.gui.wizards.importresources;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.BindingEnvironment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.lang.ThrowingBiFunction;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.ZipUtils;
import com.google.common.io.ByteStreams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.Status;

/**
 * Import the resources from the supplied zip to the supplied project.
 */
public class ImportResourcesJob {

    /**
     * Every entry gets Boolean.TRUE back. Entries unknown to the metadata are ignored, and the
     * checks run in the order environment, resource, cached schema.
     */
    private class DoImportProcessor implements ThrowingBiFunction<ZipEntry, InputStream, Boolean, IOException> {
        @Override
        public Boolean apply(ZipEntry entry, InputStream is) throws IOException {
            String entryName = entry.getName();
            if(!importMetadata.isImportable(entryName)) {
                return Boolean.TRUE;
            }

            if( importMetadata.isEnvironment(entry.getName()) ) {
                processEnvironment(entry, is);
            } else if(importMetadata.isResource(entryName)) {
                // A null ID comes only from the external-file factory, so these entries are copied
                // as plain files.
                if(importMetadata.getResourceMetadata(entryName).getId() == null) {
                    processExternalResource(entry, is);
                } else {
                    processResource(entry, is);
                }
            } else if(importMetadata.isCachedSchema(entryName)) {
                processCachedSchema(entry, is);
            }
            return Boolean.TRUE;
        }
    }

    /**
     * Each clash handler maps the intended file to the file actually written, and null means
     * nothing is written. OVERWRITE keeps the target, SKIP_IF_EXISTS returns null when the target
     * exists, and RENAME_IF_EXISTS lets FileUtilities.makeUnique choose the file.
     */
    private final UnaryOperator<File> OVERWRITE = UnaryOperator.identity();
    private final UnaryOperator<File> SKIP_IF_EXISTS = f -> f.exists() ? null : f;
    private final UnaryOperator<File> RENAME_IF_EXISTS = FileUtilities::makeUnique;

    private final ImportMetadata importMetadata;
    private final ProjectDefinition exportedProject;
    private final Project existingProject;
    /**
     * When true, imported resources and schemas replace existing ones. When false, existing ones
     * are left alone.
     */
    private final boolean importResourcePrecedence;
    private final boolean importEnvironmentPrecedence;
    /**
     * Filled by processEnvironment while the zip is walked, and run only by the job scheduled
     * after the refresh.
     */
    private final List<Runnable> envUpdates = new ArrayList<>();

    ImportResourcesJob(ProjectDefinition exportedProject, ImportMetadata importMetadata, Project existingProject, boolean importResourcePrecedence, boolean importEnvironmentPrecedence) {
        this.exportedProject = exportedProject;
        this.importMetadata = importMetadata;
        this.existingProject = existingProject;
        this.importResourcePrecedence = importResourcePrecedence;
        this.importEnvironmentPrecedence = importEnvironmentPrecedence;
    }

    void run(IProgressMonitor monitor, File exportFile) throws IOException, CoreException {
        addAdditionalProperties();
        ZipUtils.processZipFile(exportFile, new DoImportProcessor());
        // The files were written with java.io, so the workspace is refreshed to pick them up. The
        // queued environment saves are scheduled from the monitor's done() callback.
        existingProject.getRoot().refreshLocal(IResource.DEPTH_INFINITE, new ProgressMonitorWrapper(monitor) {
            @Override
            public void done() {
                super.done();
                EnvironmentRegistry.scheduleEnvironmentUpdateJob(new WorkspaceJob("Environments update") {
                    @Override
                    public IStatus runInWorkspace(IProgressMonitor monitor) {
                        envUpdates.forEach(r -> r.run());
                        return Status.OK_STATUS;
                    }
                });
            }
        });
    }

    private void addAdditionalProperties() {
        // Only property names missing from the existing defaults are added, and existing values
        // are never changed whatever the flags say. For example, existing {a} and exported {a, b}
        // adds only b.
        Set<String> existingProps = existingProject.getProjectDefinition().getDefaultPropertiesEnvironment().getEnvironmentProperties().stream().map(ep -> ep.getName()).collect(Collectors.toSet());
        exportedProject.getDefaultPropertiesEnvironment().getEnvironmentProperties().stream().filter(ep -> !existingProps.contains(ep.getName()))
        .forEach(ep -> existingProject.getProjectDefinition().getDefaultPropertiesEnvironment().setProperty(ep.getName(), ep.getValue(), ep.getDescription()));
    }

    private void processExternalResource(ZipEntry entry, InputStream is) throws IOException {
        ImportResourceMetadata resourceMetadata = importMetadata.getResourceMetadata(entry.getName());
        // For external files a non-null existing path means the target file exists. The entry is
        // written only when the import wins or the target is free.
        if(importResourcePrecedence || resourceMetadata.getExistingPath() == null) {
            copyResource(new File(resourceMetadata.getTargetPath()), is, OVERWRITE);
        }
    }

    private void processResource(ZipEntry entry, InputStream is) throws IOException {
        ImportResourceMetadata resourceMetadata = importMetadata.getResourceMetadata(entry.getName());
        String existingPath = resourceMetadata.getExistingPath();
        if(!importResourcePrecedence && existingPath != null) {
            return;
        }

        // Grouping resources are only created when missing and are never overwritten, even when
        // the import takes precedence.
        if("grouping_resource".equals(resourceMetadata.getType())) {
            copyResource(new File(resourceMetadata.getTargetPath()), is, SKIP_IF_EXISTS);
        } else {
            if(existingPath != null) {
                // Both paths are canonical. When the same ID lives at another path, the old file
                // is removed so the resource does not end up twice. Files.delete throws if that
                // file is already gone.
                if(!resourceMetadata.getTargetPath().equals(existingPath)) {
                    Files.delete(new File(existingPath).toPath());
                }
                copyResource(new File(resourceMetadata.getTargetPath()), is, OVERWRITE);
            } else {
                // With no resource holding this ID, an unrelated file at the target is kept and
                // makeUnique picks the file to write.
                copyResource(new File(resourceMetadata.getTargetPath()), is, RENAME_IF_EXISTS);
            }
        }
    }

    private void processEnvironment(ZipEntry entry, InputStream is) throws IOException {
        EnvironmentEditableResource existing = importMetadata.getExistingEnvironment(entry.getName());
        // Merge mode keeps the existing environment and adds only the properties and bindings it
        // lacks, without altering present values. Its save is deferred to envUpdates.
        if(!importEnvironmentPrecedence && existing != null) {
            BindingEnvironment exportedEnv = importMetadata.getExportedEnvironment(entry.getName());
            BindingEnvironment existingEnv = existing.getEnvironment();
            exportedEnv.getEnvironmentProperties().forEach(prop -> {
                if(!existingEnv.containsProperty(prop.getName())) {
                    existingEnv.setProperty(prop.getName(), prop.getValue(), prop.getDescription());
                }
            });
            exportedEnv.getBindings().forEach((logicalId, physicalId) -> {
                if(existingEnv.getBinding(logicalId) == null) {
                    existingEnv.addBinding(logicalId, physicalId);
                }
            });
            envUpdates.add(() -> existingProject.getApplicationModel().saveEditableResource(existing.getID(), existing));
        } else {
            // When the import wins, the old environment item is removed first. A failed removal is
            // only logged, and the file is still written.
            if(existing != null) {
                try {
                    existingProject.getApplicationModel().removeItem(existing.getID());
                } catch (ApplicationModelException e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to delete existing environment", e);
                }
            }
            copyResource(new File(existingProject.getProjectRootPath(), entry.getName()), is, OVERWRITE);
        }
    }

    private void processCachedSchema(ZipEntry entry, InputStream is) throws IOException {
        // Schemas follow the resource flag: overwrite when the import wins, otherwise keep any
        // existing file.
        copyResource(new File(existingProject.getProjectRootPath(), entry.getName()), is, importResourcePrecedence ? OVERWRITE : SKIP_IF_EXISTS);
    }

    /**
     * Returns the file written, or null when the clash handler skipped it. The stream is not
     * closed here, because it belongs to the caller.
     */
    private File copyResource(File targetFile, InputStream is, UnaryOperator<File> clashHandler) throws IOException {
        File target = clashHandler.apply(targetFile);

        if(target != null) {
            // Creates missing parent folders for nested entry paths so that FileOutputStream can
            // open the file.
            target.getParentFile().mkdirs();
            try(OutputStream os = new BufferedOutputStream(new FileOutputStream(target))) {
                ByteStreams.copy(is, os);
            }
        }

        return target;
    }
}
