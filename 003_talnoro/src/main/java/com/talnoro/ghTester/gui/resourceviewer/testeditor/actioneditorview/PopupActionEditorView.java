/*
 * Shows an action editor in its own frame. Opening makes the frame visible if needed and raises
 * it. Closing asks the editor how to handle unsaved changes; when changes are applied it saves
 * them and refreshes the test tree from the action's root.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.CommonUserOption;

import javax.swing.JOptionPane;

class PopupActionEditorView extends AbstractActionEditorView {

	private final ActionEditorFrame frame;

	PopupActionEditorView(final TestEditor<?> testEditor, ActionEditorFrame frame) {
		super(testEditor, frame.getActionEditor());
		this.frame = frame;
	}

	@Override
	public void takeFocus() {
		frame.toFront();
	}

	@Override
	public void open() {
		if (frame.isVisible()) {
			frame.toFront();
		} else {
			frame.setVisible(true);
			frame.toFront();
		}
	}

	@Override
	void dispose() {
		frame.dispose();
	}

	@Override
	void refreshTest() {
		getTestEditor().getController().refresh(((ActionDefinition) getActionEditor().getResource()).getRoot());
	}

	@Override
	boolean canClose() {
		// A clean editor closes without asking; only CANCEL from preClose blocks the close.
		if (getActionEditor().isDirty()) {
			CommonUserOption option = getActionEditor().preClose();
			switch (option) {
			case APPLY:
			case APPLY_AND_RELOAD:
				getActionEditor().doSave();
				refreshTest();
				break;
			case CANCEL:
				return false;
			case DISCARD:
			default:
				break;
			}
		}

		return true;
	}

	@Override
	boolean promptUser() {
		// A viewer that refuses to close gets an error dialog, and the close is blocked before
		// dirtiness is checked.
		if (!getActionEditor().viewerCanClose()) {
			JOptionPane.showMessageDialog(getActionEditor().getOwnerForDialog(), GHMessages.PopupActionEditorView_cannotCloseEditorDescript, GHMessages.PopupActionEditorView_cannotCloseEditor, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (getActionEditor().isDirty()) {
			int reply = JOptionPane.showConfirmDialog(getActionEditor().getOwnerForDialog(), 
					GHMessages.PopupActionEditorView_saveChangesDescript, GHMessages.PopupActionEditorView_saveChanges, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			// Yes hands off to canClose, so preClose still decides; No or dismissing the dialog
			// falls through to true without saving.
			if (reply == JOptionPane.YES_OPTION) {
				return canClose();
			} else if (reply == JOptionPane.CANCEL_OPTION) {
				return false;
			}

		}
		return true;
	}

}
