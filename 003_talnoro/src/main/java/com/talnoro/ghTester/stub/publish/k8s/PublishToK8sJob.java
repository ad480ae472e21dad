/*
 * Publishes the selected stubs as a Kubernetes deployment bundle in an empty output directory
 * outside the project. run first validates outputDir, then copies the jars needed by the stubs'
 * transports and databases into UserLibs and archives them as userlibs.tar.gz, then writes
 * identifier.yaml from a template, and finally copies project files into Projects/identifier and
 * archives them. The library step fills libsCopied, nativesRequired and the LD_LIBRARY_PATH set
 * that the yaml step and the success messages read, so the steps must run in this order. The
 * cancelled flag set by canceling is checked after each step and inside the library copy loop.
 */
package com.talnoro.ghTester.stub.publish.k8s;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DependencyFileFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.LibraryResolver;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.cloudfiles.TransportResolver;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.lang.Visitor;
import com.talnoro.licence.Product;
import com.talnoro.utils.FileUtilities;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Publishes the project to a directory.
 */
public class PublishToK8sJob extends PublishToCloudFilesJob {

    /**
     * Takes a MessageFormat pattern plus its arguments; the two implementations differ in how they
     * render a trailing Set or String argument.
     */
    interface FormattingWriter {
        void write( String fmt, Object ... value );
    }

    private final Project project;
    private final CloudFilesPublishParameters publishParams;
    /**
     * Assigned only by processOutputDirectory, so every later step depends on run calling that
     * first.
     */
    private File outputDir;
    /**
     * Counts library files actually copied, not files skipped as duplicates; volatile makes the
     * final count visible to whichever thread later builds the success messages.
     */
    private volatile int libsCopied;
    /**
     * Descriptions of path sets with native code, kept sorted by the TreeSet and wrapped for
     * synchronized access.
     */
    private final Set<String> nativesRequired = Collections.synchronizedSet(new TreeSet<>());
    /**
     * Shared with DependencyFileFilter, so cancelling also reaches the project-file filtering.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final List<IApplicationItem> stubs;

    public PublishToK8sJob(final Project project, final CloudFilesPublishParameters publishParams) {
        super("Publish stubs to yaml");
        this.project = project;
        this.publishParams = publishParams;
        // Stub definitions are resolved to application items once, here, and reused by
        // getPortToStubsMap.
        stubs = stubsToAppItems(project, publishParams);
    }

    @Override
    public boolean wasCancelled() {
        return this.cancelled.get();
    }

    /**
     * Plain-text rendering: each message becomes one visit call on the given writer.
     */
    @Override
    public void printSuccessMessages(final Visitor<String> lineWriter) {
        printSuccessMessages(new FormattingWriter() {

            @Override
            public void write(final String fmt, final Object... value) {
                // The varargs array is built fresh at each call, so replacing its last element
                // here leaves the caller's objects untouched; a trailing Set such as {a, b} is
                // flattened to "a, b" before formatting.
                final Object last = value.length == 0 ? null : value[value.length-1];
                if ( last instanceof Set<?> ) {
                    value[value.length-1] = StringUtils.join( ((Set<?>)last).iterator(), ", ");
                }
                append( format( fmt, value ) );
            }

            private String format(final String fmt, final Object ... value) {
                return MessageFormat.format(fmt, value);
            }

            private void append( final String message ) {
                lineWriter.visit(message);
            }});
    }

    /**
     * HTML rendering of the same messages, wrapped in a single html element appended to sb.
     */
    @Override
    public void buildSuccessMessage(final StringBuilder sb) {
        sb.append("<html>");
        printSuccessMessages( new FormattingWriter() {

            @Override
            public void write(final String fmt, final Object... value) {
                // A trailing String or Set is blanked so its placeholder formats as empty, then
                // appended after the escaped text as a blockquote or bullet list; for example the
                // library message's "userlibs.tar.gz" ends up in a blockquote.
                final Object last = value.length == 0 ? null : value[value.length-1];
                if ( last instanceof String ) {
                    value[value.length-1] = "";
                    append( format( fmt, value ) + toHtml( (String) last ));
                } else if ( last instanceof Set<?> ) {
                    value[value.length-1] = "";
                    append( format( fmt, value ) + toHtml( (Set<String>) last ));
                } else {
                    append( format( fmt, value ) );
                }
            }

            private void append( final String message ) {
                sb.append(message);
            }

            private String format(final String fmt, final Object ... value) {
                // Escaping happens after formatting, so characters coming from both the pattern
                // and its arguments are escaped; trim drops whitespace left around a blanked
                // placeholder.
                return StringEscapeUtils.escapeHtml(MessageFormat.format(fmt, value).trim());
            }

            private String toHtml( final Set<String> items ) {
                final StringBuilder sb = new StringBuilder("<ul>");
                for ( final String item : items ) {
                    sb.append("<li>").append(StringEscapeUtils.escapeHtml( item ));
                }
                sb.append("</ul>");
                return sb.toString();
            }

            private String toHtml( final String ref ) {
                return new StringBuilder( "<blockquote>").append( StringEscapeUtils.escapeHtml( ref ) ).append( "</blockquote>" ).toString();
            }
        });
        sb.append("</html>");
    }

