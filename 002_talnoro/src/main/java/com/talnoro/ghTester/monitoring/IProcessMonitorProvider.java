/*
 * Supplies monitoring for recordable processes whose domain resolves to an iProcess connection
 * definition. canProvideMonitorDefinition and getMonitorDetails share the same lookup. The details
 * wrap an IAPEventSource for that connection together with a config that carries the process's
 * procedure name, which the event source uses to narrow its message selector.
 */
package com.talnoro.ghTester.monitoring;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.MonitorableEventSource;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.IMonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.MonitorDefinition;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProvider;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.ghTester.resources.iprocess.IProcessConnectionDefinition;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A MonitorProvider for IProcess resources
 *
 */
public class IProcessMonitorProvider implements OperationMonitorProvider {

    /**
     * Returns true exactly when X_getIProcessConnection finds a connection definition; the
     * resolver is not consulted.
     */
    public boolean canProvideMonitorDefinition(Project project,
            Recordable recordableProcess, TransportResolver resolver)
                    throws OperationMonitorProviderException {

        if (X_getIProcessConnection(project, recordableProcess) != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the process has no properties or no domain, or when the domain's physical
     * resource is of another type.
     */
    private IProcessConnectionDefinition X_getIProcessConnection(Project project, Recordable recordableProcess) {
        if (recordableProcess.getProcessProperties() != null
                && recordableProcess.getProcessProperties()
                .getDomain() != null) {

            EditableResource resource = DomainModelUtils
                    .getPhysicalResource(
                            recordableProcess.getProcessProperties().getDomain()
                            .getResourceID(), project);

            if (resource instanceof IProcessConnectionDefinition) {
                return (IProcessConnectionDefinition) resource;
            }
        }
        return null;
    }


    @SuppressWarnings("deprecation")
    public IMonitorDefinition getMonitorDetails(Recordable recordableProcess,
            Project project, TransportResolver resolver,
            SecurityContext securityContext) throws OperationMonitorProviderException {

        IProcessConnectionDefinition connection = X_getIProcessConnection(project, recordableProcess);
        MonitorableEventSource mes = new IAPEventSource(project, connection);

		SimpleXMLConfig config = new SimpleXMLConfig();
		// IAPEventSource.addMonitor reads this value back under IAPProcedureName; a blank
		// procedure leaves only the node filter in the selector.
		config.set("IAPProcedureName", recordableProcess.getProcessProperties().getProcedure()); //$NON-NLS-1$
		return new MonitorDefinition( project, recordableProcess ).addSource(mes, config);
    }

    /**
     * A new set is built on each call, so callers may modify it without affecting later calls.
     */
    public Set<String> getMonitorableTypes() {
      return new HashSet<String>(Arrays.asList( new String[] { "process_resource", "iprocess_connection_resource" } ) ); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
