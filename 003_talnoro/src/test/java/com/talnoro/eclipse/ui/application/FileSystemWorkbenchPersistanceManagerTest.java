/*
 * Checks that a file-system persistence manager writes named data beneath a temporary profile
 * folder and reads the same bytes back. The manager is built on the default root directory, and a
 * layout root-directory strategy on that profile is registered before any existence check or
 * stream is requested.
 */
package com.talnoro.eclipse.ui.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemWorkbenchPersistanceManagerTest {

	@TempDir
	Path profile;

	@Test
	void storesALayoutUnderTheProfileAndReadsItBack() throws Exception {
		final FileSystemWorkbenchPersistanceManager manager = new FileSystemWorkbenchPersistanceManager(IWorkbenchPersistanceManager.DEFAULT_ROOT_DIRECTORY);
		manager.registerRootDirectoryStrategy(new LayoutRootDirectoryStrategy(profile.toFile()));
		assertFalse(manager.dataExists("sharedTreeState"));

		// Try-with-resources closes the stream, which completes the write before dataExists and
		// the file check look for it.
		try (OutputStream os = manager.getOutputStream("sharedTreeState")) {
			os.write("<state/>".getBytes(StandardCharsets.UTF_8));
		}

		assertTrue(manager.dataExists("sharedTreeState"));
		// The expected path, profile/DEFAULT_ROOT_DIRECTORY/sharedTreeState, is built here without
		// the manager, so this checks where the data lands on disk and not only the manager's own
		// answer.
		assertTrue(new File(new File(profile.toFile(), IWorkbenchPersistanceManager.DEFAULT_ROOT_DIRECTORY), "sharedTreeState").isFile());
		try (InputStream is = manager.getInputStream("sharedTreeState")) {
			assertEquals("<state/>", new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
