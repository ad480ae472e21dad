/*
 * Hosts the system console view: it finds the workspace from the page input, shows that
 * workspace's console in a SystemConsolePanel and adds a toolbar for scroll lock, line wrap and
 * clear. After the panel and buttons exist it registers itself as a console listener, so each
 * output change can scroll the text pane to the end unless scroll lock is on. The clear action is
 * shared between the toolbar button and a right-click menu on the text pane.
 */
package com.talnoro.ghTester.gui.systemconsole;

import com.talnoro.eclipse.swt.widgets.Button;
import com.talnoro.eclipse.swt.widgets.CommandBar;
import com.talnoro.eclipse.swt.widgets.ToggleButton;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.runtime.ConsoleEvent;
import com.talnoro.ghTester.system.console.ConsoleListener;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.eclipse.core.runtime.IAdaptable;

public class SystemConsoleViewPart extends ViewPart implements
		ConsoleListener {

	public static final String ID = "com.talnoro.ghtester.gui.systemconsole"; //$NON-NLS-1$

	private static ImageIcon s_lockIcon = GeneralGUIUtils
			.getIcon("com/talnoro/ghTester/images/lock.gif"); //$NON-NLS-1$

	private static ImageIcon s_clearIcon = GeneralGUIUtils
			.getIcon("com/talnoro/ghTester/images/clear.gif"); //$NON-NLS-1$

	private static ImageIcon s_wrapIcon = GeneralGUIUtils
			.getIcon("com/talnoro/ghTester/images/wrap.gif"); //$NON-NLS-1$

	private final ToggleButton m_jbLock = new ToggleButton(s_lockIcon);
	private final ToggleButton m_jbWrap = new ToggleButton(s_wrapIcon);
	private final Button m_jbClear = new Button(s_clearIcon);

	private ActionListener m_clearAction;
	private ActionListener m_wrapAction;
	private MouseListener m_menuAction;

	private SystemConsolePanel m_consolePanel;

	@Override
	public void createPartControl(JPanel panel) {

		GHTesterWorkspace workspace = null;
		IAdaptable input = getViewSite().getPage().getInput();

		if (input != null) {
			workspace = input
					.getAdapter(GHTesterWorkspace.class);
		}

		panel.setLayout(new BorderLayout());

		// The cast requires the workspace's application console to be a WorkspaceSystemConsole;
		// any other console type throws ClassCastException here.
		WorkspaceSystemConsole workspaceSystemConsole = (WorkspaceSystemConsole) workspace
				.getApplicationConsole();

		m_consolePanel = new SystemConsolePanel(workspaceSystemConsole);
		panel.add(m_consolePanel, BorderLayout.CENTER);

		CommandBar toolbar = new CommandBar();
		toolbar.setFloatable(false);
		toolbar.add(m_jbLock);
		toolbar.add(m_jbWrap);
		toolbar.add(m_jbClear);

		m_jbLock.setToolTipText(GHMessages.SystemConsoleViewPart_lockUnlockScrolling);
		m_jbWrap.setToolTipText(GHMessages.SystemConsoleViewPart_toggleLineWrapping);
		m_jbClear.setToolTipText(GHMessages.SystemConsoleViewPart_clear1);

		// Must run after m_consolePanel is created, because the wrap action and the popup listener
		// reach the text pane through it.
		X_setButtonActions();

		panel.add(toolbar, BorderLayout.NORTH);
		// Registered last, once m_consolePanel is set, since outputChanged dereferences it.
		workspaceSystemConsole.addConsoleListener(this);

		// we treat the console as the viewpart's default control for focus
		setDefaultFocusComponent(m_consolePanel.getTextPane());
	}

	@Override
	public void outputChanged(ConsoleEvent event) {
		// Moving the caret to the document length scrolls the pane to the last line; with the lock
		// button selected the caret and view are left alone.
		if (!m_jbLock.isSelected()) {
			// scroll to bottom
			m_consolePanel.getTextPane().setCaretPosition(
					m_consolePanel.getTextPane().getDocument().getLength());
		}
	}

	public void clearDockableFrame() {
		m_consolePanel.getConsole().clear();
	}

	private void X_setButtonActions() {
		m_clearAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clears the console's document itself rather than only this pane.
				clearDockableFrame();
			}
		};

		m_wrapAction = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Wrapping follows the toggle's new selected state, so each click flips wrapping
				// on or off.
				m_consolePanel.getTextPane().setWordWrap(
						m_jbWrap.isSelected());
			}
		};

		m_menuAction = new PopupAdapter() {
			@Override
			protected void popupPressed(MouseEvent e) {
				// A new menu is built on every popup trigger and shown at the click position on
				// the text pane; its item runs the same clear action as the toolbar button.
				JPopupMenu menu = new JPopupMenu();

				JMenuItem clearItem = new JMenuItem(GHMessages.SystemConsoleViewPart_clear2,
						s_clearIcon);
				menu.add(clearItem);

				clearItem.addActionListener(m_clearAction);

				menu.show(m_consolePanel.getTextPane(), e.getX(),
						e.getY());
			}
		};

		m_consolePanel.getTextPane().addMouseListener(m_menuAction);
		m_jbClear.addActionListener(m_clearAction);
		m_jbWrap.addActionListener(m_wrapAction);
	}
}
