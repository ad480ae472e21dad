/*
 * Builds the two folder-backed data sources, one over java.io.File paths and one over workspace
 * IResources, each with a comparator taken from the properties. The sort-by setting picks a date
 * or name comparator, or null when it names neither. The sort order then wraps that comparator in
 * a negating one when descending. Every base comparator passes its result through
 * inequalityEnforcement, so none of them reports 0. Both factory methods pass
 * ProgressMonitors.isInterrupted() as the monitor, so the listing built in the data source
 * constructors can be cancelled.
 */
package com.talnoro.ghTester.datasource.filesystem;

import com.talnoro.ghTester.datasource.DataSourceException;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.progressmonitor.ProgressMonitors;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;

import java.io.File;
import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.OperationCanceledException;

class FileTestDataSetFactory {

	/**
	 * The class has only static members, so it is never instantiated.
	 */
	private FileTestDataSetFactory(){
		
	}
	
	static FileSystemDataSource createFileSystemTestDataSet(
			final FileSystemDataSourceProperties properties, 
			final String directoryPath, 
			final InputDataReader inputDataReader,
			final int maxFiles) throws DataSourceException {
		
		// The base comparator is built first, then optionally reversed. A null base comparator is
		// passed through unchanged in either order.
		Comparator<File> compare = createOptionallyInverseComparator( properties.getSortOrder(), createFileComparator( properties.getSortBy() ));
		
		return new FileSystemDataSource(ProgressMonitors.isInterrupted(), compare, directoryPath, inputDataReader, properties, maxFiles);
	}
	
    static IFolderDataSource createRepositoryTestDataSet(
			final FileSystemDataSourceProperties properties, 
			final String directoryPath, 
            final InputDataReader inputDataReader,
			final Project targetProject,
			final int maxFiles) 
					throws OperationCanceledException, DataSourceException {

    	Comparator<IResource> compare = createOptionallyInverseComparator( properties.getSortOrder(), createResourceComparator( properties.getSortBy() ));
		
		return new IFolderDataSource(ProgressMonitors.isInterrupted(), compare, targetProject.getRoot(), directoryPath, inputDataReader, properties, maxFiles);
	}
    
	private static Comparator<File> createFileComparator(String sortBy) {
		if (FileSystemDataSourceProperties.isSortedByDate( sortBy)){
			return createFileDateComparator();
		} else if ( FileSystemDataSourceProperties.isSortedByName( sortBy)){
			return createFileNameComparator();
		}
		// Any sort-by value other than date or name yields null, which the data sources accept as
		// "no comparator".
		return null;
	}
	
	private static Comparator<File> createFileNameComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return inequalityEnforcement( LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName() ));
			}
		};
	}
	
    /**
     * Never reports two elements as equal: a comparison result of 0 is turned into -1.
     */
    static int inequalityEnforcement( int compareResult){
    	// Example: two files both modified at time 500 compare to 0, which becomes -1 whichever
    	// argument comes first.
    	return compareResult == 0 ? -1 : compareResult;
    }

	private static Comparator<IResource> createResourceNameComparator() {
		return new Comparator<IResource>() {
			@Override
			public int compare(IResource o1, IResource o2) {
				return inequalityEnforcement( LocaleSensitiveStringComparator.compare(o1.getName(), o2.getName() ));
			}
		};
	}
	
	private static Comparator<IResource> createResourceComparator(String sortBy) {
		if (FileSystemDataSourceProperties.isSortedByDate( sortBy)){
			return createResourceDateComparator();
		} else if ( FileSystemDataSourceProperties.isSortedByName( sortBy)){
			return createResourceNameComparator();
		}
		return null;
	}
	private static Comparator<IResource> createResourceDateComparator() {
		return new Comparator<IResource>() {
			
			// Reuses the file date comparator by turning each resource's location URI into a
			// java.io.File, so the file's timestamp is read from the underlying file system.
			Comparator<File> fallback = createFileDateComparator();

			@Override
			public int compare( IResource r1, IResource r2) {
				int compare = fallback.compare( asFile(r1), asFile(r2));
				return inequalityEnforcement( compare);
			}
			
			private File asFile( IResource r1) {
				return new File( r1.getLocationURI());
			}
			
		};
	}

	static Comparator<File> createFileDateComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {

				// This call resolves to the private long overload below, not to the two-argument
				// File method.
				int compare = compare(o1.lastModified(), o2.lastModified() );
				
				return inequalityEnforcement( compare);
			}
			
			private int compare( long a, long b) {
				// Uses comparisons rather than a - b, so large timestamp differences cannot
				// overflow an int. Example: 200 against 100 gives 1, and 100 against 200 gives -1.
				return a > b ? 1 : a == b ? 0 : -1;
			}
			
		};
	}

	private static <T> Comparator<T> createOptionallyInverseComparator( String sortOrder, Comparator<T> compare) {
		return createOptionallyInverseComparator( FileSystemDataSourceProperties.isSortedOrderDescending( sortOrder), compare);
	}

	private static <T> Comparator<T> createOptionallyInverseComparator( final boolean isReverseOrder, final Comparator<T> compare) {
		// A null comparator stays null. Ascending order returns the comparator unchanged.
		if ( compare == null || !isReverseOrder) {
			return compare;
		}
		return new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				// Negating flips each result. Example: the -1 forced for equal names becomes 1, so
				// ties also land reversed.
				return -compare.compare(o1, o2);
			}	
		};
	}


}
