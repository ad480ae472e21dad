/*
 * An Eclipse Job that walks the selected files and directories depth-first and adds each
 * non-directory file accepted by one of the recognisors to a collection supplied by the caller.
 * run brackets the work with beginTask/done. X_process clears the collection and sends the
 * top-level entries through X_getDirectories, which both adds matching files and returns the
 * subdirectories that X_processDirectory then recurses into. Each entry and directory checks for
 * cancellation, which ends the job by throwing OperationCanceledException.
 */
package com.talnoro.ghTester.schema;

import com.talnoro.ghTester.editableresources.model.EditableResourceLocationRecognition;
import com.talnoro.ghTester.nls.GHMessages;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SearchSchemaFilesMonitorable extends Job {

	private final FileFilter m_schemaFileFilter;
	private final File[] m_selectedFiles;
	/**
	 * This collection belongs to the caller and is filled in place. It is cleared at the start of
	 * every run, so results from an earlier run are lost.
	 */
	private final Collection<? super File> m_schemaFiles;

	public SearchSchemaFilesMonitorable(final Collection<? super File> schemaFiles, final File[] selectedFiles, final Set<EditableResourceLocationRecognition> recognisors) {
		super(GHMessages.SearchSchemaFilesMonitorable_searchSchemaFiles);
		m_schemaFiles = schemaFiles;
		m_selectedFiles = selectedFiles;
		// A file passes when SchemaUtils.getRecognisor finds any recognisor that supports its
		// absolute path.
		m_schemaFileFilter = new FileFilter() {
			@Override
			public boolean accept(final File pathname) {
				if(SchemaUtils.getRecognisor(recognisors, pathname.getAbsolutePath()) != null) {
					return true;
				}

				return false;
			}
		};
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		// The number of directories is not known in
		// advance.
		monitor.beginTask("Searching for schema files", IProgressMonitor.UNKNOWN);
		try {
			return X_process(monitor);
		} finally {
			monitor.done();
		}
	}

	private void X_resetState() {
		m_schemaFiles.clear();
	}

	private IStatus X_process(final IProgressMonitor monitor) {
		// Clearing first means that running the job again doesn't add duplicates from the previous
		// search.
		X_resetState();

		monitor.subTask("");

		// Selected entries that are plain files are matched directly, and only selected
		// directories are descended into.
		for (final File file : X_getDirectories(monitor, m_selectedFiles)) {
			X_processDirectory(monitor, file);
		}
		return Status.OK_STATUS;
	}

	private void X_processDirectory(final IProgressMonitor monitor, final File directory) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		final File[] children = directory.listFiles();
		if (children == null) {
			// The directory could not be read (e.g. access denied), so it is skipped.
			return;
		}
		// Matching files in this directory are added during this scan, before any subdirectory is
		// visited.
		List<File> directories = X_getDirectories(monitor, children);

		monitor.subTask(directory.getAbsolutePath());

		// recurse
		for (final File child : directories) {
			X_processDirectory(monitor, child);
		}
	}

	/**
	 * This both gathers subdirectories and, as a side effect, adds matching files to
	 * m_schemaFiles. It checks for cancellation before each entry so that large directories still
	 * respond quickly.
	 */
	private List<File> X_getDirectories(final IProgressMonitor monitor, final File[] listFiles) {
		List<File> directories = new ArrayList<File>();
		for (final File file : listFiles) {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (file.isDirectory()) {
				directories.add(file);
			}
			else if (m_schemaFileFilter.accept(file)) {
				m_schemaFiles.add(file);
			}
		}
		return directories;
	}
}
