/*
 * Configures one test adapter from an XML element, checks it, then connects it and keeps it
 * running. The constructor sets defaults and init(Element) overwrites them from the element's
 * attributes and child elements, recording in configComplete whether every mandatory value is
 * present. start() depends on that result: it builds an RQMConnection, an AdapterDescriptor, a
 * Processor and an Adapter from the fields, retries the connection until it succeeds, registers,
 * and hands off to the Adapter. reconnect() later replaces the adapter field from a background
 * thread and runs start() again, so init must have run before either method.
 */
package com.talnoro.ghtester.rqm.execution.adapter.internal;

import com.talnoro.ghtester.rqm.common.ConnectionStatus;
import com.talnoro.ghtester.rqm.common.RQMConnection;
import com.talnoro.ghtester.rqm.common.RQMConnection.AuthType;
import com.talnoro.ghtester.rqm.common.RQMServiceException;
import com.talnoro.ghtester.rqm.execution.adapter.framework.AdapterDescriptor;
import com.talnoro.ghtester.rqm.execution.adapter.framework.BaseAdapter;
import com.talnoro.utils.StringUtils;
import com.talnoro.ghtester.rqm.execution.password.InvalidPasswordException;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.ghtester.rqm.execution.password.UnknownAlgorithmException;
import com.talnoro.utils.systemproperties.InstallLocation;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Element;

/**
 * Integration Tester RQM adapter, configured from an XML element.
 */
public class RQMAdapter implements BaseAdapter.Reconnector {

    private static final Logger LOGGER 				= Logger.getLogger( RQMAdapter.class.getName() );

    public static final String RQM_CONFIG_ELEMENT_NAME  = "rqm";
    /**
     * Each recognised child element carries its setting in this attribute, e.g. <url
     * value="..."/>; a child without it yields a null value.
     */
    public static final String RQM_VALUE_ATTRIBUTE      = "value";

    /**
     * Child element names from here to the SSL keystore password are what init looks for; the
     * first eleven are matched ignoring case, the last four exactly.
     */
    public static final String RQM_CONFIG_USERNAME        = "username";
    public static final String RQM_CONFIG_PASSWORD        = "password";
    public static final String RQM_CONFIG_URL             = "url";
    public static final String RQM_CONFIG_RQMPROJECT      = "rqmProject";
    public static final String RQM_CONFIG_GHTPROJECTBASE  = "ghtProjectBaseLocation";

    public static final String RQM_ADAPTER_ID                   = "rqmAdapterId";
    public static final String RQM_ADAPTER_NAME                 = "rqmAdapterName";
    public static final String RQM_ADAPTER_DESCRIPTION          = "rqmAdapterDescription";

    public static final String RQM_POLL_INTERVAL                = "rqmPollInterval";

    public static final String RQM_INTERACTIVE_TIMEOUT_INTERVAL = "idleTimeout";
    public static final String RQM_INTERACTIVE_DISABLE          = "keepProjectOpen";
    public static final String RQM_KERBEROS_CONFIG_PATH         = "kerberosConfigPath";
    public static final String RQM_SMARTCARD_ALIAS              = "smartcardAlias";
    public static final String RQM_SSL_KEYSTORE_PATH            = "sslCertKeystorePath";
    public static final String RQM_SSL_KEYSTORE_PASSWORD        = "sslCertKeystorePassword";

    /**
     * These attributes are read from the configuration element itself rather than from its
     * children.
     */
    public static final String ENABLED_ATTRIBUTE                = "enabled";
    public static final String KERBEROS_ATTRIBUTE               = "kerberos";
    public static final String AUTHENTICATION_TYPE_ATTRIBUTE    = "authType";
    public static final String FALSE_ATTRIBUTE                  = "false";
    public static final String DEBUG_ATTRIBUTE                  = "httpDebug";

    public static final String DEFAULT_ADAPTER_NAME         = "Integration Tester";

