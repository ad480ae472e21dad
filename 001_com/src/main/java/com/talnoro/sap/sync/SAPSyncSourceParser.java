/*
 * Turns a SAP system into synchronisation results: logical and physical resources collected into
 * one SyncResults. parse first restores the RFC transport from the "Transport" config and builds
 * one service component per configured business object, with an operation per selected BAPI. If
 * the system's HTTP port answers, it then reads the SAP directory and the services registry. The
 * directory yields IDoc operations under business components, plus MQ and JDBC infrastructure
 * resources from its channels. The registry yields web service components built from WSDL.
 * Generated unique IDs, checked against the results, keep repeated channels, components and IDoc
 * operations from being added twice; business objects and BAPIs get no such check.
 */
package com.talnoro.sap.sync;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.functionN.CollectionsFn;
import com.talnoro.functionN.Lists;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.model.ServiceComponentDefinition;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.component.model.MessagingOperationDefinition;
import com.talnoro.ghTester.documentation.Documentation;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.synchronisation.model.SyncResults;
import com.talnoro.ghTester.synchronisation.model.SyncSourceItem;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParser;
import com.talnoro.ghTester.synchronisation.model.SyncSourceParserContext;
import com.talnoro.ghTester.synchronisation.model.SyncUtils;
import com.talnoro.ghTester.synchronisation.model.exceptions.SyncException;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.sap.directory.BusinessComponentData;
import com.talnoro.sap.directory.ChannelData;
import com.talnoro.sap.directory.Directory;
import com.talnoro.sap.directory.ServicesRegistry;
import com.talnoro.sap.nls.GHMessages;
import com.talnoro.sap.utils.BAPI;
import com.talnoro.sap.utils.BusinessObject;
import com.talnoro.sap.utils.SAPUtils;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSourceUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.Triple;
import com.talnoro.utils.http.HTTPUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.wsdl.synchronisation.WSDLData;
import com.talnoro.wsdl.synchronisation.WebServiceComponentBuilder;
import com.google.common.base.Predicate;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class SAPSyncSourceParser implements SyncSourceParser {

	/**
	 * Identifies this sync source; it seeds every generated unique ID and becomes the transport ID
	 * and schema name of the operations created here.
	 */
	private final String m_syncSourceID;
	/**
	 * Child "Transport" of the sync config, or null when it is absent; parse refuses to run
	 * without it.
	 */
	private final Config m_transportConfig;
	/**
	 * Child "BusinessObjects" of the sync config, read by performAnalysis for its "qty" count and
	 * for one child per business object.
	 */
	private final Config m_businessObjectsConfig;

	/**
	 * Only stores the two config children; nothing connects to SAP until parse runs.
	 */
	public SAPSyncSourceParser(String syncSourceID, Config syncConfig) {
		m_syncSourceID = syncSourceID;
		m_transportConfig = syncConfig.getChild("Transport"); //$NON-NLS-1$
		m_businessObjectsConfig = syncConfig.getChild("BusinessObjects"); //$NON-NLS-1$
	}

	@Override
	public SyncResults parse(SyncSourceParserContext adaptor, IProgressMonitor monitor, List<SyncResults> dependencies) throws SyncException {

		// A missing transport config is reported before any work starts, with a message about no
		// SAP application server being bound.
		if(m_transportConfig == null) {
			throw new SyncException(m_syncSourceID,  GHMessages.SAPSyncSourceParser_noSAPAppSrvBoundToResource);
		}

		try {
			SyncResults results = new SyncResults();

			// RFC analysis runs first and its failures abort the whole parse. The directory and
			// registry steps below only log their failures into the results.
			monitor.subTask(GHMessages.SAPSyncSourceParser_connectingSAPSystem);

			SAPRFCTransport transport = new SAPRFCTransport();
			transport.restoreState(m_transportConfig);

			transport.isAvailable();

			performAnalysis(monitor, adaptor, results);

			// When the HTTP root of the SAP host does not answer the ping, the BAPI results alone
			// are returned and the directory and registry steps are skipped.
			if(!HTTPUtils.ping(new URL("http", transport.getHost(), transport.getHttpPort(), "/").toExternalForm(), 10000)) { //$NON-NLS-1$ //$NON-NLS-2$
				return results;
			}

			directorySync(monitor, adaptor, results, transport);
			servicesSync(monitor, adaptor, results, transport);

			return results;
		} catch(Exception e) {
			throw new SyncException(m_syncSourceID, e);
		}
	}

	/**
	 * Reads the SAP directory over HTTP with the transport's host, HTTP port and credentials. It
	 * adds business components with their IDoc operations, then MQ and JDBC resources for its
	 * channels. It never throws: a failure is logged as a message and the remaining channels are
	 * dropped.
	 */
	private void directorySync(IProgressMonitor monitor, SyncSourceParserContext parserContext, SyncResults results, SAPRFCTransport transport) throws Exception {
		try {
			Directory directory = new Directory(transport.getHost(), transport.getHttpPort(), transport.getUsername(), transport.getPassword());

			// Indexes components by ID so channels can find their owner; if two components share
			// an ID, the later one replaces the earlier.
			Map<String, BusinessComponentData> components = Lists.foldLeft(directory.getBusinessComponents(), new HashMap<String, BusinessComponentData>(), new CollectionsFn.FoldFn<BusinessComponentData, Map<String, BusinessComponentData>>() {
				@Override
				public Map<String, BusinessComponentData> apply(BusinessComponentData element, Map<String, BusinessComponentData> accumulator) {
					accumulator.put(element.getId(), element);
					return accumulator;
				}
			});

			processBusinessComponents(monitor, components.values(), parserContext, results, transport);

			try {
				for(ChannelData channel : directory.getChannels()) {
					monitor.subTask(MessageFormat.format(GHMessages.SAPSyncSourceParser_processingChannel, channel.getDescription()));
					Map<String, String> properties = channel.getProperties();
					// Null when the channel names a component not in the directory; the created
					// resource then has no parent service component.
					BusinessComponentData businessComponent = components.get(channel.getComponentId());

					// Only WSMQ and JDBC channels become resources; other transport types are
					// skipped but still count one unit of progress.
					if("WSMQ".equals(channel.getTransportType())) { //$NON-NLS-1$
						createMQTransport(channel.getId(), channel.getDescription(),
								properties.get("WSMQServer"), properties.get("WSMQPort"), properties.get("WSMQChannel"), properties.get("WSMQQueueManager"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
								properties.get("JMSQueueFactoryUser"), properties.get("JMSQueueFactoryPassword"), //$NON-NLS-1$ //$NON-NLS-2$
								properties.get("WSMQQueue"), businessComponent, parserContext, results); //$NON-NLS-1$
					} else if("JDBC".equals(channel.getTransportType())) { //$NON-NLS-1$
						createJDBCResource(channel.getId(), channel.getDescription(),
								properties.get("jdbcDriver"), properties.get("connectionURL"), //$NON-NLS-1$ //$NON-NLS-2$
								properties.get("dbuser"), properties.get("dbpassword"), //$NON-NLS-1$ //$NON-NLS-2$
								businessComponent, parserContext, results
								);
					}

					monitor.worked(1);
				}
			} catch (Exception e) {
				results.addMessage(GHMessages.SAPSyncSourceParser_SAPDirectory, 1, GHMessages.SAPSyncSourceParser_commChannelFail, e);
			}

		} catch (Exception e) {
			//can ignore this exception
			results.addMessage(GHMessages.SAPSyncSourceParser_SAPDirectory, 1, GHMessages.SAPSyncSourceParser_busComponentFail, e);
		}
	}

	/**
	 * Adds one IDoc operation per inbound IDoc interface of each component and reports one unit of
	 * progress per component, including components with no IDoc interfaces.
	 */
	private void processBusinessComponents(IProgressMonitor monitor, Collection<BusinessComponentData> values,
			SyncSourceParserContext parserContext, SyncResults results, SAPRFCTransport transport) {

		for(BusinessComponentData componentData : values) {
			monitor.subTask(MessageFormat.format(GHMessages.SAPSyncSourceParser_processingBusinessComponent, componentData.getDescription()));

			for (BusinessComponentData.InterfaceData idoc : getIDocInterfaces(componentData.getInbound())) {
				createIDocOperation(parserContext, results, componentData, idoc);
			}

			monitor.worked(1);
		}
	}

	/**
	 * Creates a messaging operation for one IDoc interface under the component's service
	 * component, bound to this transport and to the "_IDoc" schema of this source.
	 */
	private void createIDocOperation(SyncSourceParserContext parserContext, SyncResults results,
			BusinessComponentData componentData, BusinessComponentData.InterfaceData idoc) {

		if(idoc != null) {
			// The IDoc type is the last dot-separated part of the interface name, so
			// "a.b.ORDERS05" gives "ORDERS05". A name with no dot is used whole.
			String[] parts = idoc.getName().split("\\."); //$NON-NLS-1$
			String type = parts[parts.length-1];

			// The parent service component is built or reused even when the operation below
			// already exists.
			SyncSourceItem serviceComponent = buildServiceComponent(componentData.getId(), componentData.getDescription(), results, parserContext);

			String uuid = SyncUtils.generateUniqueID(m_syncSourceID, idoc.getName(), "operation_resource"); //$NON-NLS-1$

			SyncSourceItem finder = results.getSyncTargetItem(uuid);
			// The ID depends only on the source and the interface name, so an interface seen again
			// under another component is not added a second time.
			if(finder == null) {
				SyncSourceItem item = new SyncSourceItem(type, uuid, m_syncSourceID, new String[] {
						componentData.getId(), type
				}, type);
				item.setTargetType("operation_resource"); //$NON-NLS-1$

				MessagingOperationDefinition op = (MessagingOperationDefinition) parserContext.createResource("operation_resource"); //$NON-NLS-1$
				op.setID(uuid);

				EditableMEPProperties mep = op.getProperties();

				MEPProperties.EndpointSetter stubEndpoint = mep.getStubEndpointSetter(0);
				stubEndpoint.setTransportID(m_syncSourceID);

				MEPProperties.EndpointSetter testEndpoint = mep.getTestEndpointSetter(0);
				testEndpoint.setTransportID(m_syncSourceID);

				mep.getPayload(0).setSchema(m_syncSourceID + "_IDoc"); //$NON-NLS-1$
				// The root may be null when the IDoc schema is missing or has no matching root.
				mep.getPayload(0).setRoot(getRootId(type));

				// The dependencies are replaced, not extended, so the operation depends on this
				// source alone.
				op.getDependencies().mutable().clear();
				op.getDependencies().mutable().add(m_syncSourceID);
				results.addLogicalItem(serviceComponent, item, op);
			}
		}

	}

	/**
	 * Looks up the root for an IDoc type in the schema named after this source plus "_IDoc". It
	 * returns the ID of the first root whose ID or name equals the type, or null when the schema
	 * cannot be loaded or no root matches.
	 */
	private String getRootId(String type) {
		Schema schema = SchemaSourceUtils.loadSchema(this.m_syncSourceID + "_IDoc"); //$NON-NLS-1$

		if(schema != null) {
			Roots roots = schema.getRoots();
			for(Root root : roots.getChildrenRO()) {
				if(root.getID().equals(type) || (type != null && root.getName().equals(type))) {
					return root.getID();
				}
			}
		}

		return null;
	}

	/**
	 * Keeps only interfaces in the SAP IDoc messages namespace; a null namespace never matches
	 * because equals is called on the literal.
	 */
	private List<BusinessComponentData.InterfaceData> getIDocInterfaces(List<BusinessComponentData.InterfaceData> interfaces) {
		return Lists.filter(interfaces, new Predicate<BusinessComponentData.InterfaceData>() {
			@Override
			public boolean apply(BusinessComponentData.InterfaceData idata) {
				return "urn:sap-com:document:sap:idoc:messages".equals(idata.getNamespace()); //$NON-NLS-1$
			}
		});
	}

	/**
	 * Builds a web service component for each service reference in the SAP services registry. Each
	 * reference supplies a URL, a name and a third value, all passed to WSDLData. Any failure is
	 * logged as one message and stops the remaining references.
	 */
	private void servicesSync(IProgressMonitor subMonitor, SyncSourceParserContext parserContext, SyncResults results, SAPRFCTransport transport) throws Exception {
		try {
			ServicesRegistry registry = new ServicesRegistry(transport.getHost(), transport.getHttpPort(), transport.getUsername(), transport.getPassword());

			Map<PairValue<String, Integer>,Boolean> hostIdentityCache = new HashMap<PairValue<String, Integer>,Boolean>();

			for(Triple<String, String, String> ref : registry.getServiceRefs()) {
				URI uri = URI.create(ref.getFirst());
				String host = uri.getHost();
				int port = uri.getPort() == -1 ? 80 : uri.getPort();

				// Services on the SAP host's own HTTP endpoint are attributed to this source; any
				// other host goes under the logical application model root.
				String syncSourceID = isSameHost(PairValue.of(host, Integer.valueOf(port)), hostIdentityCache, transport) ? m_syncSourceID : ApplicationModelRoot.LOGICAL.getRootID();
				WebServiceComponentBuilder builder = new WebServiceComponentBuilder(syncSourceID, results, parserContext);

				subMonitor.subTask(MessageFormat.format(GHMessages.SAPSyncSourceParser_synchronizingApplication, ref.getSecond()));
				// The registry name serves as both external ID and name, so repeated names reuse
				// one service component.
				SyncSourceItem sc = buildServiceComponent(ref.getSecond(), ref.getSecond(), results, parserContext);

				WSDLData data = new WSDLData(ref.getFirst(), ref.getSecond(), ref.getThird());
				SyncSourceItem wsdlItem = builder.createWSDLSchemaSource(ref.getSecond(), data, sc);

				builder.createWSDLComponent(wsdlItem.getItemID(), ref.getSecond(), data, sc);

				subMonitor.worked(1);
			}

		} catch (Exception e) {
			results.addMessage(GHMessages.SAPSyncSourceParser_servicesRegistry, 1, GHMessages.SAPSyncSourceParser_servicesRegistryFail, e);
		}
	}

	/**
	 * Decides whether a host and port is the transport's HTTP endpoint, caching each answer per
	 * pair for the duration of one servicesSync call.
	 */
	private boolean isSameHost(PairValue<String, Integer> hostAndPort, Map<PairValue<String,Integer>,Boolean> cache, SAPRFCTransport transport) {

		if(cache.containsKey(hostAndPort)) {
			return cache.get(hostAndPort).booleanValue();
		}

		// Exact string match of host and port. The key was absent, so put returns null and the
		// method returns true.
		if(hostAndPort.getFirst().equals(transport.getHost()) && hostAndPort.getSecond().equals(transport.getHttpPort())) {
			return cache.put(hostAndPort, true) == null;
		}

		// InetSocketAddress resolves host names, so a different spelling of the same machine still
		// matches. For example, a short name and a fully qualified name that resolve to one
		// address on the same port compare equal.
		InetSocketAddress hostAddress = new InetSocketAddress(hostAndPort.getFirst(), hostAndPort.getSecond().intValue());
		InetSocketAddress transportAddress = new InetSocketAddress(transport.getHost(), transport.getHttpPort());

		cache.put(hostAndPort, hostAddress.equals(transportAddress));

		// The answer is now cached, so this call returns at the first check and recurses only
		// once.
		return isSameHost(hostAndPort, cache, transport);
	}

	//builds up service component
	public SyncSourceItem buildServiceComponent(String id, String name, SyncResults results, SyncSourceParserContext parserContext) {
		// Finds or creates the service component for a name; the ID comes from the name, while id
		// is stored only as the documentation's external ID.
		String syncSourceID = m_syncSourceID;
		String uuid = SyncUtils.generateUniqueID(syncSourceID, name, "service_component_resource"); //$NON-NLS-1$

		SyncSourceItem finder = results.getSyncTargetItem(uuid);
		if(finder != null) {
			return finder;
		}

		ServiceComponentDefinition serviceComponent = (ServiceComponentDefinition) parserContext.createResource("service_component_resource"); //$NON-NLS-1$
		serviceComponent.setID(uuid);

		Documentation doc = serviceComponent.getDocumentation();
		doc.setExternalID(id);
		String shortDesc = name;
		String longDesc = name;
		// Both candidates are the name, so the description is always the name itself.
		String description = shortDesc.length() > 0 ? shortDesc : longDesc;
		doc.setDescription(description);

		SyncSourceItem syncItem = new SyncSourceItem(name, uuid, syncSourceID, new String[]{name}, name);
		syncItem.setTargetType("service_component_resource"); //$NON-NLS-1$
		syncItem.setDisplayName(name);
		syncItem.setDisplayType("service_component_resource"); //$NON-NLS-1$

		// Service components are top-level items; callers attach operations and infrastructure
		// resources beneath them.
		results.addLogicalItem(null, // no parent
				syncItem,
				serviceComponent);
		return syncItem;
	}

	/**
	 * Creates an MQ transport as a physical item and an infrastructure component as a logical item
	 * bound to it, placed under the channel's service component when there is one. It returns the
	 * logical ID, including when the resource already exists.
	 */
	private String createMQTransport(String id, String name, String host, String port, String channel, String qmgrName,
			String username, String password, String queueName,
			BusinessComponentData parentComponent, SyncSourceParserContext parserContext, SyncResults results) {

		// These values identify the connection and form the resource path, for example
		// "QM1/host/1414/CH1/user". The queue name and password are not part of it, so channels
		// differing only in those share one resource.
		String[] resourceSteps = new String[] {
				qmgrName,
				host,
				port,
				channel,
				username,
		};

		String resourcePath = concat(resourceSteps);

		String physicalId = SyncUtils.generateUniqueID(m_syncSourceID, resourcePath, "mq_transport"); //$NON-NLS-1$
		String logicalId = SyncUtils.generateUniqueID(m_syncSourceID, resourcePath, "infrastructure_component_resource"); //$NON-NLS-1$

		// Deduplication checks only the logical ID; the physical ID comes from the same path, so
		// both are created together or not at all.
		SyncSourceItem finder = results.getSyncTargetItem(logicalId);
		if(finder != null) {
			return logicalId;
		}

		Config transportConfig = new SimpleXMLConfig();
		transportConfig.set("Host", host); //$NON-NLS-1$
		transportConfig.set("Port", port); //$NON-NLS-1$
		transportConfig.set("QueueManager", qmgrName); //$NON-NLS-1$
		transportConfig.set("Channel", channel); //$NON-NLS-1$
		transportConfig.set("Username", username); //$NON-NLS-1$
		transportConfig.set("Password", password); //$NON-NLS-1$
		// Dynamic queues for recording are named from the channel queue's prefix.
		transportConfig.set("recordingDynamicQueuePrefix", guessQueuePrefix(queueName)); //$NON-NLS-1$

		TransportDefinition physical = (TransportDefinition) parserContext.createResource("mq_transport"); //$NON-NLS-1$
		physical.setID(physicalId);
		physical.restoreTransportState(transportConfig);

		SyncSourceItem physicalSyncItem = new SyncSourceItem(name, physicalId, m_syncSourceID, resourceSteps, physical.getDisplayDescription());
		physicalSyncItem.setTargetType("mq_transport"); //$NON-NLS-1$
		physicalSyncItem.setDisplayName(physical.getDisplayDescription());
		physicalSyncItem.setDisplayType("mq_transport"); //$NON-NLS-1$

		results.addPhysicalItem(physicalSyncItem, physical);

		InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) parserContext.createResource("infrastructure_component_resource"); //$NON-NLS-1$
		logical.setID(logicalId);
		logical.setPhysicalInfrastructureType("mq_transport"); //$NON-NLS-1$

		Documentation doc = logical.getDocumentation();
		doc.setExternalID(id);

		SyncSourceItem syncItem = new SyncSourceItem(name, logicalId, m_syncSourceID, resourceSteps, name);
		syncItem.setTargetType("infrastructure_component_resource"); //$NON-NLS-1$
		syncItem.setDisplayName(name);
		syncItem.setDisplayType("mq_transport"); //$NON-NLS-1$

		SyncSourceItem parent = parentComponent != null ? buildServiceComponent(parentComponent.getId(), parentComponent.getDescription(), results, parserContext) : null;
		results.addLogicalItem(parent,
				syncItem,
				logical);

		// The binding links the logical component to its physical transport, so both items must be
		// added first.
		results.addBinding(logicalId, physicalId);

		return logicalId;
	}

	/**
	 * Drops the last dot-separated segment of the queue name: "APP.ORDERS.IN" gives "APP.ORDERS"
	 * and "ORDERS" stays "ORDERS". Java's split discards trailing empty parts, so "A.B." gives
	 * "A".
	 */
	private String guessQueuePrefix(String queueName) {
		String[] parts = queueName.split("\\."); //$NON-NLS-1$
		return parts.length == 1 ? queueName : StringUtils.arrayToString(Arrays.copyOfRange(parts, 0, parts.length-1), "."); //$NON-NLS-1$
	}

	/**
	 * Creates a JDBC connection pool resource and its bound infrastructure component, in the same
	 * way as createMQTransport. The URL and user form the path, and the URL doubles as the name
	 * when the channel has none.
	 */
	protected String createJDBCResource(String id, String rawName, String driverClass, String url, String user, String password,
			BusinessComponentData parentComponent, SyncSourceParserContext parserContext, SyncResults results) throws Exception {

		String name = rawName == null ? url : rawName;

		String[] resourceSteps = new String[] {
				url,
				user
		};

		String resourcePath = concat(resourceSteps);

		String physicalId = SyncUtils.generateUniqueID(m_syncSourceID, resourcePath, "database_connection_resource"); //$NON-NLS-1$
		String logicalId = SyncUtils.generateUniqueID(m_syncSourceID, resourcePath, "infrastructure_component_resource"); //$NON-NLS-1$

		SyncSourceItem finder = results.getSyncTargetItem(logicalId);
		if(finder != null) {
			return logicalId;
		}

		Config transportConfig = new SimpleXMLConfig();
		DbConnectionPoolParameters parameters = new DbConnectionPoolParameters();
		parameters.setDriverClass(driverClass);
		parameters.setUrl(url);
		parameters.setUser(user);
		// A null password is stored as an encrypted empty string.
		parameters.setPassword(new Password(Password.safeEncrypt(password == null ? "" : password))); //$NON-NLS-1$
		parameters.saveState(transportConfig);

		DatabaseConnectionPoolResource physical = (DatabaseConnectionPoolResource) parserContext.createResource("database_connection_resource"); //$NON-NLS-1$
		physical.setID(physicalId);
		// The pool is configured by saving the parameters into a config and restoring the resource
		// from it.
		physical.restoreResourceState(transportConfig, null);

		SyncSourceItem physicalSyncItem = new SyncSourceItem("jdbc", physicalId, m_syncSourceID, resourceSteps, physical.getDisplayDescription()); //$NON-NLS-1$
		physicalSyncItem.setTargetType("database_connection_resource"); //$NON-NLS-1$
		physicalSyncItem.setDisplayName(physical.getDisplayDescription());
		physicalSyncItem.setDisplayType("database_connection_resource"); //$NON-NLS-1$

		results.addPhysicalItem(physicalSyncItem, physical);

		InfrastructureComponentDefinition logical = (InfrastructureComponentDefinition) parserContext.createResource("infrastructure_component_resource"); //$NON-NLS-1$
		logical.setID(logicalId);
		logical.setPhysicalInfrastructureType("database_connection_resource"); //$NON-NLS-1$

		Documentation doc = logical.getDocumentation();
		doc.setExternalID(id);

		SyncSourceItem syncItem = new SyncSourceItem(name, logicalId, m_syncSourceID, resourceSteps, name);
		syncItem.setTargetType("infrastructure_component_resource"); //$NON-NLS-1$
		syncItem.setDisplayName(name);
		syncItem.setDisplayType("database_connection_resource"); //$NON-NLS-1$

		SyncSourceItem parent = parentComponent != null ? buildServiceComponent(parentComponent.getId(), parentComponent.getDescription(), results, parserContext) : null;
		results.addLogicalItem(parent,
				syncItem,
				logical);

		results.addBinding(logicalId, physicalId);

		return logicalId;
	}

	/**
	 * Joins path steps with "/", so ("jdbc:x", "sa") gives "jdbc:x/sa".
	 */
	protected static String concat(String... sourceSteps) {
		return StringUtils.arrayToString(sourceSteps, "/");
	}

	/**
	 * Creates one top-level service component per business object child of the config and one
	 * operation per BAPI selected for it. Every failure, cancellation included, becomes a
	 * SyncException.
	 */
	private void performAnalysis(final IProgressMonitor monitor, final SyncSourceParserContext adapter, final SyncResults syncResults) throws SyncException {
		try {
			String connectionID = SAPUtils.getConnectionID(m_transportConfig);

			// Progress per business object is 100 divided by "qty" with integer division, so qty 3
			// gives 33 and qty 0 gives 0, which also avoids dividing by zero.
			int monInc = m_businessObjectsConfig.getInt("qty", 0); //$NON-NLS-1$
			if(monInc != 0){
				monInc = 100 / monInc;
			}

			Iterator<Config> busObjCfgIt = m_businessObjectsConfig.getChildren().iterator();
			monitor.worked(1);

			while (busObjCfgIt.hasNext()) {
				final Config busObjCfg = busObjCfgIt.next();

				BusinessObject busObj = new BusinessObject.Builder(busObjCfg).build();
				monitor.subTask(busObj.toString());

				//create business object
				SyncSourceItem parentBusObjSyncItem = createBusObjSyncItem(syncResults, null, adapter, busObj);

				//create methods

				for (BAPI bapi : SAPUtils.getSelectedBAPIs(connectionID, busObj)) {
					createBAPI(syncResults, adapter, parentBusObjSyncItem, busObj, bapi);
					// Cancellation is checked after each BAPI. The OperationCanceledException is a
					// RuntimeException, so the catch below turns it into a SyncException.
					if(monitor.isCanceled()) {
						throw new OperationCanceledException();
					}
				}
				monitor.worked(monInc);
			}

		} catch (Exception e) {
			throw new SyncException(m_syncSourceID, e);
		}
	}

	/**
	 * Creates a service component for a business object, with an ID based on SAPUtils' escaped
	 * name, and adds it under the given parent, which performAnalysis passes as null.
	 */
	private SyncSourceItem createBusObjSyncItem(SyncResults syncResults, SyncSourceItem serviceComponentParent, SyncSourceParserContext adapter, BusinessObject busObj){
		final String escapedName = SAPUtils.escapeName(busObj);
		ServiceComponentDefinition scBusObj = (ServiceComponentDefinition) adapter.createResource("service_component_resource");
		String uuid = SyncUtils.generateUniqueID(m_syncSourceID, escapedName, "service_component_resource");
		scBusObj.setID(uuid);

		SyncSourceItem busObjSyncItem = new SyncSourceItem(escapedName, uuid, m_syncSourceID, new String[] { escapedName }, escapedName);
		busObjSyncItem.setTargetType("service_component_resource");
		busObjSyncItem.setDisplayName(escapedName);
		busObjSyncItem.setDisplayType("service_component_resource");

		syncResults.addLogicalItem(serviceComponentParent,
				busObjSyncItem, scBusObj);

		return busObjSyncItem;
	}

	/**
	 * Creates a request/reply RFC operation for one BAPI under its business object's component.
	 * The path is object type and method name, for example "OBJ/METHOD", and it supplies both the
	 * ID and the item's path.
	 */
	private void createBAPI(SyncResults syncResults, SyncSourceParserContext adapter,
			SyncSourceItem busObjSyncItem, BusinessObject busObj, BAPI bapi) throws SyncException {
		String pathString = busObj.objectType + "/" + bapi.methodName;
		AbstractTestableDefinition operationResource = (AbstractTestableDefinition) adapter.createResource("operation_resource");
		String operationResourceID = SyncUtils.generateUniqueID(m_syncSourceID, pathString, "operation_resource");
		Documentation documentation = operationResource.getDocumentation();
		documentation.setDescription(MessageFormat.format(GHMessages.SAPSyncSourceParser_docDescription,
				busObj.objectName, bapi.name, bapi.description));

		if(operationResourceID != null) {
			operationResource.setID(operationResourceID);
		}
		SyncSourceItem item = new SyncSourceItem(bapi.methodName, operationResourceID, m_syncSourceID, new String[] {pathString}, pathString);
		item.setTargetType("operation_resource");
		item.setDisplayName(bapi.function);
		item.setDisplayType("operation_resource");

		//register operation
		syncResults.addLogicalItem(busObjSyncItem,
				item, operationResource);

		EditableMEPProperties properties = operationResource.getProperties();

		// Set the headers on the test and stub endpoints
		MessageFieldNode invokeHeaderNode = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
		Config headerConfig = new SimpleXMLConfig();
		
		properties.getTestEndpointSetter(0).setHeader(invokeHeaderNode);
		properties.getTestEndpointSetter(0).setHeader(headerConfig);
		properties.getStubEndpointSetter(0).setHeader(invokeHeaderNode);
		properties.getStubEndpointSetter(0).setHeader(headerConfig);

		// Both payloads use this source's own schema with the "SAP RFC" formatter. Payload 0 uses
		// the function's input root and payload 1 its output root, so function "BAPI_X" gives
		// "BAPI_X__INPUT" and "BAPI_X__OUTPUT".
		properties.setMEPType(MEPType.IN_OUT);
		properties.getTestEndpointSetter(0).setTransportID(m_syncSourceID);
		properties.getStubEndpointSetter(0).setTransportID(m_syncSourceID);
		properties.getTestEndpointSetter(0).setFormatterID("SAP RFC"); //$NON-NLS-1$
		properties.getStubEndpointSetter(0).setFormatterID("SAP RFC"); //$NON-NLS-1$
		properties.getPayload(0).setSchema(m_syncSourceID);
		properties.getPayload(0).setNodeFormatter("SAP RFC"); //$NON-NLS-1$
		properties.getPayload(0).setRoot(bapi.function + "__INPUT"); //$NON-NLS-1$
		properties.getPayload(1).setSchema(m_syncSourceID);
		properties.getPayload(1).setNodeFormatter("SAP RFC"); //$NON-NLS-1$
		properties.getPayload(1).setRoot(bapi.function + "__OUTPUT"); //$NON-NLS-1$
	}
}
