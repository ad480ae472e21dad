/*
 * Resolves transport ids in the context of one project's currently selected environment. A logical
 * id is first mapped to a physical resource id through the environment's bindings, and that
 * physical id drives the bound and cluster checks. Full Transport objects come from the project's
 * transport manager for the current environment id. An instance holds only the project, so every
 * call reads the environment afresh.
 */
package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.Transport;
import com.talnoro.a3.a3utils.TransportManager;
import com.talnoro.ghTester.cluster.runtime.Cluster;
import com.talnoro.ghTester.cluster.runtime.ClusterCache;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.environment.model.EnvironmentUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.management.Manager;
import com.talnoro.utils.StringUtils;

import java.util.logging.Logger;

/**
 * Resolver to interpret transport Ids in context of a Project
 *
 */
public class ProjectTransportResolver implements TransportResolver {

    private final Project m_project;

    private ProjectTransportResolver(Project project) {
        m_project = project;
    }

    @Override
    public boolean isBound(String logicalTransportId) {
        // A logical id counts as bound when the current environment yields a physical binding for
        // it.
        return getBoundPhyiscalResourceId(logicalTransportId) != null;
    }

    @Override
    public boolean isCluster(String logicalTransportId) {
        return ClusterCache.getInstance().isCluster(getBoundPhyiscalResourceId(logicalTransportId));
    }

    @Override
    public Cluster resolveToCluster(String logicalTransportId) {
        return ClusterCache.getInstance().getCluster(getBoundPhyiscalResourceId(logicalTransportId), m_project.getApplicationModel());
    }

    @Override
    public Transport resolve(String transportReference) {

        // Blank or null references resolve to null before any environment lookup, so they never
        // reach the no-environment error below.
        if (StringUtils.isBlankOrNull(transportReference)) {
            return null;
        } else {
            String environmentID = m_project.getEnvironmentRegistry().getEnvironmentID();
            // With no environment selected, this fails with an unchecked exception, unlike the
            // blank case above, which returns null.
            if (environmentID == null) {
                throw new RuntimeException(EnvironmentConstants.NO_ENVIRONMENT_SELECTED);
            }
            TransportManager transportManager = m_project.getTransportManager(environmentID);
            return (Transport) DomainModelUtils.getInstanceForLogical ((Manager) transportManager, transportReference, m_project.getEnvironmentRegistry().getEnvironment(), m_project.getApplicationModel());
        }

    }
    @Override
    public Transport resolvePhysicalTransportId(String physicalTransportId) {

        TransportManager transportManager = m_project.getTransportManager(m_project.getEnvironmentRegistry().getEnvironmentID());

        Transport ret = (Transport) DomainModelUtils.getInstanceForPhysical((Manager) transportManager, physicalTransportId);
        // A failed physical lookup is only logged as a warning; the null result is still returned
        // to the caller.
        if (ret == null) {
            Logger.getLogger(getClass().getName()).warning("Error obtaining Transport from id " + physicalTransportId + " in environment " + m_project.getEnvironmentRegistry().getEnvironmentID());
        }
        return ret;
    }


    /**
     * Each call builds a new resolver bound to the given project.
     */
    public static TransportResolver getResolver(Project project) {
        return new ProjectTransportResolver(project);
    }

    private String getBoundPhyiscalResourceId(String logicalTransportId) {
        return EnvironmentUtils.getPhysicalBinding(logicalTransportId, m_project.getEnvironmentRegistry().getEnvironment());
    }


}
