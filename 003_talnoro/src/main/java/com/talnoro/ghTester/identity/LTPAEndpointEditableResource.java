/*
 * Wraps an LTPAEndpointResource as an editable project resource, copying its host, path, port,
 * cookie name, realm, version, name and SSL settings to and from a Config. Restore fills missing
 * port, cookie name and version with defaults. The display text is the endpoint's own string form,
 * with its name in front when one is set.
 */
package com.talnoro.ghTester.identity;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.EditableResourceDescriptor;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.ltpa.LTPAVersion;
import com.talnoro.ssl.SslSettings;
import com.talnoro.utils.StringUtils;

/**
 * A resource wrapper for {@link LTPAEndpointResource}. 
 *
 */
public class LTPAEndpointEditableResource extends AbstractEditableResource implements EditableResourceDescriptor {

    public static final String TEMPLATE_TYPE = "ltpa_endpoint_resource";

    /**
     * Literal type name, not localised, used in the display description.
     */
    public static final String EDITABLE_RESOURCE = "LTPA Provider";

    /**
     * Config keys for the endpoint fields; SSL settings are written into the same config by
     * SslSettings.
     */
    private static final String HOST = "host";
    private static final String PATH = "path";
    private static final String COOKIE_NAME = "cookieName";
    private static final String PORT = "port";
    private static final String REALM = "realm";
    private static final String VERSION = "version";
    private static final String NAME = "name";

    /**
     * Starts as a default endpoint so getters work before any restore; restore sets fields on it
     * in place, while setEndpoint replaces it.
     */
    private LTPAEndpointResource endpoint = new LTPAEndpointResource();

    /**
     * Creates a basic LTPA Provider Resource with default values.
     * @param project the project containing this endpoint.
     */
    public LTPAEndpointEditableResource(final Project project) {
        super(project);
    }

    @Override
    public EditableResource create(final Project project) {
        return new LTPAEndpointEditableResource(project);
    }

    @Override
    public String getType() {
        return TEMPLATE_TYPE;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getDisplayDescription() {
        // With name "Prod" the text is "Prod - LTPA Provider " followed by the endpoint's string;
        // a blank or null name drops the prefix.
        return (StringUtils.isBlankOrNull(endpoint.getName()) ? "" : (endpoint.getName() + " - ")) 
        		+ EDITABLE_RESOURCE + " " + getSelfDescribingDescriptionNoPrefix();
    }

    @Override
    public String toString(){
        return getSelfDescribingDescriptionNoPrefix();
    }

    @Override
    public void saveResourceState(final Config resourceConfig) {
        resourceConfig.set(HOST, endpoint.getHost());
        resourceConfig.set(PATH, endpoint.getPath());
        resourceConfig.set(PORT, endpoint.getPort());
        resourceConfig.set(COOKIE_NAME, endpoint.getCookieName());
        resourceConfig.set(REALM, endpoint.getRealm());
        resourceConfig.set(VERSION, endpoint.getVersion());
        resourceConfig.set(NAME, endpoint.getName());
        // SSL settings go into the same Config object as the keys above, and restoreResourceState
        // reads them back from that object with SslSettings.fromConfig.
        endpoint.getSslSettings().saveState(resourceConfig);
    }

    @Override
    public void restoreResourceState(final Config resourceConfig, final ResourceDeserialisationContext context) {
        endpoint.setName(resourceConfig.getString(NAME));
        endpoint.setHost(resourceConfig.getString(HOST));
        endpoint.setPath(resourceConfig.getString(PATH));
        // Missing values fall back to port 80, cookie name LtpaToken2 and the version id of
        // LTPAVersion.VERSION_2; name, host, path and realm get no default here.
        endpoint.setPort(resourceConfig.getInt(PORT, 80));
        endpoint.setCookieName(resourceConfig.getString(COOKIE_NAME, "LtpaToken2"));
        endpoint.setRealm(resourceConfig.getString(REALM));
        endpoint.setVersion(resourceConfig.getString(VERSION, LTPAVersion.VERSION_2.getVersionId()));
        endpoint.setSslSettings(SslSettings.fromConfig(resourceConfig));
    }

    @Override
	public ResourceViewer<LTPAEndpointEditableResource> getResourceViewer(){
        return new LTPAEndpointEditableResourceEditor(this);
    }

    public LTPAEndpointResource getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(final LTPAEndpointResource endpoint) {
        this.endpoint = endpoint;
        // Replacing the endpoint records the current time as the updated timestamp, which
        // restoreResourceState does not do.
        setUpdatedTimestamp(System.currentTimeMillis());
    }

    public String getSelfDescribingDescriptionNoPrefix() {
        return endpoint.toString();
    }
}
