/*
 * Checks helpers of FileUtilities: splitting names into base and extension, escaping text into
 * valid file names and back, turning location text into a File or URL, reading a file only when
 * its modification time has changed, and copying a folder tree through a filter before removing
 * folders left empty.
 */
package com.talnoro.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilitiesTest {

	@TempDir
	Path dir;

	@Test
	void extensionIsTheLastDottedPartOfTheName() {
		// Only the last dot counts, a name that is only a dotted part such as .project keeps it,
		// and dots in folder names are never taken as an extension; the given / separator makes
		// the last path segment the name.
		assertEquals("a.b", FileUtilities.trimExtension("a.b.xsl"));
		assertEquals(".project", FileUtilities.trimExtension(".project"));
		assertEquals("xsl", FileUtilities.getExtension("dir.v2/report.xsl"));
		assertEquals("", FileUtilities.getExtension("dir.v2/README"));
		assertEquals("guide", FileUtilities.getFilenameWithoutExtension("http://h/docs/guide.html", "/"));
	}

	@Test
	void escapedNamesAreValidAndReversible() {
		final String name = "GET /orders?id=5 100%";
		// The escaped form passes the non-strict check and unescapes to exactly the input, percent
		// sign included; the two-argument form puts the given text in place of each of / and :.
		final String escaped = FileUtilities.escapeFileName(name);
		assertTrue(FileUtilities.isValidFileName(escaped, false));
		assertEquals(name, FileUtilities.unescapeFileName(escaped));
		assertEquals("a_b_c", FileUtilities.escapeFileName("a/b:c", "_"));
	}

	@Test
	void strictNamesRefuseDotsAndAmpersands() {
		assertTrue(FileUtilities.isValidFileName("report.html", false));
		// The one-argument check is strict and refuses the dot that the non-strict check allows;
		// strict mode also refuses &, and produceValidFilename with true turns the dot into _.
		assertFalse(FileUtilities.isValidFileName("report.html"));
		assertFalse(FileUtilities.isValidFileName("a&b", true));
		assertEquals("op_v1", FileUtilities.produceValidFilename("op.v1", true));
	}

	@Test
	void locationsAreFilesUnlessAnotherProtocolIsNamed() throws Exception {
		final File f = dir.resolve("doc.txt").toFile();
		// A file: URI gives the same File and text with no protocol a relative File, while a
		// location with another protocol gives no File and a plain path gives no URL.
		assertEquals(f, FileUtilities.getFile(f.toURI().toString()));
		assertEquals(new File("relative/doc.txt"), FileUtilities.getFile("relative/doc.txt"));
		assertNull(FileUtilities.getFile("http://example.invalid/doc.txt"));
		assertNull(FileUtilities.getURL("relative/doc.txt"));
	}

	@Test
	void dataStreamComesBackOnlyWhenTheFileChanged() throws Exception {
		final Path data = Files.write(dir.resolve("data.csv"), "a,b".getBytes(StandardCharsets.UTF_8));
		// One-element arrays serve as in-out parameters: modified carries the last seen
		// modification time from call to call, and thrown receives any error.
		final Long[] modified = { null };
		final Throwable[] thrown = { null };
		try (InputStream first = FileUtilities.getInputStream(data.toString(), modified, thrown)) {
			assertNotNull(first);
		}
		assertEquals(Long.valueOf(data.toFile().lastModified()), modified[0]);
		// With the time already stored and the file unchanged, no stream is opened and null comes
		// back.
		assertNull(FileUtilities.getInputStream(data.toString(), modified, thrown));
		// A missing file gives null, resets the stored time to null and puts the error into
		// thrown.
		assertNull(FileUtilities.getInputStream(dir.resolve("gone.csv").toString(), modified, thrown));
		assertNull(modified[0]);
		assertNotNull(thrown[0]);
	}

	@Test
	void copyFollowsTheFilterAndPruningDropsEmptyFolders() throws Exception {
		final Path from = Files.createDirectories(dir.resolve("from/sub/.svn"));
		Files.write(from.resolve("entries"), new byte[] { 1 });
		Files.write(dir.resolve("from/sub/a.ghp"), new byte[] { 2 });
		final File to = dir.resolve("to").toFile();
		// The filter turns away the .svn folder, so neither it nor its entries file is copied; the
		// first argument is passed as null.
		FileUtilities.copyFiles(null, dir.resolve("from").toFile(), to, f -> !f.getName().equals(".svn"));
		assertArrayEquals(new byte[] { 2 }, Files.readAllBytes(to.toPath().resolve("sub/a.ghp")));
		assertFalse(new File(to, "sub/.svn").exists());
		Files.delete(to.toPath().resolve("sub/a.ghp"));
		// Pruning removes sub, now empty, but keeps the folder it was called on.
		FileUtilities.pruneEmptyDirectories(to);
		assertFalse(new File(to, "sub").exists());
		assertTrue(to.exists());
	}
}
