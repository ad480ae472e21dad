/*
 * Builds a Docker build directory for the chosen stubs and fills it step by step from run. The
 * steps are: check that the output directory is empty, copy the user library files the stubs need
 * into UserLibs, write a Dockerfile from a template, write a stubs.info table, copy the project
 * files, and write a quickstart page. processOutputDirectory sets outputDir, which every later
 * step writes into, so it must run first. The library copy fills libsCopied, nativesRequired and
 * the library path set. The Dockerfile step and the success message builders later read these. A
 * shared cancelled flag is checked between steps and for each copied file.
 */
package com.talnoro.ghTester.stub.publish.docker;

import com.talnoro.a3.a3core.FixedPort;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.common.BuildProperties;
import com.talnoro.common.Version;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.DependencyFileFilter;
import com.talnoro.ghTester.stub.publish.cloudfiles.CloudFilesPublishParameters;
import com.talnoro.ghTester.stub.publish.cloudfiles.LibraryResolver;
import com.talnoro.ghTester.stub.publish.cloudfiles.NetworkInfoProvider;
import com.talnoro.ghTester.stub.publish.cloudfiles.PublishToCloudFilesJob;
import com.talnoro.ghTester.stub.publish.cloudfiles.TransportResolver;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.lang.Visitor;
import com.talnoro.licence.Product;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.systemproperties.InstallLocation;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Publish job whose run method does the publish steps in a fixed order; canceling only sets a
 * flag, so work stops at the next check rather than part way through a file copy.
 */
public class PublishToDockerJob extends PublishToCloudFilesJob {

	/**
	 * Fully qualified docker image name, versions indicate the contents of the image
	 */
	private static final String IBM_BASE_IMAGE = "ibm-devops-test-virtualization:" + Version.VERSION_STRING; //$NON-NLS-1$
	/**
	 * Alternative base image, written into the FROM placeholder by populateTemplate when the
	 * product check is true; both names carry the same version string.
	 */
	private static final String HCL_BASE_IMAGE = "hcl-devops-test-virtualization:" + Version.VERSION_STRING; //$NON-NLS-1$

	private static final String QUICKSTART_HTML_FILE_NAME = "quickstart.html"; //$NON-NLS-1$
	/**
	 * Picks the source resource once, at class load; the written file always takes
	 * QUICKSTART_HTML_FILE_NAME, so the success message path is the same either way.
	 */
	private static final String QUICKSTART_SRC = Product.getProduct().isHCL() ? "quickstart_hcl.html" : QUICKSTART_HTML_FILE_NAME; //$NON-NLS-1$

	private static final char LINUX_FILE_SEPERATOR = '/';
	private static final char LINUX_PATH_SEPARATOR = ':';
	/**
	 * Used by buildUserLibsNativeLibs to strip the trailing path separator.
	 */
	private static final int LINUX_PATH_SEPARATOR_LENGTH = 1;
	/**
	 * Resolves to "/it-vol/UserLibs", the path inside the container under which the native library
	 * roots are listed.
	 */
	private static final String CONTAINER_USER_LIBS_DIR = LINUX_FILE_SEPERATOR + "it-vol" + LINUX_FILE_SEPERATOR + "UserLibs"; //$NON-NLS-1$ //$NON-NLS-2$

	/** Placeholders in the Dockerfile template that are replaced with generated content. */
	private static final String INSERT_USER_DEFINED_COMMENT = "%%USER_DEFINED_COMMENT%%"; //$NON-NLS-1$
	private static final String INSERT_BASE_IMAGE = "%%BASE_IMAGE%%"; //$NON-NLS-1$
	private static final String INSERT_EXPOSE_COMMENT = "%%EXPOSE_COMMENT%%"; //$NON-NLS-1$
	private static final String INSERT_EXPOSE_STATEMENT = "%%EXPOSE_STATEMENT%%"; //$NON-NLS-1$
	private static final String INSERT_PROJECT_FILE = "%%PROJECT_FILE%%"; //$NON-NLS-1$
	private static final String INSERT_STUBS = "%%STUBS%%"; //$NON-NLS-1$
	private static final String INSERT_ENVIRONMENT = "%%ENVIRONMENT%%"; //$NON-NLS-1$
	private static final String INSERT_BUILD_ID = "%%BUILD_ID%%"; //$NON-NLS-1$
	private static final String INSERT_LOCALE_COMMENT = "%%LOCALE_COMMENT%%"; //$NON-NLS-1$
	/**
	 * Each placeholder is replaced with String.replace, so every occurrence is substituted, and a
	 * placeholder missing from the template is simply ignored.
	 */
	private static final String INSERT_USER_LIBS_NATIVE_LIBS = "%%USER_LIBS_NATIVE_LIBS%%"; //$NON-NLS-1$

