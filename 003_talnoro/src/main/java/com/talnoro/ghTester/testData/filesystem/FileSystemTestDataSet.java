package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testData.AbstractRandomAccessTestDataSet;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.ghTester.testData.Digest;
import com.talnoro.ghTester.testData.FinishingPredicate;
import com.talnoro.ghTester.testData.Searcher;
import com.talnoro.lang.Provider;
import com.talnoro.utils.WildcardFilenameFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Each row in this dataset corresponds to a file in a specific
 * directory in the file system.
 */
public class FileSystemTestDataSet extends AbstractRandomAccessTestDataSet {

	/**
	 * The column labels come from localized messages, so the same labels are returned by
	 * getColumns in the order that getValueAt switches on.
	 */
	private static final String ABSOLUTE_PATH_COLUMN = GHMessages.FileSystemTestDataSet_absolutePath;
	private static final String DATA_COLUMN = GHMessages.FileSystemTestDataSet_entireFile;
	private static final String FILE_NAME_COLUMN = GHMessages.FileSystemTestDataSet_fileName;
	private static final String RELATIVE_PATH_COLUMN = GHMessages.FileSystemTestDataSet_relativePath;
	private static final String URL_COLUMN = GHMessages.FileSystemTestDataSet_uriPath;

	private final File m_directory;
	private final InputDataReader m_inputDataReader;
	/**
	 * Paths are relative to m_directory, and row n is element n. The list is filled only by
	 * X_buildList during construction, so files created later never appear.
	 */
	private final List<String> m_relativePaths = new ArrayList<String>();

	/**
	 * Constructor for FileSystemTestDataSet.
	 *
	 * <p>
	 * Running this will walk the file system, finding files that match the
	 * provided parameters.
	 * </p>
	 *
	 * @param monitor
	 * 		allows the operation to be cancelled
	 * @param order
	 * 		the order of the rows in this data set; when this field is null the rows
	 * 		are not explicitly ordered
	 * @param dirPath
	 * 		the absolute or user.dir relative path to the directory used as a starting point
	 * @param reader
	 * 		the InputDataReader which supports this particular dataset - used to retrieve the data column
	 * @param properties
	 * 		the properties of this data source.
	 * @param maxFiles
	 * 		the maximum number of files to retrieve and add to this list.
	 * @throws DataSetParseException
	 * 		problem during file search
	 * @throws OperationCanceledException
	 * 		in the case that the monitor's job was cancelled
	 */
	public FileSystemTestDataSet(
			final IProgressMonitor monitor,
			final Comparator<File> order,
			final String dirPath,
			InputDataReader reader,
			final FileSystemTestDataProperties properties,
			final int maxFiles)
	throws DataSetParseException, OperationCanceledException {
		super(properties);

		// A relative dirPath resolves against the working directory, as java.io.File does.
		this.m_directory = new File(dirPath);
		this.m_inputDataReader = reader;
		X_buildList(monitor, m_directory, properties.getIncludeWildcard(), properties.getExcludeWildcard(), properties.isRecurseSubdirs(), maxFiles, order);
	}

	@Override
	public List<String> getColumns() {
		return Arrays.asList(new String[] {DATA_COLUMN, FILE_NAME_COLUMN, ABSOLUTE_PATH_COLUMN, RELATIVE_PATH_COLUMN, URL_COLUMN});
	}

	@Override
	public int getSize() {
		return m_relativePaths.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		final String relativePath = m_relativePaths.get(row);
		// The File is rebuilt on every call, so a file deleted since the search still yields names
		// and paths; only the data column touches the disk.
		final File file = new File(m_directory, relativePath);

		switch (column) {

		case 0: {
			// A Provider is passed rather than a stream because a reader may open the file more
			// than once; each get() returns a fresh stream.
			return m_inputDataReader.getStringData(new Provider<InputStream>() {
				@Override
				public InputStream get() {
					try {
						return new FileInputStream(file);
					} catch (FileNotFoundException e) {
						// A missing file surfaces as an unchecked exception; the reader decides
						// what that becomes.
						throw new RuntimeException(e);
					}
				}
			});
		}

		case 1:
			return file.getName();

		case 2:
			return file.getAbsolutePath();

		case 3:
			return relativePath;

		case 4:
			// For example, C:\data\a.xml gives "/C:/data/a.xml", with forward slashes and no
			// scheme.
			return file.toURI().getPath();

		default:
			// A column outside 0..4 yields null rather than an exception.
			return null;
		}
	}

	@Override
	public FileSystemTestDataProperties getTestDataProperties() {
		return (FileSystemTestDataProperties) super.getTestDataProperties();
	}

	/**
	 * This builds the list of files.
	 * @param monitor allows the operation to be cancelled.
	 * @param dir the directory to begin search from.
	 * @param include the wildcard to include.
	 * @param exclude the wildcard to exclude.
	 * @param recurseSubDirs whether sub directories are searched.
	 * @param maxFiles the maximum number of files to include in search.
	 * @param order the order of entries in the list. Can be <code>null</code> in which
	 * case no ordering is enforced explicitly.
	 * @throws OperationCanceledException when process has been cancelled, will clear the list.
	 * @throws DataSetParseException problem during the search for files.
	 */
	private void X_buildList(IProgressMonitor monitor, File dir, String include, String exclude, boolean recurseSubDirs, final long maxFiles, final Comparator<File> order) throws DataSetParseException {
		try {
			final FileFilter fileFilter;
			// The wildcard filter is used when either pattern is set; with neither, every
			// non-directory entry is accepted.
			if (StringUtils.isNotEmpty(include) || StringUtils.isNotEmpty(exclude)) {
				fileFilter = new WildcardFilenameFilter(include, exclude, false);
			} else {
				fileFilter = new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return !pathname.isDirectory();
					}
				};
			}

			// Directories get their own filter, so the include and exclude patterns do not decide
			// which directories are listed for descent.
			final FileFilter directoryFilter = new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			};

			new Searcher<File>() {
				@Override
				public File[] getDirectories(File t) {
					// File.listFiles returns null, not an empty array, when t is not a readable
					// directory.
					return t.listFiles(directoryFilter);
				}

				@Override
				public File[] getFiles(File t) {
					return t.listFiles(fileFilter);
				}

				@Override
				public boolean isDirectory(File t) {
					return t.isDirectory();
				}

				@Override
				protected String getDisplayPath(File t) {
					return t.isAbsolute() ? t.getAbsolutePath() : t.getName();
				}
			}.search(monitor, dir, recurseSubDirs, FinishingPredicate.newSorter(order, new Digest<File, String>() {
				@Override
				public String digest(File t) {
					// The row key is the path relative to the root directory. For example, root
					// /data/in and file /data/in/sub/a.xml give "sub/a.xml".
					return m_directory.toURI().relativize(t.toURI()).getPath();
				}
			}, m_relativePaths, maxFiles));
		}

		catch (OperationCanceledException e) {
			// Leaves no partial rows behind when the search is cancelled; the exception is still
			// rethrown.
			m_relativePaths.clear();
			throw e;
		}
	}
}