    /**
     * Used when no rqmPollInterval child is given or its value does not parse; passed unchanged to
     * the AdapterDescriptor.
     */
    public static final int DEFAULT_POLL_INTERVAL           = 5;
    /**
     * Used when no idleTimeout child is given or its value does not parse; passed unchanged to the
     * Processor.
     */
    public static final int DEFAULT_TIMEOUT_INTERVAL        = 60;
    public static final String TYPE                         = "com.talnoro.ghTester.rqm.execution.web.type";
    private static final String DEFAULT_DESCRIPTION         = "Integration Tester Adapter";

    /**
     * These four are null until start() builds them, so stop() finds adapter null on an adapter
     * that is disabled or was never started.
     */
    private Adapter adapter;
    private Processor processor;
    private RQMConnection details;
    private AdapterDescriptor adapterInfo;

    /**
     * Set only by init's validation pass; it stays false if init returned early for a null or
     * disabled element.
     */
    private boolean configComplete;
    /**
     * Package-private; only an enabled attribute of "true" (any case) makes start() do anything.
     */
    boolean enabled;

    /**
     * Canonical path of the launcher, or null if looking it up threw.
     */
    private String runTestsLocation;
    private String ghtProjectBaseLocation;
    private String serverUrl;
    private String rqmProjectAlias;
    private String username;
    /**
     * After init this holds the decrypted form when Password could decode the configured value,
     * otherwise the value exactly as configured.
     */
    private String password;
    private int rqmPollInterval;
    private int rqmTimeoutInterval;
    private String rqmAdapterName;
    private String rqmAdapterDescription;
    private String rqmAdapterId;

    private boolean httpDebug;
    /**
     * Set only by keepProjectOpen="false"; start() passes the negation to the Processor.
     */
    private boolean disableInteractiveRunTests;

    private boolean useKerberos;						// what method of authentication to use
    private String kerberosConfigPath;

    /**
     * Decides which credential checks init performs and is passed to RQMConnection.
     */
    private AuthType authType;
    private String smartCardAlias;
    private String sslCertificatePath;
    private String sslCertificatePassword;

    //	Constructor
    public RQMAdapter() {
        // Defaults leave the adapter disabled with BASIC authentication, so an element missing
        // every optional setting still has usable intervals and names.
        enabled = false;
        serverUrl = null;
        rqmProjectAlias = null;
        username = null;
        password = null;
        ghtProjectBaseLocation = null;
        rqmPollInterval = DEFAULT_POLL_INTERVAL;
        rqmTimeoutInterval = DEFAULT_TIMEOUT_INTERVAL;
        rqmAdapterName = DEFAULT_ADAPTER_NAME;
        rqmAdapterDescription = DEFAULT_DESCRIPTION;
        rqmAdapterId = null;
        httpDebug = false;

        disableInteractiveRunTests = false;

        // Default to using basic HTTP authentication
        useKerberos = false;
        kerberosConfigPath = null;

        authType = AuthType.BASIC;
        smartCardAlias = null;
        sslCertificatePath = null;
        sslCertificatePassword = null;
    }

