package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.Digest;
import com.talnoro.ghTester.testData.FinishingPredicate;
import com.talnoro.ghTester.testData.Searcher;
import com.talnoro.lang.Provider;
import com.talnoro.scm.ResourceFilter;
import com.talnoro.scm.ResourceFilters;
import com.talnoro.scm.WildcardResourceFilter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Each row in this dataset corresponds to a file in a specific
 * folder of the project.
 */
public class RepositoryTestDataSet extends AbstractRandomAccessTestDataSet {

	private static final String ABSOLUTE_PATH_COLUMN = GHMessages.RepositoryTestDataSet_absolutePath;
	private static final String DATA_COLUMN = GHMessages.RepositoryTestDataSet_entireResource;
	private static final String FILE_NAME_COLUMN = GHMessages.RepositoryTestDataSet_fileName;
	private static final String RELATIVE_PATH_COLUMN = GHMessages.RepositoryTestDataSet_relativePath;

	private final IResource m_folder;
	private final InputDataReader m_inputDataReader;
	/**
	 * Paths are relative to m_folder's location, and row n is element n.
	 */
	private final List<String> m_relativePaths = new ArrayList<String>();
	private final IProject m_project;

	/**
	 * Constructor for RepositoryTestDataSet.
	 *
	 * <p>
	 * Running this will walk the project's resources, finding files that match the
	 * provided parameters.
	 * </p>
	 *
	 * @param monitor
	 * 		allows the operation to be cancelled
	 * @param compare
	 * 		the order of the rows in this data set; when this field is null the rows
	 * 		are not explicitly ordered
	 * @param project
	 * 		the project root.
	 * @param folderPath
	 * 		the path to the folder used as a starting point (project relative)
	 * @param reader
	 * 		the InputDataReader which supports this particular dataset - used to retrieve the data column
	 * @param properties
	 * 		the properties of this data source.
	 * @param maxFiles
	 * 		the maximum number of files to retrieve and add to this list.
	 * @throws DataSetParseException problem during the search for files.
	 * @throws OperationCanceledException if the process was cancelled.
	 */
	public RepositoryTestDataSet(final IProgressMonitor monitor,
			final Comparator<IResource> compare,
			IProject project, final String folderPath,
			InputDataReader reader, final FileSystemTestDataProperties properties, final int maxFiles)
	throws DataSetParseException, OperationCanceledException {
		super(properties);

		m_project = project;
		// findMember gives null when nothing exists at folderPath; that is rejected at
		// construction time.
		this.m_folder = m_project.findMember(folderPath);
		if (m_folder == null) {
			throw new IllegalArgumentException(new StringBuilder().append("The folder name '").append(folderPath).append("' does not exist.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
		}

		this.m_inputDataReader = reader;
		// The search runs once here, so resources added later are not rows.
		X_buildList(monitor, m_folder, properties.getIncludeWildcard(), properties.getExcludeWildcard(), properties.isRecurseSubdirs(), maxFiles, compare);
	}

	@Override
	public List<String> getColumns() {
		return Arrays.asList(new String[] {DATA_COLUMN, FILE_NAME_COLUMN, ABSOLUTE_PATH_COLUMN, RELATIVE_PATH_COLUMN});
	}

	@Override
	public int getSize() {
		return m_relativePaths.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		String relativePath = m_relativePaths.get(row);
		// The project-relative path is rebuilt from the folder and row path. For example,
		// "data/in" plus "sub/a.xml" gives "data/in/sub/a.xml".
		String string = m_folder.getProjectRelativePath().append(relativePath).toString();
		// Rows are expected to name files; the cast assumes that.
		final IFile resource = (IFile) m_project.findMember(string);

		// If the resource has gone since the search, every column, even an unknown one, returns
		// the out-of-sync message instead of a value.
		if (resource == null) {
			return GHMessages.RepositoryTestDataSet_resourceOutOfSync;
		}

		switch (column) {

			case 0: {
				return m_inputDataReader.getStringData(new Provider<InputStream>() {
					@Override
					public InputStream get() {
						try {
							// Each get() opens a new content stream, which readers that read twice
							// need.
							return resource.getContents();
						} catch (CoreException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}

			case 1:
				return resource.getName();

			case 2:
				// Despite the column's label, this is the project-relative path.
				return resource.getProjectRelativePath().toString();

			case 3:
				return relativePath;

			default:
				return null;
		}
	}

	/**
	 * This builds the list of files.
	 * @param monitor allows the operation to be cancelled.
	 * @param dir the folder to begin search from.
	 * @param include the wildcard to include.
	 * @param exclude the wildcard to exclude.
	 * @param recurseSubDirs whether sub folders are searched.
	 * @param maxFiles the maximum number of files to include in search.
	 * @param compare the order of entries in the list. Can be <code>null</code> in which
	 * case no ordering is enforced explicitly.
	 * @throws OperationCanceledException when process has been cancelled, will clear the list.
	 * @throws DataSetParseException problem during the search for files.
	 */
	private void X_buildList(IProgressMonitor monitor, IResource dir, String include, String exclude, boolean recurseSubDirs, long maxFiles, Comparator<IResource> compare) throws DataSetParseException, OperationCanceledException {
		final ResourceFilter leafFilter;
		if (StringUtils.isNotEmpty(include) || StringUtils.isNotEmpty(exclude)) {
			leafFilter = new WildcardResourceFilter(include, exclude, false);
		} else {
			// With no patterns, every file is a row.
			leafFilter = ResourceFilter.FILES_ONLY;
		}
		// Folders are listed regardless of the patterns, so the patterns decide rows, not descent.
		final ResourceFilter branchFilter = ResourceFilter.FOLDERS_ONLY;

		try {
			new Searcher<IResource>() {

				@Override
				public IResource[] getDirectories(IResource t) {
					if (t instanceof IContainer) {
						try {
							return ResourceFilters.apply(branchFilter, ((IContainer) t).members());
						} catch (CoreException e) {
							// CoreException is wrapped because this override declares no checked
							// exceptions.
							throw new RuntimeException(e);
						}
					}
					// A non-container has no children, so this returns an empty array, never null.
					return new IResource[0];
				}

				@Override
				public IResource[] getFiles(IResource t) {
					if (t instanceof IContainer) {
						try {
							return ResourceFilters.apply(leafFilter, ((IContainer) t).members());
						} catch (CoreException e) {
							throw new RuntimeException(e);
						}
					}
					return new IResource[0];
				}

				@Override
				protected String getDisplayPath(IResource t) {
					return t.getProjectRelativePath().toString();
				}

				@Override
				public boolean isDirectory(IResource t) {
					return t instanceof IContainer;
				}
			}.search(monitor, dir, recurseSubDirs, FinishingPredicate.newSorter(compare, new Digest<IResource, String>() {
				@Override
				public String digest(IResource t) {
					// The row key is the path relative to the start folder's location. For
					// example, .../data/in and .../data/in/sub/a.xml give "sub/a.xml".
					return m_folder.getLocationURI().relativize(t.getLocationURI()).getPath();
				}
			}, m_relativePaths, maxFiles));
		}

		catch (OperationCanceledException e) {
			// Leaves no partial rows after a cancelled search; the exception is rethrown.
			m_relativePaths.clear();
			throw e;
		}
	}
}
