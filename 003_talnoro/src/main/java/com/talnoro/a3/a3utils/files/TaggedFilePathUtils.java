package com.talnoro.a3.a3utils.files;

import java.awt.Component;
import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagUtils;

/**
 * File paths written relative to a directory that a tag names, such as
 * {@code %%PROJECT/ROOT_DIRECTORY%%/data/orders.csv}, so that they hold wherever the project is.
 */
public final class TaggedFilePathUtils {

	/** The tag of the project's root directory. */
	private static final String PROJECT_ROOT_TAG = "PROJECT/ROOT_DIRECTORY";

	/** A directory that a tag names. */
	public interface BaseDirectory {

		/** @return the name of the tag whose value is the directory */
		String getTag();

		URI getBase();
	}

	private TaggedFilePathUtils() {
	}

	/**
	 * @return the path relative to the tag's directory when the file is in it, such as
	 *         {@code %%PROJECT/ROOT_DIRECTORY%%/data/orders.csv}; else the file's absolute path
	 */
	public static String createTagReplacedPath(final URI file, final URI base, final String tag) {
		final URI relative = base.relativize(file);
		if (relative.isAbsolute() || relative.equals(file)) {
			return new File(file).getAbsolutePath();
		}
		return TagUtils.asTagReference(tag) + "/" + relative.getPath();
	}

	/** @return the path relative to the project's root directory, or null when it is not written so */
	public static String getTaggedProjectRelativePathPortion(final String path) {
		final String prefix = TagUtils.asTagReference(PROJECT_ROOT_TAG);
		if (path == null || !path.startsWith(prefix)) {
			return null;
		}
		final String rest = path.substring(prefix.length());
		return rest.startsWith("/") || rest.startsWith("\\") ? rest.substring(1) : rest;
	}

	/** @return a path relative to the project written relative to the project's root directory; other paths as they are */
	public static String asProjectPath(final String path) {
		if (path == null || TagUtils.containsTags(path) || new File(path).isAbsolute()) {
			return path;
		}
		return TagUtils.asTagReference(PROJECT_ROOT_TAG) + "/" + path.replace('\\', '/');
	}

	/** @return the path with its tags replaced by their values; null for null */
	public static String resolveTaggedFilePath(final String path, final TagDataStore tags) {
		return path == null ? null : String.valueOf(TagDataStoreTagReplacer.processTaggedString(tags, path));
	}

	/**
	 * Lets the user choose a file, starting in the tag's directory, and writes the chosen file's
	 * path into the field, relative to that directory when the file is in it.
	 */
	public static void chooseFile(final Component parent, final TagDataStore tags, final FileFilter filter, final String tag,
			final JTextComponent field) {
		final File base = new File(resolveTaggedFilePath(TagUtils.asTagReference(tag), tags));
		final JFileChooser chooser = new JFileChooser(base);
		if (filter != null) {
			chooser.setFileFilter(filter);
		}
		final String current = field.getText();
		if (current != null && !current.isEmpty()) {
			chooser.setSelectedFile(new File(resolveTaggedFilePath(current, tags)));
		}
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			field.setText(createTagReplacedPath(chooser.getSelectedFile().toURI(), base.toURI(), tag));
		}
	}
}
