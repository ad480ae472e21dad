/*
 * Connects to a WebSphere admin server over SOAP and exposes its configuration service for reading
 * and changing JDBC data sources and their resource properties. The constructor turns a property
 * map into connection settings and connects on a daemon thread with a 10 second limit. The invoke
 * methods forward to ConfigServiceProxy and pass the shared session field to every call;
 * setupSession sets that field, and invokeDiscard or disconnect clears it. The higher-level
 * methods build on those wrappers: they create or update resource properties, look up property
 * values and generate JNDI names that no existing data source uses.
 */
package com.talnoro.ghTester.jdbc.websphere;

import com.talnoro.utils.StringUtils;
import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.management.exception.ConfigServiceException;
import com.ibm.websphere.management.exception.ConnectorException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * A helper to connect to and make changes in WebSphere via its
 * Java management API.
 */
@SuppressWarnings("restriction")
public class WebSphereConfigurationHelper
{
  private static final String                 CLASS = WebSphereConfigurationHelper.class.getName();
  private static final Logger                  log   = Logger.getLogger(CLASS);

  /**
   * The name of the JDBC provider.
   */
  public static final String                   PROVIDER_NAME = "Green Hat JDBC Provider";

  private final AdminClient client;
  private final String      hostname;
  /**
   * Shared by every invoke method; null until setupSession runs and set back to null by
   * invokeDiscard.
   */
  private Session           session;
  private final ConfigServiceProxy config;

  public WebSphereConfigurationHelper(final String hostname, final int port, final Map<String, String> properties)
    throws Exception
  {
    log.entering(CLASS, "<init>");

    this.hostname = hostname;
    final Properties props = new Properties();

    props.setProperty( "host", hostname);
    props.setProperty( "port", Integer.toString(port));
    props.setProperty( "type", "SOAP");
    props.setProperty( "cacheDisabled", "false");

    // A password is only read when a non-blank user is given, so a password without a user is
    // ignored.
    final String user = properties.get("USER");
    if (!StringUtils.isBlankOrNull(user)) {
    	props.setProperty("username", user);

	    final String password = properties.get("PASSWORD");
	    if (!StringUtils.isBlankOrNull(password)) {
	    	props.setProperty("password", password);
	    }
    }

    final String trustStore = properties.get("TRUST_STORE");
    // A non-blank trust store turns security on; a key store alone adds its path but leaves
    // securityEnabled unset.
    if (!StringUtils.isBlankOrNull(trustStore)) {
    	props.setProperty("securityEnabled", "true");
    	props.setProperty("javax.net.ssl.trustStore", trustStore);
		final String trustStorePass = properties.get("TRUST_STORE_PASSWORD");
		if (!StringUtils.isBlankOrNull(trustStorePass)) {
			props.setProperty("javax.net.ssl.trustStorePassword", trustStorePass);
	    }
    }

		final String keyStore = properties.get("KEY_STORE");

		if (!StringUtils.isBlankOrNull(keyStore)) {
			props.setProperty("javax.net.ssl.keyStore", keyStore);
			final String keyStorePass = properties.get("KEY_STORE_PASSWORD");

			if (!StringUtils.isBlankOrNull(keyStorePass)) {
				props.setProperty("javax.net.ssl.keyStorePassword", keyStorePass);
			}
		}

    // Blocks for at most 10 seconds; a hung connect ends in SocketTimeoutException and a failed
    // one in the exception it threw.
    client = X_connectWithTimeout(props, 10, TimeUnit.SECONDS);
    log.info("Successfully connected: " + client);

    config = new ConfigServiceProxy(client);

    log.exiting(CLASS, "<init>", this);
  }

	/**
	 * Connect the client, but time-out if it takes too long.
	 * 
	 * @see AdminClientFactory#createAdminClient(Properties)
	 */
	private static AdminClient X_connectWithTimeout(final Properties props, final long timeout, final TimeUnit unit) throws IOException {
		// Capacity 1, so the slot ends up holding exactly one of the client, the failure, or the
		// timeout marker, whichever arrives first.
		final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);

