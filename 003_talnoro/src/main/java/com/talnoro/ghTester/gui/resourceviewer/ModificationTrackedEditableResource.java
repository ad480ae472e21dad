package com.talnoro.ghTester.gui.resourceviewer;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationItemBackingStore;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.scm.IResourceUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;

/**
 * Provides an easy way to keep track of whether an editable resource has
 * changed so that the save option can be presented correctly.
 */
public class ModificationTrackedEditableResource {

	public enum UserActionEnum {
		SAVE_AS, OVERWRITE, DISCARD, CANCEL;
	}

	private static final String CANCEL_PROMPT = GHMessages.ModificationTrackedEditableResource_toCancelTheSave;
	private static final String DISCARD_CHANGES_PROMPT = GHMessages.ModificationTrackedEditableResource_toDiscardYourChanges;

	private static final String DISCARD_CHANGES_OPTION = GHMessages.ModificationTrackedEditableResource_discard;
	private static final String CANCEL_OPTION = GHMessages.ModificationTrackedEditableResource_cancel;
	private static final String OVERWRITE_CHANGES_OPTION = GHMessages.ModificationTrackedEditableResource_overwrite;
	private static final String SAVE_AS_OPTION = GHMessages.ModificationTrackedEditableResource_saveAs1;

	private final EditableResource editableResource;
	private final IApplicationItemBackingStore backingStore;
	private final IApplicationModel applicationModel;
	private final TimestampUpdater timestampUpdater;

	/**
	 * The item, resource and their parents as they were when this object was
	 * created. They are used as fallbacks when the application model or the
	 * backing store can no longer provide them, e.g. for the name checks.
	 */
	private final IApplicationItem originalItem;
	private final IApplicationItem originalParentItem;
	private final IResource originalResource;
	private final IContainer originalParentResource;
	
	/**
	 * Keeps a record of how many times, since the item was opened or last saved,
	 * the file it represents was modified externally (outside of the designer).
	 */
	private volatile int m_numOfExternalModification = 0;
	
	/**
	 * Similar to {@link #m_numOfExternalModification}.
	 * This variable store the number of times the opened items is modified
	 * internally.
	 * 
	 */
	private volatile int m_numOfInternalModification = 0;

	private EditorCloser editorCloser;

	/**
	 * @param backingStore
	 *            {@code IApplicationItemBackingStore} used by this resource
	 */
	public ModificationTrackedEditableResource(final EditableResource editableResource,
			final IApplicationItemBackingStore backingStore, final EditorCloser editorCloser,
			final IApplicationModel applicationModel) throws CoreException {
		this.editorCloser = editorCloser;
		this.backingStore = backingStore;
		this.editableResource = editableResource;
		this.applicationModel = applicationModel;
		timestampUpdater = new TimestampUpdater();
		// The listener is registered before the snapshot fields below are set, and it stays
		// registered until editorClosed() removes it. Change events from the whole workspace reach
		// it, so the counters can start rising while the constructor is still running.
		editableResource.getProject().getWorkspace().addResourceChangeListener(timestampUpdater);

		// The item must already be in the application model at this point. Otherwise
		// retrieveAppModelItem falls back to the still-null originalItem and the next line throws
		// a NullPointerException.
		originalItem = retrieveAppModelItem();
		originalParentItem = originalItem.getParent();
		originalResource = getResource();
		originalParentResource = getParentResource();
	}

	public boolean hasChangedExternally() throws CoreException {
		// A deleted resource counts as changed. An existing one counts as changed when its counter
		// is positive or it is out of sync with the file system.
		return (wasDeleted() || isModifiedExternally() ? true : false);
	}

	public boolean hasChangedInternally() throws CoreException {
		return (wasDeleted() || isModifiedInternally() ? true : false);
	}

	/**
	 * Asks the user how to proceed when the resource was modified externally
	 * or deleted. Returns CANCEL if neither applies.
	 */
	public UserActionEnum promptUserToSaveAs() throws CoreException {
		// Modification is checked first. isModifiedExternally requires the resource to exist, so
		// the two prompts never both apply.
		if (isModifiedExternally()) {
			return promptForModified();
		} else if (wasDeleted()) {
			return promptForDeleted();
		} else {
			return UserActionEnum.CANCEL;
		}
	}

