package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Makes menu items for cut, copy and paste act on the component that has the focus: the item's
 * action command names the action (as TransferHandler's actions are named) that is run from the
 * focused component's action map.
 */
public final class TransferActionListener implements ActionListener {

	private static final TransferActionListener INSTANCE = new TransferActionListener();

	private TransferActionListener() {
	}

	public static TransferActionListener getInstance() {
		return INSTANCE;
	}

	public void actionPerformed(ActionEvent e) {
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (!(focus instanceof JComponent)) {
			return;
		}
		Action a = ((JComponent) focus).getActionMap().get(e.getActionCommand());
		if (a != null) {
			a.actionPerformed(new ActionEvent(focus, ActionEvent.ACTION_PERFORMED, null));
		}
	}
}
