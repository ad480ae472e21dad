/*
 * Adds one toolbar button. Its action asks the capture's BrowserPanel for the page as a file and
 * hands that file to ApplicationLauncher, logging any failure and showing it in an error dialog
 * over the panel.
 */
package com.talnoro.common.gui;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.common.nls.GHMessages;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import com.jidesoft.action.CommandBar;

/**
 * Makes the toolbar buttons that act on the page of an {@link HTMLContentCapture}: open it in the
 * desktop's browser.
 */
public class HTMLContentCaptureActionFactory {

	private final HTMLContentCapture m_capture;

	public HTMLContentCaptureActionFactory(final HTMLContentCapture capture) {
		m_capture = capture;
	}

	public void addButtons(final CommandBar commandBar) {
		commandBar.add(new JButton(new AbstractAction(GHMessages.ContentCaptureActionFactory_openExternally) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(final ActionEvent e) {
				final BrowserPanel panel = m_capture.getHtmlPanel();
				try {
					// Null means a blank page, and then nothing opens; HTML text is written to a
					// fresh temporary file on each click.
					final File page = panel.getPageFile();
					if (page != null) {
						// With null associations, a program chosen in the launcher's dialog is
						// kept only in the launcher's static map.
						ApplicationLauncher.launchFile(page, panel, null);
					}
				} catch (final Exception ex) {
					Logger.getLogger(HTMLContentCaptureActionFactory.class.getName()).log(Level.WARNING, null, ex);
					JOptionPane.showMessageDialog(panel, ex.getMessage(), GHMessages.ContentCaptureActionFactory_openExternally, JOptionPane.ERROR_MESSAGE);
				}
			}
		}));
	}
}
