/*
 * Builds a modal dialog with two tabs. The "About" tab puts the icon beside a column of text
 * labels, and a read-only "Console" tab is added only when a console document is given. The dialog
 * closes through an OK button, which is also the default button. Everything is built in the
 * constructor; nothing here packs or shows the dialog.
 */
package com.talnoro.about;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

/**
 * The About dialog: the product's name, version, copyright and build, and the system console.
 */
public class AboutBox extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * @param copyrightStart the years of the first copyright line
	 * @param copyrightEnd the years of the second copyright line
	 * @param console the document of the system console
	 */
	public AboutBox(Frame owner, ImageIcon icon, String appName, String copyrightStart, String copyrightEnd,
			String version, Document console, String buildDate, String buildLabel, String buildID) {
		// Passing true makes the dialog modal, so while it is shown it blocks input to the owner
		// until it is disposed.
		super(owner, "About " + appName, true);
		JPanel about = new JPanel(new BorderLayout(10, 10));
		about.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		about.add(new JLabel(icon), BorderLayout.WEST);
		// GridLayout(0, 1) gives one column with as many rows as there are labels, so each build
		// line below just adds a row. A null build value leaves its row out instead of printing
		// "null".
		JPanel text = new JPanel(new GridLayout(0, 1));
		text.add(new JLabel(appName));
		text.add(new JLabel("Version " + version));
		text.add(new JLabel("Copyright " + copyrightStart));
		text.add(new JLabel("Copyright " + copyrightEnd));
		if (buildDate != null) {
			text.add(new JLabel("Build date: " + buildDate));
		}
		if (buildLabel != null) {
			text.add(new JLabel("Build: " + buildLabel));
		}
		if (buildID != null) {
			text.add(new JLabel("Build ID: " + buildID));
		}
		about.add(text, BorderLayout.CENTER);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("About", about);
		if (console != null) {
			// The area views the console document itself, so text later added to that document
			// shows up while the dialog is open.
			JTextArea area = new JTextArea(console);
			area.setEditable(false);
			JScrollPane scroll = new JScrollPane(area);
			scroll.setPreferredSize(new Dimension(500, 250));
			tabs.addTab("Console", scroll);
		}

		JButton close = new JButton("OK");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);

		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter triggers OK, which disposes the dialog just as closing the window does.
		getRootPane().setDefaultButton(close);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
}
