package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewers;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ApplyChangesStrategy;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestTreeController;
import com.talnoro.ghTester.gui.workspace.preferences.TestEditorPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.CommonUserOption;
import com.talnoro.utils.genericGUI.PreferenceUpdatingDialog;

import java.text.MessageFormat;

public class DockedViewHelper {

	private final TestEditor<?> m_testEditor;

	public DockedViewHelper(TestEditor<?> testEditor) {
		m_testEditor = testEditor;
	}

	/**
	 * Determine whether the action that the docked action editor is editing
	 * still exists in the test shown in the main panel.
	 *
	 * If true then action editor can be safely updated.
	 */
	private boolean resourceStillExists() {
		ActionEditor<?> actionEditor = m_testEditor.getDockedActionEditor();
		if (actionEditor != null && actionEditor.getResource() != null) {
			// the action may have been deleted, so we must check whether
			// we would be operating on a non existent resource
			if (((TestDefinition) m_testEditor.getResource()).getTestNodeFromID(
					((ActionDefinition) actionEditor.getResource()).getID()) != null) {
				return true;
			}

		}
		return false;
	}

	public boolean isEditorDirty() {
		return m_testEditor.getDockedActionEditor().isDirty();
	}

	public boolean isApplyChangesAutomatically() {
		return TestEditorPreferencesAccessor.isApplyChangesAutomatically();
	}

	public CommonUserOption getUserResponse() {

		// The dialog offers APPLY, DISCARD and CANCEL, and through PREFERENCE_UPDATER lets the
		// user switch on automatic applying.
		PreferenceUpdatingDialog dialog = new PreferenceUpdatingDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame(), //
				MessageFormat.format(GHMessages.DockedViewHelper_applyChangesToAction,
						AbstractResourceViewers.getDescriptor(m_testEditor.getDockedActionEditor()).getDisplayType()), //
				PREFERENCE_UPDATER, //
				new PreferenceUpdatingDialog.UserOption[] { CommonUserOption.APPLY, CommonUserOption.DISCARD, CommonUserOption.CANCEL });
		dialog.show();
		return (CommonUserOption) dialog.getUserResponse();
	}

	/**
	 * This holds no state, so one instance is shared by every dialog.
	 */
	private static final PreferenceUpdatingDialog.PreferenceUpdater PREFERENCE_UPDATER = new ApplyChangesPreferenceUpdater();

	/**
	 * Handles behaviour when the current action editor is dirty and some
	 * event occurs that normally requires the current content of the action
	 * editor to be discarded.
	 *
	 * @param delegator
	 *            decides what to do with the pending changes
	 * @return true if the current action editor may be closed
	 */
	public boolean handlePreferenceDelegator(ApplyChangesStrategy delegator) {
		// The order of the && matters. isEditorDirty dereferences the docked editor, and
		// resourceStillExists has already checked that it is not null.
		if (resourceStillExists() && isEditorDirty()) {
			if (isApplyChangesAutomatically()) {
				return delegator.onApplyAuto();
			}
			return delegator.onApplyNonAuto();
		}
		// With no docked editor, a deleted action or a clean editor there is nothing to decide, so
		// the close is allowed without asking the delegator.
		return true;
	}

	public CommonUserOption attemptApplyChanges() {
		// The editor's choice is returned unchanged so callers can treat CANCEL as an aborted
		// close.
		CommonUserOption option = m_testEditor.getDockedActionEditor().preClose();
		switch (option) {
		case APPLY:
			applyChangesAndUpdateTree(m_testEditor.getController());
			break;
		// This saves and refreshes first, then reopens the editor. DISCARD reopens the editor
		// without saving.
		case APPLY_AND_RELOAD:
			applyChangesAndUpdateTree(m_testEditor.getController());
			m_testEditor.getDockedActionEditorSplitPane().reopenEditor();
			break;
		case DISCARD:
			m_testEditor.getDockedActionEditorSplitPane().reopenEditor();
			break;
		case CANCEL:
		default:
			break;
		}
		return option;
	}

	public void applyChangesAndUpdateTree(TestTreeController controller) {
		ActionEditor<?> editor = m_testEditor.getDockedActionEditor();
		if (editor != null) {
			// This does nothing when no editor is docked. The dirty flag is cleared only after the
			// save and the tree refresh complete, so a failure in either leaves the editor marked
			// dirty.
			editor.doSave();
			controller.refresh(((ActionDefinition) editor.getResource()).getRoot());
			editor.clearDirty();
		}
	}

	private static class ApplyChangesPreferenceUpdater implements PreferenceUpdatingDialog.PreferenceUpdater {
		@Override
		public void update() {
			// This only ever switches automatic applying on, never off.
			TestEditorPreferencesAccessor.applyChangesAutomatically(true);
		}

		@Override
		public String getMessage() {
			return GHMessages.DockedViewHelper_applyChangesAuto;
		}
		
		@Override
		public String getToolTip() {
			return GHMessages.DockedViewHelper_thisWillUpdateApplyChanges;
		}
	}

}