		// The worker is a daemon thread, so a connect that never returns does not keep the JVM
		// alive.
		ExecutorService executor = Executors.newSingleThreadExecutor(DAEMON_THREAD_FACTORY);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					AdminClient client = AdminClientFactory.createAdminClient(props);
					mailbox.offer(client);
				} catch (Throwable t) {
					mailbox.offer(t);
				}
			}
		});
		Object result;
		try {
			result = mailbox.poll(timeout, unit);
			// On timeout the empty-string marker fills the slot so a late client or error is
			// dropped by the worker's failed offer; if the offer fails, the worker filled the slot
			// between poll and offer, so that result is taken instead.
			if (result == null && !mailbox.offer("")) {
				result = mailbox.take();
			}
		} catch (InterruptedException e) {
			throw initCause(new InterruptedIOException(e.getMessage()), e);
		} finally {
			// Shutdown does not interrupt a worker that is still connecting; it only stops new
			// tasks.
			executor.shutdown();
		}
		// Still null only when the marker went in, meaning the timeout won.
		if (result == null) {
			throw new SocketTimeoutException("Connect timed out");
		}
		if (result instanceof AdminClient) {
			return (AdminClient) result;
		}
		// IOException, RuntimeException and Error are rethrown as they are; any other checked
		// throwable is wrapped in an IOException so the method keeps its IOException signature.
		try {
			throw (Throwable) result;
		} catch (IOException e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (Error e) {
			throw e;
		} catch (Throwable e) {
			throw new IOException(e.toString(), e);
		}
	}

	/**
	 * Returns the wrapper so the cause can be attached and the exception thrown in one expression.
	 */
	private static <T extends Throwable> T initCause(T wrapper, Throwable wrapped) {
		wrapper.initCause(wrapped);
		return wrapper;
	}

  public void disconnect() throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "disconnect");
    // Only discards an open session's unsaved changes.
    if (session != null) {
      invokeDiscard();
    }
    log.exiting(CLASS, "disconnect");
  }

  public String getHostname()
  {
    return hostname;
  }

  Object setupSession() throws Exception
  {
    log.entering(CLASS, "setupSession");
    // Replaces any current session without discarding it first.
    session = new Session();
    log.exiting(CLASS, "setupSession");
    return session;
  }

  void addDataSourceProperty(final ObjectName propertySet, final String name, final Object value) throws Exception
  {
    log.entering(CLASS, "addDataSourceProperty");
    // Integer values are typed java.lang.Integer and everything else java.lang.String, while the
    // value is always stored as its string form, e.g. 50000 becomes value "50000" with type
    // java.lang.Integer.
    final String type = value instanceof Integer ? "java.lang.Integer" : "java.lang.String";

    AttributeList newAttrList = new AttributeList();
    newAttrList.add(new Attribute("name", name));
    newAttrList.add(new Attribute("value", String.valueOf(value)));
    newAttrList.add(new Attribute("type", type));
    newAttrList.add(new Attribute("required", Boolean.valueOf(true)));
    invokeCreateConfigData(propertySet, "resourceProperties", "J2EEResourceProperty", newAttrList);

    log.exiting(CLASS, "addDataSourceProperty");
  }

  void setDataSourceProperties(final ObjectName propertySet, final Map<String, Object> properties) throws Exception
  {
    log.entering(CLASS, "setDataSourceProperty");

    // Pass one updates existing J2EEResourceProperty entries in place; pass two creates whatever
    // names were left in the map.
    for (final ObjectName attribute : invokeResolve(propertySet, "J2EEResourceProperty")) {
      // Stops scanning early once every requested name has been consumed.
      if (properties.isEmpty()) {
        break;
      }

      final String attrname = attribute.getKeyProperty("_Websphere_Config_Data_Display_Name");
      // Removes the entry from the caller's map, which is changed by this call; names left
      // afterwards were not found among the existing properties.
      final Object newValue = properties.remove(attrname);

      // An entry whose value is null is removed here but neither updated nor created.
      if (newValue != null) {
        final String type = newValue instanceof Integer ? "java.lang.Integer" : "java.lang.String";
        AttributeList newAttrList = new AttributeList();
        newAttrList.add(new Attribute("name", attrname));
        newAttrList.add(new Attribute("value", String.valueOf(newValue)));
        newAttrList.add(new Attribute("type", type));
        newAttrList.add(new Attribute("required", Boolean.valueOf(true)));
        invokeSetAttributes(attribute, newAttrList);
      }
    }

    // Each leftover entry becomes a new required property; null values are skipped.
    for (final Map.Entry<String, Object> entry : properties.entrySet()) {
      final Object newValue = entry.getValue();

      if (newValue != null) {
        final String type = newValue instanceof Integer ? "java.lang.Integer" : "java.lang.String";
        AttributeList newAttrList = new AttributeList();
        newAttrList.add(new Attribute("name", entry.getKey()));
        newAttrList.add(new Attribute("value", String.valueOf(newValue)));
        newAttrList.add(new Attribute("type", type));
        newAttrList.add(new Attribute("required", Boolean.valueOf(true)));
        invokeCreateConfigData(propertySet, "resourceProperties", "J2EEResourceProperty", newAttrList);
      }
    }
    log.exiting(CLASS, "setDataSourceProperty");
  }

  List<AttributeList> getDataSourceProperties(final ObjectName dataSource) throws Exception
  {
    log.entering(CLASS, "getDataSourceProperties");
    // Only the first property set is read; an empty resolve result makes index 0 throw
    // ArrayIndexOutOfBoundsException.
    ObjectName[] propertySets = invokeResolve(dataSource, "J2EEResourcePropertySet");
    ObjectName propertySet = propertySets[0];
    List<AttributeList> attributes = (List<AttributeList>) invokeGetAttribute(propertySet, "resourceProperties");
    log.exiting(CLASS, "getDataSourceProperties", attributes);
    return attributes;
  }

  Object[] getDataSourceProperties(final ObjectName dataSource, final String... names) throws Exception
  {
    log.entering(CLASS, "getDataSourceProperty");
    // Slots line up with names; a name with no matching property stays null, e.g. names ("a", "b")
    // with only b defined give [null, valueOfB].
    Object[] result = new Object[names.length];
    List<AttributeList> attributes = getDataSourceProperties(dataSource);
    for (int index = 0; index < names.length; index++) {
      final String name = names[index];
      // Each property is an AttributeList of name/value/type entries; the first list whose name
      // matches supplies the value and ends the search for that name.
      ATTRLISTS: for (AttributeList list : attributes) {
        boolean found = false;
        for (Attribute attr : list.asList()) {
          if ("name".equals(attr.getName()) && name.equals(attr.getValue())) {
            found = true;
            break;
          }
        }
        if (found) {
          for (Attribute attr : list.asList()) {
            if ("value".equals(attr.getName())) {
              result[index] = attr.getValue();
              break;
            }
          }
          break ATTRLISTS;
        }
      }
    }
    log.exiting(CLASS, "getDataSourceProperty", result);
    return result;
  }

  String generateJNDIName(final String realJNDIName, final ObjectName[] dataSources) throws Exception
  {
    // Resolves the data sources itself through generateJNDINames rather than reading the array
    // passed in.
    return generateJNDINames(realJNDIName, 1)[0];
  }

  String[] generateJNDINames(final String realJNDIName, final int count) throws Exception
  {
    log.entering(CLASS, "generateJNDIName");
    final ObjectName[] dataSources = invokeResolve("DataSource");
    final String[] jndiNames = findJNDINames(dataSources);

    final String[] result = new String[count];
    int nameCounter = 0;
    // Candidates are realJNDIName plus a counter starting at 0; on a clash the counter advances
    // and the scan restarts from index 0 (i = -1 before the loop increment). The counter is shared
    // across the loop, so names in one result differ from each other as well. Example: "jdbc/db"
    // with existing "jdbc/db0" and "jdbc/db2", count 2, gives "jdbc/db1" then "jdbc/db3".
    for (int thisName = 0; thisName < count; thisName++) {
      String candidate = realJNDIName + nameCounter++;
      for (int i = 0; i < jndiNames.length; i++) {
        if (jndiNames[i].equals(candidate)) {
          candidate = realJNDIName + nameCounter++;
          i = -1;
        }
      }
      result[thisName] = candidate;
    }

    log.exiting(CLASS, "generateJNDIName", result);
    return result;
  }

  String[] findJNDINames(final ObjectName[] dataSources) throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "findJNDINames");
    final String[] result = new String[dataSources.length];

    // Result order matches the dataSources array.
    for (int i = 0; i < dataSources.length; i++) {
      final String jndi = (String) invokeGetAttribute(dataSources[i], "jndiName");
      result[i] = jndi;
    }

    log.exiting(CLASS, "findJNDINames", result);
    return result;
  }

  /*
   * Methods to invoke config service commands on the proxy
   */

  ObjectName[] invokeResolve(String name) throws ConfigServiceException,
      ConnectorException
  {
    log.entering(CLASS, "invokeResolve");
    // Scope-free resolve: searches the whole configuration for objects of the given type.
    ObjectName[] result = config.resolve(session, name);
    log.exiting(CLASS, "invokeResolve");
    return result;
  }

  ObjectName[] invokeResolve(ObjectName scope, String name)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeResolve");
    // Limits the lookup to objects of the type found under scope.
    ObjectName[] result = config.resolve(session, scope, name);
    log.exiting(CLASS, "invokeResolve");
    return result;
  }

  void invokeSetAttributes(ObjectName scope, AttributeList attributes)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeSetAttributes");
    config.setAttributes(session, scope, attributes);
    log.exiting(CLASS, "invokeSetAttributes");
  }

  Object invokeGetAttribute(ObjectName parent, String attribute)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeGetAttribute");
    Object result = config.getAttribute(session, parent, attribute);
    log.exiting(CLASS, "invokeGetAttribute");
    return result;
  }

  Object[] invokeGetAttributes(ObjectName parent, String... attributeNames) throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeGetAttributes");
    // Values are copied in the order the service returns them; callers index the array by the
    // order of attributeNames.
    AttributeList result = config.getAttributes(session, parent, attributeNames, false);
    Object[] results = new Object[result.size()];
    for (int i = 0; i < results.length; i++) {
      Attribute attr = (Attribute) result.get(i);
      results[i] = attr.getValue();
    }
    log.exiting(CLASS, "invokeGetAttributes");
    return results;
  }

  ObjectName[] invokeQueryTemplates(String typeName)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeQueryTemplates");
    ObjectName[] result = config.queryTemplates(session, typeName);
    log.exiting(CLASS, "invokeQueryTemplates");
    return result;
  }

  ObjectName invokeCreateConfigDataByTemplate(ObjectName parent,
      String attrName, AttributeList attributes, ObjectName template)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeCreateConfigDataByTemplate");
    ObjectName result = config.createConfigDataByTemplate(session, parent,
        attrName, attributes, template);
    log.exiting(CLASS, "invokeCreateConfigDataByTemplate");
    return result;
  }

  void invokeCreateConfigData(ObjectName parent, String attribute, String type, AttributeList attributes)
      throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeCreateConfigData");
    config.createConfigData(session, parent, attribute, type, attributes);
    log.exiting(CLASS, "invokeCreateConfigData");
  }

  void invokeDeleteConfigData(final ObjectName target) throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeDeleteConfigData");
    // Runs within the current session, like the other invoke methods.
    config.deleteConfigData(session, target);
    log.exiting(CLASS, "invokeDeleteConfigData");
  }

  void invokeDiscard() throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeDiscard");
    // Drops unsaved changes; nulling the field afterwards keeps disconnect from discarding again.
    config.discard(session);
    session = null;
    log.exiting(CLASS, "invokeDiscard");
  }

  void invokeSave() throws ConfigServiceException, ConnectorException
  {
    log.entering(CLASS, "invokeSave");
    // The session stays set after saving, so later calls keep using it.
    config.save(session, false);
    log.exiting(CLASS, "invokeSave");
  }

	/**
	 * Call the WebSphere testConnection command on the DataSourceCfgHelper MBean.
	 */
	void testConnection(final ObjectName dataSource) {
		try {
	  	// The wildcard pattern may match several helper MBeans; only the first one returned is
	  	// used, and with none the test is skipped.
	  	ObjectName query = new ObjectName("WebSphere:type=DataSourceCfgHelper,*");
			Set<ObjectName> helpers = client.queryNames(query, null);
			if (!helpers.isEmpty()) {
				ObjectName helper = helpers.iterator().next();
				// The config data id of the data source is the string argument passed to
				// testConnection.
				String dsResource = dataSource.getKeyProperty("_Websphere_Config_Data_Id");
				Integer result = (Integer) client.invoke(helper, "testConnection", new Object[] { dsResource }, new String[] { "java.lang.String" });
				log.info("Test connection result: " + result);
			}
		}
		catch (Exception e) {
			// Failures are logged at INFO and swallowed, so callers never see an exception from
			// this method.
			log.log(Level.INFO, "Test connection failed with exception", e);
		}
	}

	private static final ThreadFactory DAEMON_THREAD_FACTORY = new DaemonThreadFactory();

	/**
	 * Wraps the default factory and marks each thread as a daemon for the connect worker.
	 */
	private static class DaemonThreadFactory implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = Executors.defaultThreadFactory().newThread(r);
			t.setDaemon(true);
			return t;
		}
	}

}
