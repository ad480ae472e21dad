/*
 * Supplies the RTCP client with the server URL and access token, read from the project definition
 * on every call rather than kept in fields.
 */
package com.talnoro.ghTester.rtcp;

import com.talnoro.ghTester.project.core.Project;
import com.ibm.rational.rit.rtcpclient.RTCPDetailsProvider;

public class RTCPDetailsProviderImpl implements RTCPDetailsProvider {
    private final Project project;

    public RTCPDetailsProviderImpl(final Project project) {
        this.project = project;
    }

    @Override
    public String getURL() {
        return project.getProjectDefinition().getGHServerURL();
    }

    @Override
    public String getAccessToken() {
        return project.getProjectDefinition().getAccessToken();
    }

}
