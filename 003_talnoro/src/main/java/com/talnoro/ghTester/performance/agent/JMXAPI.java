package com.talnoro.ghTester.performance.agent;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.IOException;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Base for calls to a single MBean over JMX. connect() must succeed before the protected accessors
 * are used, and disconnect() clears the connection, so calls made after it fail.
 */
public abstract class JMXAPI {
	private static final Logger logger = LoggerFactory.getLogger(JMXAPI.class.getName());

	/**
	 * Placeholders that connect() substitutes into the URL template. Every occurrence is replaced.
	 */
	public static final String HOST = "{HOST}";
	public static final String PORT = "{PORT}";

	private final String host;
	private final int port;
	
	protected ObjectName mbeanName;
	protected MBeanServerConnection mbeanServerConnection;

	private final String urlTemplate;
	private final String objectName;
	
	private JMXConnector jmxc;
	
	public JMXAPI(String urlTemplate, String objectName, String host, int port) {
		this.urlTemplate = urlTemplate;
		this.host = host;
		this.port = port;
		this.objectName = objectName;
	}
	
	/**
	 * Connect to the mbeanServerConnection using the URL built from the template, host and port
	 * @return		true if the method executed OK
	 * @throws JMXConnectionException
	 */
	public boolean connect() throws JMXConnectionException {
		try {
			String urlString = urlTemplate.replace(HOST, host);
			urlString = urlString.replace(PORT, String.valueOf(port));
			logger.log(Level.DEBUG, "Connect to " + urlString);
			
			JMXServiceURL url = new JMXServiceURL(urlString);
			jmxc = JMXConnectorFactory.connect( url, null );
			mbeanServerConnection = jmxc.getMBeanServerConnection();
		} catch( Exception e ) {
			// The cause is not kept. The message is only "host:port".
			throw new JMXConnectionException( host + ":" + port );
		}
		
		try {
			mbeanName = new ObjectName( objectName );
			
			// attempt to retrieve the mbean info to verify that it is present.
			// a missing instance is only logged; any other problem is thrown
			logger.log(Level.DEBUG, "Check mbean: " + mbeanName.toString());
			// This call only checks that the MBean exists. A missing instance is logged and
			// connect() still returns true, so the failure shows up on the first invoke or
			// attribute call.
			mbeanServerConnection.getMBeanInfo( mbeanName );
			
		} catch( InstanceNotFoundException infe ) {
			logger.log(Level.DEBUG, "Unable to find instance of " + mbeanName.toString());
		} catch( Exception e ) {
			logger.log(Level.ERROR, e, "Exception getting mbean info");
			throw new JMXConnectionException( host + ":" + port );
		}
		
		logger.log(Level.DEBUG, "Connected OK to: " + mbeanName.toString());
		return true;
	}

	protected <R> R executeMethod(Class<R> returnType, String method, Object... parms) throws RemoteActionFailedException {
		
		// Work out the method signature so it can be invoked - this is a 
		// list of the class names of the parms that are passed to the method 
		String[] types = new String[ parms.length ];

		// Each signature entry is the runtime class of an argument, e.g. "java.lang.Integer" for
		// an Integer. A null argument throws NullPointerException here, before any remote call.
		int idx = 0;
		for( Object p : parms ) {
			Class<? extends Object> cl = p.getClass();
			String typeName = cl.getName();
			types[ idx++ ] = typeName;
		}

		Object result;
		try {
			result = mbeanServerConnection.invoke( mbeanName, method, parms, types );
		} catch (Exception e) {
			
			logger.log(Level.ERROR, e, "Exception invoking method: " + method + " on mbean " + mbeanName);
			throw new RemoteActionFailedException( method, e );
		} 
		// A result of another type throws an unchecked ClassCastException, not
		// RemoteActionFailedException. A null result is returned as null.
		R ret = returnType.cast(result);
		return ret;
	}

	protected Object executeMethod(String method, Object... parms) throws RemoteActionFailedException {
		
		// Work out the method signature so it can be invoked - this is a 
		// list of the class names of the parms that are passed to the method 
		String[] types = new String[ parms.length ];

		int idx = 0;
		for( Object p : parms ) {
			Class<? extends Object> cl = p.getClass();
			String typeName = cl.getName();
			types[ idx++ ] = typeName;
		}

		try {
			return mbeanServerConnection.invoke( mbeanName, method, parms, types );
		} catch (Exception e) {
			
			logger.log(Level.ERROR, e, "Exception invoking method: " + method + " on mbean " + mbeanName);
			throw new RemoteActionFailedException( method, e );
		} 
	}

	protected <R> R getAttributeValue(Class<R> returnType, String key) throws RemoteActionFailedException {
		Object result;
		try {
			result = mbeanServerConnection.getAttribute( mbeanName, key );
		} catch (Exception e) {
			logger.log(Level.ERROR, e, "Exception getting value of attribute: " + key + "from mbean " + mbeanName);
			throw new RemoteActionFailedException( key, e );
		}
		// Same cast rule: a mismatched type throws ClassCastException and null passes through.
		R ret = returnType.cast(result);
		return ret;
	}

	protected void setAttributeValue(String key, Object value) throws RemoteActionFailedException {
		try {
			Attribute attr = new Attribute( key, value );
			mbeanServerConnection.setAttribute( mbeanName, attr );
		} catch (Exception e) {
			logger.log(Level.ERROR, e, "Exception setting attribute value: " + key + " on mbean " + mbeanName);
			throw new RemoteActionFailedException( key, e );
		} 
	}
	
	/**
	 * Can be called before connect() or more than once. The fields are cleared even if close
	 * fails.
	 */
	public void disconnect() {
		try {
			if( jmxc != null )
				jmxc.close();
		} catch( IOException e ) {
			logger.log(Level.ERROR, "Failed to close JMX connection: " + e.getMessage());
		}
		jmxc = null;
		mbeanServerConnection = null;
		mbeanName = null;
		
	}

	public String getValue(String key) throws RemoteActionFailedException {
		// The attribute must be a String on the remote side, or the cast fails.
		String value = getAttributeValue(String.class, key);
		return value;
	}
	
	public void setValue(String key, String value) throws RemoteActionFailedException {
		setAttributeValue(key, value);
	}

}
