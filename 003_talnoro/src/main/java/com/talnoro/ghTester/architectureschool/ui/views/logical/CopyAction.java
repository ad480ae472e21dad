/*
 * A Swing action that runs the standard TransferHandler copy on one fixed component. It listens to
 * a JFace selection provider and, on every selection change, recomputes whether it is enabled from
 * the component's transfer handler.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public class CopyAction extends AbstractAction implements ISelectionChangedListener
{
	private final JComponent source;

	public CopyAction( JComponent source, ISelectionProvider selectionProvider )
	{
		// The label comes from the name of TransferHandler's shared copy action.
		super((String)TransferHandler.getCopyAction().getValue(Action.NAME));

		this.source = source;
		selectionProvider.addSelectionChangedListener( this );
		// Sets the initial enabled state, since no selection event may arrive before the action is
		// first shown.
		updateEnabledState();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// The shared copy action acts on the event's source component, so the source is replaced
		// with the component this action is bound to.
		e.setSource( this.source );
		TransferHandler.getCopyAction().actionPerformed( e );
	}

	@Override
	public void selectionChanged( SelectionChangedEvent event )
	{
		updateEnabledState();
	}

	private void updateEnabledState()
	{
		// Bit test, for example COPY_OR_MOVE (3) & COPY (1) = 1 enables the action, while MOVE (2)
		// & 1 = 0 or NONE (0) disables it.
		setEnabled((this.source.getTransferHandler().getSourceActions(this.source) & TransferHandler.COPY) == TransferHandler.COPY);
	}

}
