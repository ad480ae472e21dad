package com.talnoro.a3.a3GUI;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * The mouse of a message tree: a popup trigger, on whatever platform it comes, goes to
 * {@link #popupPressed(MouseEvent)}.
 */
public abstract class MessageTreeMouseListener extends MouseAdapter {

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.isPopupTrigger()) {
			popupPressed(e);
		}
	}

	public abstract void popupPressed(MouseEvent e);

	/**
	 * @return the field shown at the row, or null
	 */
	protected MessageFieldNode getNodeAtRow(MessageTree messageTree, int row) {
		return messageTree.getNodeAtRow(row);
	}
}
