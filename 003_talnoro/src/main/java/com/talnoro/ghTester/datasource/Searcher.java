package com.talnoro.ghTester.datasource;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Designed for finding all files below a directory or similar
 */
public abstract class Searcher<T> {

	protected abstract T[] getFiles(T parent);
	
	protected abstract T[] getDirectories(T parent);
	
	protected abstract boolean isDirectory(T item);
	
	protected abstract String getDisplayPath(T parent);
	
	/**
	 * finished runs after a normal walk, including an early stop, but not after cancellation or an
	 * exception.
	 */
	public void search(IProgressMonitor monitor, T parent, boolean recurse, FinishingPredicate<T> pred) throws DataSourceException  {
		// first check my parent is a dir, bailing out if not.
		if ( isDirectory(parent) ) {
			searchDirectory( monitor, parent, recurse, pred);
			pred.finished();
		} else {
			throw new DataSourceException("The specified path '" + getDisplayPath(parent) + "' does not point to a directory ");
		}
	}

	/**
	 * @return true if the predicate requested early termination
	 */
	private boolean searchDirectory(IProgressMonitor monitor, T parent, 
			boolean recurse, FinishingPredicate<T> pred) 
					throws OperationCanceledException, DataSourceException {

		// Cancellation is checked once per directory, so the files within one directory are never
		// interrupted.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		
		// Files are supplied before subdirectories are searched; a null array from getFiles or
		// getDirectories counts as empty.
		T[] leafs = getFiles(parent);
		if (leafs != null) {
			for (int i = 0; i < leafs.length; i++) {
				if(pred.apply(leafs[i])) {
					// pred requested early termination
					return true;
				}
			}
		}
		if (recurse) {
			T[] branches = getDirectories(parent);
			if (branches != null) {
				for (int i = 0; i < branches.length; i++) {
					// A true result propagates up, ending the whole walk.
					if(searchDirectory(monitor, branches[i], recurse, pred)) {
						// pred requested early termination
						return true;
					}
				}
			}
		}
		return false;
	}


}
