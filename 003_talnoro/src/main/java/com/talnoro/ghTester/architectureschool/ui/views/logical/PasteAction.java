package com.talnoro.ghTester.architectureschool.ui.views.logical;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Forwards to Swing's shared paste action, so the menu and the keyboard run the same paste path.
 */
public class PasteAction extends AbstractAction {
	private final JComponent source;

	public PasteAction(JComponent source) {
		// Reuses the display name of the standard paste action.
		super((String)TransferHandler.getPasteAction().getValue(NAME));
		this.source = source;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// change the source of the paste event to the embedded component
		// 		as this changes the behaviour of the TransferHandler to forward
		//		the events to the child components
		e.setSource(this.source);
		TransferHandler.getPasteAction().actionPerformed(e);
	}}
