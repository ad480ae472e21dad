package com.talnoro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import com.talnoro.lang.ThrowingBiFunction;

/**
 * Zip archive helpers.
 */
public final class ZipUtils {

	private ZipUtils() {
	}

	/**
	 * Hands each entry of the archive, with a stream on its content, to the processor, which
	 * returns true to go on to the next entry or false to stop. The processor must not close the
	 * stream.
	 */
	public static <E extends Exception> void processZipFile(final File zip, final ThrowingBiFunction<ZipEntry, InputStream, Boolean, E> processor) throws IOException, E {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			final InputStream entryStream = new FilterInputStream(in) {
				@Override
				public void close() {
					// the entry stream belongs to the archive
				}
			};
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				final Boolean goOn = processor.apply(entry, entryStream);
				if (goOn != null && !goOn.booleanValue()) {
					return;
				}
			}
		}
	}

	/** Writes the folder's content, with paths relative to it, to the archive file. */
	public static void zipDirectory(final File dir, final File zipFile) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			add(out, dir, "");
		}
	}

	private static void add(final ZipOutputStream out, final File dir, final String prefix) throws IOException {
		final File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException("Cannot read folder " + dir);
		}
		for (final File child : children) {
			final String name = prefix + child.getName();
			if (child.isDirectory()) {
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				add(out, child, name + "/");
			} else {
				final ZipEntry entry = new ZipEntry(name);
				entry.setTime(child.lastModified());
				out.putNextEntry(entry);
				try (InputStream in = new FileInputStream(child)) {
					FileUtilities.copy(in, out);
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Extracts the archive into the folder, then closes the stream.
	 */
	public static void unzip(final InputStream zip, final File dir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(zip)) {
			final String root = dir.getCanonicalPath();
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				final File target = new File(dir, entry.getName());
				final String path = target.getCanonicalPath();
				if (!path.equals(root) && !path.startsWith(root + File.separator)) {
					throw new IOException("Entry outside target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						FileUtilities.copy(in, out);
					}
				}
			}
		}
	}
}
