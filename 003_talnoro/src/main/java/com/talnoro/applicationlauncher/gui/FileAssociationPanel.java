/*
 * Two-row form holding an extension field and a program field with a "..." button. The button
 * fills the program field with the absolute path picked in a file chooser. Callers read the
 * extension through the exposed text field and the program as raw, untrimmed text, and do any
 * trimming themselves.
 */
package com.talnoro.applicationlauncher.gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits an association of a file extension with the program that opens its files.
 */
public class FileAssociationPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField m_extension = new JTextField(8);
	private final JTextField m_application = new JTextField(30);

	/**
	 * A panel for a new association.
	 *
	 * @param existingExtensions the extensions that already have a program
	 */
	public FileAssociationPanel(List<String> existingExtensions, boolean windows) {
		this(existingExtensions, "", "", windows);
	}

	public FileAssociationPanel(List<String> existingExtensions, String extension, String application, boolean windows) {
		super(new GridBagLayout());
		m_extension.setText(extension);
		m_application.setText(application);
		JButton browse = new JButton("...");
		browse.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (windows) {
				// On Windows the chooser opens in the folder named by the ProgramFiles environment
				// variable, or in C:\ when that is unset; elsewhere it opens in the chooser's
				// default folder.
				chooser.setCurrentDirectory(new File(System.getenv().getOrDefault("ProgramFiles", "C:\\")));
			}
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				m_application.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
		// One GridBagConstraints object is reused and changed between adds, since the layout keeps
		// its own copy at each add. Fill is set only before the last add, so only the program row
		// stretches horizontally.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel("Extension:"), c);
		c.gridx = 1;
		add(m_extension, c);
		c.gridx = 0;
		c.gridy = 1;
		add(new JLabel("Program:"), c);
		JPanel app = new JPanel(new BorderLayout());
		app.add(m_application, BorderLayout.CENTER);
		app.add(browse, BorderLayout.EAST);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(app, c);
	}

	public JTextField getExtensionTextField() {
		return m_extension;
	}

	/**
	 * @return the program's command
	 */
	public String getSelectedApplication() {
		return m_application.getText();
	}
}
