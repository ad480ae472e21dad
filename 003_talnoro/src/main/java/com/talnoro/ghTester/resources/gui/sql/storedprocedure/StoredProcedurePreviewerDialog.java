/*
 * Shows a stored-procedure result tree read-only in a modal dialog with Overwrite and Close
 * buttons. Close disposes the dialog and leaves the overwrite flag false. Overwrite asks for
 * confirmation first; only on acceptance does it set the flag and dispose. Callers read
 * isOverwriteMessage after setVisible returns, because modality makes that call block until the
 * dialog goes away.
 */
package com.talnoro.ghTester.resources.gui.sql.storedprocedure;

import com.talnoro.a3.a3GUI.MessageExpansionLevel;
import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditorProvider;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModel;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageTreeValidateRenderer;
import com.talnoro.a3.a3GUI.editor.messageeditor.PostEditProcessor;
import com.talnoro.a3.a3GUI.editor.messageeditor.SimpleMessageTreeView;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceExpansionLevel;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

public class StoredProcedurePreviewerDialog extends JDialog {
	private MessageTree m_messageTree;
	/**
	 * Becomes true only through a confirmed Overwrite. Close, or shutting the window from its
	 * frame, leaves it false.
	 */
	private boolean m_overwriteMessage = false;
	
	public StoredProcedurePreviewerDialog(Window owner, MessageFieldNode root) {
		// DOCUMENT_MODAL blocks input to the owner's document and makes setVisible wait until the
		// dialog is disposed.
		super(owner, GHMessages.StoredProcedurePreviewerDialog_storedProcedureResults, 
				Dialog.ModalityType.DOCUMENT_MODAL);
		
		initUI(root);
		
		// Packing after initUI sizes the dialog to the tree and buttons just added.
		this.pack();
		
		setLocationRelativeTo(owner);
	}

	private void initUI(MessageFieldNode root) {
		m_messageTree = createMessageTree(root);
		// Renames the header of the first column to the result-message label.
		m_messageTree.getColumnModel().getColumn(0).setHeaderValue(GHMessages.StoredProcedurePreviewerDialog_resultMessage);
		
		
		JButton closeButton = new JButton(GHMessages.StoredProcedurePreviewerDialog_close);
		closeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				StoredProcedurePreviewerDialog.this.dispose();
			}
		});
		
		JButton overwriteButton = new JButton(GHMessages.StoredProcedurePreviewerDialog_overwriteExpectedResult);
		overwriteButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// On any answer other than OK the dialog stays open and the flag keeps its value.
				if (confirmOverwrite()) {
					m_overwriteMessage = true;
					StoredProcedurePreviewerDialog.this.dispose();							
				}
			}
		});
		
		JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonsPanel.add(overwriteButton);
		buttonsPanel.add(closeButton);
		
		this.setLayout(new BorderLayout());
		this.add(new JScrollPane(m_messageTree), BorderLayout.CENTER);
		this.add(buttonsPanel, BorderLayout.SOUTH);
	}
	
	public boolean isOverwriteMessage() {
		return m_overwriteMessage;
	}

	private boolean confirmOverwrite() {
		// The confirm dialog uses the default Yes/No/Cancel buttons. JOptionPane.YES_OPTION and
		// OK_OPTION are both 0, so pressing Yes counts as acceptance; No, Cancel or closing it
		// returns false.
		if (JOptionPane.showConfirmDialog(this, 
				GHMessages.StoredProcedurePreviewerDialog_areYouSureToOverwrite) == 
                            JOptionPane.OK_OPTION)
			return true;
		return false;
	}
	
	private MessageTree createMessageTree(MessageFieldNode root) {
		// An empty tag store and a fresh info map, used only by this tree.
		DefaultTagDataStore store = new DefaultTagDataStore();
		final ObservableMap info = new ObservableMap();

		// Depth 10 is what the tree itself is given. The explicit expansion further down uses the
		// depth of WorkspaceExpansionLevel instead.
		MessageExpansionLevel expansionLevel = new MessageExpansionLevel() {
			@Override
			public int getDepth() {
				return 10;
			}
		};
		// The nulls fill constructor slots this read-only tree does not supply.
		MessageTree tree = new MessageTree(new MessageModel(root,store),
				new DefaultFieldEditorProvider(info), PostEditProcessor.NONE,
				info, store, null, null, null, null, expansionLevel, null);
		tree.setRenderMode(MessageTreeValidateRenderer.RenderMode.DEFAULT);
		// Together with the next call this switches off editing in the tree, so the shown result
		// cannot be changed here.
		tree.setEdit(false);
		tree.setAllowTreeValueEditing(false);
		
		SimpleMessageTreeView view = new SimpleMessageTreeView();
		// Visible columns come from a plain SimpleMessageTreeView with comments not shown.
		tree.setVisibleColumns(view.getColumns(false));
		
		//Expand the view to a reasonable level
		GeneralGUIUtils.expandToDepth(tree.getTree(), new TreePath(tree
				.getMessageModel().getRoot()), new WorkspaceExpansionLevel()
				.getDepth());
		
		return tree;
	}
}
