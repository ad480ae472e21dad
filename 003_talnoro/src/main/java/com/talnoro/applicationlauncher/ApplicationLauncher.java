/*
 * Opens a file by trying three routes in order: a command registered for its lowercase extension
 * in a static map shared by all callers, then the desktop's open action, then a modal dialog where
 * the user names a program. That program is registered, passed to the caller's
 * ExtensionAssociation when one is given, and run. Addresses go to the desktop's browse action
 * instead. A registered command is started as a separate process, with the file's absolute path
 * put in place of %1 or appended.
 */
package com.talnoro.applicationlauncher;

import com.talnoro.applicationlauncher.gui.FileAssociationDialog;
import com.talnoro.applicationlauncher.gui.FileAssociationPanel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Opens files with the programs the user associated with their extensions, or else with the
 * desktop's default program, and addresses in the default browser.
 */
public final class ApplicationLauncher {

	/**
	 * Keys are lowercase extensions without the dot, or "" for names without one; lookups use
	 * X_extension's lowercase form, so "TXT" and "txt" share one entry.
	 */
	private static final Map<String, String> s_launchCommands = new ConcurrentHashMap<String, String>();

	private ApplicationLauncher() {
	}

	/**
	 * @param command the program's command; "%1" in it stands for the file, which is otherwise
	 *        added at its end
	 */
	public static void addLaunchCommand(String extension, String command) {
		s_launchCommands.put(extension.toLowerCase(Locale.ROOT), command);
	}

	public static void clearLaunchCommands() {
		s_launchCommands.clear();
	}

	public static void launchDefaultBrowser(String address) throws ApplicationLauncherException {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				throw new ApplicationLauncherException("No browser is available to open " + address, null);
			}
			Desktop.getDesktop().browse(new URI(address));
		} catch (ApplicationLauncherException e) {
			// Rethrown as is, so the general catch below does not wrap it a second time; that
			// catch covers a malformed URI and failures of browse.
			throw e;
		} catch (Exception e) {
			throw new ApplicationLauncherException("Cannot open " + address + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Opens a file with the program associated with its extension, else with the desktop's
	 * default program. If neither can, the user is asked for a program, which is then associated.
	 */
	public static void launchFile(File file, Component parent, ExtensionAssociation associations)
			throws ApplicationLauncherException {
		String extension = X_extension(file);
		String command = s_launchCommands.get(extension);
		if (command != null) {
			X_run(command, file);
			return;
		}
		// A desktop without an open action, or an open that throws, falls through to asking the
		// user instead of failing.
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(file);
				return;
			}
		} catch (IOException | RuntimeException e) {
			// no default program: the user is asked below
		}
		List<String> extensions = new ArrayList<String>(s_launchCommands.keySet());
		// The panel is prefilled with the file's extension and an empty program. Windows is judged
		// by a backslash file separator, which makes the panel's browse button start in the
		// program folder.
		FileAssociationPanel panel = new FileAssociationPanel(extensions, extension, "", File.separatorChar == '\\');
		// The owner is the parent itself if it is a window, else its window ancestor; with no
		// parent, or an owner that is neither Dialog nor Frame, the dialog gets a null Frame
		// owner.
		Window owner = parent == null ? null : (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		FileAssociationDialog dialog = owner instanceof Dialog ? new FileAssociationDialog((Dialog) owner, file.getName(), panel)
				: new FileAssociationDialog(owner instanceof Frame ? (Frame) owner : null, file.getName(), panel);
		dialog.setVisible(true);
		// Cancel, closing the window or a blank program each end in an exception; the dialog
		// itself already refuses OK with a blank extension.
		if (dialog.getSelectedOption() != JOptionPane.OK_OPTION || panel.getSelectedApplication().trim().isEmpty()) {
			throw new ApplicationLauncherException("No program opens " + file.getName(), null);
		}
		// The extension registered is the text the user typed, which may differ from the file's
		// own; addLaunchCommand lowercases it.
		String ext = panel.getExtensionTextField().getText().trim();
		command = panel.getSelectedApplication().trim();
		addLaunchCommand(ext, command);
		if (associations != null) {
			associations.addExtensionAssociation(ext, command);
		}
		X_run(command, file);
	}

	private static String X_extension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static void X_run(String command, File file) throws ApplicationLauncherException {
		List<String> args = new ArrayList<String>();
		boolean placed = false;
		String trimmed = command.trim();
		// A command that names an existing file is kept whole, so a program path containing spaces
		// survives. Anything else is split on runs of whitespace; for example "editor -n %1" gives
		// three parts.
		String[] parts = new File(trimmed).isFile() ? new String[] { trimmed } : trimmed.split("\\s+");
		for (String part : parts) {
			if (part.contains("%1")) {
				args.add(part.replace("%1", file.getAbsolutePath()));
				placed = true;
			} else {
				args.add(part);
			}
		}
		// Without %1 the path goes last: "notepad" runs as [notepad, /tmp/a.txt].
		if (!placed) {
			args.add(file.getAbsolutePath());
		}
		try {
			new ProcessBuilder(args).start();
		} catch (IOException e) {
			throw new ApplicationLauncherException("Cannot run " + command + ": " + e.getMessage(), e);
		}
	}
}