	private final Project project;
	private final CloudFilesPublishParameters publishParams;
	/**
	 * Null until processOutputDirectory runs; every write step after that resolves its files
	 * against it.
	 */
	private File outputDir;
	
	/**
	 * Incremented only by the copy loop and read by the success messages, which may run on another
	 * thread, hence volatile.
	 */
	private volatile int libsCopied;
	
	/**
	 * Sorted, synchronized set of descriptions of path sets with native code; it is filled during
	 * the library copy and shown in the success messages.
	 */
	private final Set<String> nativesRequired = Collections.synchronizedSet(new TreeSet<String>());

	private final AtomicBoolean cancelled = new AtomicBoolean();

	/**
	 * Assigned only when the copy-all system property is not "true".
	 */
	private DependencyFileFilter dependencyFileFilter;

	private final List<IApplicationItem> stubItems = new ArrayList<>();

	public PublishToDockerJob(Project project, CloudFilesPublishParameters publishParams) {
		super(GHMessages.PublishToDockerJob_jobTitle);
		this.project = project;
		this.publishParams = publishParams;
		
		// Definitions whose IDs do not resolve in the application model are skipped. stubItems can
		// therefore be shorter than getStubs(): stubs.info and the expose comments list only
		// resolved items, while the STUBS value lists every ID.
		for (StubDefinition def : publishParams.getStubs()) {
			IApplicationItem item = project.getApplicationModel().getItem(def.getID());
			if (item != null) {
				stubItems.add(item);
			}
		}
	}

	@Override
	public boolean wasCancelled() {
		return cancelled.get();
	}

	/**
	 * Plain-text success output: each message is formatted and handed to the visitor as one line.
	 */
	@Override
	public void printSuccessMessages(final Visitor<String> lineWriter) {
		printSuccessMessages(new FormattingWriter() {
			@Override
			public void write(String fmt, Object... value) {
				// Only a Set in the last argument is changed; for example {a, b} becomes "a, b"
				// before MessageFormat fills the placeholder.
				Object last = value.length == 0 ? null : value[value.length - 1];
				if (last instanceof Set<?>) {
					value[value.length - 1] = StringUtils.join(((Set<String>)last).iterator(), ", "); //$NON-NLS-1$
				}

				append(format(fmt, value));
			}

			private String format(String fmt, Object... value) {
				return MessageFormat.format(fmt, value);
			}

			private void append(String message) {
				lineWriter.visit(message);
			}
		});
	}
	
