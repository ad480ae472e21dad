/*
 * Calls a domain's library endpoints through the shared RTCPHttpClient. Each call passes a null
 * token, so the client's stored access token is sent. Export builds the metadata XML in memory,
 * then streams a zip built while the request is written. Import streams the answer zip and copies
 * one entry to a file. Searches and label lookups parse XML answers with SimpleXMLConfig.
 */
package com.ibm.rational.rit.rtcpclient.library;

import com.ibm.rational.rit.rtcpclient.http.RTCPHttpClient;
import com.ibm.rational.rit.rtcpclient.http.StreamedBody;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.rtcplibrary.Artifact;
import com.talnoro.ghTester.testfactory.ui.componentview.Zipper;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.xml.XMLUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


/**
 * The artifact library of a server domain ({@code rest/library/<domain>/}): artifacts (a
 * recording and its metadata) are sent as a zip of {@code META-INF/artifacts.xml} and the content
 * file, searched by query parameters and fetched by ID.
 */
public class LibraryClient {

	private final RTCPHttpClient http;

	public LibraryClient(RTCPHttpClient http) {
		this.http = http;
	}

	private static String library(String domain) {
		// URLEncoder uses form encoding, so a space becomes "+", which is changed to %20 for a
		// path: "My Domain" gives "rest/library/My%20Domain/". A literal "+" in the name is
		// already "%2B" and is not affected.
		return "rest/library/" + URLEncoder.encode(domain, StandardCharsets.UTF_8).replace("+", "%20") + "/";
	}

	/** Stamps the artifact with the current user and time, and sends it with its content file. */
	public void exportArtifact(final Artifact artifact, String domain) throws Exception {
		final SimpleXMLConfig artifacts = new SimpleXMLConfig("artifacts");
		artifacts.set("version", "1.0");
		// Stamps the caller's artifact object itself, before it is serialized.
		artifact.setCreatedUser(CurrentUser.getInstance().getUserName());
		artifact.setCreatedTimestamp(System.currentTimeMillis());
		artifact.toConfig(artifacts);
		final ByteArrayOutputStream metadata = new ByteArrayOutputStream();
		// The metadata is built once, so each write of the zip sends the same bytes.
		XMLUtils.serialize(metadata, new nu.xom.Document(artifacts.toXOM()), true);

		http.post(library(domain), new StreamedBody() {
			@Override
			public void writeTo(OutputStream out) throws java.io.IOException {
				final Zipper zipper = new Zipper(out);
				try {
					zipper.addMetaInfFile("artifacts.xml", metadata.toByteArray());
					zipper.addFile("content", artifact.getContentFile());
				} finally {
					// Closing the zipper in finally completes the zip when writeTo returns
					// normally.
					zipper.close();
				}
			}

			@Override
			public String getContentType() {
				return "application/x-zip";
			}
		}, null, null);
	}

	/** Writes the content file of the artifact (the zip's first entry that is not metadata) to target. */
	public void importArtifact(String artifactId, File target, String domain) throws Exception {
		final InputStream in = http.getStream(library(domain) + URLEncoder.encode(artifactId, StandardCharsets.UTF_8), null, null);
		try (ZipInputStream zin = new ZipInputStream(in)) {
			for (ZipEntry ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry()) {
				// Skips directories and any entry whose name ends with artifacts.xml, including
				// META-INF/artifacts.xml.
				if (ze.isDirectory() || ze.getName().endsWith("artifacts.xml")) {
					continue;
				}
				try (OutputStream out = new FileOutputStream(target)) {
					zin.transferTo(out);
				}
				// Only the first content entry is copied; if the zip holds none, target is not
				// written.
				break;
			}
		} finally {
			// Releases the stream on every path, even if the zip stream has already closed it.
			RTCPHttpClient.release(in);
		}
	}

	/** @return the artifacts that match every query parameter */
	public List<Artifact> findArtifacts(Map<String, String> queryParams, String domain) throws Exception {
		final StringBuilder url = new StringBuilder(library(domain));
		// The first parameter follows "?" and later ones "&", in map iteration order: {a=1, b=x y}
		// gives "?a=1&b=x+y". An empty map adds no query.
		char sep = '?';
		for (Map.Entry<String, String> e : queryParams.entrySet()) {
			url.append(sep).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
			sep = '&';
		}
		final String answer = http.get(url.toString(), Collections.singletonMap("Accept", "text/xml"), null);
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.load(answer);
		final List<Artifact> artifacts = new ArrayList<>();
		// Only direct children of the answer's root with the artifact element name become
		// artifacts.
		for (Iterator<Config> it = config.getChildrenCalled(Artifact.METADATA_ARTIFACT).iterator(); it.hasNext();) {
			artifacts.add(Artifact.fromConfig(it.next()));
		}
		return artifacts;
	}

	/** @return every label the domain's artifacts carry */
	public Set<String> getExistingLabels(String domain) throws Exception {
		// Answers the set of distinct label values found anywhere in the labels document.
		final String answer = http.get(library(domain) + "labels", Collections.singletonMap("Accept", "text/xml"), null);
		final SimpleXMLConfig config = new SimpleXMLConfig();
		config.load(answer);
		final Set<String> labels = new HashSet<>();
		collectLabels(config, labels);
		return labels;
	}

	private static void collectLabels(Config config, Set<String> labels) {
		for (Iterator<Config> it = config.getChildren().iterator(); it.hasNext();) {
			final Config child = it.next();
			if (Artifact.METADATA_LABEL.equals(child.getName())) {
				final String value = child.getString(Artifact.METADATA_VALUE);
				if (value != null && !value.isEmpty()) {
					labels.add(value);
				}
			}
			// Recurses into every child, so labels are found at any depth. Blank values are
			// dropped, and the set removes duplicates.
			collectLabels(child, labels);
		}
	}
}
