package com.talnoro.ghTester.testData.filesystem;

import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testData.DataSetParseException;
import com.talnoro.progressmonitor.ProgressMonitors;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.io.File;
import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A factory which supports the creation of both FileSystemTestDataSet and RepositoryTestDataSet objects using the type specific comparator.
 * <p>
 * The comparators for ordering the data sets is created here.
 * </p>
 */
class FileTestDataSetFactory {

	/**
	 * Holds only static factory methods.
	 */
	private FileTestDataSetFactory() {
		// no-op
	}

	/**
	 * This method creates a new FileSystemTestDataSet using the local file system
	 * @param properties - set of properties which define the expected file system.
	 * @param path - a path within the file system to root the data set.
	 * @param inputDataReader - supports the reading of the files.
	 * @param maxRows - maximum number of rows of data to retrieve.
	 * @return a new data set which can represent files in the local file system
	 * @throws DataSetParseException
	 */
	static FileSystemTestDataSet createFileSystemTestDataSet(FileSystemTestDataProperties properties, String path, InputDataReader inputDataReader, int maxRows) throws DataSetParseException {
		// The comparator is null when sort-by is neither date nor name; the inverse wrapper passes
		// null through, leaving the rows unordered.
		Comparator<File> compare = createOptionallyInverseComparator(properties.getSortOrder(), createFileComparator(properties.getSortBy()));
		return new FileSystemTestDataSet(ProgressMonitors.isInterrupted(), compare, path, inputDataReader, properties, maxRows);
	}

	/**
	 * This method creates a new RepositoryTestDataSet using the project's resources
	 * @param properties - set of properties which define the expected file system.
	 * @param path - a project relative path to root the data set.
	 * @param inputDataReader - supports the reading of the files.
	 * @param project - the project which requires the dataset
	 * @param maxRows - maximum number of rows of data to retrieve.
	 * @return a new data set which can represent resources in the project
	 * @throws OperationCanceledException
	 * @throws DataSetParseException
	 */
	static RepositoryTestDataSet createRepositoryTestDataSet(FileSystemTestDataProperties properties, String path, InputDataReader inputDataReader, Project project, int maxRows) throws OperationCanceledException, DataSetParseException {
		Comparator<IResource> compare = createOptionallyInverseComparator(properties.getSortOrder(), createResourceComparator(properties.getSortBy()));
		return new RepositoryTestDataSet(ProgressMonitors.isInterrupted(), compare, project.getRoot(), path, inputDataReader, properties, maxRows);
	}

	private static Comparator<File> createFileComparator(String sortBy) {
		Comparator<File> ret = null;
		if (FileSystemTestDataProperties.isSortedByDate(sortBy)) {
			ret = createFileDateComparator();
		} else if (FileSystemTestDataProperties.isSortedByName(sortBy)) {
			ret = createFileNameComparator();
		}
		return ret;
	}

	private static Comparator<File> createFileNameComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File first, File second) {
				// Names compare with the locale-sensitive comparator, so the order follows the
				// user's locale rather than raw char codes.
				return inequalityEnforcement(LocaleSensitiveStringComparator.compare(first.getName(), second.getName()));
			}
		};
	}

	/**
	 * Force a comparison to not return zero.
	 * @param diff the result of the comparison.
	 * @return diff or -1 if diff is zero.
	 */
	static int inequalityEnforcement(int diff) {
		// Never returns zero, so two entries with the same name or timestamp are still kept as
		// distinct entries when sorted.
		return diff == 0 ? -1 : diff;
	}

	private static Comparator<IResource> createResourceNameComparator() {
		return new Comparator<IResource>() {

			@Override
			public int compare(IResource first, IResource second) {
				return inequalityEnforcement(LocaleSensitiveStringComparator.compare(first.getName(), second.getName()));
			}
		};
	}

	private static Comparator<IResource> createResourceComparator(String sortBy) {
		Comparator<IResource> ret = null;
		if (FileSystemTestDataProperties.isSortedByDate(sortBy)) {
			ret = createResourceDateComparator();
		} else if (FileSystemTestDataProperties.isSortedByName(sortBy)) {
			ret = createResourceNameComparator();
		}
		return ret;
	}

	private static Comparator<IResource> createResourceDateComparator() {
		return new Comparator<IResource>() {
			// Resource dates are compared through the files at their location URIs, so both kinds
			// of data set order by date the same way.
			Comparator<File> fallback = createFileDateComparator();
			@Override
			public int compare(IResource first, IResource second) {
				int ret = fallback.compare(X_asFile(first), X_asFile(second));
				return inequalityEnforcement(ret);
			}

			private File X_asFile(IResource resource) {
				return new File(resource.getLocationURI());
			}
		};
	}

	/**
	 * Creates a comparator which sorts files into ascending order (newest last).
	 * @return a comparator.
	 */
	static Comparator<File> createFileDateComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File first, File second) {
				// A helper compares the longs because casting their difference to int can wrap.
				// For example, timestamps 0 and 3,000,000,000 differ by more than
				// Integer.MAX_VALUE.
				int ret = compare(first.lastModified(), second.lastModified());
				return inequalityEnforcement(ret);
			}
			private int compare(long a, long b) {
				return a > b ? 1 : a == b ? 0 : -1;
			}
		};
	}

	/**
	 * The sort-order property string decides whether the comparator is reversed.
	 */
	private static <T> Comparator<T> createOptionallyInverseComparator(String sortOrderString, Comparator<T> compare) {
		return createOptionallyInverseComparator(FileSystemTestDataProperties.isSortedOrderDescending(sortOrderString), compare);
	}

	private static <T> Comparator<T> createOptionallyInverseComparator(boolean sortOrderBoolean, final Comparator<T> compare) {
		Comparator<T> ret = compare;
		// A null comparator stays null. Descending order negates each result, so a tie's -1
		// becomes 1.
		if (compare != null && sortOrderBoolean) {
			ret = new Comparator<T>() {
				@Override
				public int compare(T o1, T o2) {
					return -compare.compare(o1, o2);
				}
			};
		}
		return ret;
	}

}
