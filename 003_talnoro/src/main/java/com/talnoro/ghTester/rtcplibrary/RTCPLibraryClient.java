/*
 * Talks to the server's artifact library over HTTP for one project, using the project definition's
 * server URL, domain and access token. Export packs the artifacts' metadata and content files into
 * an in-memory ZIP and posts it. Import downloads an artifact's ZIP and extracts its content file,
 * while search and label listing issue GET requests and parse the XML replies. Every library
 * address comes from getLibraryURL, which builds on getRTCPBaseURL, and discover checks the
 * server's discovery document for an RTCP detail element.
 */
package com.talnoro.ghTester.rtcplibrary;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.ant.vie.VieHttpClient;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.testfactory.ui.componentview.Zipper;
import com.talnoro.permission.api.CurrentUser;
import com.talnoro.utils.net.IDNUtils;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.webclient.Body;
import com.talnoro.webclient.Message;
import com.google.common.io.ByteStreams;
import com.palominolabs.http.url.UrlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import nu.xom.Element;

import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RTCPLibraryClient {

    private final Project project;

    public RTCPLibraryClient(Project project) {
        this.project = project;
    }

    /**
     * Builds base/rest/library/<domain>/ from the server URL; the forced trailing slash lets
     * callers append an artifact id or labels directly, e.g. a library URL ending in library/dev/
     * plus labels gives library/dev/labels.
     */
    private URI getLibraryURL() throws CharacterCodingException, URISyntaxException, java.net.MalformedURLException {
        UrlBuilder builder = UrlBuilder.fromUrl(new URI(getRTCPBaseURL()).toURL());
        String domain = project.getProjectDefinition().getDomain();
        builder.pathSegments("rest", "library", domain);
        builder.forceTrailingSlash();
        return URI.create(builder.toUrlString());
    }

    public void exportArtifact(final Artifact artifact) throws Exception {
        exportArtifacts(Collections.singletonList(artifact));
    }

    /**
     * All files for all {@linkplain Artifact}s must exist before writing a
     * zipped ZIP file
     */
    public void exportArtifacts(final List<Artifact> artifacts) throws Exception {
        // The whole archive is built in memory before sending; the metadata entry goes in first,
        // and building it stamps the current user and time onto each artifact passed in.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        Zipper zipper = new Zipper(baos);

        zipper.addMetaInfFile("artifacts.xml", createMetadataContent(artifacts));
        for (final Artifact artifact : artifacts) {
            // Each artifact's content file is read here, so every one must be set and exist; the
            // metadata records only its bare file name.
            zipper.addFile("content", artifact.getContentFile());
        }
        // Closing finishes the archive so baos holds the complete ZIP before the request body
        // reads it.
        zipper.close();

        Message message = new Message(getLibraryURL().toString());
        message.setSecurityToken(project.getProjectDefinition().getAccessToken());
        // The body hands over the finished ZIP bytes as application/x-zip.
        int status = message.send(new Body() {

            @Override
            public byte[] getBytes() {
                return baos.toByteArray();
            }

            @Override
            public String getContentType() {
                return "application/x-zip"; //$NON-NLS-1$
            }
        });

        // Only 201 counts as success; any other status, including other 2xx codes, raises
        // ExportException with the server's error summary.
        if (status != 201) {
            throw new ExportException(message.getErrorSummary());
        }
    }

    public void importArtifact(String artifactId, File target) throws Exception {
        // The raw response is stored in a file, which is deleted once the content has been
        // extracted.
        VieHttpClient client = new VieHttpClient(new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken()));
        // The library URL ends with a slash, so the id becomes the last path segment.
        File resp = client.getRaw(getLibraryURL() + artifactId, null);

        // Only the first file entry that is not the metadata is copied and later entries are
        // ignored; if the archive holds no such entry, the target is never opened or written.
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(resp))) {

            // Copy the first content entry (anything but the metadata file) to the target
            for (ZipEntry ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry()) {

                if (ze.isDirectory()) {
                    continue;
                }

                String fileName = ze.getName();

                // Matches by suffix, so the metadata is skipped whatever folder in the archive
                // holds it.
                if (fileName.endsWith("artifacts.xml")) {
                    continue;
                }

                // Overwrites target; reading from zin stops at the end of the current entry, so
                // only that entry is copied.
                try (OutputStream stream = new FileOutputStream(target)) {
                    ByteStreams.copy(zin, stream);
                }
                break;
            }
        }
        resp.delete();
    }

    /**
     * Each map entry becomes a query parameter on the library URL; an empty map sends the bare
     * library URL.
     */
    public List<Artifact> findArtifacts(Map<String, String> queryParams) throws Exception {
        VieHttpClient client = new VieHttpClient(new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken()));

        UrlBuilder urlBuilder = UrlBuilder.fromUrl(getLibraryURL().toURL());

        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            urlBuilder.queryParam(entry.getKey(), entry.getValue());
        }

        urlBuilder.forceTrailingSlash();

        Map<String, String> requestHeaders = new HashMap<String, String>();
        // Asks for XML because the reply is parsed in the same artifacts layout that export
        // writes.
        requestHeaders.put("Accept", "text/xml");
        client.addDefaultLocaleHeader(requestHeaders);
        String resp = client.get(urlBuilder.toUrlString(), requestHeaders);
        InputSource is = new InputSource(new StringReader(resp));

        // One malformed artifact in the reply makes fromConfig throw, so the whole search fails
        // rather than returning a partial list.
        List<Artifact> artifacts = createArtifactsFromMetadataContent(is);

        return artifacts;
    }

    /**
     * Collects the value attribute of every label element anywhere in the labels reply; missing or
     * empty values are skipped and repeats collapse in the set.
     */
    public Set<String> getExistingLabels() throws Exception {
        Set<String> existing = new HashSet<String>();
        VieHttpClient client = new VieHttpClient(new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken()));

        Map<String, String> requestHeaders = new HashMap<String, String>();
        client.addDefaultLocaleHeader(requestHeaders);
        String resp = client.get(getLibraryURL() + "labels", requestHeaders);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities in the server response
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(resp));
        Document doc = db.parse(is);

        NodeList nl = doc.getElementsByTagName(Artifact.METADATA_LABEL);
        for (int i = 0; i < nl.getLength(); i++) {
            Node n = nl.item(i);

            NamedNodeMap nnm = n.getAttributes();
            Node att = nnm.getNamedItem(Artifact.METADATA_VALUE);

            if (att != null) {
                String labelValue = att.getNodeValue();
                if (labelValue != null && !labelValue.isEmpty()) {
                    existing.add(labelValue);
                }
            }
        }

        return existing;
    }

    private byte[] createMetadataContent(final List<Artifact> artifacts) {

        // Root element artifacts with version 1.0, holding one artifact child per input in list
        // order.
        SimpleXMLConfig artifactsConfig = new SimpleXMLConfig("artifacts");
        artifactsConfig.set("version", "1.0");

        CurrentUser user = CurrentUser.getInstance();
        String userName = user.getUserName();
        // Read once, so all artifacts in one export share the same creator and timestamp.
        long currentTime = System.currentTimeMillis();

        for (Artifact artifact : artifacts) {
            // Overwrites any creator and time already on the caller's artifacts.
            artifact.setCreatedUser(userName);
            artifact.setCreatedTimestamp(currentTime);
            artifact.toConfig(artifactsConfig);
        }

        Element e = artifactsConfig.toXOM();

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        XMLUtils.serialize(bout, new nu.xom.Document(e), true);
        return bout.toByteArray();
    }

    private List<Artifact> createArtifactsFromMetadataContent(InputSource is) throws Exception {
        List<Artifact> artifacts = new ArrayList<Artifact>();

        // Expects a root whose artifact children follow the layout read by Artifact.fromConfig.
        SimpleXMLConfig artifactsConfig = new SimpleXMLConfig();
        artifactsConfig.load(is);

        Iterator<Config> it = artifactsConfig.getChildrenCalled(Artifact.METADATA_ARTIFACT).iterator();
        while (it.hasNext()) {
            Config c = it.next();
            Artifact a = Artifact.fromConfig(c);
            artifacts.add(a);
        }

        return artifacts;
    }

    private String getRTCPBaseURL() {
        String rtcpBaseURL = project.getProjectDefinition().getGHServerURL();
        if (!rtcpBaseURL.endsWith("/")) {
            rtcpBaseURL = rtcpBaseURL + "/";
        }
        return IDNUtils.encodeHostWithinURI(rtcpBaseURL);
    }

    /**
     * Returns true only when the discovery reply's root has an rdf:Description child that itself
     * has an rtcp:detail child; any other well-formed reply gives false, while a request or parse
     * failure throws.
     */
    public boolean discover() throws Exception {
        String discoverURL = getRTCPBaseURL() + "discovery/discover";

        VieHttpClient client = new VieHttpClient(new VieHttpClient.SecurityToken(project.getProjectDefinition().getAccessToken()));

        Map<String, String> requestHeaders = new HashMap<String, String>();
        client.addDefaultLocaleHeader(requestHeaders);
        String resp = client.get(discoverURL, requestHeaders);

        SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities in the server response
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        org.jdom.Document doc = null;
        StringReader in = null;

        in = new StringReader(resp);
        doc = saxBuilder.build(in);
        // Both namespace URIs must match the reply exactly, since getChild looks elements up by
        // local name and namespace.
        Namespace rdf = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        Namespace rtcp = Namespace.getNamespace("rtcp", "http://jazz.net/ns/qm/rtcp#");

        org.jdom.Element elRoot = doc.getRootElement();
        org.jdom.Element elDetail = null;

        if (elRoot != null) {
            org.jdom.Element elDesc = elRoot.getChild("Description", rdf);

            if (elDesc != null) {
                elDetail = elDesc.getChild("detail", rtcp);
            }
        }

        if (elDetail != null) {
            return true;
        } else {
            return false;
        }
    }
}
