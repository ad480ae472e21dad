package com.hcl.products.onetest.datasets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.options.DSFetchMode;

import au.com.bytecode.opencsv.CSVReader;


import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A data set: a CSV file whose first row names the columns, and its {@link DataSetMetadata} in
 * {@code <file>.metadata.json} (where there is none, the header row gives the columns). Values of
 * encrypted columns are {@code base64(iv || AES-GCM ciphertext)} under the SHA-256 of the
 * classification's key.
 */
public class DataSet {

	static final String METADATA_SUFFIX = ".metadata.json";

	private final Path file;
	private final DataSetMetadata metadata;

	DataSet(Path file) throws DataSetException {
		this.file = file;
		final Path meta = file.resolveSibling(file.getFileName() + METADATA_SUFFIX);
		try {
			this.metadata = Files.exists(meta) ? new ObjectMapper().readValue(meta.toFile(), DataSetMetadata.class)
					: new DataSetMetadata();
		} catch (IOException e) {
			throw new DataSetException("Unreadable metadata of data set " + file, e);
		}
	}

	public DataSetMetadata getMetaData() {
		return metadata;
	}

	/** @param password the key of the data set's classification ("" where no column is encrypted) */
	public IDataSetCursor getCursor(CursorOptions options, String password) throws DataSetException {
		if (options.getFetchMode() != DSFetchMode.SEQUENTIAL) {
			throw new DataSetException("Only sequential cursors are supported", null);
		}
		final CSVReader reader;
		final String[] header;
		try {
			reader = new CSVReader(new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8));
			header = reader.readNext();
		} catch (IOException e) {
			throw new DataSetException("Could not open data set " + file, e);
		}
		if (header == null) {
			throw new DataSetException("Data set " + file + " has no header row", null);
		}
		if (metadata.getColHdrs().isEmpty()) {
			metadata.setColHdrs(Arrays.asList(header));
		}
		return new IDataSetCursor() {
			private int row;

			@Override
			public DataSetMetadata getCursorMetadata() {
				return metadata;
			}

			@Override
			public DataSetRow getNextRow() throws DataSetException {
				try {
					final String[] values = reader.readNext();
					if (values == null) {
						return null;
					}
					final Map<String, String> byColumn = new LinkedHashMap<>();
					for (int i = 0; i < header.length && i < values.length; i++) {
						final boolean encrypted = metadata.getEncryptedColumns().contains(header[i]) && !values[i].isEmpty();
						byColumn.put(header[i], encrypted ? decrypt(values[i], password) : values[i]);
					}
					return new DataSetRow(++row, byColumn);
				} catch (IOException e) {
					throw new DataSetException("Could not read data set " + file, e);
				}
			}

			@Override
			public void close() {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing is left to read
				}
			}
		};
	}

	private static String decrypt(String value, String password) throws DataSetException {
		try {
			final byte[] data = Base64.getDecoder().decode(value);
			final byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 0, 12));
			return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DataSetException("An encrypted value could not be decrypted", e);
		}
	}

}
