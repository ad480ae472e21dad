/*
 * Supplies SAP JCo with server connection properties, as the single server data provider
 * registered with the JCo environment. registerTransport creates and registers the shared instance
 * on first use, builds jco.server properties from a transport, and fills blank gateway and
 * repository settings from other transport fields. It stores them under the transport's connection
 * ID, and getServerProperties later hands them to JCo by server name.
 */
package com.talnoro.sap.JCo;

import com.talnoro.a3.sap.SAPRFCTransport;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.ServerDataEventListener;
import com.sap.conn.jco.ext.ServerDataProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class GHServerDataProvider implements ServerDataProvider {

	    private static GHServerDataProvider s_provider; 

	    /**
	     * Keyed by connection ID; registering the same ID again replaces its properties.
	     */
	    private final Map<String, Properties> m_connectionDetails = new HashMap <String, Properties>();

	    @Override
	    public boolean supportsEvents() {

	        return false;

	    }

	    @Override
	    public Properties getServerProperties(String serverName) {
	    	Properties connectionDetails = m_connectionDetails.get(serverName);
	    	if( connectionDetails != null ) {
	    		return connectionDetails;
	    	}
	    	// An unknown server name throws instead of returning null.
	    	throw new RuntimeException( "No server details have been registered for id " + serverName);
	    }

	    @Override
	    public void setServerDataEventListener(ServerDataEventListener listener) {
	    }

	    private GHServerDataProvider() {
	    }

	    //registration methods
	    private static void registerDataProvider(){

	        // The class lock makes creation and JCo registration happen once, even when the first
	        // calls run concurrently.
	        synchronized(GHServerDataProvider.class) {
	            if( s_provider == null ) {
	                s_provider = new GHServerDataProvider();
	                Environment.registerServerDataProvider(s_provider);
	            }
	        }
	    }
	    
	    public static void registerTransport(SAPRFCTransport transport) {
	        registerDataProvider();
	        
	        Properties connectProperties = new Properties();
	        
	        String gwHost = transport.getGWHost();
	        // A blank gateway host falls back to the application server host.
	        if( StringUtils.isBlank(gwHost)) {
	            gwHost = transport.getHost();
	        }
	        
			connectProperties.setProperty("jco.server.gwhost", gwHost);
			
			String gwServ = transport.getGWService();
			if( StringUtils.isBlank(gwServ)) {
				// A blank gateway service is built from the system number; for example, system
				// number 00 gives sapgw00.
				gwServ = "sapgw" + transport.getSystemNumber();
			}
	        connectProperties.setProperty("jco.server.gwserv", gwServ);
	        connectProperties.setProperty("jco.server.progid", transport.getProgID());
	        
	        String metaDest = transport.getMetadataID();
	        // Repository lookups use the metadata destination when one is named, otherwise this
	        // connection's own ID.
	        if( StringUtils.isBlank(metaDest)) {
	            metaDest = transport.getConnectionID();
	        }
	        
	        connectProperties.setProperty("jco.server.repository_destination", metaDest);
	        // The boolean unicode flag is written as the string 1 or 0.
	        connectProperties.setProperty("jco.server.unicode", transport.isUnicode() ? "1" : "0" );
	        
	        s_provider.m_connectionDetails.put(transport.getConnectionID(), connectProperties);
	    }
}
