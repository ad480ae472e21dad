package com.talnoro.ghTester.jdbc;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * A helper class that can be used to change the configuration of an
 * application server in order to provide simulation for its JDBC databases.
 */
public class DBSimulationConfigurationHelper {

    /** The name of this class. */
    private static final String CLASS = DBSimulationConfigurationHelper.class.getName();

    /** The log. */
    private static final Logger log = Logger.getLogger(CLASS);

    /** The JDBC provider name */
    public static final String PROVIDER_NAME = "Green Hat JDBC Provider";

    /** The connector to the IBM MBean server. */
    private final JMXConnector connector;

    private final String hostname;

    /** The connection to the IBM configuration service. */
    private final MBeanServerConnection beanServerConnection;

    /** The session. */
    private Object session;

    /** The configuration handle. */
    private final ObjectName config;

    /** Creates the daemon threads used to connect with a timeout. */
    private static final ThreadFactory DAEMON_THREAD_FACTORY = new DaemonThreadFactory();

    /**
     * Constructs a DBSimulationConfigurationHelper.
     *
     * @param hostname
     *           the host name
     * @param port
     *           the port
     *
     * @throws Exception
     *            on error
     */
    public DBSimulationConfigurationHelper(String hostname, int port) throws Exception {

        log.entering(CLASS, "<init>");

        this.hostname = hostname;

        // 1) Load the WebSphere client libraries.
        try {
            // Loading this class first turns a missing client library into a clear message before
            // any connect attempt. Throwable is caught because a missing dependency can surface as
            // an Error such as NoClassDefFoundError.
            Class.forName("com.ibm.websphere.management.remote.iiop.ClientProvider");
        } catch (Throwable t) {
            String message = "Unable to load the WebSphere client libraries. "
                + "Please launch Library Manager and configure WebSphere Application Server.";
            log.log(Level.SEVERE, message, t);
            throw new Exception(message, t);
        }

        // 2) Connect to the JMX server.

        // The connector is looked up through JNDI, so the naming service URL is passed
        // in the environment; both URLs use the given host and port.
        String connectionURI = "service:jmx:iiop://" + hostname + ":" + port + "/jndi/JMXConnector";
        String namingURI = "corbaloc:iiop:" + hostname + ":" + port + "/WsnAdminNameService";
        Map<String, Object> env =  new HashMap<String, Object>();
        env.put("java.naming.provider.url", namingURI);
        JMXServiceURL url = new JMXServiceURL(connectionURI);

        // Waits up to 10 seconds, so a hung connect fails with SocketTimeoutException instead of
        // blocking construction.
        connector = X_connectWithTimeout(url, env, 10, TimeUnit.SECONDS);
        beanServerConnection = connector.getMBeanServerConnection();
        log.info("Successfully connected: " + beanServerConnection);

        // 3) Creating the session is done in setupSession()

        // 4) Get a handle to the WebSphere configuration mbean
        ObjectName configQuery = new ObjectName("WebSphere:type=ConfigService,*");
        // The pattern matches any ConfigService bean. If several are registered, the one used is
        // whichever the set's iterator yields first, and that order is not defined.
        Set<ObjectName> configNames = beanServerConnection.queryNames(configQuery, null);
        // Every invoke method targets this bean, so construction cannot go on without it.
        if (configNames.isEmpty()) {
            String message = "Failed to locate WebSphere configuration mbean";
            Exception e = new Exception(message);
            log.throwing(CLASS, "<init>", e);
            throw e;
        }

        config = configNames.iterator().next();

        log.exiting(CLASS, "<init>", this);
    }

    /**
     * Connects on a worker thread and waits at most the given time. Returns the connector, or
     * throws SocketTimeoutException on timeout, InterruptedIOException if interrupted, or the
     * connect failure itself.
     */
    private static JMXConnector X_connectWithTimeout(final JMXServiceURL url,
                                              Map<String,?> env,
                                              long timeout,
                                              TimeUnit unit)
            throws IOException {

        // Custom mailbox collection point.
        final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);