	/**
	 * Copies this editable resource with a new name chosen by the user.
	 * Note: Does nothing if user cancelled during name entry.
	 */
	public void saveAs() throws CoreException, ApplicationModelException {
		final Set<String> existingResourceNames = setupExistingResourceNames();

		final String newName = getNewNameFromUser(existingResourceNames);

		// getNewNameFromUser returns null only when the dialog was cancelled, and then nothing is
		// added to the model.
		if (newName == null) { // Cancelled
			return;
		}

		// Add new item to app model

		final IApplicationItem newItem = copyEditableResource(newName);

		// Open the new item

		editorCloser.close();
		// The current editor is closed before the copy is opened, so only the copy stays open.
		ResourceViewerUtils.openEditor(newItem, ResourceViewerUtils.ChangePerspective.FORCE);
	}

	public void setEditorCloser(final EditorCloser editorCloser) {
		this.editorCloser = editorCloser;
	}

	public void editorClosed() {
		editableResource.getProject().getWorkspace().removeResourceChangeListener(timestampUpdater);
	}
	
	/**
	 * Called once the designer has saved the file: the modifications recorded so far, the save's
	 * own among them, no longer count.
	 */
	public void clear() {
		m_numOfExternalModification = 0;
	}
	
	private boolean wasDeleted() throws CoreException {
		return !exists();
	}

	private boolean exists() throws CoreException {
		final IResource resource = getResource();
		// A resource that neither the backing store nor the construction-time snapshot provides
		// counts as deleted.
		return (resource == null ? false : resource.exists());
	}

	private boolean isModifiedExternally() throws CoreException {
		// An out-of-sync file counts as modified even with a zero counter, for example a file
		// edited on disk that was never refreshed.
		return exists() && (m_numOfExternalModification > 0 || !isSynced());
	}

	private boolean isModifiedInternally() throws CoreException {
		return exists() && (m_numOfInternalModification > 0 || !isSynced());
	}

	private boolean isSynced() throws CoreException {
		final IResource resource = getResource();
		// DEPTH_ZERO checks only this resource and not any members below it.
		return (resource == null ? false : resource.isSynchronized(IResource.DEPTH_ZERO));
	}