	/**
	 * HTML success output: the last String or Set argument is pulled out of the formatted text and
	 * rendered after it as a blockquote or a list.
	 */
	@Override
	public void buildSuccessMessage(final StringBuilder sb) {
		sb.append("<html>"); //$NON-NLS-1$
		printSuccessMessages(new FormattingWriter() {
			@Override
			public void write(String fmt, Object... value) {
				Object last = value.length == 0 ? null : value[value.length - 1];
				// For example, a path "/out" is blanked in the format call and then appended as
				// <blockquote>/out</blockquote>, so the path shows as its own block.
				if (last instanceof String) {
					value[value.length - 1] = ""; //$NON-NLS-1$

					append(format(fmt, value) + toHtml((String)last));
				} else if (last instanceof Set<?>) {
					value[value.length - 1] = ""; //$NON-NLS-1$

					append(format(fmt, value) + toHtml((Set<String>)last));
				} else {
					append(format(fmt, value));
				}
			}

			private void append(String message) {
				sb.append(message);
			}

			private String format(String fmt, Object... value) {
				// Escaping is done after formatting so that message text cannot add markup; trim
				// drops the space left where the blanked argument was.
				return StringEscapeUtils.escapeHtml(MessageFormat.format(fmt, value).trim());
			}

			private String toHtml(Set<String> items) {
				StringBuilder sb = new StringBuilder("<ul>"); //$NON-NLS-1$
				for (String item : items) {
					sb.append("<li>"); //$NON-NLS-1$
					sb.append(StringEscapeUtils.escapeHtml(item));
				}
				sb.append("</ul>"); //$NON-NLS-1$

				return sb.toString();
			}

			private String toHtml(String ref) {
				return new StringBuilder("<blockquote>").append(StringEscapeUtils.escapeHtml(ref)).append("</blockquote>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		sb.append("</html>"); //$NON-NLS-1$
	}

	/**
	 * Avoids doubling the separator: a base of "/out/" plus "UserLibs" gives "/out/UserLibs", and
	 * so does a base of "/out".
	 */
	public static String getOutputAbsolutePath(CloudFilesPublishParameters publishParams, String resolve) {
		String base = getOutputAbsolutePath(publishParams);
		if (base.endsWith(File.separator)) {
			return base + resolve;
		}
		return base + File.separator + resolve;
	}

	public static String getOutputAbsolutePath(CloudFilesPublishParameters publishParams) {
		return publishParams.getOutputDirectory().getAbsolutePath();
	}

	/**
	 * Each step returns a status. A cancel seen after any step overrides that status with
	 * CANCEL_STATUS, and any non-OK status ends the job at once. Any Throwable becomes an ERROR
	 * status. The quickstart step only logs its failures, so it cannot fail the job.
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			IStatus status = processOutputDirectory();

			if (cancelled.get()) {
				status = Status.CANCEL_STATUS;
			}

			if (!status.isOK()) {
				return status;
			}

			// Collects the UserLibs root names whose path sets need native code; writeDockerfile
			// turns them into the library path value.
			Set<String> ldLibraryPath = new HashSet<String>();
			status = copyLibraryFiles(monitor, ldLibraryPath);

			if (cancelled.get()) {
				status = Status.CANCEL_STATUS;
			}

			if (!status.isOK()) {
				return status;
			}

			status = writeDockerfile(ldLibraryPath);

			if (cancelled.get()) {
				status = Status.CANCEL_STATUS;
			}

			if (!status.isOK()) {
				return status;
			}

			status = writeStubsInfoFile();

			if (cancelled.get()) {
				status = Status.CANCEL_STATUS;
			}

			if (!status.isOK()) {
				return status;
			}

			status = copyProjectFiles(monitor);

			if (cancelled.get()) {
				status = Status.CANCEL_STATUS;
			}

			if (!status.isOK()) {
				return status;
			}

			writeQuickStartGuide();
		} catch (Throwable t) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_exceptionPublishing + t, t); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	@Override
	protected void canceling() {
		// The flag is set before delegating, so loops that poll it see the cancel as early as
		// possible.
		cancelled.set(true);
		super.canceling();
	}

	private int getNumberLibsCopied() {
		return libsCopied;
	}

	private Set<String> getPathSetsRequiringNatives() {
		return nativesRequired;
	}

	/**
	 * Sets outputDir and checks it: the directory must not be inside the project directory, must
	 * be listable, and must be empty, so earlier output is never mixed into a new publish.
	 */
	private IStatus processOutputDirectory() {
		outputDir = publishParams.getOutputDirectory();

		File projectFile = new File(project.getProjectFilePath());
		Path projectDirPath = projectFile.getParentFile().toPath();

		Path outputDirPath = outputDir.toPath();

		// Path.startsWith compares whole name elements: "/proj/out" is rejected when the project
		// sits in "/proj", but "/projX/out" is not.
		if (outputDirPath.startsWith(projectDirPath)) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_outputDirInProject); //$NON-NLS-1$
		}

		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		// listFiles returns null when the path is not a directory or cannot be read, including
		// when mkdirs did not manage to create it.
		File[] files = outputDir.listFiles();
		if (files == null) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_invalidOutputDir); //$NON-NLS-1$
		}

		if (files.length != 0) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_nonEmptyDir); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Reads the template, replaces its placeholders and writes the result as UTF-8 to
	 * "Dockerfile"; any IOException becomes an ERROR status and not an exception.
	 */
	private IStatus writeDockerfile(Set<String> ldLibraryPath) {
		try {
			String template = getDockerFileTemplate();
			String contents = populateTemplate(template, ldLibraryPath);

			File dockerfile = new File(outputDir, "Dockerfile"); //$NON-NLS-1$
			FileOutputStream fout = new FileOutputStream(dockerfile);
			fout.write(contents.getBytes("UTF-8")); //$NON-NLS-1$
			fout.flush();
			fout.close();
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_unableToWriteDockerfile + e); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}

