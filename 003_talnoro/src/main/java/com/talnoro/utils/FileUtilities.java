package com.talnoro.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * File and file-name helpers of the framework.
 */
public final class FileUtilities {

	/** The characters that no file name may hold, as shown to the user. */
	public static final String RESERVED_CHARACTERS_STRING = "\\/:*?\"<>|";

	/** Also refused in strict names. */
	private static final String STRICT_RESERVED_CHARACTERS = ".&";

	private static final char ESCAPE = '%';

	private FileUtilities() {
	}

	// ---- names

	/** The name without its last extension: "a.b.txt" gives "a.b"; a name without a dot is kept. */
	public static String trimExtension(final String name) {
		if (name == null) {
			return null;
		}
		final int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The extension after the last dot of the name, without the dot; "" when there is none. */
	public static String getExtension(final String name) {
		final int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		final int dot = name.lastIndexOf('.');
		return dot > slash + 1 ? name.substring(dot + 1) : "";
	}

	public static String getExtension(final File file) {
		return getExtension(file.getName());
	}

	/** The last segment of the path, split at {@code separator}, without its extension. */
	public static String getFilenameWithoutExtension(final String path, final String separator) {
		final int i = path.lastIndexOf(separator);
		return trimExtension(i >= 0 ? path.substring(i + separator.length()) : path);
	}

	/** True when the name holds none of {@link #RESERVED_CHARACTERS_STRING}, nor "." or "&amp;". */
	public static boolean isValidFileName(final String name) {
		return isValidFileName(name, true);
	}

	/**
	 * True when the name is not empty and holds none of {@link #RESERVED_CHARACTERS_STRING} and,
	 * when {@code strict}, none of "." and "&amp;" either.
	 */
	public static boolean isValidFileName(final String name, final boolean strict) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			if (isReserved(name.charAt(i), strict)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isReserved(final char c, final boolean strict) {
		return c < ' ' || RESERVED_CHARACTERS_STRING.indexOf(c) >= 0 || (strict && STRICT_RESERVED_CHARACTERS.indexOf(c) >= 0);
	}

	/** The name with every reserved character replaced by "_". */
	public static String produceValidFilename(final String name) {
		return produceValidFilename(name, false);
	}

	/** The name with every reserved character (strict: also "." and "&amp;") replaced by "_". */
	public static String produceValidFilename(final String name, final boolean strict) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			sb.append(isReserved(c, strict) ? '_' : c);
		}
		return sb.toString();
	}

