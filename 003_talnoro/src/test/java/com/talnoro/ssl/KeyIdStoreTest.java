/*
 * Writes an empty PKCS12 store with a chosen password to a temporary folder and opens it through
 * KeyIdStore, with the right password and with a wrong one. isKeyStore is checked on a store, a
 * text file and a missing file, and the constructor's boolean third argument is shown deciding
 * whether a missing file yields a key store or none.
 */
package com.talnoro.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.identity.PasswordException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Identity stores read from key store files, as a project's trust store is at logon.
 */
class KeyIdStoreTest {

	@TempDir
	Path dir;

	private File keyStore(String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before it can be stored; loading with null creates an empty
		// one, and the password given to store protects the written file.
		ks.load(null, null);
		File file = dir.resolve("trust.p12").toFile();
		try (OutputStream out = new FileOutputStream(file)) {
			ks.store(out, password.toCharArray());
		}
		return file;
	}

	@Test
	void opensWithItsPasswordOnly() throws Exception {
		File file = keyStore("secret");
		assertTrue(KeyIdStore.isKeyStore(file));
		KeyIdStore store = new KeyIdStore(file.getPath(), "secret", false, null);
		assertNotNull(store.getKeyStore());
		assertEquals(file.getPath(), store.getName());
		// A wrong password fails in the constructor itself with PasswordException, so no store
		// object is made.
		assertThrows(PasswordException.class, () -> new KeyIdStore(file.getPath(), "wrong", false, null));
	}

	@Test
	void otherFilesAreNoKeyStores() throws Exception {
		Path text = Files.write(dir.resolve("notes.txt"), "not a key store".getBytes(StandardCharsets.UTF_8));
		assertFalse(KeyIdStore.isKeyStore(text.toFile()));
		// A missing file is reported by an IOException from isKeyStore, unlike a readable file
		// that simply is no store and gives false.
		assertThrows(java.io.IOException.class, () -> KeyIdStore.isKeyStore(dir.resolve("missing.p12").toFile()), "a file that cannot be opened is reported");
		// With the third argument false a missing file leaves getKeyStore null; with true a key
		// store is returned all the same.
		assertNull(new KeyIdStore(dir.resolve("missing.p12").toString(), "x", false, null).getKeyStore());
		assertNotNull(new KeyIdStore(dir.resolve("missing.p12").toString(), "x", true, null).getKeyStore());
	}
}
