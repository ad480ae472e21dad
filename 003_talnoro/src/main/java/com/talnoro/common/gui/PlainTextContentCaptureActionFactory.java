/*
 * Adds one toolbar button that copies the capture's text pane contents into a new temporary .txt
 * file and opens it through ApplicationLauncher. The text therefore goes to whatever program the
 * launcher picks for txt. Any failure is logged and shown in an error dialog over the pane.
 */
package com.talnoro.common.gui;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.common.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;

import com.jidesoft.action.CommandBar;

/**
 * Makes the toolbar buttons that act on the text of a {@link PlainTextContentCapture}: open it,
 * saved to a temporary text file, in the desktop's program for text.
 */
public class PlainTextContentCaptureActionFactory {

	private final PlainTextContentCapture m_capture;

	public PlainTextContentCaptureActionFactory(final PlainTextContentCapture capture) {
		m_capture = capture;
	}

	public void addButtons(final CommandBar commandBar) {
		commandBar.add(new JButton(new AbstractAction(GHMessages.ContentCaptureActionFactory_openExternally) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final JTextPane pane = m_capture.getTextPane();
				try {
					// Each click makes a new temporary file, removed when the JVM exits; the .txt
					// suffix decides which program the launcher picks.
					final File file = File.createTempFile("console", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
					file.deleteOnExit();
					// Reads the whole document from offset 0; it is written below as UTF-8.
					final String text = pane.getDocument().getText(0, pane.getDocument().getLength());
					Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
					// The pane is passed as parent, so an association dialog, if shown, is owned
					// by the pane's window.
					ApplicationLauncher.launchFile(file, pane, null);
				} catch (final Exception ex) {
					Logger.getLogger(PlainTextContentCaptureActionFactory.class.getName()).log(Level.WARNING, null, ex);
					JOptionPane.showMessageDialog(pane, ex.getMessage(), GHMessages.ContentCaptureActionFactory_openExternally, JOptionPane.ERROR_MESSAGE);
				}
			}
		}));
	}
}
