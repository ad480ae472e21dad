/*
 * Turns mouse clicks on a ConsolePanel into action calls. A left click runs the panel's default
 * action. The platform's popup gesture builds a context menu from the panel's action list and
 * shows it over the panel.
 */
package com.talnoro.ghTester.console.ui;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ConslePanelMouseAdapter extends MouseAdapter{
	private final ConsolePanel m_consolePanel;
	
	
	public ConslePanelMouseAdapter(ConsolePanel consolePanel) {
		m_consolePanel = consolePanel;
	}
	
	
	/**
	 * Only BUTTON1 is handled. The event is consumed even when there is no default action or it is
	 * disabled.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {

	    if (e.getButton() == MouseEvent.BUTTON1) {
        	final Action action = getConsoleDefaultAction();	

	        if (action != null && action.isEnabled()) {
		        action.actionPerformed(new ActionEvent(this, 0, "")); //$NON-NLS-1$
	        }
	        e.consume();
	    }
	}

	
	private Action getConsoleDefaultAction() {
		return m_consolePanel.getConsoleDefaultAction();
	}

	private Action[] getConsoleActions() {
		return m_consolePanel.getConsoleActions();
	}
	
	/**
	 * Swing reports the popup trigger on press on some platforms and on release on others, so both
	 * events go through mousePopup.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		mousePopup(e);
	}
	
	@Override
	public void mouseReleased(MouseEvent e) {
		mousePopup(e);
	}
	
	

	/**
	 * A null or empty action array shows nothing, but the event is still consumed. A null entry
	 * becomes a separator, so {a, null, b} gives two items split by a line.
	 */
	private void mousePopup(MouseEvent e) {
		
		if (e.isPopupTrigger()) {
			e.consume();
			
			final Action[] actions = getConsoleActions();
			
			if (actions == null || actions.length <= 0) {
				return;
			}
			
			JPopupMenu menu = new JPopupMenu();
			for (final Action action : actions) {
				if (action == null) {
					menu.addSeparator();
				} else {
					menu.add(new JMenuItem(action));
				}
			}
			Point vp = m_consolePanel.getScreenCoordinate(e.getPoint());
			menu.show(m_consolePanel, vp.x, vp.y);
		}
	
	}

}
