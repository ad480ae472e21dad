/*
 * Decides whether an adhoc monitor resource and a messaging operation describe the same event
 * source. It checks the transport type, then the formatters, then the monitor configuration, and
 * stops at the first mismatch. The transport and formatter checks read test endpoint 0 of each
 * side. The configuration check compares the monitor details resolved against the operation's
 * project. It has only static methods and keeps no state.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor.assignmentjob;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eventmonitor.ConfiguredMonitorableEventSource;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.adhocmonitor.AdhocMonitorResource;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorFactory;
import com.talnoro.ghTester.recordingstudio.model.OperationMonitorProviderException;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;

import java.util.Iterator;

final class MonitorResourceMatcher {

	private MonitorResourceMatcher() {
		//Prevent instantiation
	}

	/**
	 * The nested ifs short-circuit, so the more costly monitor-config comparison runs only after
	 * transport and formatters agree.
	 */
	public static boolean match(final AdhocMonitorResource adhoc, final MessagingOperationDefinition operation) {
		if ( X_matchTransportType(adhoc, operation) )
			if ( X_matchformatters(adhoc, operation) )
				if ( X_matchMonitorConfig(adhoc, operation) )
					return true;
		return false;
	}

	/**
	 * The operation's project is used to judge both endpoints; the adhoc resource's own project is
	 * not consulted.
	 */
	private static boolean X_matchTransportType(final AdhocMonitorResource adhoc, final MessagingOperationDefinition operation) {
		final MEPProperties adhocProps = adhoc.getProperties();
		final MEPProperties opProps = operation.getProperties();

		Project project = operation.getProject();

		return MEPPropertiesUtils.isMatchingTransportTypes(project,
				adhocProps.getTestEndpointGetter(0),
				opProps.getTestEndpointGetter(0));
	}

	private static boolean X_matchformatters(final AdhocMonitorResource adhoc, final Recordable operation) {
		final MEPProperties adhocProps = adhoc.getProperties();
		final MEPProperties opProps = operation.getProperties();

		MEPProperties.EndpointGetter opEndpoint = opProps.getTestEndpointGetter(0);
		MEPProperties.EndpointGetter adhocEndpoint = adhocProps.getTestEndpointGetter(0);

		return MEPPropertiesUtils.isMatchingFormatters(opEndpoint, adhocEndpoint);
	}

	/**
	 * Saves each event source's monitor state into an XML config and compares the two sides pair
	 * by pair. Any differing pair, or a provider exception, gives false. Only as many pairs as the
	 * shorter side are compared: an adhoc side with 2 sources matches an operation with 3 whose
	 * first 2 agree, and two empty sides match.
	 */
	private static boolean X_matchMonitorConfig(final AdhocMonitorResource adhoc, final MessagingOperationDefinition operation) {
		final Project project = operation.getProject();

		final TransportResolver resolver = ProjectTransportResolver.getResolver(project);
		final OperationMonitorFactory instance = OperationMonitorFactory.getInstance();
		try {
			final Iterator<ConfiguredMonitorableEventSource> adhocMD = instance.getMonitorDetails(adhoc, project, resolver, project).getEventSource().iterator();
			final Iterator<ConfiguredMonitorableEventSource> opMD = instance.getMonitorDetails(operation, project, resolver, project).getEventSource().iterator();
			ConfiguredMonitorableEventSource cmes;
			Config adhocConfig;
			Config opConfig;
			while ( adhocMD.hasNext() && opMD.hasNext() ) {
				// Fresh configs for each pair keep state saved from the previous pair out of the
				// comparison.
				adhocConfig = new SimpleXMLConfig();
				opConfig = new SimpleXMLConfig();
				cmes = adhocMD.next();
				cmes.saveMonitorState(adhocConfig);
				cmes = opMD.next();
				cmes.saveMonitorState(opConfig);
				if ( !adhocConfig.equals(opConfig) ) {
					return false;
				}
			}
		}
		catch ( final OperationMonitorProviderException e ) {
			return false;
		}
		return true;
	}

}
