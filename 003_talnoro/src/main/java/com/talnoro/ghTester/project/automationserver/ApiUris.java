/*
 * Holds the relative REST paths of the automation server's endpoints. Each path is resolved once,
 * when the class loads: a system property named automation.server.<api>.uri replaces the default,
 * and the chosen value is logged at INFO. A property set after class loading is not seen.
 */
package com.talnoro.ghTester.project.automationserver;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class ApiUris {
    /**
     * Each endpoint can be overridden with the system property "automation.server.&lt;api&gt;.uri".
     */
    public static final String PROJECTS = getUri("projects", "rest/projects/?archived=false");
    public static final String ACCESS_TOKEN = getUri("accessToken", "rest/tokens/");
    /**
     * The braces, such as {projectId}, are placeholders that this class leaves unfilled.
     */
    public static final String SECRET_TEMPLATE = getUri("secretTemplate", "rest/projects/{projectId}/secrets/{namespace}/value/?key={key}");
    public static final String SECRET_COLLECTIONS_TEMPLATE = getUri("secretCollectionsTemplate", "rest/projects/{projectId}/secrets/?type=ENVIRONMENT");
    public static final String SPACES = getUri("spaces", "rest/spaces");

    private ApiUris() {
        // don't
    }

    /**
     * For example, getUri("spaces", "rest/spaces") reads automation.server.spaces.uri and falls
     * back to rest/spaces when that property is unset.
     */
    private static String getUri(String api, String defaultUrl) {
        String propName = String.format("automation.server.%s.uri", api);
        String ret = System.getProperty(propName, defaultUrl);
        Logger.getLogger(ApiUris.class.getName()).info(() -> MessageFormat.format("{0}={1}", propName, ret));
        return ret;
    }
}
