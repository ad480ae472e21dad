package com.talnoro.ghTester.jdbc;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A bootstrapping factory for obtaining instances of {@link DataSourceFactory} that deal with deferred loading
 * of the target server classes. Full access to any of the extra managaement libraries is provided only when needed.
 * Any references to the deferred-inclusion classes and components should be made through this class.
 */
public class DataSourceBootstrap {

	private final static Logger log = Logger.getLogger(DataSourceBootstrap.class.getName()); 
	
	/**
	 * The client class is probed first so that a missing library becomes a logged exception with
	 * setup advice, not a class loading failure inside the factory.
	 */
	public static DataSourceFactory getFactory () throws Exception {
		try {
			Class.forName("com.ibm.websphere.management.AdminClient");
		} catch (Throwable t) {
			String message = "Unable to load the WebSphere client libraries. Please launch Library Manager " +
				"and configure WebSphere Application Server.";
			log.log(Level.SEVERE, message, t);
			throw new Exception (message, t);
		}
		
		// The factory is loaded by name, so this class has no compile-time link to the
		// server-specific classes.
		Class<?> c = Class.forName("com.talnoro.ghTester.jdbc.websphere.WebSphereDataSourceFactory");
		return (DataSourceFactory)c.newInstance();
	}
}