	/**
	 * A name that can be a file name and gives the original back through
	 * {@link #unescapeFileName(String)}: each reserved character, and '%', becomes '%' and two
	 * hex digits.
	 */
	public static String escapeFileName(final String name) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (c == ESCAPE || isReserved(c, false)) {
				sb.append(ESCAPE).append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The name with each reserved character replaced by {@code replacement}; not reversible. */
	public static String escapeFileName(final String name, final String replacement) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (isReserved(c, false)) {
				sb.append(replacement);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reverses {@link #escapeFileName(String)}; text that is no escape is kept. */
	public static String unescapeFileName(final String name) {
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (c == ESCAPE && i + 2 < name.length() && Character.digit(name.charAt(i + 1), 16) >= 0 && Character.digit(name.charAt(i + 2), 16) >= 0) {
				sb.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// ---- locations

	/** True when the text is an absolute URL of a known protocol. */
	public static boolean isURL(final String text) {
		try {
			new URL(text);
			return true;
		} catch (final MalformedURLException e) {
			return false;
		}
	}

	/**
	 * The file that a path or "file:" URL names; null for a blank text or a URL of another
	 * protocol.
	 */
	public static File getFile(final String location) {
		if (location == null || location.trim().isEmpty()) {
			return null;
		}
		try {
			final URL url = new URL(location);
			if (!"file".equalsIgnoreCase(url.getProtocol())) {
				return null;
			}
			try {
				return new File(url.toURI());
			} catch (final URISyntaxException | IllegalArgumentException e) {
				return new File(url.getPath());
			}
		} catch (final MalformedURLException e) {
			return new File(location);
		}
	}

	/** The URL the text holds, or null when it holds none. */
	public static URL getURL(final String location) {
		if (location == null) {
			return null;
		}
		try {
			return new URL(location);
		} catch (final MalformedURLException e) {
			return null;
		}
	}

	public static File asFile(final URI uri) {
		return new File(uri);
	}

	/** True when {@code file} is inside {@code directory}, at any depth. */
	public static boolean isDescendant(final File directory, final File file) throws IOException {
		final File dir = directory.getCanonicalFile();
		for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
			if (f.equals(dir)) {
				return true;
			}
		}
		return false;
	}

	/** The file itself when it does not exist, else the first free "name (n).ext" beside it. */
	public static File makeUnique(final File file) {
		if (!file.exists()) {
			return file;
		}
		final String name = file.getName();
		final String base = trimExtension(name);
		final String ext = name.substring(base.length());
		for (int n = 1;; n++) {
			final File candidate = new File(file.getParentFile(), base + " (" + n + ")" + ext);
			if (!candidate.exists()) {
				return candidate;
			}
		}
	}

	// ---- reading and writing

	/** A stream on the URL or file that the location names. */
	public static InputStream getInputStream(final String location) throws IOException {
		final File file = getFile(location);
		if (file != null) {
			return new FileInputStream(file);
		}
		return new URL(location).openStream();
	}

	/**
	 * A stream on the file only when it has changed. {@code modified[0]} holds, on entry, the time
	 * of the copy the caller has (or null) and, on return, the file's time, or null when it does
	 * not exist. A stream is returned only when the two times differ. A failure is put in
	 * {@code thrown[0]} when that is given, and null is returned.
	 */
	public static InputStream getInputStream(final String location, final Long[] modified, final Throwable[] thrown) {
		try {
			final File file = getFile(location);
			if (file == null) {
				modified[0] = null;
				return getInputStream(location);
			}
			if (!file.exists()) {
				modified[0] = null;
				throw new FileNotFoundException(file.getPath());
			}
			final Long time = Long.valueOf(file.lastModified());
			if (time.equals(modified[0])) {
				return null;
			}
			modified[0] = time;
			return new FileInputStream(file);
		} catch (final IOException | RuntimeException e) {
			if (thrown != null && thrown.length > 0) {
				thrown[0] = e;
			}
			return null;
		}
	}

	/** The content of a UTF-8 text file. */
	public static String readAllText(final File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static byte[] readAllBinary(final File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/** Writes the text as UTF-8, replacing the file. */
	public static void save(final String text, final File file) throws IOException {
		save(text.getBytes(StandardCharsets.UTF_8), file);
	}

	public static void save(final byte[] data, final File file) throws IOException {
		Files.write(file.toPath(), data);
	}

	/** Copies the stream to its end. Neither stream is closed. */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		out.flush();
	}

	/** Copies a file, replacing the target; with {@code preserveDate} the time stamp is kept. */
	public static void copyFile(final File from, final File to, final boolean preserveDate) throws IOException {
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		if (preserveDate) {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/**
	 * Copies the folder's content into the target folder, descending into the folders that the
	 * filter accepts and copying the files it accepts (a null filter accepts all). The monitor,
	 * when given, is told of each file and can cancel the copy.
	 */
	public static void copyFiles(final IProgressMonitor monitor, final File fromDir, final File toDir, final FileFilter filter) throws IOException {
		final File[] children = fromDir.listFiles();
		if (children == null) {
			throw new IOException("Cannot read folder " + fromDir);
		}
		if (!toDir.isDirectory() && !toDir.mkdirs()) {
			throw new IOException("Cannot create folder " + toDir);
		}
		for (final File child : children) {
			if (monitor != null && monitor.isCanceled()) {
				return;
			}
			if (filter != null && !filter.accept(child)) {
				continue;
			}
			final File target = new File(toDir, child.getName());
			if (child.isDirectory()) {
				copyFiles(monitor, child, target, filter);
			} else {
				if (monitor != null) {
					monitor.subTask(child.getPath());
				}
				copyFile(child, target, true);
			}
		}
	}

	/** Deletes the folders below this one that hold no file, at any depth. */
	public static void pruneEmptyDirectories(final File dir) {
		final File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (final File child : children) {
			if (child.isDirectory()) {
				pruneEmptyDirectories(child);
				final String[] left = child.list();
				if (left != null && left.length == 0) {
					child.delete();
				}
			}
		}
	}

	/** Deletes the file or folder with everything in it; true when it is gone. */
	public static boolean deleteDirectoryAndContents(final File dir) {
		final File[] children = dir.listFiles();
		if (children != null) {
			for (final File child : children) {
				deleteDirectoryAndContents(child);
			}
		}
		return dir.delete() || !dir.exists();
	}

	/**
	 * Deletes the file or folder with everything in it.
	 * @throws IOException when it could not be deleted
	 */
	public static void recursiveDelete(final File file) throws IOException {
		if (!deleteDirectoryAndContents(file)) {
			throw new IOException("Could not delete " + file); //$NON-NLS-1$
		}
	}
}
