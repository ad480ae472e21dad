package com.talnoro.ghTester.recordingstudio.model;

import com.talnoro.a3.a3core.SecurityContext;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;

import java.util.Set;

/**
 * Describes a provider of monitor definitions.
 * Given a Recordable, this interface will return
 * an IMonitorDefinition that can be used to monitor it.
 */
public interface OperationMonitorProvider {

	/**
	 * Returns the operation defn types that can be monitored by this provider.
	 * @return the monitorable types
	 */
	public Set<String> getMonitorableTypes();

	/**
	 * Returns a MonitorDefinition object that can be used to instantiate an observer on
	 * the send/receive operations of the supplied operation definition.
	 *
	 * @param od the non-null operation definition to return a operation monitor source for
	 * @param securityContext
	 * @return the permitted monitor definition
	 * @throws OperationMonitorProviderException if a provider is not able to return a monitor definition for the supplied operation definition.
	 */
	IMonitorDefinition getMonitorDetails(Recordable od, Project project, TransportResolver transportResolver, SecurityContext securityContext) throws OperationMonitorProviderException;

	/**
	 * Queries the provider for its ability to create a monitor definition for the supplied operation.
     *
     * @param od the non-null operation definition to return a operation monitor source for
	 * @return true if the supplied operation definitions are supported, false otherwise.
	 * @throws OperationMonitorProviderException
	 */
	boolean canProvideMonitorDefinition(Project project, Recordable od, TransportResolver transportResolver) throws OperationMonitorProviderException;


}
