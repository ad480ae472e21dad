/*
 * Pastes clipboard contents into the component tree by forwarding to Swing's shared paste action,
 * with the tree as the event source. Enablement reflects whether the tree's input strategy can
 * import what is on the clipboard. It is computed once at construction and then, after
 * listenToStateChanges(true), again on every clipboard flavor change and tree selection change.
 * listenToStateChanges(false) detaches the same listener.
 */
package com.talnoro.ghTester.component.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.Toolkit;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class PasteAction extends Action
{
	private static final String ID = "com.talnoro.ghTester.design.ui.componentview.actions.pasteaction";
	private final ComponentTree m_tree;
	/**
	 * A single listener instance serves both clipboard and selection events, so the remove calls
	 * detach exactly what the add calls attached.
	 */
	private final StateListener m_listener = new StateListener();
	
	public PasteAction(ComponentTree tree)
    {
        m_tree = tree;

        setId(ID);
        setText( GHMessages.PasteAction_paste );
        setToolTipText( GHMessages.PasteAction_pasteToSelection );
        ImageIcon icon;
		icon = ImageRegistry.getImage(SharedImages.PASTE);
		setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		enable();
    }

	@Override
	public void run() {
	}
	
	@Override
    public void runWithEvent(ActionEvent event)
    {
		// The shared TransferHandler paste action acts on the component given as the event source,
		// so the source must be the tree.
		event.setSource(m_tree);
		TransferHandler.getPasteAction().actionPerformed(event);
    }

	/**
	 * Calls should alternate true then false, so that each registration is later removed from the
	 * clipboard and the selection model.
	 */
	public void listenToStateChanges(boolean listen)
	{
		if(listen){
			Toolkit.getDefaultToolkit().getSystemClipboard().addFlavorListener(m_listener);
			m_tree.getSelectionModel().addTreeSelectionListener(m_listener);
		}
		else{
			Toolkit.getDefaultToolkit().getSystemClipboard().removeFlavorListener(m_listener);
			m_tree.getSelectionModel().removeTreeSelectionListener(m_listener);
		}
	}
	
	/**
	 * Enables the action only if the clipboard can be read, holds contents, and the tree's input
	 * strategy accepts them. An unreadable or empty clipboard disables it.
	 */
	private void enable(){
		Transferable contents;
		
		try
		{
			contents = null;
			try
			{
				// An IllegalArgumentException leaves contents null, which disables the action.
				contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(m_tree);
			}
			catch (IllegalArgumentException e)
			{
				// Do nothing
			}

			if(contents != null){
				// The import check runs on a TransferSupport built from the tree and the clipboard
				// contents, with null as the second argument.
				setEnabled(m_tree.getInputStrategy().canImport(new TransferHandler.TransferSupport(m_tree, contents),null));
				return;
			}
		}
		catch(IllegalStateException e)
		{
			//Do nothing - the clipboard is inaccessible
		}

		setEnabled(false);
	}

	private class StateListener implements TreeSelectionListener, FlavorListener{

		@Override
		public void flavorsChanged(FlavorEvent e)
		{
			enable();
		}

		@Override
		public void valueChanged(TreeSelectionEvent e)
		{
			enable();
		}
	}
}
