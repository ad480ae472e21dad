/*
 * Adds database stubbing to a DB2 data source held by an application server, acting only through
 * the WebSphereConfigurationHelper passed in. gatherDatabaseStubConfiguration builds a
 * Configuration. That object reads the real data source's host, port and database, finds the
 * project's matching physical database resource for the stub URL, schema and credentials, and
 * picks a data source template from the same provider. Its enableDatabaseStubbing renames the real
 * data source, creates an auth alias and a simulation data source, and saves.
 * disableDatabaseStubbing deletes those objects and restores the JNDI name.
 */
package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.ghTester.Activator;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.environment.registry.EnvironmentRegistry;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolPhysicalHostTranslator;
import com.talnoro.ghTester.jdbc.DataSource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.registries.DbConnectionPoolRegistry;
import com.talnoro.jdbc.DbConnectionPool;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.Password;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.swing.JOptionPane;

import org.eclipse.core.runtime.IStatus;

/**
 * This {@link DataSource} implementation is able to deal with DB2 databases. It builds on top of the
 * basic {@link UserDataSource} to extend the database stubbing capabilities of the data source.
 */
public class DB2DataSource extends UserDataSource {

	private final static String CLASS = DB2DataSource.class.getName();
	private final static Logger log = Logger.getLogger(CLASS); 
	
