/*
 * Shows an action editor docked in the test editor's split pane. Opening swaps it into the pane
 * and the banner, and focusing raises the owning window. Closing goes through DockedViewHelper,
 * which may prompt, apply changes or veto the close; a veto puts the tree back to its old
 * selection.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ApplyChangesStrategy;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.utils.genericGUI.CommonUserOption;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class DockedActionEditorView extends AbstractActionEditorView {

	private final DockedViewHelper helper;

	DockedActionEditorView(final TestEditor<?> testEditor, ActionEditor<?> actionEditor, DockedViewHelper helper) {
		super(testEditor, actionEditor);
		this.helper = helper;
	}

	@Override
	public void open() {
		// Editor state is serialised before the pane swaps editors and restored only after the
		// banner update.
		ActionEditorViewUtils.serialiseDockedEditorState(getTestEditor());
		getTestEditor().getDockedActionEditorSplitPane().openActionEditor(getActionEditor());
		getTestEditor().updateEditorPartBannerPanel(ActionEditorViewUtils.getBannerPanel(getActionEditor()));
		ActionEditorViewUtils.deserialiseDockedEditorState(getTestEditor());
	}

	@Override
	public void takeFocus() {
		JComponent actionComponent = getTestEditor().getDockedActionEditorSplitPane();
		Window window = SwingUtilities.getWindowAncestor( actionComponent );
		// A pane not yet placed in a window has no ancestor, so nothing is raised or focused.
		if (window != null) {
			window.toFront();
			actionComponent.requestFocusInWindow();
		}
	}

	@Override
	void dispose() {
		getActionEditor().dispose();
	}

	@Override
	boolean canClose() {
		// The helper returns true without calling the strategy unless the action still exists in
		// the test and the editor is dirty; the auto-apply preference then picks which callback
		// runs.
		return helper.handlePreferenceDelegator(new ApplyChangesStrategy() {

			@Override
			public boolean onApplyAuto() {
				return handleApplyChanges();
			}

			@Override
			public boolean onApplyNonAuto() {
				switch (helper.getUserResponse()) {
				case APPLY:
				case APPLY_AND_RELOAD:
					return handleApplyChanges();
				case CANCEL:
					handleCloseCanceled();
					return false;
				case DISCARD:
				default:
					return true;
				}
			}
		});
	}

	private boolean handleApplyChanges() {
		// Only CANCEL from preClose vetoes the close; APPLY, APPLY_AND_RELOAD and DISCARD all
		// allow it.
		if (helper.attemptApplyChanges() == CommonUserOption.CANCEL) {
			handleCloseCanceled();
			return false;
		}

		return true;
	}

	private void handleCloseCanceled() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// This runs later on the event queue. Open-selection changes are switched off
				// while the old selection is restored, and the finally block switches them back on
				// even if setSelection throws.
				try {
					getTestEditor().setOpenSelectionChanges(false);
					getTestEditor().getController().getView().setSelection(getTestEditor().getOldSelection());
				} finally {
					getTestEditor().setOpenSelectionChanges(true);
				}
			}
		});
	}
}
