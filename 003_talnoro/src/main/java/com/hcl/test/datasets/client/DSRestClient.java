package com.hcl.test.datasets.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.products.onetest.datasets.DataSetException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The server's data sets of a project: a data set's content ({@code datasets/<id>/content}, CSV),
 * its metadata ({@code datasets/<id>}, JSON) and the keys of classifications
 * ({@code classifications/<id>/key}).
 */
public class DSRestClient {

	private final DSRestClientConfig config;
	private final Path directory;
	private final String datasetId;
	private final boolean overwrite;
	private String accessToken;

	/** @param overwrite whether a data set already fetched to the directory is fetched again */
	public DSRestClient(DSRestClientConfig config, String directory, String datasetId, boolean overwrite) {
		this.config = config;
		this.directory = Paths.get(directory);
		this.datasetId = datasetId;
		this.overwrite = overwrite;
	}


	/** @return the key that decrypts the classification's encrypted columns */
	public String retrieveKey(String classificationId) throws DataSetException {
		try {
			final byte[] key = get("classifications/" + seg(classificationId) + "/key");
			if (key == null) {
				throw new DataSetException("No key for classification " + classificationId, null);
			}
			return new String(key, StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new DataSetException("Could not fetch the key of classification " + classificationId, e);
		}
	}

	/**
	 * Fetches the data set and its metadata into the directory.
	 *
	 * @return the CSV file, or null where the server has no such data set
	 */
	Path fetch() throws DataSetException {
		final Path file = directory.resolve(datasetId.replaceAll("[^A-Za-z0-9._-]", "_") + ".csv");
		if (Files.exists(file) && !overwrite) {
			return file;
		}
		try {
			final byte[] content = get("datasets/" + seg(datasetId) + "/content");
			if (content == null) {
				return null;
			}
			Files.write(file, content);
			final byte[] metadata = get("datasets/" + seg(datasetId));
			if (metadata != null) {
				Files.write(file.resolveSibling(file.getFileName() + ".metadata.json"), metadata);
			}
			return file;
		} catch (IOException e) {
			throw new DataSetException("Could not fetch data set " + datasetId, e);
		}
	}

	/** @return the body, or null on 404 */
	private byte[] get(String path) throws IOException {
		final HttpURLConnection c = (HttpURLConnection) URI.create(config.getProjectUrl()).resolve(path).toURL().openConnection();
		c.setRequestProperty("Authorization", "Bearer " + token());
		final int status = c.getResponseCode();
		if (status == HttpURLConnection.HTTP_NOT_FOUND) {
			return null;
		}
		if (status >= 400) {
			throw new IOException(c.getURL() + " answered " + status);
		}
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	private synchronized String token() throws IOException {
		if (!config.isOnetestServer()) {
			return config.getToken();
		}
		if (accessToken == null) {
			final ObjectMapper mapper = new ObjectMapper();
			final HttpURLConnection c = (HttpURLConnection) URI.create(config.getRoot()).resolve("rest/tokens/").toURL().openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				mapper.writeValue(out, mapper.createObjectNode().put("refresh_token", config.getToken()));
			}
			if (c.getResponseCode() >= 400) {
				throw new IOException("The server refused the offline token: " + c.getResponseCode());
			}
			try (InputStream in = c.getInputStream()) {
				accessToken = mapper.readTree(in).path("access_token").asText(null);
			}
		}
		return accessToken;
	}

	private static String seg(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
