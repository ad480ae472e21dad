/*
 * Cuts the component tree's selection through Swing's shared TransferHandler cut action.
 * Enablement uses the same canExport check as copying. It is computed in the constructor and then
 * on each selection change while listening is switched on with listenToStateChanges(true); calling
 * it with false stops the updates.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class CutAction extends Action {
	
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.cutaction";

	private final ComponentTree m_tree;
	private final TreeSelectionListener m_listener = new TreeSelectionListener() {

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			X_enable();
		}

	};

	public CutAction(ComponentTree tree) {
		m_tree = tree;
		
		setId(ID);
		setText( GHMessages.CutAction_cut);
		setToolTipText( GHMessages.CutAction_cutSelection);

		ImageIcon icon = ImageRegistry.getImage(SharedImages.CUT);
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));

		X_enable();
	}

	@Override
	public void run() {
		// Don't do anything, we handle this in runWithEvent( ActionEvent)
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		// The shared cut action acts on the component named as the event source, so the event is
		// retargeted to the tree first.
		event.setSource(m_tree);
		TransferHandler.getCutAction().actionPerformed(event);
	}

	public void listenToStateChanges( boolean listen) {
		if( listen) {
			m_tree.getSelectionModel().addTreeSelectionListener( m_listener);
		}
		else {
			m_tree.getSelectionModel().removeTreeSelectionListener( m_listener);
		}
	}
	
	private void X_enable() {
		// Enablement uses the same export check as CopyAction: the input strategy's canExport on
		// the lead-selection nodes, with false as the boolean argument.
		setEnabled( m_tree.getInputStrategy().canExport( m_tree, false, m_tree.getLeadSelectionNodes()));	
	}
}
