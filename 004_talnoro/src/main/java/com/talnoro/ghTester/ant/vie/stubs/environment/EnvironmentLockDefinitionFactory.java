package com.talnoro.ghTester.ant.vie.stubs.environment;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the server's lock document of an environment, and makes the requests that remove a lock. The lock
 * document has the form that {@link EnvironmentService#createLock} sends, with the owner and the lock's own
 * href as attributes of the root:
 * {@code <lock user="u" href="..."><time start="..." expected-duration="..."/><reason>...</reason></lock>}.
 * Holds no state, so the shared INSTANCE serves every caller.
 */
public class EnvironmentLockDefinitionFactory {

    public static final EnvironmentLockDefinitionFactory INSTANCE = new EnvironmentLockDefinitionFactory();

    /**
     * @param baseURL the server URL that a relative lock href is resolved against
     * @param xml the lock document
     * @param queryURL where the document was read from; the lock's href when the document names none
     */
    public EnvironmentLockDefinition createFromXml(final String baseURL, final String xml, final String queryURL)
            throws ParserConfigurationException, SAXException, IOException, URISyntaxException {
        final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities from the server response
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        final DocumentBuilder builder = builderFactory.newDocumentBuilder();
        final Document document = builder.parse(new InputSource(new StringReader(xml)));
        final Element root = document.getDocumentElement();

        final String user = emptyToNull(root.getAttribute("user"));
        final String href = emptyToNull(root.getAttribute("href"));
        String startTime = null;
        String duration = null;
        String reason = null;
        final NodeList childNodes = root.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node node = childNodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            final Element element = (Element) node;
            if (element.getNodeName().equalsIgnoreCase("time")) {
                startTime = emptyToNull(element.getAttribute("start"));
                duration = emptyToNull(element.getAttribute("expected-duration"));
            } else if (element.getNodeName().equalsIgnoreCase("reason")) {
                reason = emptyToNull(element.getTextContent());
            }
        }
        final String lockHref = href == null ? queryURL : new URI(baseURL).resolve(href).toString();
        return new EnvironmentLockDefinition(user, startTime, duration, reason, lockHref);
    }

    /**
     * A request to remove the given lock, sent as the given user.
     */
    public EnvironmentLockDefinition createUnlockRequest(final EnvironmentLockDefinition lock, final String username) {
        return new EnvironmentLockDefinition(username, null, null, null, lock.getHRef());
    }

    private static String emptyToNull(final String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