	/**
	 * Two passes over stubItems. The first finds the widest name, ID and port list. The second
	 * writes a header and one padded row per stub, with columns separated by two spaces.
	 */
	private IStatus writeStubsInfoFile() {
		try {
			StringBuilder contents = new StringBuilder();

			// determine max width for each column
			int maxName = 0;
			int maxId = 0;
			int maxPort = 0;
			for (IApplicationItem item : stubItems) {

				maxName = Math.max(maxName, item.getName().length());
				maxId = Math.max(maxId, item.getID().length());

				String portVals = ""; //$NON-NLS-1$
				Set<FixedPort> ports = publishParams.getNetworkingInfoProvider().getPortsForStub(item.getID());

				if (ports != null) {
					for (FixedPort port : ports) {
						// Ports 8080 and 9090 give " 8080 9090" (10 characters). The width
						// includes the leading space, but the rows write the trimmed value.
						portVals = portVals + " " + port.getNumber(); //$NON-NLS-1$
					}
				}
				
				maxPort = Math.max(maxPort, portVals.length());
			}

			String delim = "  "; //$NON-NLS-1$
			// header
			contents = new StringBuilder();
			contents.append(pad("NAME", maxName)).append(delim); //$NON-NLS-1$
			contents.append(pad("ID", maxId)).append(delim); //$NON-NLS-1$
			contents.append(pad("EXPOSED_PORTS", maxPort)).append(delim); //$NON-NLS-1$
			
			for (IApplicationItem item : stubItems) {
				// Each row starts with a newline, so the file has no trailing newline, and each
				// row ends with the delimiter.
				contents.append("\n").append(pad(item.getName(), maxName)); //$NON-NLS-1$
				contents.append(delim).append(pad(item.getID(), maxId)).append(delim);

				String portVals = ""; //$NON-NLS-1$
				Set<FixedPort> ports = publishParams.getNetworkingInfoProvider().getPortsForStub(item.getID());

				if (ports != null) {
					for (FixedPort port : ports) {
						portVals = portVals + " " + port.getNumber(); //$NON-NLS-1$
					}
				}
				contents.append(pad(portVals.trim(), maxPort)).append(delim);
			}

			File dockerfile = new File(outputDir, "stubs.info"); //$NON-NLS-1$
			FileOutputStream fout = new FileOutputStream(dockerfile);
			fout.write(contents.toString().getBytes("UTF-8")); //$NON-NLS-1$
			fout.flush();
			fout.close();
		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_unableToWriteStubInfo + e); //$NON-NLS-1$
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Pads on the right with spaces up to length and never truncates: pad("ID", 5) gives "ID   ",
	 * while a longer string comes back unchanged.
	 */
	private String pad(String str, int length) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < length) {
			sb.append(" "); //$NON-NLS-1$
		}
		