    /**
     * Reads the element in a fixed order: enabled flag, authType, launcher path, kerberos,
     * httpDebug, then child elements, then the mandatory-value checks. The order matters because
     * the kerberos step reads both the raw authType attribute and the parsed authType.
     */
    public void init( Element configuration ) {

        //Read in the configurations out of the XML - if its were not null
        if(configuration == null) {

            LOGGER.log(Level.SEVERE, "Null configuration element configuration cannot be processed.");
            return;
        }

        // Note default is disabled, unless enabled via XML
        String enabledString = configuration.getAttributeValue( ENABLED_ATTRIBUTE );
        // Anything other than "true", ignoring case, parses to false.
        if( enabledString != null ) {
            enabled = Boolean.parseBoolean( enabledString );
        }

        // Returning here skips validation, so configComplete stays false; start() checks enabled
        // first and does nothing.
        if( enabled == false ) {
            return;
        }

        //Read in the configurations out of the XML
        String authTypeString = configuration.getAttributeValue( AUTHENTICATION_TYPE_ATTRIBUTE );
        if( authTypeString != null ) {
            // Trimming and upper-casing lets " kerberos " match KERBEROS; an unknown name keeps
            // the current authType, BASIC on a fresh instance.
            authTypeString = authTypeString.trim().toUpperCase();
            try {
                authType = AuthType.valueOf( authTypeString );
            } catch( IllegalArgumentException iae ) {
                LOGGER.log(Level.WARNING, "Invalid authType value: [" + authTypeString + "]. Valid values are BASIC|KERBEROS|SMARTCARD|SSLCERT. " +
                        "Using BASIC authentication.");
            }
        }
        
        // work out which run tests executable to use
        try {
        	// On failure runTestsLocation stays null, and the later blank check marks the
        	// configuration incomplete.
        	runTestsLocation = InstallLocation.getRunTestsLauncherExecutable().getCanonicalPath();
        } catch( Exception e) {
        	LOGGER.log(Level.SEVERE, "Unable to determine RunTests location due to exception: " + e);
        }

        // Optional attribute to enable Kerberos.
        // If the value of kerberos is not present in the configuration, will default to true based on authType
        String kerberosString = configuration.getAttributeValue( KERBEROS_ATTRIBUTE );
        if(kerberosString != null) {

            // With a kerberos attribute and no authType attribute, authType becomes KERBEROS
            // whatever the boolean, so kerberos="true" gives useKerberos true and kerberos="false"
            // gives useKerberos false; an explicit authType is never overridden here.
            useKerberos = Boolean.parseBoolean( kerberosString );
            if( authTypeString == null ) {

                // Kerberos has been specified via kerberos boolean attribute only - auth type implied
                authType = AuthType.KERBEROS;
            }
        } else if (authType == AuthType.KERBEROS){

            // authType="KERBEROS" alone is enough to turn on useKerberos.
            useKerberos = true;
        }
        
        // Optional attribute to turn on HTTP debugging
        String debugString = configuration.getAttributeValue(DEBUG_ATTRIBUTE );
        // Reset before parsing so a repeated init without the attribute does not keep an earlier
        // true.
        httpDebug = false;
        if (debugString != null){
        	
        	httpDebug = Boolean.parseBoolean (debugString);
        }

        // Read in the attributes
        List<Element> configElements = configuration.getChildren();
        // Children are applied in document order, so a repeated setting keeps the last one seen.
        if (configElements != null && configElements.size() > 0){

            // for each attribute
            for (Element configElement : configElements){

                String name = configElement.getName();
                // Null when the child has no value attribute; most branches store that null, which
                // the mandatory checks below then treat as blank.
                String value = configElement.getAttributeValue( RQM_VALUE_ATTRIBUTE );

                if (RQM_CONFIG_USERNAME.equalsIgnoreCase( name )){

                    username = value;
                } else if (RQM_CONFIG_PASSWORD.equalsIgnoreCase( name )){

                    password = value;
                } else if (RQM_CONFIG_URL.equalsIgnoreCase( name )){

                    serverUrl = value;
                } else if (RQM_CONFIG_RQMPROJECT.equalsIgnoreCase( name )){

                    rqmProjectAlias = value;
                } else if (RQM_CONFIG_GHTPROJECTBASE.equalsIgnoreCase( name )){

                    ghtProjectBaseLocation = value;
                } else if (RQM_ADAPTER_ID.equalsIgnoreCase( name )){

                    rqmAdapterId = value;
                } else if (RQM_ADAPTER_NAME.equalsIgnoreCase( name )){

                    rqmAdapterName = value;
                } else if (RQM_ADAPTER_DESCRIPTION.equalsIgnoreCase( name )){

                    rqmAdapterDescription = value;
                } else if (RQM_POLL_INTERVAL.equalsIgnoreCase( name )){

                    try{

                        // A value such as "abc" or a missing attribute (null) throws
                        // NumberFormatException, leaving the previous interval in place and
                        // logging it.
                        int i = Integer.parseInt( value );
                        rqmPollInterval = i;
                    }catch (NumberFormatException e){

                        LOGGER.log(Level.WARNING, "Supplied poll interval is not a valid number (" + value +
                                ") using default instead (" + rqmPollInterval + ")");
                    }
                } else if(RQM_INTERACTIVE_DISABLE.equalsIgnoreCase(name)) {

                    // Note absence of setting is treated as default behaviour - i.e. enabled
                    if(value != null && "false".equalsIgnoreCase(value)) {
                        // Only the literal "false" changes anything; keepProjectOpen="true" or any
                        // other value leaves helper reuse on.
                        disableInteractiveRunTests = true;
                    }
                } else if (RQM_INTERACTIVE_TIMEOUT_INTERVAL.equalsIgnoreCase( name )){

                    try{

                        int i = Integer.parseInt( value );
                        rqmTimeoutInterval = i;
                    }catch (NumberFormatException e){

                        LOGGER.log(Level.WARNING, "Supplied timeout interval is not a valid number (" + value +
                                ") using default instead (" + rqmTimeoutInterval + ")");
                    }
                } else if(RQM_KERBEROS_CONFIG_PATH.equals(name)) {

                    // An empty value is stored as null, so RQMConnection never receives an empty
                    // Kerberos config path.
                    kerberosConfigPath = StringUtils.isEmptyOrNull(value) ? null : value;
                } else if(RQM_SMARTCARD_ALIAS.equals(name)) {

                    smartCardAlias = value;
                } else if(RQM_SSL_KEYSTORE_PATH.equals(name)) {

                    sslCertificatePath = value;
                } else if(RQM_SSL_KEYSTORE_PASSWORD.equals(name)) {

                    sslCertificatePassword = value;
                } else {
                    // unrecognized option
                    LOGGER.log(Level.WARNING, "unknown RQM configuration option " + name + " ignored.");
                }
            }
        }

        // Examine the configuration values to make sure all the mandatory ones do exist
        configComplete = true;

        // Every check runs even after one fails, so a single log shows every missing value.
        if( org.apache.commons.lang.StringUtils.isBlank( serverUrl ) ){
            LOGGER.log(Level.SEVERE, "url not supplied.");
            configComplete = false;
        }

        if( org.apache.commons.lang.StringUtils.isBlank( rqmProjectAlias ) ){
            LOGGER.log(Level.SEVERE, "project not supplied.");
            configComplete = false;
        }

        // Blank here means the launcher lookup above failed, since no child element sets this
        // field.
        if( org.apache.commons.lang.StringUtils.isBlank( runTestsLocation ) ){
            LOGGER.log(Level.SEVERE, "run tests location not supplied.");
            configComplete = false;
        }

        if( org.apache.commons.lang.StringUtils.isBlank( rqmAdapterId ) ){
            LOGGER.log(Level.SEVERE, "unique adapter id has not been supplied.");
            configComplete = false;
        }

        if( org.apache.commons.lang.StringUtils.isBlank( ghtProjectBaseLocation ) ){

            LOGGER.log(Level.SEVERE, "Integration Tester base project location not supplied.");
            configComplete = false;
        } else {

            // make sure this is an absolute path
            File f = new File(ghtProjectBaseLocation);

            // A relative path such as "projects" is turned into an absolute path against the
            // working directory, but only if it exists.
            if( f.exists() ) {
                ghtProjectBaseLocation = f.getAbsolutePath();
            } else {
                LOGGER.log(Level.SEVERE, "Integration Tester base project location does not exist: " + f.getAbsolutePath());
                configComplete = false;
            }
        }

        // KERBEROS adds no checks beyond the common ones above; the same goes for any other type
        // that reaches default.
        switch(authType) {
            case BASIC:
                if( org.apache.commons.lang.StringUtils.isBlank( username ) ){
                    LOGGER.log(Level.SEVERE, "username not supplied.");
                    configComplete = false;
                }

                if( org.apache.commons.lang.StringUtils.isBlank( password ) ){
                    LOGGER.log(Level.SEVERE, "password not supplied.");
                    configComplete = false;
                } else {
                    try {
                        // If the value is decoded it replaces the stored password;
                        // UnknownAlgorithmException means it is kept as written, while
                        // InvalidPasswordException marks the configuration incomplete.
                        Password pass = new Password(password);
                        password = pass.getPassword();

                    } catch (UnknownAlgorithmException e) {
                        // do nothing as the password does not need to be decrypted
                    } catch( InvalidPasswordException e ) {
                        LOGGER.log(Level.SEVERE, "Supplied password cannot be decrypted.");
                        configComplete = false;
                    }
                }
                break;

            case SMARTCARD:
                if(org.apache.commons.lang.StringUtils.isBlank(smartCardAlias)) {
                    LOGGER.log(Level.SEVERE, "The smartCardAlias must be defined if authType is set to SMARTCARD.");
                    configComplete = false;
                }

                break;

            case SSLCERT:
                if(org.apache.commons.lang.StringUtils.isBlank(sslCertificatePath)) {
                    LOGGER.log(Level.SEVERE, "The sslCertificatePath must be defined if authType is set to SSLCERT.");
                    configComplete = false;
                } else {
                    File f = new File(sslCertificatePath);

                    if(!f.exists()) {
                        LOGGER.log(Level.SEVERE, "The sslCertificatePath does not exist: "+ f.getAbsolutePath());
                        configComplete = false;
                    }
                }

                // Although logged as a warning, a missing keystore password still marks the
                // configuration incomplete and stops start().
                if(org.apache.commons.lang.StringUtils.isBlank(sslCertificatePassword)) {
                    LOGGER.log(Level.WARNING, "The sslCertificatePassword is not defined.");
                    configComplete = false;
                } else {
                    try {
                        Password pass = new Password(sslCertificatePassword);
                        sslCertificatePassword = pass.getPassword();
                    } catch (UnknownAlgorithmException e) {
                        // do nothing as the password does not need to be decrypted
                    } catch( InvalidPasswordException e ) {
                        LOGGER.log(Level.SEVERE, "Supplied password cannot be decrypted.");
                        configComplete = false;
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Blocks the calling thread until the connection succeeds, then registers and starts the
     * Adapter; incomplete configuration or a failed registration ends the JVM with
     * System.exit(-1).
     */
    public void start() throws InterruptedException {

        if( enabled ){
            if( configComplete ){

                //No trailing slash
                if( serverUrl.contains( "/jazz/" ) && !serverUrl.endsWith( "/jazz/" )){
                    try {
                        URI uri = new URI( serverUrl );
                        serverUrl = uri.resolve( "/jazz/" ).toString();
                    } catch( URISyntaxException e ) {
                        LOGGER.log(Level.SEVERE, "Failed to convert Server URL: " + serverUrl + ", rqm adapter cannot run." );
                        System.exit(-1);
                    }
                }

                // circular dependency ahoy...
                details = new RQMConnection(serverUrl, username, password,
                		rqmProjectAlias, useKerberos, kerberosConfigPath,
                		authType, smartCardAlias,
                		sslCertificatePath, sslCertificatePassword);

                // The descriptor carries the id, name, fixed TYPE, description, poll interval and
                // HTTP debug flag chosen in init.
                adapterInfo = new AdapterDescriptor(rqmAdapterId, rqmAdapterName, TYPE,
                        rqmAdapterDescription, rqmPollInterval, httpDebug);

                // keepProjectOpen="false" turns reuse of helpers off; otherwise it is on.
                boolean reuseHelpers = !disableInteractiveRunTests;
                processor = new Processor(runTestsLocation, ghtProjectBaseLocation, reuseHelpers, rqmTimeoutInterval);

                // Passing this as the Reconnector lets the Adapter call reconnect() on this
                // instance.
                adapter = new Adapter(details, adapterInfo, processor, this);

                LOGGER.info("Attempting to connect to: " + serverUrl);

                // The first test runs immediately; after each failure the next test runs without
                // delay and the 10 second sleep follows it, so an outage keeps this thread looping
                // indefinitely.
                ConnectionStatus status = adapter.testConnection();
                while( status.isOk() == false ){

                    LOGGER.severe("Unable to connect: " + status.getReason());

                    // loop around until we reconnect
                    LOGGER.info("Testing connection");
                    status = adapter.testConnection();

                    Thread.sleep( 10000 );
                }

                LOGGER.info ("Connected ok.");

                // once we have run the test for connection, then register adapter with RQM
                boolean registered = false;
                // registered becomes true only if register() returns; on RQMServiceException the
                // process exits before reaching the check below.
                try {
                    adapter.register();
                    registered = true;
                } catch (RQMServiceException e) {

                    // registration failure is always a fatal error
                    String message = e.getMessage();
                    // getMessage() can be null, in which case toString() gives at least the
                    // exception class for the log.
                    if( message == null ) {

                        message = e.toString();
                    }

                    LOGGER.severe("Unable to start RQM adapter: " + message);
                    System.exit(-1);
                }

                if( registered ) {

                    // The service is taken from the adapter only after a successful register(),
                    // and the Processor gets it before the adapter starts working.
                    processor.setRQMService(adapter.getRQMService());

                    // now hand off to the adapter to start working
                    adapter.start();

                }
            }else{
                LOGGER.severe("Unable to start RQM adapter due to incomplete / incorrect configuration, exiting...");
                // A missing mandatory value is fatal for the whole process, not just this adapter.
                System.exit(-1);
            }
        }

    }

    /**
     * Returns at once; the work runs on a daemon thread so it cannot keep the JVM alive on its
     * own.
     */
    @Override
    public void reconnect(){

        LOGGER.info("Attempting to reconnect...");
        Thread t = new Thread(new Runnable(){
            @Override
            public void run() {

                try{

                    // A fresh Adapter built from the same connection, descriptor and processor is
                    // used only to probe the connection, overwriting the field that stop() reads.
                    adapter = new Adapter(details, adapterInfo, processor, RQMAdapter.this);
                    ConnectionStatus status = adapter.testConnection();
                    while( status.isOk() == false ){

                        // loop around until we reconnect
                        LOGGER.info("Testing connection");
                        status = adapter.testConnection();

                        Thread.sleep( 10000 );
                    }

                    // Once the probe succeeds the probe adapter is stopped, and after a 2 second
                    // pause start() builds everything anew, registers and starts a new adapter.
                    adapter.stop();
                    Thread.sleep( 2000 );

                    start();

                }catch(Exception e){
                    // Any failure, including interruption of the sleeps, is only logged, and no
                    // further reconnect is attempted from here.
                    LOGGER.log(Level.SEVERE, null, e);
                }
            }
        } );

        t.setName("reconnect background thread");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Stops whichever Adapter is currently in the field, which may be one installed by the
     * reconnect thread.
     */
    public void stop() throws Exception{
        // disabled or never started adapters have nothing to stop
        if( adapter != null ) {
            adapter.stop();
        }
    }

    /**
     * Meaningful only after init; false before init or when init returned early.
     */
    public boolean isConfigComplete(){
        return configComplete;
    }

    protected String getUsername() {
        return username;
    }

    /**
     * Returns the decrypted value if init could decode the configured password.
     */
    protected final String getPassword() {
        return password;
    }

    protected final String getServerUrl() {
        return serverUrl;
    }

    protected final String getProjectAlias(){
        return rqmProjectAlias;
    }

    protected final String getRunTestsLocation(){
        return runTestsLocation;
    }

    protected final String getGhtProjectBaseLocation(){
        return ghtProjectBaseLocation;
    }

    protected final int getRqmPollInterval(){
        return rqmPollInterval;
    }

    protected boolean isUseKerberos() {
        return useKerberos;
    }

    protected final String getRqmAdapterName(){
        return rqmAdapterName;
    }

    protected String getKerberosConfigPath() {
        return kerberosConfigPath;
    }

    protected AuthType getAuthType() {
        return authType;
    }

    protected String getSmartCardAlias() {
        return smartCardAlias;
    }

    protected String getSslCertificatePath() {
        return sslCertificatePath;
    }

    protected String getSslCertificatePassword() {
        return sslCertificatePassword;
    }

}
