/*
 * Turns mouse input on the console panel into actions. A left click runs the panel's default
 * action when it exists and is enabled; otherwise it shows a warning if the panel reports its
 * console action as cleared. A popup trigger builds a context menu from the panel's action list.
 * Both paths ask the panel for its actions at event time, so they follow whatever the panel
 * currently offers.
 */
package com.talnoro.ghTester.console.ui;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Handles the pop up menu
 *
 */
public class ConsolePanelMouseAdapter extends PopupAdapter {
    /**
     * Supplies the actions and the coordinate conversion; set once in the constructor.
     */
    private final ConsolePanel m_consolePanel;

    public ConsolePanelMouseAdapter(ConsolePanel consolePanel) {
        super();
        m_consolePanel = consolePanel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only BUTTON1 is handled; other buttons return without consuming the event, so they
        // reach other listeners.
        if( e.getButton() != MouseEvent.BUTTON1 ) {
            return;
        }

        Action a = this.getConsoleDefaultAction();
        if (a!=null && a.isEnabled()) {
            // The event's source is this adapter, not the panel, with id 0 and an empty command
            // string.
            a.actionPerformed( new ActionEvent(this, 0, "") );
        }
        else if (m_consolePanel.isConsoleActionCleared()) {
            // Reached only when there is no enabled default action and the panel reports the
            // action as cleared; with a null parent the dialog is not tied to the console window.
            JOptionPane.showMessageDialog( null, GHMessages.OpenActionAction_msgReleased, GHMessages.OpenActionAction_missingRes, JOptionPane.WARNING_MESSAGE);
        }

        // Consumed after a left click whether or not an action ran or a warning appeared.
        e.consume();
        return;
    }

    private Action getConsoleDefaultAction() {
        return m_consolePanel.getConsoleDefaultAction();
    }

    private Action[] getConsoleActions() {
        return m_consolePanel.getConsoleActions();
    }

    @Override
    protected void popupPressed(MouseEvent mouseEvent) {
        // Consumed before the empty check, so a popup request with no actions is still swallowed.
        mouseEvent.consume();

        Action actions[] = this.getConsoleActions();
        if (actions == null  ||  actions.length == 0) {
            return;
        }

        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            // A null entry becomes a separator: actions {copy, null, clear} give copy, separator,
            // clear.
            if (action == null) {
                menu.addSeparator();
            } else {
                menu.add( new JMenuItem( action ) );
            }
        }

        // The click point is converted by the panel before the menu is shown with the panel as its
        // invoker.
        Point vp = this.m_consolePanel.getScreenCoordinate( mouseEvent.getPoint() );
        menu.show( this.m_consolePanel, vp.x, vp.y);
    }
}