		return sb.toString();
	}

	/**
	 * Copies the project directory tree into "Project" under the output directory, with a filter
	 * chosen by a system property.
	 */
	private IStatus copyProjectFiles(IProgressMonitor montitor) {
		/** Copy the project files: everything, or only what the published stubs depend on. */

		File sourceProjectFile = new File(project.getProjectFilePath());
		File sourceDir = sourceProjectFile.getParentFile();

		// Only the exact string "true" turns on copying everything; an absent or any other value
		// uses the dependency filter.
		boolean copyAll = "true".equals(System.getProperty("com.ibm.rational.rit.publish.docker.copy.all")); //$NON-NLS-1$ //$NON-NLS-2$

		FileFilter filter;
		if (copyAll) {
			filter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return true;
				}
			};
		} else {
			// The filter is given the published stubs, the single selected environment and the
			// shared cancelled flag.
			dependencyFileFilter = new DependencyFileFilter(
					publishParams.getStubs().stream(), 
					project, 
					Collections.singleton(publishParams.getEnvironment()), 
					cancelled
				);

			filter = dependencyFileFilter;
		}

		File outputProjectDir = new File(outputDir, "Project"); //$NON-NLS-1$
		outputProjectDir.mkdir();

		try {
			FileUtilities.copyFiles(montitor, sourceDir, outputProjectDir, filter);
			// Run on the "Logical" folder of the copy once filtering is done.
			FileUtilities.pruneEmptyDirectories(new File(outputProjectDir, "Logical")); //$NON-NLS-1$

		} catch (IOException e) {
			return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_unableToCopyProjectFiles + e); //$NON-NLS-1$
		}

		return Status.OK_STATUS;

	}

	/**
	 * For each UserLibs root, creates a subdirectory of that name and moves path sets that need
	 * native code out of the copy set. Those roots go into ldLibraryPath and their descriptions
	 * into nativesRequired. The rest are copied by file name into the subdirectory. A file name
	 * that already exists there is skipped and not counted; any other I/O error stops the copy
	 * with an ERROR status.
	 */
	private IStatus copyLibraryFiles(IProgressMonitor monitor, Collection<? super String> ldLibraryPath) {

		File userLibsDir = new File(outputDir, "UserLibs"); //$NON-NLS-1$
		userLibsDir.mkdir();

		Multimap<String, PathSet> requiredJarsMap = getReferencedPathSets();

		for (Map.Entry<String, Collection<PathSet>> entry : requiredJarsMap.asMap().entrySet()) {

			String root = entry.getKey();

			// The subdirectory is made before the shouldCopyUserLibRoot check, so a skipped root
			// still leaves an empty folder.
			File subdir = createUserLibsSubdir(userLibsDir, root);

			if (shouldCopyUserLibRoot(root) == false) {
				continue;
			}

			// A separate mutable set, so removing native path sets through the iterator leaves the
			// multimap unchanged.
			Set<PathSet> paths = new HashSet<PathSet>(entry.getValue());

			Iterator<PathSet> i = paths.iterator();
			while (i.hasNext()) {
				PathSet pathSet = i.next();
				if (pathSet.hasNativeCodeDependency()) {
					i.remove();
					ldLibraryPath.add(root);
					nativesRequired.add(pathSet.getDescription());
				}
			}

			for (String path : PathSet.toFullPaths(paths)) {
				// Checked before each file, so a cancel returns CANCEL_STATUS with the files
				// copied so far left in place.
				if (cancelled.get()) {
					return Status.CANCEL_STATUS;
				}

				Path toCopy = new File(path).toPath();
				try {
					Files.copy(toCopy, subdir.toPath().resolve(toCopy.getFileName()));
					libsCopied++;
				} catch (FileAlreadyExistsException fileAlreadyExistsException) {
					// ignore
				} catch (IOException ioe) {
					return new Status(IStatus.ERROR, "com.talnoro.ghTester", GHMessages.PublishToDockerJob_unableToCopyLibFiles + ioe); //$NON-NLS-1$
				}
			}
		}

		return Status.OK_STATUS;
	}

	private boolean shouldCopyUserLibRoot(String root) {
		return true;
	}

	/**
	 * Builds a map from UserLibs root to path sets for every transport or database each stub
	 * refers to in the chosen environment. A HashMultimap keeps one copy of each root and path-set
	 * pair added by several stubs.
	 */
	private Multimap<String, PathSet> getReferencedPathSets() {

		Multimap<String, PathSet> requiredJarsMap = HashMultimap.create();

		List<StubDefinition> stubs = publishParams.getStubs();
		for (StubDefinition stub : stubs) {
			Set<TransportResolver.TransportOrDatabase> transports = TransportResolver.getAllReferencedTransportsAndDatabases(stub, project, publishParams.getEnvironment());

			for (TransportResolver.TransportOrDatabase tord : transports) {
				if (tord.isDatabase()) {
					requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForDatabases());
				} else {
					requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForTransport(tord.getTransport()));
				}
			}

			// If the project defines a pool driver class, the database library map is added
			// whether or not any stub refers to a database; the multimap absorbs the repeats
			// across stubs.
			DbConnectionPoolParameters params = project.getProjectDefinition().getDatabaseConnectionPoolParameters();
			if (params != null && !StringUtils.isBlank(params.getDriverClass())) {
				requiredJarsMap.putAll(LibraryResolver.getUserLibRootToJarMapForDatabases());
			}

		}

		return requiredJarsMap;
	}

	/**
	 * mkdir's result is ignored, so an existing directory is reused as it is.
	 */
	private static File createUserLibsSubdir(File userLibsDir, String name) {
		File subdir = new File(userLibsDir, name);
		subdir.mkdir();

		return subdir;
	}

	/**
	 * Looks for "<name>.template" in the install's templates directory. If that is missing, it
	 * takes the first file whose name matches without regard to case: "Default" finds
	 * "default.template". The error message shows the exact-case path.
	 */
	private String getDockerFileTemplate() throws IOException {
		String templateName = publishParams.getDockerfileTemplate();

		File templatesDir = InstallLocation.getDockerTempatesDirectory();
		File template = new File(templatesDir, templateName + ".template"); //$NON-NLS-1$
		
		if (!template.exists()) {
			boolean found = false;
			if (templatesDir.exists()) {
				final String toMatch = templateName + ".template"; //$NON-NLS-1$
				for (String t : templatesDir.list()) {
					if (t.equalsIgnoreCase(toMatch)) {
						template = new File(templatesDir, t);
						found = true;
						break;
					}
				}
			}
			
			if (!found) {
				throw new IOException(GHMessages.PublishToDockerJob_templateNotExist + template.getCanonicalPath());
			}
		}

		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(template), "UTF-8"); //$NON-NLS-1$
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			// read returns -1 at end of stream, which ends the loop; with a 1024-char buffer it
			// does not return 0.
			int r = in.read(buffer);
			while (r > 0) {
				sb.append(buffer, 0, r);
				r = in.read(buffer);
			}
			return sb.toString();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e2) {
					// Ignore
				}
			}
		}
	}

	/**
	 * Copies the quickstart page from a plugin resource into the output directory as UTF-8; a
	 * failure is logged as a warning and does not change the job's status.
	 */
	private void writeQuickStartGuide() {
		try {
			String plugin = "com.talnoro.ghTester"; //$NON-NLS-1$
			String contents = com.talnoro.utils.StringUtils.stringFromFile(
					plugin, "html/com/talnoro/ghTester/stub/publish/docker", QUICKSTART_SRC, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$

			File dockerfile = new File(outputDir, QUICKSTART_HTML_FILE_NAME);
			FileOutputStream fout = new FileOutputStream(dockerfile);
			fout.write(contents.getBytes("UTF-8")); //$NON-NLS-1$
			fout.flush();
			fout.close();
		} catch (IOException e) {
			Logger.getLogger(PublishToDockerJob.class.getName()).log(Level.WARNING, "Unable to write quickstart.html due to exeption " + e); //$NON-NLS-1$
		}
	}

	/**
	 * Placeholders are filled one after another. The expose comment must be built before the
	 * EXPOSE statement, because buildExposeComment fills allPorts, which buildExpose reads. Line
	 * endings are then made "\n", and one pass collapses triple newlines, so a run of four becomes
	 * three.
	 */
	private String populateTemplate(String template, Set<String> ldLibraryPath) {

		template = template.replace(INSERT_BUILD_ID, buildBuildId());

		String localeComment = GHMessages.PublishToDockerJob_containerLocaleComment;
		template = template.replace(INSERT_LOCALE_COMMENT, localeComment);

		template = template.replace(INSERT_USER_DEFINED_COMMENT, buildComment());

		String baseImage = Product.getProduct().isHCL() ? HCL_BASE_IMAGE : IBM_BASE_IMAGE;
		template = template.replace(INSERT_BASE_IMAGE, baseImage);

		// Shared between the two expose builders; being a set, a port used by several stubs
		// appears only once.
		Set<FixedPort> allPorts = new HashSet<>();
		template = template.replace(INSERT_EXPOSE_COMMENT, buildExposeComment(publishParams.getNetworkingInfoProvider(), allPorts));
		template = template.replace(INSERT_EXPOSE_STATEMENT, buildExpose(allPorts));

		template = template.replace(INSERT_PROJECT_FILE, new File(project.getProjectFilePath()).getName());

		template = template.replace(INSERT_ENVIRONMENT, EnvironmentUtils.getReadableName(publishParams.getEnvironment()));

		template = template.replace(INSERT_STUBS, buildStubs());

		template = template.replace(INSERT_USER_LIBS_NATIVE_LIBS, buildUserLibsNativeLibs(ldLibraryPath));

		template = template.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$

		template = template.replace("\n\n\n", "\n\n"); //$NON-NLS-1$ //$NON-NLS-2$

		return template;
	}

	/**
	 * Joins the native roots into one colon-separated value, for example {"mq", "db"} gives
	 * "/it-vol/UserLibs/mq:/it-vol/UserLibs/db". The order follows HashSet iteration, empty names
	 * are skipped, and the trailing colon is removed.
	 */
	private String buildUserLibsNativeLibs(Set<String> ldLibraryPath) {

		if (ldLibraryPath.isEmpty()) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder sb = new StringBuilder();


		for (String lib : ldLibraryPath) {
			if (StringUtils.isNotEmpty(lib)) {
				sb.append(CONTAINER_USER_LIBS_DIR);
				sb.append(LINUX_FILE_SEPERATOR);
				sb.append(lib);
				sb.append(LINUX_PATH_SEPARATOR);
			}
		}

		int lastChar = sb.length() - LINUX_PATH_SEPARATOR_LENGTH;
		// The length test runs first, so when every name was empty, charAt is never called with
		// -1.
		if (sb.length() > 0 && sb.charAt(lastChar) == LINUX_PATH_SEPARATOR) {
			sb.setLength(lastChar);
		}
		return sb.toString();
	}

	/**
	 * @return the list of Stub identifiers for the "STUBS" environment variable
	 */
	private String buildStubs() {
		StringBuilder stubsSB = new StringBuilder();
		List<StubDefinition> stubs = publishParams.getStubs();
		for (int i = 0; i < stubs.size(); i++) {
			if (i > 0) {
				stubsSB.append(";"); //$NON-NLS-1$
			}
			stubsSB.append(stubs.get(i).getID());
		}
		return stubsSB.toString();
	}

	private String buildBuildId() {
		String buildId = BuildProperties.getProperty("buildID"); //$NON-NLS-1$
		// "dev" is used when the build properties have no buildID.
		if (buildId == null) {
			buildId = "dev"; //$NON-NLS-1$
		}
		return buildId;
	}

	/**
	 * Every line of the user comment is prefixed with "# " so it stays a Dockerfile comment:
	 * "a\r\nb" becomes "# a\n# b". A null or blank comment is left out, leaving only the
	 * generated-project line.
	 */
	private String buildComment() {
		StringBuilder commentBuilder = new StringBuilder();
		commentBuilder.append("# ").append(MessageFormat.format(GHMessages.PublishToDockerJob_generatedProject, project.getProjectDefinition().getName())); //$NON-NLS-1$
		
		String comment = publishParams.getDockerfileComment();
		if (comment != null && !comment.trim().isEmpty()) {
			comment = comment.replace("\r\n", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			comment = comment.replace("\n", "\n# "); //$NON-NLS-1$ //$NON-NLS-2$
			commentBuilder.append("\n# ").append(comment); //$NON-NLS-1$
		}

		return commentBuilder.toString();
	}

	/**
	 * With no ports this returns an empty string. Named ports also add an ENV line before EXPOSE,
	 * joined with backslash-newline continuations, such as "ENV A=1 \\\n   B=2\nEXPOSE ...". Port
	 * order follows set iteration.
	 */
	private String buildExpose(Set<FixedPort> allPorts) {
		StringBuilder envValues = new StringBuilder();
		StringBuilder exposeValues = new StringBuilder();
		if (allPorts.size() > 0) {
			exposeValues.append("EXPOSE"); //$NON-NLS-1$
			for (FixedPort port : allPorts) {
				exposeValues.append(" ").append(port.toExposeString()); //$NON-NLS-1$
				
				if (port.isNamed()) {
					envValues.append(envValues.length() == 0 ? "ENV " : " \\\n   "); //$NON-NLS-1$ //$NON-NLS-2$
					envValues.append(port.toNamedFixedPort().getName()).append('=').append(port.getNumber());
				}
			}
		}
		
		return envValues.length() == 0 ? exposeValues.toString() : envValues.append('\n').append(exposeValues).toString();
	}
	
	/**
	 * Writes one "# " line per resolved stub and adds each of its ports to allPorts. A null port
	 * set gives the not-exposed message. An empty set gives the single-port message with an empty
	 * list, since only a size above 1 picks the multiple form.
	 */
	private String buildExposeComment(NetworkInfoProvider portHelper, Set<FixedPort> allPorts) {
		StringBuilder exposeComments = new StringBuilder(""); //$NON-NLS-1$
		for (IApplicationItem item : stubItems) {
			String ec = ""; //$NON-NLS-1$
			
			Set<FixedPort> ports = portHelper.getPortsForStub(item.getID());
			if (ports != null) {
				boolean first = true;
				StringBuilder portsStr = new StringBuilder();
				for (FixedPort port : ports) {
					if (first) {
						portsStr.append(port);
						first = false;
					} else {
						portsStr.append(" ").append(port); //$NON-NLS-1$
					}
					
					allPorts.add(port);
				}
				
				if (ports.size() > 1) {
					ec = MessageFormat.format(GHMessages.PublishToDockerJob_stubExposedMultiple, item.getName(), portsStr.toString());
				} else {
					ec = MessageFormat.format(GHMessages.PublishToDockerJob_stubExposedSingle, item.getName(), portsStr.toString());
				}
			} else {
				ec = MessageFormat.format(GHMessages.PublishToDockerJob_stubNotExposed, item.getName());
			}
			
			exposeComments.append("\n# ").append(ec); //$NON-NLS-1$
		}
		return exposeComments.toString();
	}

	/**
	 * Writes the output directory and the quickstart path, then the library count: the singular
	 * message for 1, the plural for more, nothing for 0. Native path sets are copied into a sorted
	 * set. The path or set goes last because both writers treat the last argument specially.
	 */
	private void printSuccessMessages(FormattingWriter lineWriter) {
		lineWriter.write(GHMessages.OutputDirectoryPanel_publishedStubs, getOutputAbsolutePath(publishParams));
		lineWriter.write(GHMessages.OutputDirectoryPanel_publishedQuickstart, getOutputAbsolutePath(publishParams, QUICKSTART_HTML_FILE_NAME));
		int copied = getNumberLibsCopied();

		if (copied == 1) {
			lineWriter.write(GHMessages.OutputDirectoryPanel_thirdPartyLibsCopyOne, getOutputAbsolutePath(publishParams, "UserLibs")); //$NON-NLS-1$
		} else if (copied > 0) {
			lineWriter.write(GHMessages.OutputDirectoryPanel_thirdPartyLibsCopy, copied, getOutputAbsolutePath(publishParams, "UserLibs")); //$NON-NLS-1$
		}

		if (getPathSetsRequiringNatives().size() > 0) {
			lineWriter.write(GHMessages.OutputDirectoryPanel_thirdPartyNatives, new TreeSet<String>(getPathSetsRequiringNatives()));
		}

	}

	/**
	 * Callback taking a MessageFormat pattern and its arguments; the two implementations differ
	 * only in how they render the last argument.
	 */
	interface FormattingWriter {
		void write(String fmt, Object... value);
	}
}