        // A single daemon thread performs the connect.
        ExecutorService executor =
            Executors.newSingleThreadExecutor(DAEMON_THREAD_FACTORY);
        // With capacity one, exactly one of the worker's result or the caller's filler gets the
        // slot. The worker posts either the connector or the Throwable it hit.
        executor.submit(new Runnable() {
                public void run() {
                    try {
                        JMXConnector connector = JMXConnectorFactory.connect(url, env);
                        // If the caller has already given up, the mailbox holds the filler, so
                        // this offer fails and the late connector is closed here instead of being
                        // left open.
                        if (!mailbox.offer(connector))
                            connector.close();
                    } catch (Throwable t) {
                        // Any failure, Errors included, is handed to the waiting caller and
                        // rethrown there.
                        mailbox.offer(t);
                    }
                }
            });

        Object result;
        try {
            result = mailbox.poll(timeout, unit);
            // On timeout a filler is offered, so a connector that arrives later is rejected and
            // closed by the worker. If that offer fails, the worker posted just after the poll,
            // and its result is taken instead of reporting a timeout.
            if (result == null) {
                // Fill the mailbox so that a late connector is closed by the worker.
                if (!mailbox.offer("")) result = mailbox.take();
            }
        } catch (InterruptedException e) {
            // Interruption while waiting is reported as InterruptedIOException so the method keeps
            // its IOException contract; the InterruptedException is kept as the cause.
            throw initCause(new InterruptedIOException(e.getMessage()), e);
        } finally {
            // shutdown does not interrupt the worker. A connect still in progress keeps running on
            // its daemon thread, which cannot keep the JVM alive.
            executor.shutdown();
        }

