/*
 * Supplies SAP JCo with client connection properties for RFC transports, as the single destination
 * data provider registered with the JCo environment. registerTransport creates and registers the
 * shared instance on first use, turns the transport's fields into jco.client properties, and
 * stores them under both its connection ID and its own ID. When a transport names a metadata
 * transport, that transport is resolved through the current project and registered too, and it
 * becomes the repository destination. DestinationProviderContext.createContext must have run
 * before the first registration, because the instance takes its context from getInstance, which
 * throws until then.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.talnoro.ghTester.recordingstudio.model.ProjectTransportResolver;
import com.talnoro.ghTester.recordingstudio.model.TransportResolver;
import com.talnoro.utils.StringUtils;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DestinationProvider implements DestinationDataProvider {
	
	/**
	 * Gives access to the project whose transport resolver looks up linked metadata transports.
	 */
	private final DestinationProviderContext context;

	/**
	 * Shared instance that JCo calls back into, created once under the class lock.
	 */
	private static DestinationProvider s_provider; 
	
	/**
	 * Maps connection IDs and transport IDs to properties, so one Properties object may sit under
	 * two keys.
	 */
	private final Map<String, Properties> m_connectionDetails;


	/**
	 * Creates a singleton instance of the provider if one has not already been
	 * created. The instance is then registered with the SAP JCo library.
	 */
	private static void registerDataProvider(){

		// Holding the class lock across the null check and the JCo registration means concurrent
		// first calls create and register only one provider.
		synchronized(DestinationProvider.class) {
			if( s_provider == null ) {
				s_provider = new DestinationProvider(DestinationProviderContext.getInstance());
				Environment.registerDestinationDataProvider(s_provider);
			}
		}
	}
	
	/**
	 * Will register the transport with the destination provider.  This will
	 * also register any linked Metadata transports.
	 */
	public static void registerTransport( SAPRFCTransport t ) {
		registerDataProvider();
		
		// A fresh set per call records the connection IDs already visited in this chain of linked
		// transports.
		s_provider.register(t, new HashSet<String>());
	}
	
	private DestinationProvider(DestinationProviderContext context) {
		this.context = context;
		this.m_connectionDetails = new HashMap<String, Properties>();
	}
	
	
	private void register( SAPRFCTransport t, Set<String> callContext ) {
		// A transport whose connection ID is already in the set is skipped, so a metadata link
		// that leads back to an earlier transport (A to B to A) stops instead of recursing without
		// end.
		if( !callContext.contains(t.getConnectionID()) ) {
			Properties connectProperties = new Properties();
			connectProperties.setProperty("jco.client.ashost", t.getHost());
			connectProperties.setProperty("jco.client.sysnr", t.getSystemNumber());
			connectProperties.setProperty("jco.client.client", t.getClientNo());
			connectProperties.setProperty("jco.client.user", t.getUsername());
			connectProperties.setProperty("jco.client.passwd", t.getPassword());
			connectProperties.setProperty("jco.client.lang", t.getLanguage());
			connectProperties.setProperty("jco.client.type", t.getConnectionType());
			connectProperties.setProperty("jco.client.gwhost", t.getGWHost());
			connectProperties.setProperty("jco.client.gwserv", t.getGWService());
			connectProperties.setProperty("jco.client.tpname", t.getTpName());
			
			// Repository lookups go to the metadata transport when one is named, otherwise to this
			// connection; for example, a blank metadata ID and connection ID X give X.
			connectProperties.setProperty("jco.destination.repository_destination", StringUtils.isBlankOrNull(t.getMetadataID()) ? t.getConnectionID() : t.getMetadataID());
			
			// Stored under both keys so that JCo can ask for the destination by either ID;
			// registering the same ID again replaces the earlier properties.
			s_provider.m_connectionDetails.put(t.getConnectionID(), connectProperties);
			s_provider.m_connectionDetails.put(t.getID(), connectProperties);
		
			// Marked before the link is followed, so the recursive call already sees this
			// connection.
			callContext.add(t.getConnectionID());
			s_provider.initialiseLinkedTransport(t.getMetadataID(), callContext);
		}
	}
	@Override
	public Properties getDestinationProperties(String connectionID) {
		
		Properties connectionDetails = m_connectionDetails.get(connectionID);
		
		// An unknown ID fails with an unchecked exception instead of returning null to JCo.
		if (connectionDetails == null)
		{		
			throw new RuntimeException( "No connection details have been registered for id " + connectionID);
		}		
		
		return connectionDetails;
	}

	@Override
	public boolean supportsEvents() {
		return false;
	}

	@Override
	public void setDestinationDataEventListener(DestinationDataEventListener eventListener) {
		// No events to listen to.
	}
	
	private void initialiseLinkedTransport(String linkedTransportId, Set<String> callContext) {
		// A blank or null ID means there is no linked transport, which ends the chain.
		if( !StringUtils.isBlankOrNull(linkedTransportId)) {
			TransportResolver resolver = ProjectTransportResolver.getResolver(context.getProject());
			// The resolved transport is cast to SAPRFCTransport before it is registered
			// recursively with the same call set.
			SAPRFCTransport jcoTransport = (SAPRFCTransport) resolver.resolvePhysicalTransportId(linkedTransportId);
			register(jcoTransport, callContext);
		}
	}

}
