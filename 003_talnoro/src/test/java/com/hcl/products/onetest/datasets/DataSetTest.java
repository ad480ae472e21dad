/*
 * Writes a CSV data set with a JSON metadata file beside it into a temporary directory, opens it
 * through DataSetFactory and reads it with a sequential cursor. A column listed as encrypted is
 * decrypted with the key passed to getCursor; the encrypt helper produces values in the form such
 * a column holds.
 */
package com.hcl.products.onetest.datasets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSAccessMode;
import com.hcl.products.onetest.datasets.options.DSFetchMode;
import com.hcl.products.onetest.datasets.options.DSOpenMode;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataSetTest {

	private static final CursorOptions SEQUENTIAL = new CursorOptions(DSOpenMode.PRIVATE, DSAccessMode.READ, DSFetchMode.SEQUENTIAL,
			false, false, "");

	/**
	 * The AES key is the SHA-256 digest of the passphrase, so any string gives a 256-bit key; the
	 * result is the 12-byte IV followed by the ciphertext and its 16-byte GCM tag, in Base64. For
	 * s3cret, 6 bytes of text become 22, then 34 with the IV, which Base64 writes as 48
	 * characters.
	 */
	private static String encrypt(String value, String key) throws Exception {
		final byte[] iv = new byte[12];
		final Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"),
				new GCMParameterSpec(128, iv));
		final byte[] data = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + data.length).put(iv).put(data).array());
	}

	@Test
	void rowsAreReadInOrderAndEncryptedColumnsDecrypted(@TempDir Path dir) throws Exception {
		final Path csv = dir.resolve("users.csv");
		Files.writeString(csv, "name,password\nalice," + encrypt("s3cret", "key-1") + "\nbob,\n");
		// The metadata sits beside the CSV, under the CSV's file name followed by .metadata.json.
		Files.writeString(dir.resolve("users.csv.metadata.json"),
				"{\"encryptedColumns\":[\"password\"],\"classificationId\":\"c1\",\"displayPath\":\"/users\"}");
		final DataSet ds = DataSetFactory.getDataSet(csv.toString());
		assertEquals("c1", ds.getMetaData().getClassificationId());

		final IDataSetCursor cursor = ds.getCursor(SEQUENTIAL, "key-1");
		assertEquals(java.util.List.of("name", "password"), cursor.getCursorMetadata().getColHdrs());
		final DataSetRow first = cursor.getNextRow();
		// Row numbers count data rows from 1; the header line is not a row.
		assertEquals(1, first.getRowNumber());
		assertEquals("s3cret", first.getValue("password"));
		// An empty cell in an encrypted column comes back empty instead of failing to decrypt.
		assertEquals("", cursor.getNextRow().getValue("password"));
		// After the last row the cursor gives null, not an exception.
		assertNull(cursor.getNextRow());
		cursor.close();

		final IDataSetCursor wrongKey = ds.getCursor(SEQUENTIAL, "other");
		// A wrong key is not noticed when the cursor opens, only when a row is read, and then as
		// DataSetException.
		assertThrows(DataSetException.class, wrongKey::getNextRow);
		wrongKey.close();
	}
}
