/*
 * Displays the workspace system console's document in a read-only text pane inside a scroll pane.
 * The pane is given the console's own document, so text the console writes shows up without
 * copying.
 */
package com.talnoro.ghTester.gui.systemconsole;

import com.talnoro.ghTester.gui.DocumentConsole;
import com.talnoro.swing.ui.GHTextPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SystemConsolePanel extends JPanel {

	private final GHTextPane m_consoleOutput = new GHTextPane();
	private final JScrollPane m_scrollPane = new JScrollPane();
	private final WorkspaceSystemConsole m_systemConsole;

	public SystemConsolePanel(final WorkspaceSystemConsole console) {
		m_systemConsole = console;
		// m_systemConsole is set first because the document comes from it.
		X_setupConsoleProperties();
		X_setupGUI();
	}

	public GHTextPane getTextPane() {
		return m_consoleOutput;
	}

	public DocumentConsole getConsole() {
		return m_systemConsole;
	}

    private void X_setupConsoleProperties() {
        m_consoleOutput.setDocument( m_systemConsole.getDocument() );
    }

    private void X_setupGUI() {
        JPanel panel = new JPanel();
        // A 1x1 grid makes the scroll pane fill the inner panel.
        panel.setLayout( new GridLayout( 1, 1 ) );
        m_scrollPane.getViewport().add( m_consoleOutput );
        panel.add( m_scrollPane );

        // Read-only, so the user cannot edit the shared console document through this pane.
        m_consoleOutput.setEditable( false );
        m_scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        m_scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_ALWAYS );

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER );
    }

}
