/*
 * Walks a tree of paths of some type T, offering each file to a predicate until one matches, while
 * subclasses say how files, subdirectories and display names are obtained. search checks the
 * starting path, runs the depth-first walk, then tells the predicate the walk has ended.
 */
package com.talnoro.ghTester.testData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public abstract class Searcher<T> {

	abstract protected T [] getFiles(T parent);
	abstract protected T [] getDirectories(T parent);
	abstract protected boolean isDirectory(T path);
	abstract protected String getDisplayPath(T path);
	
	
	public void search(IProgressMonitor monitor, T path, boolean recurse, FinishingPredicate<T> predicate) throws DataSetParseException {
		if ( isDirectory(path)) {
			searchDirectory(monitor, path, recurse, predicate);
			// Reached whether or not a file matched, so finished runs once per completed search;
			// an exception thrown during the walk skips it.
			predicate.finished();
		} else {
			throw new DataSetParseException("The specified path '" + getDisplayPath(path) + "' does not point to a directory ");
		}
	}
	
	/*
	 * Returns true as soon as the predicate matches a file, stopping the search.
	 */
	private boolean searchDirectory(IProgressMonitor monitor, T rootFile, boolean recurse, FinishingPredicate<T> predicate) throws OperationCanceledException, DataSetParseException  {
		// Checked once for each directory visited, so a cancel stops the walk before the next
		// directory is read; monitor must not be null.
		if ( monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		
		T[] files = getFiles(rootFile);
		if ( files != null ) {
			for( int i = 0; i < files.length ; i++ ) {
				
				if ( predicate.matches(files[i]) == true ) {
					return true;
				}
				
			}
		}
		
		// Every file in a directory is offered before any of its subdirectories is entered, and a
		// true result at any depth unwinds the whole recursion.
		if ( recurse == false ) {
			return false;
		}
		
		T[] dirs = getDirectories(rootFile);
		if ( dirs != null ) {
			for ( int i = 0 ; i < dirs.length ; i++ ) {
				if ( searchDirectory(monitor, dirs[i], recurse, predicate)) {
					return true;
				}
			}
		} else {
			return false;
		}
		
		return false;
		
	}
	
}
