/*
 * Writes a project into a zip stream. It writes the project file first, then each environment and
 * every resource that environment reaches. Each add call stores a resource once, then follows its
 * parent, references and per-environment bindings without children, and finally, if asked, its
 * children with children. Two separate ID sets keep the stored entries and the child walks apart,
 * which ends cycles and prevents duplicate entries. Cancelling the monitor stops further additions
 * but keeps the entries already written, and close must be called to finish the zip.
 */
package com.talnoro.ghTester.project;

import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceReferenceUtils;
import com.talnoro.ghTester.project.core.Project;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectZipper implements Closeable {
	private final ZipOutputStream m_zipOutputStream;
	/**
	 * Holds the IDs whose content has already been written, so each resource gets one zip entry;
	 * ZipOutputStream throws on a duplicate entry name.
	 */
	private final Collection<String> z_zippedLeaves;
	/**
	 * Holds the IDs whose children have already been walked, kept apart from the stored IDs so a
	 * resource first reached without children can still have them added later.
	 */
	private final Collection<String> z_zippedParents;
	private final Project m_project;
	private final Iterable<String> m_environments;

	public ProjectZipper(final IProgressMonitor monitor, final OutputStream output, final Project project) throws IOException, ApplicationModelException {
		// By default, only the registry's current environment ID is zipped.
		this(monitor, output, project, Collections.singleton(project.getEnvironmentRegistry().getEnvironmentID()));
	}

	public ProjectZipper(final IProgressMonitor monitor, final OutputStream output, final Project project, final Iterable<String> environments) throws IOException, ApplicationModelException {
		m_zipOutputStream = new ZipOutputStream(output);
		z_zippedLeaves = new HashSet<>();
		z_zippedParents = new HashSet<>();
		m_project = project;
		m_environments = environments;

		// The project file goes at the root of the zip under its bare file name, before any
		// resource.
		add(new File(project.getProjectFilePath()));

		for(String environment : environments) {
			add(monitor, environment);
		}
	}

	private void add(File file) throws IOException {
		store(file, file.getName());
	}

	private void store(File file, String name) throws IOException {
		m_zipOutputStream.putNextEntry( new ZipEntry(name));
		FileInputStream in = new FileInputStream(file);
		try {
			append(m_zipOutputStream, in);
		} finally {
			// A failure to close the input is ignored, so it cannot replace an exception thrown by
			// the copy.
			try {
				in.close();
			} catch (IOException e1) {
			}
		}
		m_zipOutputStream.closeEntry();
	}

	private void append(OutputStream out, InputStream in) throws IOException {
		int b;
		// Copies one byte at a time until read returns -1 at the end of the stream.
		while ((b = in.read()) != -1) {
			out.write(b);
		}
	}

	public void add(final IProgressMonitor monitor, final String resourceID) throws IOException, ApplicationModelException {
		add(monitor, resourceID, true);
	}

	/**
	 * Ensure that the resource is in the project zip.
	 *
	 * @param resourceID
	 *            The resourceID.
	 * @throws IOException
	 * @throws ApplicationModelException
	 */
	public void add(final IProgressMonitor monitor, final String resourceID, final boolean includeChildren) throws IOException, ApplicationModelException {
		// Once the monitor is cancelled, every later call returns at once, including the recursive
		// ones.
		if (monitor.isCanceled()) {
			return;
		}

		// Null IDs are skipped, so passing along a missing binding is harmless.
		if (resourceID != null) {
			if (!z_zippedLeaves.contains(resourceID)) {
				// The ID is marked before storing and recursing, so a cycle through parents,
				// references or bindings ends here instead of looping.
				z_zippedLeaves.add(resourceID);

				store(resourceID);
				addParent(monitor, resourceID);
				addReferences(monitor, resourceID);
				addBindings(monitor, resourceID);
			}

			// Worked case: a folder first reached as a parent is stored but not expanded; a later
			// call with includeChildren true finds it already stored, skips the write, and walks
			// its children once.
			if (includeChildren && !z_zippedParents.contains(resourceID)) {
				z_zippedParents.add(resourceID);
				addChildren(monitor, resourceID);
			}
		}
	}

	private void addChildren(final IProgressMonitor monitor, final String resourceID) throws IOException, ApplicationModelException {
		IApplicationItem item = m_project.getApplicationModel().getItem(resourceID);

		if (item != null) {
			Collection<IApplicationItem> children = item.getChildren();
			if (children != null) {
				for (IApplicationItem child : children) {
					add(monitor, child.getID(), true);
				}
			}
		}
	}

	private void addBindings(final IProgressMonitor monitor, final String resourceID) throws IOException, ApplicationModelException {
		for(String environment : m_environments) {
			// Looks up this resource's binding in every environment being zipped; the result goes
			// through add, so a null binding is dropped.
			add(monitor, m_project.getEnvironmentRegistry().getEnvironment(environment).getBinding(resourceID));
		}
	}

	private void addReferences(IProgressMonitor monitor, String resourceID) throws IOException, ApplicationModelException {
		for (EditableResource reference: EditableResourceReferenceUtils.resolveAllReferences(m_project.getApplicationModel().getEditableResource(resourceID))) {
			add(monitor, reference.getID(), false);
		}
	}

	private void addParent(IProgressMonitor monitor, String resourceID) throws IOException, ApplicationModelException {
		// Each call moves up one parent and add recurses, which pulls in the whole ancestor chain
		// up to the item that has no parent.
		IApplicationItem item = m_project.getApplicationModel().getItem(resourceID).getParent();
		if ( item != null ) {
			add(monitor, item.getID(), false);
		}
	}

	private void store(String resourceID) throws IOException, ApplicationModelException {
		// The entry name is the backing-store relative path with its first character removed, so a
		// path such as /a/b.xml becomes a/b.xml.
		m_zipOutputStream.putNextEntry(new ZipEntry(m_project.getApplicationModel().getBackingStore().getRelativePath(resourceID).substring(1)));
		EditableResource r = m_project.getApplicationModel().getEditableResource(resourceID);
		// The resource serialises its content straight into the open entry.
		r.serialise(m_zipOutputStream);
		m_zipOutputStream.closeEntry();
	}

	@Override
	public void close() throws IOException {
		// Closing finishes the zip and also closes the output stream given to the constructor.
		m_zipOutputStream.close();
	}
}
