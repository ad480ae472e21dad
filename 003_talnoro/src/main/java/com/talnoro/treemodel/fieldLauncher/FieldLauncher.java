package com.talnoro.treemodel.fieldLauncher;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import com.talnoro.applicationlauncher.ApplicationLauncher;
import com.talnoro.applicationlauncher.ApplicationLauncherException;

/**
 * Opens the values of fields in the programs associated with their kind of file: each value is
 * written to a file of its own, named after the field, with the extension "xml" for a value that
 * starts as XML and "txt" otherwise. Editing reads each file back into its field once the user
 * says the program is done.
 */
public final class FieldLauncher {

	private FieldLauncher() {
	}

	/** @return the menu entry that opens the fields' values for viewing */
	public static JMenuItem getLaunchMenu(final List<FieldLauncherValueProvider> fields, final Component parent) {
		return new JMenuItem(new AbstractAction("Launch") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				X_launch(fields, parent);
			}
		});
	}

	/** @return the menu entry that opens the fields' values for editing, and takes the edits back */
	public static JMenuItem getEditMenu(final List<FieldLauncherValueProvider> fields, final Component parent) {
		return new JMenuItem(new AbstractAction("Edit") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				final List<File> files = X_launch(fields, parent);
				if (files.size() == fields.size() && JOptionPane.showConfirmDialog(parent, "Save the edited files, then choose OK to update the fields.",
						"Edit", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
					try {
						for (int i = 0; i < files.size(); i++) {
							fields.get(i).setValue(new String(Files.readAllBytes(files.get(i).toPath()), StandardCharsets.UTF_8));
						}
					} catch (IOException ex) {
						JOptionPane.showMessageDialog(parent, ex.getMessage(), "Edit", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	/**
	 * @return the files written; fewer than the fields when one could not be opened
	 */
	private static List<File> X_launch(List<FieldLauncherValueProvider> fields, Component parent) {
		final List<File> files = new ArrayList<File>();
		try {
			for (final FieldLauncherValueProvider field : fields) {
				final File file = X_write(field);
				ApplicationLauncher.launchFile(file, parent, null);
				files.add(file);
			}
		} catch (IOException | ApplicationLauncherException e) {
			JOptionPane.showMessageDialog(parent, e.getMessage(), "Launch", JOptionPane.ERROR_MESSAGE);
		}
		return files;
	}

	static File X_write(FieldLauncherValueProvider field) throws IOException {
		final String value = field.getValue() == null ? "" : field.getValue();
		final String name = field.getName() == null ? "field" : field.getName().replaceAll("[^A-Za-z0-9_.-]", "_");
		final File dir = Files.createTempDirectory("field").toFile();
		dir.deleteOnExit();
		final File file = new File(dir, name + (value.trim().startsWith("<") ? ".xml" : ".txt"));
		Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
		file.deleteOnExit();
		return file;
	}
}
