package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.LibraryConfigWriter;
import com.talnoro.a3.a3utils.configurator.PathSet;
import com.talnoro.a3.a3utils.configurator.Plugin;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * The Library Manager window: the paths of every library provider's path sets and the application
 * properties of the installation's library settings. OK saves the settings and applies them to the
 * installation ({@link LibraryConfigWriter}).
 */
public abstract class Configurator extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The directory the file choosers of the Library Manager last showed. */
	public static File s_currentDirectory = new File(System.getProperty("user.home")); //$NON-NLS-1$

	private final LibraryConfig config = new LibraryConfig(null);
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/**
	 * @param version the product version shown in the title
	 * @param iconResource the class path resource of the window icon
	 * @param allowCancel true to offer Cancel, which closes the window without saving
	 */
	public Configurator(final String version, final String iconResource, final boolean allowCancel) {
		super("Library Manager " + version); //$NON-NLS-1$
		final URL icon = Configurator.class.getClassLoader().getResource(iconResource);
		if (icon != null) {
			setIconImage(new ImageIcon(icon).getImage());
		}
		for (final Plugin plugin : config.getPlugins()) {
			for (final PathSet pathSet : plugin.getPathSets()) {
				rows.add(new Object[] { plugin, pathSet });
			}
		}
		final LibrariesModel model = new LibrariesModel();
		final JTable table = new JTable(model);
		final JButton add = new JButton("Add..."); //$NON-NLS-1$
		add.addActionListener(e -> {
			final int row = table.getSelectedRow();
			if (row < 0) {
				return;
			}
			final JFileChooser chooser = new JFileChooser(s_currentDirectory);
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setMultiSelectionEnabled(true);
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				final PathSet pathSet = (PathSet) rows.get(row)[1];
				final List<String> paths = new ArrayList<String>(pathSet.getPaths());
				for (final File file : chooser.getSelectedFiles()) {
					paths.add(file.getAbsolutePath());
				}
				pathSet.setPaths(paths);
				model.fireTableRowsUpdated(row, row);
			}
			s_currentDirectory = chooser.getCurrentDirectory();
		});
		final JPanel libraries = new JPanel(new BorderLayout());
		libraries.add(new JScrollPane(table), BorderLayout.CENTER);
		final JPanel libraryButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		libraryButtons.add(add);
		libraries.add(libraryButtons, BorderLayout.SOUTH);

		final JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Libraries", libraries); //$NON-NLS-1$
		tabs.addTab("Properties", getAppPropertiesPanel(config)); //$NON-NLS-1$

		final JButton ok = new JButton("OK"); //$NON-NLS-1$
		ok.addActionListener(e -> {
			try {
				config.save();
				new LibraryConfigWriter().writeLibraryConfig(config);
				dispose();
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(this, ex.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		if (allowCancel) {
			final JButton cancel = new JButton("Cancel"); //$NON-NLS-1$
			cancel.addActionListener(e -> dispose());
			buttons.add(cancel);
		}
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setDefaultCloseOperation(allowCancel ? WindowConstants.DISPOSE_ON_CLOSE : WindowConstants.DO_NOTHING_ON_CLOSE);
		setSize(700, 400);
		setLocationRelativeTo(null);
	}

	/**
	 * @return the panel of the application properties of the given settings
	 */
	public abstract AppPropertiesPanel getAppPropertiesPanel(LibraryConfig appConfig);

	/** One row a path set: its provider, its description, its paths (editable) and whether they are found. */
	private class LibrariesModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private final List<String> columns = Arrays.asList("Provider", "Libraries", "Paths", "Found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		@Override
		public int getRowCount() {
			return rows.size();
		}

		@Override
		public int getColumnCount() {
			return columns.size();
		}

		@Override
		public String getColumnName(final int column) {
			return columns.get(column);
		}

		@Override
		public Class<?> getColumnClass(final int column) {
			return column == 3 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(final int row, final int column) {
			return column == 2;
		}

		@Override
		public Object getValueAt(final int row, final int column) {
			final Plugin plugin = (Plugin) rows.get(row)[0];
			final PathSet pathSet = (PathSet) rows.get(row)[1];
			switch (column) {
			case 0:
				return plugin.getDescription();
			case 1:
				return pathSet.getDescription();
			case 2:
				return String.join(File.pathSeparator, pathSet.getPaths());
			default:
				return Boolean.valueOf(pathSet.isPresent());
			}
		}

		@Override
		public void setValueAt(final Object value, final int row, final int column) {
			final List<String> paths = new ArrayList<String>();
			for (final String path : String.valueOf(value).split(File.pathSeparator)) {
				if (!path.trim().isEmpty()) {
					paths.add(path.trim());
				}
			}
			((PathSet) rows.get(row)[1]).setPaths(paths);
			fireTableRowsUpdated(row, row);
		}
	}
}