        // Result is still null only when the filler was accepted, which means a real timeout.
        if (result == null)
            throw new SocketTimeoutException("Connect timed out: " + url);
        if (result instanceof JMXConnector)
            return (JMXConnector) result;
        // Rethrows the worker's failure with its own type when it is an IOException or unchecked.
        // Any other checked Throwable is wrapped in an IOException to fit the declared contract.
        try {
            throw (Throwable) result;
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            // In principle this can't happen but we wrap it anyway
            throw new IOException(e.toString(), e);
        }
    }

    /**
     * Generic so the caller can throw the result with its own static type. The wrapper must not
     * already have a cause, or initCause throws IllegalStateException.
     */
    private static <T extends Throwable> T initCause(T wrapper, Throwable wrapped) {
        wrapper.initCause(wrapped);
        return wrapper;
    }

    /**
     * Clean up managed resources.
     */
    public void disconnect() {

        log.entering(CLASS, "disconnect");

        // A close failure is only logged, so disconnect never throws.
        try {
            if(connector != null){
                connector.close();
            }
        } catch (IOException e) {
            log.log(Level.WARNING, "Caught exception when closing JMX connection", e);
        }

        log.exiting(CLASS, "disconnect");
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Sets up a session to the config mbean and stores it locally.
     * @throws Exception
     *      if anything goes wrong
     * @return the new Session
     */
    Object setupSession() throws Exception {

        // Every invoke method passes the session field, which is null until this runs, so call
        // this first. Each call replaces the stored session with a new one.
        log.entering(CLASS, "setupSession");

        try {

            // Loaded by name so this class compiles without the WebSphere jars. A missing class or
            // failed instantiation becomes one Exception carrying the setup message.
            Class<?> sessionClass = Class.forName("com.ibm.websphere.management.Session");
            session = sessionClass.newInstance();

        } catch (Exception e) {

            String message =
                "Failed to setup WebSphere configuration session. "
                + "Check that you have installed the WebSphere jars into Green Hat Library Manager";
            Exception exception = new Exception(message, e);
            log.throwing(CLASS, "setupSession", exception);
            throw exception;
        }

        log.exiting(CLASS, "setupSession");
        return session;
    }

    /**
     * Add a new data source property to a configuration object.
     *
     * @param propertySet
     *            the property set
     * @param name
     *            the name
     * @param value
     *            the value
     * @throws Exception
     *              on error
     */
    void addDataSourceProperty(ObjectName propertySet, String name, Object value)
            throws Exception {

        log.entering(CLASS, "addDataSourceProperty");

        // Only Integer values are typed java.lang.Integer; every other type, Long and Boolean
        // included, is declared java.lang.String. The value is always sent in string form, so null
        // becomes the text "null".
        String type = value instanceof Integer ? "java.lang.Integer" : "java.lang.String";

        AttributeList newAttrList = new AttributeList();
        newAttrList.add(new Attribute("name", name));
        newAttrList.add(new Attribute("value", String.valueOf(value)));
        newAttrList.add(new Attribute("type", type));
        newAttrList.add(new Attribute("required", true));

        // Always creates a new entry without looking for one of the same name;
        // setDataSourceProperty is the variant that updates.
        invokeCreateConfigData(propertySet,
                               "resourceProperties",
                               "J2EEResourceProperty",
                               newAttrList);

        log.exiting(CLASS, "addDataSourceProperty");
    }


    /**
     * Set a data source property on a configuration object, adding it if it does not exist.
     *
     * @param propertySet
     *            the property set
     * @param name
     *            the name
     * @param value
     *            the value
     * @throws Exception
     *              on error
     */
    void setDataSourceProperty(ObjectName propertySet, String name, Object value)
            throws Exception {

        log.entering(CLASS, "setDataSourceProperty");

        // Same typing and string conversion rule as addDataSourceProperty.
        String type = value instanceof Integer ? "java.lang.Integer" : "java.lang.String";

        AttributeList newAttrList = new AttributeList();
        newAttrList.add(new Attribute("name", name));
        newAttrList.add(new Attribute("value", String.valueOf(value)));
        newAttrList.add(new Attribute("type", type));
        newAttrList.add(new Attribute("required", true));

        // 1. Iterate across the properties attached to this data source.
        ObjectName[] attributes = invokeResolve(propertySet,
                                                "J2EEResourceProperty");
        boolean found = false;
        // Every property with a matching name is updated, not only the first, and the same
        // attribute list is reused for each.
        for (ObjectName attribute : attributes) {
            String attrname = (String) invokeGetAttribute(attribute, "name");

            // name must not be null. A property with no name never matches.
            if (name.equals(attrname)) {

                found = true;
                // Modify the data source property.
                invokeSetAttributes(attribute, newAttrList);
            }
        }

        // 2. Create the attribute if we have not found it.
        if (!found) {

            // Add the data source property
            invokeCreateConfigData(propertySet,
                                   "resourceProperties",
                                   "J2EEResourceProperty",
                                   newAttrList);
        }

        log.exiting(CLASS, "setDataSourceProperty");
    }

    /**
     * Returns the properties of this data source.
     * @param dataSource
     *          the data source to interrogate
     * @return A collection of attribute list. Each attribute lists describes
     * a single property
     * @throws Exception
     *          on error
     */
    List<AttributeList> getDataSourceProperties(ObjectName dataSource) throws Exception {

        log.entering(CLASS, "getDataSourceProperties");

        // The data source must have at least one property set; with none, taking the first throws
        // ArrayIndexOutOfBoundsException.
        ObjectName[] propertySets =
            invokeResolve(dataSource, "J2EEResourcePropertySet");

        // Only the first property set is used.
        ObjectName propertySet = propertySets[0];

        // The unchecked cast relies on the config service returning a list of AttributeList, one
        // per property.
        @SuppressWarnings("unchecked")
        List<AttributeList> attributes =
            (List<AttributeList>) invokeGetAttribute(propertySet, "resourceProperties");

        log.exiting(CLASS, "getDataSourceProperties", attributes);
        return attributes;
    }

    /**
     * Return the value of the property on the given data source.
     *
     * @param dataSource
     *          the data source to interogate
     * @param names
     *          the names of the properties to retrieve
     *
     * @return the value of the requested properties. This will be in the same order as
     * the the names specified. If a value does not exist (or is null) then a null value will be
     * returned in the associted location in the array
     * @throws Exception
     *          on error
     */
    Object[] getDataSourceProperties(ObjectName dataSource, String ...names) throws Exception {

        log.entering(CLASS, "getDataSourceProperty");

        // Slots start as null and stay null for names that have no matching property.
        Object[] result = new Object[names.length];
        List<AttributeList> attributes = getDataSourceProperties(dataSource);

        // Example: for names ("a", "b") where only b is defined, with value "x", the result is
        // {null, "x"}.
        for (int index = 0; index < names.length; index++) {

            String name = names[index];

            // The first property list whose name attribute matches wins; later ones with the same
            // name are ignored.
            for (AttributeList list : attributes) {
                // See if the name is a match
                boolean found = false;
                for (Attribute a : list.asList()) {
                    if("name".equals(a.getName())) {
                        // The requested name must not be null, or equals throws
                        // NullPointerException.
                        if(name.equals(a.getValue())) {
                            found = true;
                            break;
                        }
                    }
                }
                if(!found)
                {
                    continue;
                }

                // Find the associated value.
                for (Attribute a : list.asList()) {
                    if("value".equals(a.getName())) {
                        result[index] = a.getValue();
                        break;
                    }
                }
                // Stops at the first matching property even if it had no value attribute; the slot
                // then stays null.
                break;
            }
        }

        log.exiting(CLASS, "getDataSourceProperty", result);
        return result;
    }

    /**
     * Generate a JNDI name for the data source that does not clash with any other data source
     *
     * @param realJNDIName
     *            the base from which to generate the name.
     * @param dataSources
     *            the data sources to consider
     * @return the generated name
     * @throws Exception
     *             on error
     */
    String generateJNDIName(String realJNDIName, ObjectName [] dataSources) throws Exception {
        // Requests exactly one name, so index 0 always exists.
        return generateJNDINames(realJNDIName, dataSources, 1)[0];
    }

    /**
     * Generate JNDI names for data sources that do not clash with any other data source
     *
     * @param realJNDIName
     *            the base from which to generate the name.
     * @param dataSources
     *            the data sources to consider
     * @param count
     *            the number of names to generate
     * @return the generated names
     * @throws Exception
     *             on error
     */
    String[] generateJNDINames(
            String realJNDIName,
            ObjectName [] dataSources,
            int count)

            throws Exception {

        log.entering(CLASS, "generateJNDIName");

        String[] result = new String[count];
        // The counter is shared across all requested names, so each suffix is tried once and the
        // results are distinct from each other.
        int nameCounter = 0;

        for(int thisName = 0; thisName < count; thisName++) {

            // 1. Find another name that is not aready in use.
            String candidate;
            // Example: base "jdbc/db" with "jdbc/db0" already in use and count 2 gives
            // {"jdbc/db1", "jdbc/db2"}. Each probe makes one remote call per data source scanned.
            // Count 0 gives an empty array; a negative count throws NegativeArraySizeException.
            do {
                candidate = realJNDIName + (nameCounter++);
            } while (findDataSource(candidate, dataSources) != null);

            result[thisName] = candidate;
        }


        log.exiting(CLASS, "generateJNDIName", result);
        return result;
    }

    /**
     * Returns the object name of the first data source with the name that equals the JNDI name.
     * If the the data source cannot be located, or if it is not a Green Hat data source when one
     * is expected, or is one when it is not expected, an exception will be thrown.
     *
     * @param jndiName
     *          the JNDI nane to find (must not be null).
     *
     * @param dataSources
     *          the set of data sources to scan
     *
     * @param mustBeGreenhat
     *          if true then the data source *must* be a Green Hat data source, otherwise it
     *          must not be one
     *
     * @return The object name of the first data source with the name that equals the JNDI name.
     *
     * @throws Exception if the data source cannot be located or is of the wrong kind.
     */
    ObjectName locateAndCheckDataSource(
            String jndiName,
            ObjectName [] dataSources,
            boolean mustBeGreenhat)
        throws Exception {
        log.entering(CLASS, "locateAndCheckDataSource", jndiName);

        ObjectName result = findDataSource(jndiName, dataSources);

        // Was it found?
        if(result == null) {
            String message =  MessageFormat.format(
                "Failed to locate data source with JNDI name {0}", jndiName);
            Exception e = new Exception(message);
            log.throwing(CLASS, "locateAndCheckDataSource", e);
            throw e;
        }

        // Get reference to the provider and its class name.
        ObjectName provider =
            (ObjectName) invokeGetAttribute(result, "provider");
        String className =
            (String) invokeGetAttribute(provider,
                                        "implementationClassName");
        // A provider class name that is null or outside com.greenhat counts as a regular data
        // source.
        if(className != null && className.startsWith("com.greenhat")) {

            // Found a Green Hat data source.
            if(!mustBeGreenhat) {
                String message = MessageFormat.format(
                    "The JNDI name must not locate a Green Hat data source. JNDI name {0}", jndiName);
                Exception e = new Exception(message);
                log.throwing(CLASS, "locateAndCheckDataSource", e);
                throw e;
            }
        } else {
            // Found a regular data source
            if(mustBeGreenhat) {
                String message = MessageFormat.format(
                    "The JNDI name must locate a Green Hat data source. JNDI name {0}", jndiName);
                Exception e = new Exception(message);
                log.throwing(CLASS, "locateAndCheckDataSource", e);
                throw e;
            }
        }
        log.exiting(CLASS, "locateAndCheckDataSource", result);

        return result;
    }

    /**
     * Finds a data source with a matching JNDI name
     *
     * @param jndiName
     *          the JNDI nane to find (must not be null)
     *
     * @param dataSources
     *          the set of data sources to scan
     *
     * @return The object name of the first data source with the name qual to the jndi name. Null if
     * the data source could not be found.
     *
     * @throws an exception if there is a an error retriving the data
     */
    ObjectName findDataSource(
            String jndiName,
            ObjectName [] dataSources)
        throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {
        log.entering(CLASS, "findDataSource", jndiName);

        // 1. Iterate over the data sources to find a jndiName that matches the one we have.
        ObjectName result = null;
        // Scans in array order and returns the first match; an empty array gives null. Each entry
        // costs one remote getAttribute call.
        for (ObjectName name : dataSources) {

            String jndi = (String) invokeGetAttribute(name, "jndiName");

            // Calling equals on the argument skips data sources without a JNDI name, but requires
            // jndiName to be non-null.
            if (jndiName.equals(jndi)) {
                result = name;
                break;
            }
        }

        log.exiting(CLASS, "findDataSource", result);

        return result;
    }

    /**
     * Return a list of all of the matching configuration objects.
     * @param name
     *            the type of object to match
     * @return the list of configuration objects
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    ObjectName[] invokeResolve(String name)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeResolve");

        // The signature strings must match the remote operation's parameter types exactly, or the
        // server cannot select the operation.
        ObjectName[] result =
                (ObjectName[]) beanServerConnection.invoke(config,
                                       "resolve",
                                       new Object[] {session, name},
                                       new String[] {"com.ibm.websphere.management.Session", "java.lang.String"});

        log.exiting(CLASS, "invokeResolve");
        return result;
    }

    /**
     * Return a list of all of the matching configuration objects.
     *
     * @param scope
     *            the scope to search within
     * @param name
     *            the type of object to match
     * @return the list of configuration objects
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    ObjectName[] invokeResolve(ObjectName scope,
                               String name)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeResolve");

        // Same resolve operation, restricted to objects within the given scope.
        ObjectName[] result =
                (ObjectName[]) beanServerConnection.invoke(config,
                                       "resolve",
                                       new Object[] {session, scope, name },
                                       new String[] {"com.ibm.websphere.management.Session", "javax.management.ObjectName", "java.lang.String"});

        log.exiting(CLASS, "invokeResolve");
        return result;
    }

    /**
     * Update the attributes of the specified configuration object.
     *
     * @param scope
     *            the object to modify
     * @param attributes
     *            the properties name value pairs (included in the attribute list as name value pairs.
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    void invokeSetAttributes(ObjectName scope,
            AttributeList attributes) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeSetAttributes");

            beanServerConnection.invoke(config,
                "setAttributes",
                new Object[] {session, scope, attributes },
                new String[] {"com.ibm.websphere.management.Session", "javax.management.ObjectName", "javax.management.AttributeList"}
            );

        log.exiting(CLASS, "invokeSetAttributes");
    }

    /**
     * Get an attribute of the given configuration object.
     *
     * @param parent
     *              the configuration object to retrieve the attribute from
     *
     * @param attribute
     *              the name of the attribute to retrieve
     *
     * @return the requested data
     *
     * @throws InstanceNotFoundException
     *              on error.
     * @throws IOException
     *              on error.
     * @throws ReflectionException
     *              on error.
     * @throws MBeanException
     *              on error.
     */
    Object invokeGetAttribute(ObjectName parent, String attribute)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeGetAttribute");

        Object result =
            beanServerConnection.invoke(config,
                                    "getAttribute",
                                    new Object[] {session, parent, attribute },
                                    new String[] {"com.ibm.websphere.management.Session",
                                            "javax.management.ObjectName",
                                            "java.lang.String"});
        log.exiting(CLASS, "invokeGetAttribute");
        return result;
    }

    /**
     * Queries the configuration service, returning the known templates.
     *
     * @param typeName
     *              the type of interest
     *
     * @return the names of the values of interest.
     *
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    ObjectName[] invokeQueryTemplates(String typeName)
            throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeQueryTemplates");
        ObjectName[] result =
            (ObjectName[]) beanServerConnection.invoke(config,
                                        "queryTemplates",
                                        new Object[] {session, typeName },
                                        new String[] {"com.ibm.websphere.management.Session", "java.lang.String"});
        log.exiting(CLASS, "invokeQueryTemplates");
        return result;
    }

    /**
     * Create a configuration object from a template.
     *
     * @param parent
     *           the parent of the new object.
     * @param attrName
     *           the name of the new value
     * @param attributes
     *           the parameters attached to the object being created
     * @param template
     *           the template from which to create the object
     *
     * @return the created config object
     *
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    ObjectName invokeCreateConfigDataByTemplate(
            ObjectName parent,
            String attrName,
            AttributeList attributes,
            ObjectName template)
        throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeCreateConfigDataByTemplate");

        ObjectName result = (ObjectName) beanServerConnection.invoke(config,
            "createConfigDataByTemplate",
            new Object[] {session, parent, attrName, attributes, template },
            new String[] {"com.ibm.websphere.management.Session", "javax.management.ObjectName", "java.lang.String", "javax.management.AttributeList", "javax.management.ObjectName"});

        log.exiting(CLASS, "invokeCreateConfigDataByTemplate");
        return result;
    }

    /**
     * Create a configuration object.
     *
     * @param parent
     *           the parent of the new object.
     * @param attribute
     *           the name of the attribute to be modified
     * @param type
     *           the data type of the new object
     * @param attributes
     *           the parameters attached to the object being created
     *
     * @throws InstanceNotFoundException
     *             on error.
     * @throws IOException
     *             on error.
     * @throws ReflectionException
     *             on error.
     * @throws MBeanException
     *             on error.
     */
    void invokeCreateConfigData(ObjectName parent,
                                String attribute,
                                String type,
                                AttributeList attributes)
        throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeCreateConfigData");

        beanServerConnection.invoke(config,
            "createConfigData",
            new Object[] {session, parent, attribute, type, attributes },
            new String[] {"com.ibm.websphere.management.Session", "javax.management.ObjectName", "java.lang.String", "java.lang.String", "javax.management.AttributeList"});

        log.exiting(CLASS, "invokeCreateConfigData");
    }

    /**
     * Delete a configuration object.
     *
     * @param target
     *              the object to be deleted
     *
     * @throws InstanceNotFoundException
     *              on error.
     * @throws IOException
     *              on error.
     * @throws ReflectionException
     *              on error.
     * @throws MBeanException
     *              on error.
     */
    void invokeDeleteConfigData(ObjectName target)
        throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "invokeDeleteConfigData");

        beanServerConnection.invoke(config,
            "deleteConfigData",
            new Object[] {session, target },
            new String[] {"com.ibm.websphere.management.Session", "javax.management.ObjectName"});

        log.exiting(CLASS, "invokeDeleteConfigData");
    }

    /**
     * Discard the current session.
     *
     * @throws InstanceNotFoundException
     *          on error.
     * @throws IOException
     *          on error.
     * @throws ReflectionException
     *          on error.
     * @throws MBeanException
     *          on error.
     *
     */
    void invokeDiscard()
        throws InstanceNotFoundException, MBeanException, ReflectionException,
        IOException {

        log.entering(CLASS, "invokeDiscard");

        beanServerConnection.invoke(config,
            "discard",
            new Object[] {session },
            new String[] {"com.ibm.websphere.management.Session"});

        log.exiting(CLASS, "invokeDiscard");
    }

    /**
     * Save the current session.
     *
     * @throws InstanceNotFoundException
     *          on error.
     * @throws IOException
     *          on error.
     * @throws ReflectionException
     *          on error.
     * @throws MBeanException
     *          on error.
     */
    void invokeSave()
        throws InstanceNotFoundException, MBeanException, ReflectionException,
        IOException {

        log.entering(CLASS, "invokeSave");

        // The primitive name "boolean" in the signature selects the operation; the autoboxed false
        // is unboxed to match it.
        beanServerConnection.invoke(config,
            "save",
            new Object[] {session, false },
            new String[] {"com.ibm.websphere.management.Session", "boolean"});

        log.exiting(CLASS, "invokeSave");
    }

    void describeType(String typeName) throws InstanceNotFoundException, MBeanException, ReflectionException, IOException {

        log.entering(CLASS, "describeType");
        // These meta-info calls take no session, unlike the other config service calls. Output
        // goes to standard output, not the log.
        AttributeList attrs =
            (AttributeList) beanServerConnection.invoke(config,
                                            "getAttributesMetaInfo",
                                            new Object[] {typeName },
                                            new String[] {"java.lang.String"});
        for (Attribute a : attrs.asList()) {
            System.out.println("Attribute: " + a.getName() + " (" + a.getValue() + ")");
        }

        attrs =
            (AttributeList) beanServerConnection.invoke(config,
                                            "getRelationshipsMetaInfo",
                                            new Object[] {typeName },
                                            new String[] {"java.lang.String"});
        for (Attribute a : attrs.asList()) {
            System.out.println("Relationship: " + a.getName() + " (" + a.getValue() + ")");
        }

        log.exiting(CLASS, "describeType");
    }

    /**
     * Best effort: any failure is logged at INFO and never thrown, and nothing happens if no
     * DataSourceCfgHelper bean is registered. The result is only logged, not returned.
     */
    void testConnection(ObjectName dataSource) {

        try {

            ObjectName query = new ObjectName("WebSphere:type=DataSourceCfgHelper,*");
            Set<ObjectName> helpers = beanServerConnection.queryNames(query, null);
            if(!helpers.isEmpty()) {
                ObjectName helper = helpers.iterator().next();

                // The config id comes from a key property of the object name; it is null if that
                // key is absent.
                String dsResource = dataSource.getKeyProperty("_Websphere_Config_Data_Id");

                Integer result =
                    (Integer) beanServerConnection.invoke(helper,
                                                          "testConnection",
                                                          new Object[] {dsResource },
                                                          new String[] {"java.lang.String"});
                log.info("Test connection result: " + result);
            }

        } catch (Exception e) {
            log.log(Level.INFO, "Test connection failed with exception", e);
        }

    }

    /**
     * Returns daemon threads.
     */
    private static class DaemonThreadFactory implements ThreadFactory {

        /**
         * Keeps the default factory's naming and priority and only marks the thread daemon, so a
         * stuck connect cannot keep the JVM running.
         */
        public Thread newThread(Runnable r) {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setDaemon(true);
            return t;
        }
    }
}
