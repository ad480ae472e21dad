/*
 * Holds the server host, port, project, user and password, and builds the https URIs for the
 * resource and attachment services from them. Each URI builder needs both host and project set and
 * throws IllegalStateException otherwise.
 */
package com.talnoro.ghtester.rqm.execution.adapter.framework;

import java.net.URI;
import java.net.URISyntaxException;

public class RQMConnectionDetails implements Cloneable
{
    private static final String PROTOCOL = "https";
    private static final String RESOURCES_PATH = "secure/service/com.ibm.rqm.integration.service.IIntegrationService/resources/";
    private static final String ATTACHMENT_SERVICE_PATH = "secure/service/com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/";

    private String host;
    private int port;
    private String project;
    private String user;
    private String password;

    /**
     * Leaves every field null or 0, so the setters must supply host, port and project before any
     * URI is built.
     */
    public RQMConnectionDetails()
    {
    }

    public RQMConnectionDetails(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getProject()
    {
        return project;
    }

    public void setProject(String project)
    {
        this.project = project;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public RQMConnectionDetails clone() {
        RQMConnectionDetails clone = new RQMConnectionDetails();
        clone.host = host;
        clone.port = port;
        clone.project = project;
        clone.user = user;
        clone.password = password;
        return clone;
    }

    public URI constructBaseURI() {
        if (host != null && project != null) {
            String path = RESOURCES_PATH + project + "/";
            try {
                return new URI(PROTOCOL, null, host, port, path, null, null);
            } catch (URISyntaxException ex) {
                throw new RuntimeException("Failed to create base URI", ex);
            }
        } else {
            throw new IllegalStateException("Host and Project are required");
        }
    }

    public URI constructAttachmentServiceURI() {
        if (host != null && project != null) {
            try {
                URI uri = new URI(PROTOCOL, null, host, port, ATTACHMENT_SERVICE_PATH, null, null);
                // The base path ends in a slash, so resolving a query-only reference keeps that
                // path and sets the query. The project text is parsed as raw URI syntax, so
                // characters illegal in a query make URI.create throw IllegalArgumentException.
                uri = uri.resolve("?projectAlias=" + project);
                return uri;
            } catch (URISyntaxException ex) {
                throw new RuntimeException("Failed to create base URI", ex);
            }
        } else {
            throw new IllegalStateException("Host and Project are required");
        }
    }

    /**
     * Uses the same base as the attachment URI but adds no query; project must still be set.
     */
    public URI constructAttachmentServiceURIWithoutProject() {
        if (host != null && project != null) {
            try {
                return new URI(PROTOCOL, null, host, port, ATTACHMENT_SERVICE_PATH, null, null);
            } catch (URISyntaxException ex) {
                throw new RuntimeException("Failed to create base URI", ex);
            }
        } else {
            throw new IllegalStateException("Host and Project are required");
        }
    }
}