    /**
     * @param publishParams publish specification.
     * @param resolve file path (relative to output directory).
     * @return a fully qualified path for the specified relative path
     */
    public static String getOutputAbsolutePath( final CloudFilesPublishParameters publishParams, final String resolve ) {
        // Joins base and resolve with exactly one separator: "/out" or "/out/" with "a.yaml" both
        // give "/out/a.yaml".
        final String base = getOutputAbsolutePath( publishParams );
        if( base.endsWith( File.separator ) ) {
            return base + resolve;
        } else {
            return base + File.separator + resolve;
        }
    }

    /**
     * @param publishParams publish specification.
     * @return a fully qualified path for the output directory.
     */
    public static String getOutputAbsolutePath( final CloudFilesPublishParameters publishParams ) {
        return publishParams.getOutputDirectory().getAbsolutePath();
    }

	protected IStatus run( final IProgressMonitor monitor ) {
	    try {

            // 1. Process output directory.
            IStatus status = processOutputDirectory();
            // A cancellation overrides the step's status even when the step itself succeeded.
            if (cancelled.get()) {
                status = Status.CANCEL_STATUS;
            }
            if (!status.isOK()) {
                return status;
            }

            // 2. Package library files as necessary.
            final Set<String> ldLibraryPath = new HashSet<>();
            // ldLibraryPath is filled here and read by the yaml step, so library packaging has to
            // come before writing the deployment file.
            status = packageLibraryFiles(ldLibraryPath);
            if (cancelled.get()) {
                status = Status.CANCEL_STATUS;
            }
            if (!status.isOK()) {
                return status;
            }

            // 3. Write the deployment file.
            try (final Writer w = new FileWriter(new File(outputDir,
                    this.publishParams.getIdentifier() + ".yaml"))) {
                // By this point libsCopied and the native roots are final, and the creator
                // receives both.
                writeDeploymentFile(ldLibraryPath, w);
                if (cancelled.get()) {
                    return Status.CANCEL_STATUS;
                }
                // This OK is provisional; the status is overwritten by the project packaging step
                // below.
                status = Status.OK_STATUS;
            } catch (final IOException e) {
                return new Status(IStatus.ERROR, "com.talnoro.ghTester",
                        MessageFormat.format(GHMessages.PublishToK8sJob_yamlException, e), e);
            }


            // 4. Package project files
            status = packageProjectFiles(monitor);
            // The project archive comes last, so a failure here leaves the yaml and userlibs
            // archive already written in the output directory.
            if (cancelled.get()) {
                status = Status.CANCEL_STATUS;
            }
            if (!status.isOK()) {
                return status;
            }
        } catch (final Throwable t) {
            // Any Throwable, including runtime exceptions, is turned into an ERROR status instead
            // of escaping the job.
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", MessageFormat.format(
                    GHMessages.PublishToK8sJob_exceptionDuringPublish, t), t);
        }

        return Status.OK_STATUS;
	}

    /**
     * Writes the deployment files.
     *
     * @param ldLibraryPath the paths whose libraries we must add to LD_LIBRARY_PATH
     * @param w the writer to which to send the deployment yaml
     * @throws IOException if an I/O error occurs
     */
    protected void writeDeploymentFile(final Set<String> ldLibraryPath, final Writer w) throws IOException {
        // The final lambda lets the creator turn an application item id into its display name via
        // the project's application model.
        final FromTemplateK8sYamlCreator writer = new FromTemplateK8sYamlCreator(this.publishParams,
                                                                     project.getProjectDefinition().getName(),
                                                                     project.getProjectFilePath(),
                                                                     EnvironmentUtils.getReadableName(publishParams.getEnvironment()),
                                                                     ldLibraryPath,
                                                                     libsCopied,
                                                                     com.talnoro.licence.Product.getProduct().isHCL(),
                                                                     id -> project.getApplicationModel().getItem(id).getName());
        writer.write(w);
    }

    @Override
    protected void canceling() {
        // The flag is set before delegating so that run's checks and the copy loop stop at their
        // next check.
        cancelled.set(true);
        super.canceling();
    }

    protected CloudFilesPublishParameters getPublishParams() {
        return this.publishParams;
    }

    protected Project getProject() {
        return project;
    }

    protected int getNumberLibsCopied() {
        return this.libsCopied;
    }

    private Set<String> getPathSetsRequiringNatives() {
        // Returns the live shared set; printSuccessMessages takes a sorted copy before passing it
        // to a writer.
        return nativesRequired;
    }

    /**
     * Processes the specified output directory, ensuring that it's sensible.
     *
     * @return an error status if the output directory is unacceptable, or OK
     *         status otherwise
     */
    private IStatus processOutputDirectory() {
        this.outputDir = this.publishParams.getOutputDirectory();
        final File projectFile = new File(project.getProjectFilePath());
        final Path projectDirPath = projectFile.getParentFile().toPath();
        final Path outputDirPath = outputDir.toPath();

        // Path.startsWith compares whole name elements, so an output path equal to or below the
        // project folder is rejected, while a sibling such as proj2 next to proj is accepted.
        if (outputDirPath.startsWith(projectDirPath)) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToK8sJob_outputDirWithinProject);
        }

        // The mkdirs result is not checked; if creation fails, listFiles below returns null and
        // the invalid-directory error is returned.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }

        final File[] files = outputDir.listFiles();
        if (files == null) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToK8sJob_invalidOutputDir);
        } else if (files.length != 0) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToK8sJob_nonEmptyDir);
        }

        return Status.OK_STATUS;
    }

    /**
    * Copies the project files the published stubs depend on (or all files, if the
    * {@code com.ibm.rational.rit.publish.yaml.copy.all} system property is "true")
    * into {@code Projects/<identifier>} under the output directory, prunes empty
    * directories under 'Logical', then tars and gzips the result.
    */
    private IStatus packageProjectFiles(IProgressMonitor montitor) {
        final File sourceProjectFile = new File(project.getProjectFilePath());
        final File sourceDir = sourceProjectFile.getParentFile();

        // Only the exact lowercase string "true" enables copy-all; an absent or differently cased
        // property means filtered copying.
        final boolean copyAll = "true".equals(System.getProperty("com.ibm.rational.rit.publish.yaml.copy.all"));

        final FileFilter filter;
        if ( copyAll ) {
            filter = pathname -> true;
        } else {
            // The filter keeps only files the published stubs depend on in the single chosen
            // environment, and it receives the cancel flag.
            filter = new DependencyFileFilter( publishParams.getStubs().stream(), project,
                                               Collections.singleton( publishParams.getEnvironment() ),
                                               cancelled );
        }

        final File projectsDir = new File(outputDir, "Projects");
        // The mkdir results are not checked; outputDir already exists and is empty after
        // processOutputDirectory.
        projectsDir.mkdir();

        final File idDir = new File(projectsDir, publishParams.getIdentifier());
        idDir.mkdir();

        try {

            FileUtilities.copyFiles(montitor, sourceDir, idDir, filter);
            // Only the Logical subtree is pruned of empty directories; empty folders elsewhere
            // stay in the archive.
            FileUtilities.pruneEmptyDirectories(new File(idDir, "Logical"));

            // The archive is rooted at Projects, so entry names start with "Projects/identifier/",
            // and Projects is deleted once the archive is written.
            return convertDirToTarGz(projectsDir, new File(outputDir, publishParams.getIdentifier() + "_project.tar.gz"), true);
        } catch (final IOException e) {
            return new Status(IStatus.ERROR, "com.talnoro.ghTester",
                    MessageFormat.format(GHMessages.PublishToK8sJob_projectFilesPackageError, e), e);
        }
    }

    /**
     * Packages the dependent library files into {@code outputDir/UserLibs} and
     * also populates {@code ldLibraryPath} with the user library roots of all
     * referenced path sets that have a native code dependency.
     *
     * @param ldLibraryPath the set to which to add the paths whose libraries we
     *            must add to LD_LIBRARY_PATH.
     * @return OK status if all was well; an error status otherwise.
     */
    private IStatus packageLibraryFiles( final Collection<? super String> ldLibraryPath ) {
        final File userLibsDir = new File(outputDir, "UserLibs");
        userLibsDir.mkdir();

        final Multimap<String, PathSet> requiredJarsMap = getReferencedPathSets();
        // Keys are user library roots; each root gets its own subdirectory under UserLibs, even if
        // all of its path sets turn out to be native.
        for (final Map.Entry<String, Collection<PathSet>> entry : requiredJarsMap.asMap().entrySet()) {
            final String root = entry.getKey();
            final File subdir = createUserLibsSubdir(userLibsDir, root);
            // Copying into a new set lets the iterator remove native path sets without modifying
            // the multimap.
            final Set<PathSet> paths = new HashSet<>(entry.getValue());

            final Iterator<PathSet> i = paths.iterator();
            while (i.hasNext()) {
                final PathSet pathSet = i.next();
                // Native path sets are not copied; their root is added to LD_LIBRARY_PATH and
                // their description is recorded for the manual-step message.
                if (pathSet.hasNativeCodeDependency()) {
                    i.remove();
                    ldLibraryPath.add(root);
                    nativesRequired.add(pathSet.getDescription());
                }
            }

            for (final String path : PathSet.toFullPaths(paths)) {
                if (cancelled.get()) {
                    return Status.CANCEL_STATUS;
                }

                final Path toCopy = new File(path).toPath();
                try {
                    // The target is named by file name only, so a second jar with the same name
                    // under one root raises FileAlreadyExistsException, is skipped and is not
                    // counted.
                    Files.copy(toCopy, subdir.toPath().resolve(toCopy.getFileName()));
                    ++libsCopied;
                } catch (final FileAlreadyExistsException e) {
                    // Just skip the file
                } catch (final IOException e) {
                    return new Status(IStatus.ERROR, "com.talnoro.ghTester",
                            MessageFormat.format(GHMessages.PublishToK8sJob_userlibFilesPackageError, e), e);
                }
            }
        }

        // With zero copies no userlibs archive is made and UserLibs, with any empty root
        // subdirectories, is removed.
        if (libsCopied > 0) {
            return convertDirToTarGz(userLibsDir, new File(outputDir, "userlibs.tar.gz"), true);
        } else {
            FileUtilities.deleteDirectoryAndContents(userLibsDir);
        }

        return Status.OK_STATUS;
    }

    private Multimap<String, PathSet> getReferencedPathSets() {
        // HashMultimap drops duplicate root and path set pairs, so the same transport used by many
        // stubs yields its jars once.
        final Multimap<String, PathSet> requiredJarsMap = HashMultimap.create();

        @SuppressWarnings("unchecked")
        final List<StubDefinition> stubs = this.publishParams.getStubs();
        for (final StubDefinition stub : stubs) {
            final Set<TransportResolver.TransportOrDatabase> transports = TransportResolver.getAllReferencedTransportsAndDatabases(stub,
                    this.project, this.publishParams.getEnvironment());
            for (final TransportResolver.TransportOrDatabase tord : transports) {
                if (tord.isDatabase()) {
                    // Any database reference adds the full database jar map, regardless of which
                    // database it is.
                    requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForDatabases());
                } else {
                    requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForTransport(tord.getTransport()));
                }
            }

            final DbConnectionPoolParameters params = this.project.getProjectDefinition().getDatabaseConnectionPoolParameters();
            // A project-level connection pool with a non-blank driver class also pulls in the
            // database jars; this is repeated for each stub but merged by the multimap.
            if (params != null && !StringUtils.isBlank(params.getDriverClass())) {
                requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForDatabases());
            }
        }
        return requiredJarsMap;
    }

    private static File createUserLibsSubdir(final File userLibsDir, final String name) {
        final File subdir = new File(userLibsDir, name);
        // mkdir simply returns false if the directory exists, so repeated roots reuse the same
        // subdirectory.
        subdir.mkdir();
        return subdir;
    }

    private void printSuccessMessages( final FormattingWriter lineWriter ) {
        // Messages go out in a fixed order: output location, project archive, library count,
        // native libraries, licensing hint.
        lineWriter.write(GHMessages.PublishToK8sJob_publishSuccessful, PublishToK8sJob.getOutputAbsolutePath(publishParams));

        lineWriter.write(GHMessages.PublishToK8sJob_projectFilesPackaged,
                publishParams.getIdentifier() + "_project.tar.gz");

        final int copied = getNumberLibsCopied();
        // One copy uses the singular message, more than one the plural, and zero prints no library
        // line.
        if ( copied == 1 ) {
            lineWriter.write(GHMessages.PublishToK8sJob_oneLibPackaged, copied, "userlibs.tar.gz");
        } else if ( copied > 0) {
            lineWriter.write(GHMessages.PublishToK8sJob_multipleLibsPackaged, copied, "userlibs.tar.gz");
        }

        if (getPathSetsRequiringNatives().size() > 0) {
            // The sorted copy is the trailing Set argument, so the plain writer joins it with
            // commas and the HTML writer renders a bullet list.
            lineWriter.write(GHMessages.PublishToK8sJob_nativeLibsManual, new TreeSet<>(getPathSetsRequiringNatives()));
        }

        // HCL products need both the licensing server and its id; otherwise only the licensing
        // server is checked.
        if (Product.getProduct().isHCL()) {
            if (publishParams.getLicensingServer().trim().isEmpty() || publishParams.getLicensingServerId().trim().isEmpty()) {
                lineWriter.write(GHMessages.PublishToK8sJob_HclLicensingServerMessage);
            }
        } else if (publishParams.getLicensingServer().trim().isEmpty()) {
    	    lineWriter.write(GHMessages.PublishToK8sJob_licensingServerMessage);
        }
    }

    private IStatus convertDirToTarGz(final File directory, final File targzFile, final boolean deleteDirAfterTarCreation) {
        try (final TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(targzFile))))) {
            // GNU long-name mode allows entry paths beyond the classic 100-character tar limit,
            // and PAX headers keep non-ASCII names intact.
            out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
            out.setAddPaxHeadersForNonAsciiNames(true);

            // The directory's own entry is named relative to its parent; File.toURI adds a
            // trailing slash for an existing directory, so /out/UserLibs becomes "UserLibs/".
            final String source = directory.getParentFile().toURI().relativize(directory.toURI()).getPath();
            out.putArchiveEntry(new TarArchiveEntry(directory, source));
            out.closeArchiveEntry();
            for (final File file : directory.listFiles()) {
                // Children are named relative to the same parent, e.g. "UserLibs/root/x.jar",
                // keeping every entry under the top folder.
                addToArchive(directory.getParentFile(), file, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new Status(IStatus.ERROR, "com.talnoro.ghTester",
                    MessageFormat.format(GHMessages.PublishToK8sJob_archiveFailure, targzFile.getName(), e), e);
        }

        // Deletion happens only after the stream has closed without error; on failure the
        // directory is left in place.
        if (deleteDirAfterTarCreation) {
            FileUtilities.deleteDirectoryAndContents(directory);
        }

        return Status.OK_STATUS;
    }

    private void addToArchive(final File baseDirectory, final File file, final TarArchiveOutputStream out)
            throws IOException {
        // Directory entries get a trailing slash from the URI, file entries do not, and entry
        // names are always relative to baseDirectory.
        final String source = baseDirectory.toURI().relativize(file.toURI()).getPath();
        out.putArchiveEntry(new TarArchiveEntry(file, source));

        if (file.isFile()) {
            final FileInputStream fis = new FileInputStream(file);
            final BufferedInputStream bis = new BufferedInputStream(fis);
            // File bytes must be written before closeArchiveEntry, which checks that the declared
            // entry size was supplied.
            IOUtils.copy(bis, out);
            out.closeArchiveEntry();
            fis.close();
        } else if (file.isDirectory()) {
            // Directory entries carry no data, so they are closed at once before recursing into
            // the children.
            out.closeArchiveEntry();
            for (final File child : file.listFiles()) {
                addToArchive(baseDirectory, child, out);
            }
        }
    }

    private static List<IApplicationItem> stubsToAppItems( final Project project, final CloudFilesPublishParameters publishParams ) {
        // Items come back in the same order as publishParams.getStubs().
        return publishParams.getStubs().stream()
                .map( AbstractEditableResource::getID )
                .map( id -> project.getApplicationModel().getItem( id ) ).collect( Collectors.toList() );
    }

    /**
     * Groups stub names by exposed port: two stubs both exposing 8080 give one key whose list
     * holds both names in stub order; stubs with no port set are skipped.
     */
    protected Map<FixedPort, List<String>> getPortToStubsMap() {
        final Map<FixedPort, List<String>> allPorts = new HashMap<>();

        for (final IApplicationItem stub : stubs) {
            final Set<FixedPort> exposedPortsForStub = publishParams.getNetworkingInfoProvider().getPortsForStub(stub.getID());
            if (exposedPortsForStub == null) continue;
            for (final FixedPort exposedPort : exposedPortsForStub) {
                allPorts.computeIfAbsent(exposedPort, k -> new ArrayList<>()).add(stub.getName());
            }
        }
        return allPorts;
    }
}
