/*
 * Builds one grid row per tester property (a label, a text field and a browse button) and writes
 * each edit into the shared properties as it happens. Browsing fills the text field, and the
 * field's listener stores the value, so every change reaches the properties through one path. The
 * last folder browsed is kept in Configurator.s_currentDirectory for every row. Since
 * hideTesterComponents returns true here, only the filler is added unless a subclass overrides it.
 */
package com.talnoro.a3.a3utils.configurator.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The Library Manager's application properties: the folders of the tester components (QTP and
 * TestDrive), each a system property of the product. Edits go straight into the properties given.
 */
public class AppPropertiesPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The folder of HP QuickTest Professional. */
	public static final String QTP_PATH_PROPERTY = "greenhat.qtp.path"; //$NON-NLS-1$

	/** The tester component properties, with their labels. */
	private static final List<String[]> TESTER_PROPERTIES = Arrays.asList(
			new String[] { QTP_PATH_PROPERTY, "HP QuickTest Professional folder" }, //$NON-NLS-1$
			new String[] { "greenhat.testdrive.path", "TestDrive folder" }, //$NON-NLS-1$ //$NON-NLS-2$
			new String[] { "greenhat.testdrive7.path", "TestDrive 7 folder" }); //$NON-NLS-1$ //$NON-NLS-2$

	private final Properties appConfig;

	public AppPropertiesPanel(final Properties appConfig) {
		super(new GridBagLayout());
		this.appConfig = appConfig;
		int row = 0;
		// The rows take grid rows 0, 1, 2 in list order, and the filler takes the next free row.
		if (!hideTesterComponents()) {
			for (final String[] property : TESTER_PROPERTIES) {
				addRow(row++, property[0], property[1]);
			}
		}
		// The filler takes all extra height (weighty 1), so the rows stay at the top of the panel.
		final GridBagConstraints filler = new GridBagConstraints();
		filler.gridy = row;
		filler.weighty = 1;
		add(new JPanel(), filler);
	}

	/**
	 * @return true to leave the tester components out of the panel
	 */
	public boolean hideTesterComponents() {
		return true;
	}

	private void addRow(final int row, final String name, final String label) {
		final JTextField field = new JTextField(appConfig.getProperty(name, ""), 30); //$NON-NLS-1$
		// All three document events lead to changed(), so typing, deleting and setText each update
		// the property.
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(final DocumentEvent e) {
				changed();
			}

			@Override
			public void removeUpdate(final DocumentEvent e) {
				changed();
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				changed();
			}

			private void changed() {
				final String value = field.getText().trim();
				// A blank field removes the property, so LibraryConfigWriter leaves it out of
				// config.ini.
				if (value.isEmpty()) {
					appConfig.remove(name);
				} else {
					appConfig.setProperty(name, value);
				}
			}
		});
		final JButton browse = new JButton("Browse..."); //$NON-NLS-1$
		browse.addActionListener(e -> {
			final JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			final File current = new File(field.getText().trim());
			// Opens in the folder typed in the field if it exists, otherwise in the last folder
			// browsed.
			chooser.setCurrentDirectory(current.isDirectory() ? current : Configurator.s_currentDirectory);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				field.setText(chooser.getSelectedFile().getAbsolutePath());
			}
			// Runs even when the dialog is cancelled.
			Configurator.s_currentDirectory = chooser.getCurrentDirectory();
		});
		final GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel(label), c);
		// Only the text field stretches with the panel's width.
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(field, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		add(browse, c);
	}
}
