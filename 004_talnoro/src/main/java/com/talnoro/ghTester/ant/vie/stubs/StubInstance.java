package com.talnoro.ghTester.ant.vie.stubs;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * A running (or starting, or failed) instance of a stub on the server: the absolute href of the
 * instance and the status the server last reported for it.
 */
public class StubInstance {
    private static final String RUNNING = "RUNNING";
    private static final String ERROR = "ERROR";

    private final String href;
    private final String status;

    public StubInstance(String href, String status) {
        this.href = href;
        this.status = status;
    }

    /**
     * The same instance with the status that the server's XML for it reports now (null where the XML
     * gives none).
     */
    public StubInstance(StubInstance instance, String xml)
            throws IOException, URISyntaxException, ParserConfigurationException, SAXException, TransformerException {
        StubInstance read = StubInstanceFactory.INSTANCE.instanceFromXML(instance.getHref(), xml);
        this.href = instance.getHref();
        this.status = read == null ? null : read.getStatus();
    }

    public String getHref() {
        return href;
    }

    public String getStatus() {
        return status;
    }

    public boolean isRunning() {
        return RUNNING.equalsIgnoreCase(status);
    }

    public boolean isError() {
        return ERROR.equalsIgnoreCase(status);
    }

    @Override
    public String toString() {
        return "StubInstance [href=" + href + ", status=" + status + "]";
    }
}