	private static Pattern db2URLPattern = Pattern.compile("jdbc:db2://(.+):(\\d+)/(.+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Creates a new DB2 data source instance. This data source must represent a non-GH JDBC data source. Please
	 * see the {@link UserDataSource} constructor for more information
	 * @param dataSource
	 *			A reference to the server's underlying data source implementation class.
	 * @param name
	 *			The user-friendly name of the data source.
	 * @param jndiName
	 *			The JNDI name of this data source.
	 * @throws Exception 
	 */
	DB2DataSource (ObjectName dataSource, String name, String jndiName, WebSphereDataSourceProvider provider, WebSphereConfigurationHelper helper) throws Exception {
		super(dataSource, name, jndiName, provider, helper);
	}
	
	public Enabler gatherDatabaseStubConfiguration(Component parent, Project project, Object helper) {
		// The interface passes the helper as Object; this cast means only a
		// WebSphereConfigurationHelper is accepted.
		return gatherDatabaseStubConfiguration (parent, project, (WebSphereConfigurationHelper)helper);
	}
	
	private Enabler gatherDatabaseStubConfiguration (Component parent, Project project, WebSphereConfigurationHelper helper) {
		Configuration config = null;
		try {
			// All of the checks happen in the Configuration constructor, so a failed check
			// surfaces here as an exception.
			config = new Configuration(parent, project, helper);
		} catch (Exception e) {
			String details = e.getLocalizedMessage();
			// Some exceptions carry no message, so the exception's toString is used instead to
			// give the user something to read.
			if (StringUtils.isBlankOrNull(details)) {
				details = e.toString();
			}
			String message = MessageFormat.format("Caught exception while gathering configuration data. " +
					"See the following message for details:\n{0}", details);
			// Log the details for later use
			IStatus status = new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.talnoro.ghTester", message, e);
			// The error goes both to the plug-in log and to a modal dialog; afterwards config is
			// still null.
			Activator.getDefault().getLog().log(status);
			// Inform the user of the problem
			JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
		}
		
		// Returns null on any failure, which callers see the same way as a cancelled
		// configuration.
		return config;
	}
	
	public void disableDatabaseStubbing(Object helper) throws Exception {
		disableDatabaseStubbing((WebSphereConfigurationHelper)helper);
	}
	
	private void disableDatabaseStubbing (WebSphereConfigurationHelper helper) throws Exception {
		log.entering(CLASS, "resetJDBCStub");
	
		
			// Every change below goes through this session; the finally block discards it whether
			// or not the save ran.
			Object session = helper.setupSession ();
			try {
				
				// Delete the stub data source, its virtual data source, and the Auth alias
				helper.invokeDeleteConfigData(stubDataSource.getObjectName());
				UserDataSource virtualDataSource = stubDataSource.getVirtualDataSource();
				helper.invokeDeleteConfigData(virtualDataSource.getObjectName());
				
				// Rebuilds the alias name the same way enableDatabaseStubbing created it
				// ("GHAuth/" plus the virtual JNDI name). Only the first JAAS entry with that
				// alias is deleted.
				String authDataName = "GHAuth/" + virtualDataSource.getJNDIName();
				ObjectName[] authDataList = helper.invokeResolve("JAASAuthData");
				for (ObjectName authData : authDataList) {
					String name = (String)helper.invokeGetAttribute(authData, "alias");
					if (authDataName.equals(name)) {
						helper.invokeDeleteConfigData(authData);
						break;
					}
				}
				
				// Set the real data source's JNDI name back to whatever the stub data source had before
				// we tried to create the data source as a GH JDBC data source.
				UserDataSource realDataSource = stubDataSource.getRealDataSource();
				// The stub data source's JNDI name is put back onto the real data source, so
				// lookups by that name reach the real database again.
				AttributeList newAttrList = new AttributeList();
				newAttrList.add (new Attribute ("jndiName", stubDataSource.getJNDIName()));
				helper.invokeSetAttributes(realDataSource.getObjectName(), newAttrList);
				// The save comes after all deletes and the rename, so they are committed together.
				helper.invokeSave();
			} finally {
				// invokeDiscard runs only when setupSession returned a session.
				if (session != null) {
					log.log(Level.FINER, "Cleaning up session");
					helper.invokeDiscard();
				}
				
			}
	    log.exiting(CLASS, "resetJDBCStub");
	}
	/**
	 * Holds everything needed to enable stubbing. The constructor does all lookups and checks, so
	 * enableDatabaseStubbing only writes to the server.
	 */
	private class Configuration extends UserDataSourceEnabler implements Enabler {
		private final String realDatabaseURL;
		private final String stubDatabaseName;
		private final String stubDatabaseHost;
		private final String stubDatabasePort;
		private final String stubSchema;
			
		private final String stubURL;
		private final String stubUser;
		private final Password stubPassword;
				
		/**
		 * Not final because it is assigned inside the template search loop; the constructor throws
		 * if the loop leaves it null.
		 */
		private ObjectName db2Template;
		
		public Configuration (Component parent, Project project, WebSphereConfigurationHelper helper) throws Exception {
			super(parent, helper);

			EnvironmentRegistry reg = project.getEnvironmentRegistry();
			Environment env = reg.getEnvironment();
			String realDataBaseName;
			String realDataBaseHost;
			String realDataBasePort;
			
			Object[] values = (Object[])null;
			try {
				// The three values come back in the order asked for and are cast to String below.
				// Any failure is rethrown as one generic message.
				values = helper.getDataSourceProperties(dataSource, "databaseName", "serverName", "portNumber");
			} catch (Exception e) {
				String message = "Failed to load the data source details from the application server";
				throw new Exception (message);
			}
			
			realDataBaseName = (String)values[0];
			realDataBaseHost = (String)values[1];
			realDataBasePort = (String)values[2];
			
			// Loopback names are replaced using the helper's host name, so the URL names the
			// server's machine rather than "localhost".
			realDataBaseHost = getCanonicalName(realDataBaseHost, helper.getHostname());
			realDatabaseURL = "jdbc:db2://" + realDataBaseHost + ":" + realDataBasePort + "/" + realDataBaseName;
			
			// Now iterate the project resources, and look for one of type Database Resource
			IApplicationModel appModel = project.getApplicationModel();
			Collection<IApplicationItem> logicalDatabaseResources = appModel.getItemsOfType("infrastructure_component_resource");
			
			DbConnectionPoolParameters connectionParams = null;
			DatabaseConnectionPoolPhysicalHostTranslator translator = new DatabaseConnectionPoolPhysicalHostTranslator();
			// Walks the logical database resources of the current environment, skipping those with
			// no physical connection pool or no host. The first pool whose resolved URL, with its
			// host made canonical, equals realDatabaseURL (ignoring case) is used.
			for (IApplicationItem iApplicationItem : logicalDatabaseResources) {
				DbConnectionPoolRegistry r = project.getDbConnectionPoolRegistry(env.getId());
				DbConnectionPool connection = DomainModelUtils.getInstanceForLogical(r, iApplicationItem.getID(),env,appModel);
				if (connection == null) {
					continue;
				}
				
				DbConnectionPoolParameters parms = connection.getParameters();
				String option = parms.getResolvedURL();	// Jiggle the physical host
				String hostname = translator.getHost(parms);
				if (hostname == null) {
					continue;
				}
				
				// The host in the pool's URL is made canonical the same way as the real URL's
				// host, so "localhost" and the machine's full name compare as equal.
				String canonicalName = getCanonicalName(hostname, "localhost");
				option = option.replace(hostname, canonicalName);
				if (realDatabaseURL.equalsIgnoreCase(option)) {
					connectionParams = parms;
					break;
				}
			}
			
			// Without a matching physical resource there is no stub URL, schema or credentials to
			// use.
			if (connectionParams == null) {
				String message = "Please define both a logical and a physical database resource, where the physical " +
					"database uses database URL " + realDatabaseURL;
				throw new Exception(message);
			}
			stubURL = connectionParams.getStubUrl();
			stubSchema = connectionParams.getStubSchema();
			stubUser = connectionParams.getStubUser();
			stubPassword = connectionParams.getStubPassword();
			
			// matches() must cover the whole URL, so a stub URL for any database other than DB2 is
			// rejected here.
			Matcher m = db2URLPattern.matcher(stubURL);
			if (!m.matches()) {
				String message = "Ensure that the stub database URL references a DB2 database";
				throw new Exception(message);
			}
			
			// The port stays a string here and is parsed to an int only when the properties are
			// written.
			stubDatabaseHost = m.group(1);
			stubDatabasePort = m.group(2);
			stubDatabaseName = m.group(3);
			
			// Now locate an appropriate DB2 datasource to use as a template
			ObjectName realProvider = (ObjectName)helper.invokeGetAttribute(dataSource, "provider");
			String realProviderName = realProvider.getKeyProperty("_Websphere_Config_Data_Display_Name");
			
			// Picks the first data source template whose provider display name equals the real
			// data source's provider name, so the stub uses the same JDBC provider type.
			ObjectName[] templates = helper.invokeQueryTemplates("DataSource");
			for (ObjectName t : templates) {
				ObjectName templateProvider = (ObjectName)helper.invokeGetAttribute(t, "provider");
				if (templateProvider != null) {
					String name = templateProvider.getKeyProperty("_Websphere_Config_Data_Display_Name");
					if (realProviderName.equals(name)) {
						db2Template = t;
						break;
					}
				}
			}
			
			if (db2Template == null) {
				throw new Exception("Failed to locate an appropriate DB2 JDBC Data Source template");
			}
		}
		
		public void enableDatabaseStubbing() throws Exception {
			
	    	log.entering(CLASS, "enableDatabaseStubbing");
	    	
	    		Object session = helper.setupSession();
	    		try {
					    		
					// Two fresh JNDI names are generated: the first for the renamed real data
					// source and the second for the new simulation data source.
					String[] newNames = helper.generateJNDINames(jndiName, 2);
					String newRealJNDIName = newNames[0];
					String newVirtualJNDIName = newNames[1];
					
			        String realName = name;
			        
			        // GET the provider of the real data source
			        ObjectName realProvider = (ObjectName)helper.invokeGetAttribute(dataSource, "provider");
			        
					// RENAME the real data source
			        AttributeList newAttrList = new AttributeList();
			        // The original JNDI name is freed here; setupGHDataSource later uses it for
			        // the driver data source.
			        newAttrList.add (new Attribute ("jndiName", newRealJNDIName));
			        helper.invokeSetAttributes(dataSource, newAttrList);
			        
			        // CREATE the auth alias entry
			        String authDataName = "GHAuth/" + newVirtualJNDIName;
			        ObjectName[] securityList = helper.invokeResolve("Security");
			        // The alias is created under the first Security object that resolves.
			        ObjectName security = securityList[0];
			        
			        AttributeList authAliasAttrs = new AttributeList();
			        authAliasAttrs.add(new Attribute ("alias", authDataName));
			        authAliasAttrs.add(new Attribute ("userId", stubUser));
			        // The stub password comes from the project's physical database resource and is
			        // stored in the new JAAS alias.
			        authAliasAttrs.add(new Attribute ("password", stubPassword.getPassword()));
			        authAliasAttrs.add(new Attribute ("description", "Green Hat Authentication Alias for " + realName));

			        // new alias is created
			        helper.invokeCreateConfigData(security, "authDataEntries", "JAASAuthData", authAliasAttrs);
			        
			        // PREPARE the data source attributes
			        newAttrList = new AttributeList();
			        newAttrList.add (new Attribute ("name", "Green Hat JDBC Simulation Data Source for " + realName));
			        newAttrList.add (new Attribute ("jndiName", newVirtualJNDIName));
			        newAttrList.add (new Attribute ("description", "Data source which provides JDBC simulation capability for the IBM Rational Integration Tester database with connection URL " + realDatabaseURL));
			        
			        // CREATE the simulation data source and bind it to the new JAAS auth alias
			        {
			            // create the new data source
			            ObjectName stubDataSource = helper.invokeCreateConfigDataByTemplate(realProvider, "DataSource", newAttrList, db2Template);
			            

			            // find the property set of the new data source
			            ObjectName[] propertySets = helper.invokeResolve(stubDataSource, "J2EEResourcePropertySet");
			            // Only the first property set of the new data source receives the copied
			            // properties.
			            ObjectName propertySet = propertySets[0];

			            List<AttributeList> attributes = helper.getDataSourceProperties(dataSource);
			            
			            Map<String, Object> properties = new HashMap<String, Object>();
			            // Each entry is a list of attributes; the "name" and "value" attributes
			            // are taken out to form one property.
			            for (AttributeList list : attributes) {
			            	String name = null;
			            	Object value = null;
			            	for (Attribute attribute : list.asList()) {
			            		if ("name".equals(attribute.getName())) {
			            			name = (String)attribute.getValue();
			            		}
			            		if ("value".equals(attribute.getName())) {
			            			value = attribute.getValue();
			            		}
			            	}
			            	
			            	// Copies the real data source's custom properties but points host,
			            	// database, schema and port at the stub. For example, portNumber
			            	// "50001" becomes the integer 50001.
			            	if ("serverName".equals(name)) {
			            		value = stubDatabaseHost;
			            	} else if ("databaseName".equals(name)) {
			            		value = stubDatabaseName;	
			            	} else if ("currentSchema".equals(name)) {
			            		value = stubSchema;
			            	} else if ("portNumber".equals(name)) {
			            		value = Integer.parseInt(stubDatabasePort);
			            	}
			            	// Null or empty values are left out, so blank properties on the real
			            	// data source are not copied.
			            	if (value != null && !"".equals(value)) {
			            		properties.put(name, value);
			            	}
			            }
			            helper.setDataSourceProperties (propertySet, properties);
			               
			            newAttrList = new AttributeList();
			            // The same alias is used both for normal connections and for XA recovery
			            // on the stub data source.
			            newAttrList.add (new Attribute ("authDataAlias", authDataName));
			            newAttrList.add (new Attribute ("xaRecoveryAuthAlias", authDataName));
			            helper.invokeSetAttributes (stubDataSource, newAttrList);
			            
			            // Now bind the JAAS alias to the value inside the new data source
	                    newAttrList = new AttributeList();
	                    newAttrList.add (new Attribute ("authDataAlias", authDataName));
	                    // Creates a mapping module that also names the alias, so the new data
	                    // source uses these stub credentials.
	                    helper.invokeCreateConfigData(stubDataSource, "mapping", "MappingModule", newAttrList);

			        }
			        
			        // Now we can tweak the real data source back to its old jndi name so that it becomes the GH JDBC driver
			        ObjectName newDataSource = setupGHDataSource(realDatabaseURL, stubURL, newRealJNDIName, newVirtualJNDIName , helper);

			        // Saving comes before testConnection, so the data source being tested is the
			        // committed configuration.
			        helper.invokeSave();
					helper.testConnection(newDataSource);
			    } finally {
			    	// The session is discarded even when the save or the connection test throws.
			    	if (session != null) {
			    		log.log(Level.FINER, "Cleaning up session");
						helper.invokeDiscard();
					}
			    }
	    	log.exiting(CLASS, "enableDatabaseStubbing");
	    }	
	}
	
	private String getCanonicalName (String hostname, String localhost) {
		try {
			InetAddress address = InetAddress.getByName(hostname);
			if (address.isLoopbackAddress()) {
				address = InetAddress.getByName(localhost);
			}
			if (address.isLoopbackAddress()) {
				address = InetAddress.getLocalHost();
			}
			return address.getCanonicalHostName();
		} catch (UnknownHostException e) {
			log.log(Level.WARNING, "Failed to resolve hostname " + hostname);
		}
		return hostname;
	}
}
