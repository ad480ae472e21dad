/*
 * Checks ModificationTrackedEditableResource against a workspace made of dynamic proxies. The
 * workspace proxy captures the listener the tracker registers, and changeOf builds events whose
 * delta names the tracked file with given flags. A move is not taken as an outside change, but a
 * content change is. A later content change followed by clear() leaves no change reported.
 */
package com.talnoro.ghTester.gui.resourceviewer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/** The tracker of an open resource's file, told of changes by the workspace. */
class ModificationTrackedEditableResourceTest {

	@Test
	void aChangeOnDiskIsSeenUntilTheDesignerSavesOverIt() throws Exception {
		// A one-slot array, so the lambda below can store the registered listener; the test then
		// calls that listener directly.
		final IResourceChangeListener[] listener = new IResourceChangeListener[1];
		final IWorkspace workspace = proxy(IWorkspace.class, (p, m, a) -> {
			if (m.getName().equals("addResourceChangeListener")) {
				// Keeps the listener passed to addResourceChangeListener. Every other workspace
				// call returns null.
				listener[0] = (IResourceChangeListener) a[0];
			}
			return null;
		});
		final Project project = proxy(Project.class, (p, m, a) -> m.getName().equals("getWorkspace") ? workspace : null);
		final EditableResource resource = proxy(EditableResource.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getProject":
				return project;
			case "getID":
				return "test-id";
			default:
				return null;
			}
		});
		// The file exists, is in sync, and has a project-relative path. The store proxy returns it
		// from findFileWithId, so the events concern the tracked resource's file.
		final IFile file = proxy(IFile.class, (p, m, a) -> {
			switch (m.getName()) {
			case "exists":
			case "isSynchronized":
				return true;
			case "getProjectRelativePath":
				return new Path("Tests/a.ghr");
			default:
				return null;
			}
		});
		final IApplicationItem item = proxy(IApplicationItem.class, (p, m, a) -> null);
		final IApplicationItemBackingStore store = proxy(IApplicationItemBackingStore.class, (p, m, a) -> m.getName().equals("findFileWithId") ? file : null);
		final IApplicationModel model = proxy(IApplicationModel.class, (p, m, a) -> m.getName().equals("getItem") ? item : null);
		// Nothing else runs before the listener is used, so this constructor is what fills
		// listener[0].
		final ModificationTrackedEditableResource tracked = new ModificationTrackedEditableResource(resource, store, null, model);

		// renamed in the project: the contents are the editor's still
		listener[0].resourceChanged(changeOf(file, IResourceDelta.MOVED_FROM, workspace));
		assertFalse(tracked.hasChangedExternally());

		// edited on disk, then refreshed
		listener[0].resourceChanged(changeOf(file, IResourceDelta.CONTENT, workspace));
		assertTrue(tracked.hasChangedExternally());

		// the user overwrites it: the save's own change, then clear()
		listener[0].resourceChanged(changeOf(file, IResourceDelta.CONTENT, workspace));
		// clear() is called after the save's own event, so that change no longer counts as
		// external.
		tracked.clear();
		assertFalse(tracked.hasChangedExternally());
	}

	private static IResourceChangeEvent changeOf(final IFile file, final int flags, final IWorkspace workspace) {
		final IResourceDelta delta = proxy(IResourceDelta.class, (p, m, a) -> {
			switch (m.getName()) {
			case "accept":
				((IResourceDeltaVisitor) a[0]).visit((IResourceDelta) p);
				return null;
			case "getResource":
				return file;
			case "getFlags":
				// The flags decide each case: MOVED_FROM for the rename and CONTENT for the edit
				// and the save.
				return flags;
			default:
				return null;
			}
		});
		return proxy(IResourceChangeEvent.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getSource":
				return workspace;
			case "getDelta":
				return delta;
			default:
				return null;
			}
		});
	}

	private static <T> T proxy(final Class<T> type, final InvocationHandler handler) {
		// type.cast checks the proxy's type instead of an unchecked cast.
		return type.cast(Proxy.newProxyInstance(ModificationTrackedEditableResourceTest.class.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