	private UserActionEnum promptForDeleted() {
		final int option = JOptionPane.showOptionDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getFrame(), MessageFormat.format(
						GHMessages.ModificationTrackedEditableResource_resHasBeenDeleted, 
						DISCARD_CHANGES_PROMPT, CANCEL_PROMPT),
				GHMessages.ModificationTrackedEditableResource_resDeletedExternally,
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
				null, new String[] { SAVE_AS_OPTION, DISCARD_CHANGES_OPTION, CANCEL_OPTION },
				SAVE_AS_OPTION);		
		// The index follows the options array: 0 is save as and 1 is discard. Closing the dialog
		// returns -1 and, like 2, maps to CANCEL.
		if (option == 0)
			return UserActionEnum.SAVE_AS;
		else if (option == 1)
			return UserActionEnum.DISCARD;
		else
			return UserActionEnum.CANCEL;
	}

	private UserActionEnum promptForModified() {
		final int option = JOptionPane.showOptionDialog(PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getFrame(), MessageFormat.format(
						GHMessages.ModificationTrackedEditableResource_resHasChangedExternally, 
						DISCARD_CHANGES_PROMPT, CANCEL_PROMPT),
				GHMessages.ModificationTrackedEditableResource_resChangedExternally,
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
				null, new String[] { 
						SAVE_AS_OPTION, OVERWRITE_CHANGES_OPTION, DISCARD_CHANGES_OPTION, CANCEL_OPTION }, SAVE_AS_OPTION);
		// The index follows the options array: 0 save as, 1 overwrite, 2 discard. Closing the
		// dialog (-1) and 3 map to CANCEL.
		if (option == 0)
			return UserActionEnum.SAVE_AS;
		else if (option == 1)
			return UserActionEnum.OVERWRITE;
		else if (option == 2)
			return UserActionEnum.DISCARD;
		else
			return UserActionEnum.CANCEL;
	}

	private IApplicationItem copyEditableResource(
			final String newName) throws CoreException,
			ApplicationModelException {

		// Falls back to the original item and parent item when they are no
		// longer available from the application model.
		final IApplicationItem item = retrieveAppModelItem();
		final EditableResource newEditableResource = editableResource.clone();
		// The clone is added under the item's current parent, or under the parent captured at
		// construction when the item has no parent.
		final IApplicationItem newItem = applicationModel.addItem(getParent(item).getID(),
				newName, newEditableResource);
		return newItem;
	}

	private String getNewNameFromUser(final Set<String> existingResourceNames) throws CoreException {
		final JFrame parentFrame = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame();
		// The suggested name starts from the current file name and is made unique within the
		// parent container.
		final String newName = IResourceUtils.generateUniqueName(getParentResource(),
				getResource().getName());
		final NewItemDialog saveAsDialog;
		final BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
		bb.title(GHMessages.ModificationTrackedEditableResource_saveAs2);
		bb.text(GHMessages.ModificationTrackedEditableResource_enterNewName);
		bb.iconPath(EditableResourceManagerUtils.getDefaultIconURL(editableResource.getType()));

		// Build the dialog which will provide a new name for creation.
		final NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(GHMessages.ModificationTrackedEditableResource_saveAs3);
		b.bannerBuilder(bb);
		// Names of same-typed siblings from setupExistingResourceNames are given to the dialog as
		// its filter.
		b.filter(existingResourceNames);
		b.parent(parentFrame);
		b.text(newName);
		saveAsDialog = b.build();
		GeneralGUIUtils.centreOnParent(saveAsDialog, parentFrame);
		saveAsDialog.setVisible(true);

		if (!saveAsDialog.wasCancelled()) {
			return saveAsDialog.getNodeName();
		} else {
			return null;
		}
	}

	private IContainer getParentResource() throws CoreException {
		// When the resource has no parent, the container captured at construction is used.
		IContainer parent = getResource().getParent();
		if (parent == null) {
			parent = originalParentResource;
		}
		return parent;
	}

	private IResource getResource() throws CoreException {
		IResource resource =  backingStore.findFileWithId(editableResource.getID());
		if (resource == null) {
			resource = originalResource;
		}
		return resource;
	}

	private Set<String> setupExistingResourceNames() {
		final IApplicationItem item = retrieveAppModelItem();
		final Set<String> existingNames = new HashSet<String>();

		for (final IApplicationItem existingItem : getParent(item).getChildren()) {
			// Only siblings of the same type are collected, so names used by items of other types
			// are not in the set.
			if (item.getType().equals(existingItem.getType())) {
				existingNames.add(existingItem.getName());
			}
		}

		return existingNames;
	}

	private IApplicationItem getParent(final IApplicationItem item) {
		if (item.getParent() == null) {
			return originalParentItem;
		} else {
			return item.getParent();
		}
	}

	private IApplicationItem retrieveAppModelItem() {
		IApplicationItem item = applicationModel.getItem(editableResource.getID());
		if (item == null) {
			item = originalItem;
		}
		return item;
	}

	private class TimestampUpdater implements IResourceChangeListener {

		@Override
		public void resourceChanged(IResourceChangeEvent e) {
			// Each event is counted at most once, however many deltas match. The workspace is the
			// source of every change, the designer's own saves too, so it counts as external and
			// clear() drops what a save added.
			if (resourceIsInChanges(e.getDelta())) {
				if (e.getSource() instanceof IWorkspace) {
					m_numOfExternalModification++;
				}else {
					m_numOfInternalModification++;					
				}
			}
		}

		private boolean resourceIsInChanges(IResourceDelta delta) {
			// A one-element array lets the anonymous visitor set the result.
			final Boolean[] found = { false };
			if (delta != null) {
				try {
					delta.accept(new IResourceDeltaVisitor() {
						@Override
						public boolean visit(IResourceDelta delta) throws CoreException {
							// Paths are compared relative to their project. A changed resource
							// with the same relative path in another project also matches. Only a
							// change of contents counts, not a rename, move or marker.
							if (delta.getResource().getProjectRelativePath().equals(getResource().getProjectRelativePath())
									&& (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
								found[0] = true;
							}
							// Returning false once a match is found stops the visitor descending
							// into further children.
							return !found[0];
						}
					});
				} catch (CoreException ex) {
					// CoreException cannot propagate out of resourceChanged, so it is rethrown
					// unchecked.
					throw new RuntimeException(ex);
				}
			}
			return found[0];
		}

	}


	/**
	 * Represents a mechanism to close any currently open editors on a resource in
	 * such a way that they do not threaten dangerous loss of data.
	 */
	public interface EditorCloser {
		/**
		 * Close any open editors without any risk to data.
		 */
		void close();
	}

}
