/*
 * Spreads transport lookups over several instances per template. A system property gives each
 * template's instance count, and a context counter advanced by next() picks the instance as
 * counter modulo that count. Index 0 uses the parent's default lookup, and any other index uses
 * the indexed lookup.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportFetcher;
import com.talnoro.a3.a3utils.TransportManagerException;
import com.talnoro.ghTester.project.MultipleEnvironmentAwareTransportManager;
import com.talnoro.ghTester.project.ProjectExternalProxySource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.identity.AuthenticationManager;

import java.util.HashSet;
import java.util.Set;

public class OnDemandTransportManager extends MultipleEnvironmentAwareTransportManager {
    /**
     * Templates whose count was already printed, so each is reported only once; shared by all
     * managers in the JVM.
     */
    private static Set<String> s_reportedTypes = new HashSet<String>();

    private static int getMaxTransports(String templateName) {
        int n = 1;
        try {
            // Reads numInstances.<template> with spaces as underscores, defaulting to 1; template
            // "My Queue" reads numInstances.My_Queue.
            n = Integer.getInteger("numInstances." + templateName.replace(' ', '_'), 1).intValue();
        } catch (NumberFormatException ex) {
            n = 1;
        }

        if (s_reportedTypes.add(templateName)) {
            System.out.println("Number of instances for " + templateName + " transports is: " + n);
        }

        return n;
    }

    /**
     * A char, so the counter wraps back to 0 after passing 65535.
     */
    private char m_currentContext = 0;

    public OnDemandTransportManager(Project project, AuthenticationManager authenticationManager, TransportFetcher fetcher,
            ProjectExternalProxySource externalProxySource) {
        super(project, authenticationManager, fetcher, externalProxySource);
    }

    @Override
    public Transport getInstance(String id, String environmentID) throws TransportManagerException {
        // With 3 instances and counter 4, the index is 1, so the indexed lookup is used.
        int instanceID = m_currentContext % getMaxTransports(getTemplateType(id));
        if (instanceID == 0) {
            return super.getInstance(id, environmentID);
        }
        return getInstance(id, Integer.valueOf(instanceID), environmentID);
    }

    @Override
    public Transport getInstance(String id) throws TransportManagerException {
        int instanceID = m_currentContext % getMaxTransports(getTemplateType(id));
        if (instanceID == 0) {
            return super.getInstance(id);
        }
        return getInstance(id, Integer.valueOf(instanceID));
    }

    public void next() {
        ++m_currentContext;
    }
}
