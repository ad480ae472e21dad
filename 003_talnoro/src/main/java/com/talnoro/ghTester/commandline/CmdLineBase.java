package com.talnoro.ghTester.commandline;

import com.talnoro.common.Version;
import com.talnoro.common.commandline.HelpWriter;
import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.commandline.rqm.ParallelConsoleManager;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectWorkspace;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.server.ServerExecutionHelper;
import com.talnoro.licence.ContainerUtils;
import com.talnoro.utils.CommandLineArguments;
import com.talnoro.utils.DatabaseConnectionException;
import com.talnoro.utils.EphemeralPortRange;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.ZipUtils;
import com.greenhat.agent.processes.OSProcessIDFinder;
import com.greenhat.comms.api.MessageProcessingException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.greenhat.logging.jul.LogFileFormatter;
import com.ibm.greenhat.logging.jul.LoggingConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <code>CmdLineBase</code> is an abstract base (ICmdLine) implementation for
 * command line execution.
 */
public abstract class CmdLineBase implements ICmdLine
{
	private static final Logger logger = LoggerFactory.getLogger(CmdLineBase.class.getName());

	/* Command Line Arguments - Parameter fields */
	final static protected String TESTING_ARCHIVE_ARG			= "testArchive";
	final static public String PROJECT_ARG						= "project";
	final static protected String DOMAIN_ARG					= "domain";
	final static protected String SECURITY_TOKEN_ARG			= "securityToken";

	final static public String ENVIRONMENT_ARG					= "environment";
	final static public String SECRETS_ARG					    = "secrets";
	final static public String SOURCE_ENVIRONMENT_ARG			= "sourceEnvironment";

	final static public String OVERRIDE_SLOW_FAIL_ARG			= "overrideSlowFail";

	final static public String RUN_ARG							= "run";

	final static protected String PARAMETER_FILE_ARG			= "parameterFile";
	final static protected String INPUT_ARG						= "input";
	final static protected String OUTPUT_ARG					= "output";
	final static public String HISTORY_ARG					    = "history";

    /** LDAP <b>username</b> */
    final static protected String LDAP_USER_ARG                         = "projectUser";
    /** LDAP/AS <b>plain text password</b> */
    final static protected String LDAP_PLAIN_PASSWORD_ARG               = "projectPass";

    protected final static String LDAP_LOGON_AS_ADMIN = "loginAsAdmin";	
    
	protected final static String JUNIT_DIR = "junitDir";
	protected final static String JUNIT_LEGACY = "junitLegacy";
	protected final static String JUNIT_REPORT_FAILURES_ONLY = "jUnitReportFailuresOnly";
	protected final static String NO_DB = "noDB";
	
	public final static String RUN_TYPE = "runType";
	public final static String RUN_PATH = "runPath";
	
	public final static String EPHEMERAL_PORT_OVERRIDE_RANGE = "ephemeralPortOverrideRange";
	public final static String RQM_LOG_FILE_ARG = "rqmLogFile";
	
	public final static String CONTAINER = "container";
	public final static String FS_ROOT = "fsRoot";

    
    /**
     * Interactive mode arguments.
     */
	protected final static String INTERACTIVE_ARG = "interactive";
	protected final static String IDLETIMEOUT_ARG = "idleTimeout";
	/**
	 * Seconds, used when -idleTimeout is absent or invalid.
	 */
	protected final static int DEFAULT_TIMEOUT=60;
		
	private ScheduledExecutorService ses;
	
	private Future<?> timeout = null;
	
	private int idleTimeout;
	
	
	/**
	 * Matched as a substring of the first input token, not as a whole word.
	 */
	final protected static String EXIT_INPUT = "exit";
	
	/**
	 * The String uses to identify the exit code output
	 */
	private static final String EXIT_CODE = "ExitCode:";

	/**
	 * System property set on application start up using exposed appscan proxy settings
	 */
    private static final String APP_SCAN_PROXY_HOST_PROPERTY = "appscan.host";

    /**
     * System property set on application start up using exposed appscan proxy settings
     */
    private static final String APP_SCAN_PROXY_PORT_PROPERTY = "appscan.port";
    
	private Set<String> s_validParameters;
	private Set<String> s_validFlags;
	
	private List<ExecutionSettings> m_jobList;

	/**
	 * Once set, this ends interactive mode at the next poll.
	 */
	boolean exitDueToTimeout=false;
	
	/**
	 * OS id of this application's process
	 */
	protected String osPID = "unknown";
	private String rqmLogFilename;

	/**
	 * The exit code is a bitmask built with |=. 1 means failed tests, 0x20 means argument or usage
	 * errors, 0x1000 means the agent comms could not start, and runBatchProcess may add 512 or
	 * 65536. Argument errors return early, before any job runs.
	 */
	@Override
	public final int execute( String[] args )
	{
		/* Create core object to get workspaces loaded */
		new GHTesterCore();
		
		AutomationServerClients.preferNonUserProfileTokens();

		/* Initialise list of valid parameters */
		X_initialiseValidParameterList();
		/* Pick up command line args and parse */
        GeneralUtils.COMMAND_LINE_FLAG = true;

        int exitCode = 0;
        // The job list is reset on each execute. Both the parameter file and the command-line
        // paths add to it.
        m_jobList = new ArrayList<ExecutionSettings>();
        CommandLineArguments cla = new CommandLineArguments(args,
                        this.s_validFlags, this.s_validParameters);

        //interactive mode
        boolean INTERACTIVE_MODE = cla.hasFlag(INTERACTIVE_ARG);
        // An -idleTimeout value that is non-numeric, out of int range, zero or negative keeps the
        // 60-second default. For example, "abc" or "0" gives 60 and "120" gives 120.
        String timeoutValue = cla.getOption(IDLETIMEOUT_ARG);
        idleTimeout = DEFAULT_TIMEOUT;
        if(timeoutValue !=null){
        	int parsedVal =0;
    		try{
    			parsedVal = Integer.valueOf(timeoutValue);
    		}catch(NumberFormatException e){
    			//do nothing
    		}   
    		if(parsedVal > 0){ //set the idle timeout if a valid number was given
    			idleTimeout = parsedVal;
    		}     		
    	}

        //BEGIN ---- Integration with AppScan
        
        String appScanHost = cla.getOption( "appScanProxyHost" );
        // this is a value of the port in string format
        String appScanPort = cla.getOption( "appScanProxyPort" );
        
        // Both AppScan values set means they become system properties, and neither set means
        // AppScan is skipped. Exactly one set fails with 0x20 before any other argument is read.
        if ( !(StringUtils.isBlankOrNull( appScanHost ) || StringUtils.isBlankOrNull( appScanPort )) ) {
            // set the appscan.host and appscan.port
            System.setProperty(APP_SCAN_PROXY_HOST_PROPERTY, appScanHost);
            System.setProperty(APP_SCAN_PROXY_PORT_PROPERTY, appScanPort);
        } else if ( (StringUtils.isBlankOrNull( appScanHost ) ^ StringUtils.isBlankOrNull( appScanPort )) ) {
            String missing_arg = (StringUtils.isBlankOrNull( appScanHost )) ? "appScanProxyHost" : "appScanProxyPort"; 
            System.out.println("Please set value of " + missing_arg + ".");
            exitCode |= 0x20;
            return exitCode;
        }

        //END ---- Integration with AppScan


        
        /* Collect up host arguments into a list of job requests */
        String parameterFile = cla.getOption( PARAMETER_FILE_ARG );
        String testArchive = cla.getOption( TESTING_ARCHIVE_ARG );
        // When -securityToken is absent, the RULE_SECURITY_TOKEN environment variable is used.
        String securityToken = cla.getOption( SECURITY_TOKEN_ARG, System.getenv("RULE_SECURITY_TOKEN") );
				// A parameter file takes precedence, and -testArchive is then ignored. Each line
				// of the file becomes its own set of jobs.
				if (parameterFile!=null) {
						exitCode |= X_parseParameterFile( parameterFile, cla );
				}
				else {
						if( testArchive != null ) {
								try {
										ArrayList<String> argList = handleTestingArchive( testArchive, cla );
										// The archive's -project and -run arguments come before
										// the original arguments. toArray(args) reuses args only
										// if the combined list fits, which it never does once
										// arguments were added.
										argList.addAll( Arrays.asList( args ) );
										cla = new CommandLineArguments( argList.toArray( args ), this.s_validFlags, this.s_validParameters );
								} catch( ErrorCodeException e ) {
										// Archive errors return their own code (4 or 32) directly,
										// without the 0x20 usage bit.
										return e.code;
								}
						}
						exitCode |= validateRequiredArguments( cla );
						if( exitCode == 0 ) {
								generateExecutionJobList(cla, m_jobList);							
						}
				}
				
        
        /* Check for spawned engine running */
        boolean isRunningAsSpawnedEngine =  "true".equals(System.getProperty("agent.spawned"));
        
        if(ContainerUtils.isDockerRunTests()) {
        	System.out.println("Docker RunTests version: " + Version.RELEASE_VERSION_STRING + " build: " + Version.BUILD_ID);
        }

		/* Ensure that there is something to process */
        if ( m_jobList.isEmpty() )
        {
            System.err.println(GHMessages.CmdLineBase_nothingToRun);
            printUsageMessage();
			exitCode |= 0x20;
			return exitCode;
        }
		
		// The port range option is ignored under Docker RunTests. An invalid range fails with 0x20
		// before the agent comms start.
		if (cla.getOption(EPHEMERAL_PORT_OVERRIDE_RANGE) != null && !ContainerUtils.isDockerRunTests()) {
			try {
				EphemeralPortRange.setEphemeralPortRange(cla.getOption(EPHEMERAL_PORT_OVERRIDE_RANGE));
			} catch (IllegalArgumentException e) {
				System.err.println(e);
				exitCode |= 0x20;
				return exitCode;
			}
		}



		try {
		    // Comms must start before the jobs run. A failure returns 0x1000 without running
		    // anything.
		    startCommsToProcessStarter(cla);
        } catch (Exception e) {
            System.err.println("Error starting comms with agent: " + e.getLocalizedMessage());
            exitCode |= 0x1000;
            return exitCode;
        }

        // Under Docker RunTests the argument logging and the PID and log-directory messages are
        // skipped.
        if(!ContainerUtils.isDockerRunTests()) {

            /* Now do any necessary initial logging */
            commandLineArgumentsLogging(cla, isRunningAsSpawnedEngine);

            /* If can, try and get OS ID (pid) of current process */
            this.osPID = OSProcessIDFinder.getPID();
            // getPID may return null, which replaces the "unknown" default.
            if (this.osPID != null) {
                if (isRunningAsSpawnedEngine) {
                    System.out.println(MessageFormat.format(GHMessages.CmdLineBase_engineOSPID, this.osPID));
                }
                logger.log(Level.INFO, MessageFormat.format(GHMessages.CmdLineBase_appOSPID, this.osPID));
            } else {
                if (isRunningAsSpawnedEngine) {
                    System.out.println(GHMessages.CmdLineBase_unableToGetEngineOSPID);
                }
                logger.log(Level.INFO, GHMessages.CmdLineBase_unableToGetAppOSPID);

            }

            /* Where have logs been written? */
            String logsDir = LoggingConfig.getLogsDirectory();
            if (logsDir != null) {
                if (isRunningAsSpawnedEngine) {
                    System.out.println(MessageFormat.format(GHMessages.CmdLineBase_engineLogsWrittenTo, logsDir));
                }
                logger.log(Level.INFO, MessageFormat.format(GHMessages.CmdLineBase_appLogsWrittenTo, logsDir));
            }
        }

        /* If running in Docker or as a spawned engine then also output the current time */
        if (ContainerUtils.isDockerRunTests() || isRunningAsSpawnedEngine) {
        	logger.log(Level.INFO, "Time: " + ZonedDateTime.now().toString());
        }
		
		// The header is set before any job runs so it can precede the harness output.
		LogFileFormatter.setLogFileHeader( getLogFileHeader( cla, isRunningAsSpawnedEngine));

        ExecutionSettings[] settings = m_jobList.toArray(new  ExecutionSettings[ m_jobList.size() ]);
        
        // A non-null token overwrites the token on every job. A null token leaves the settings as
        // they are.
        secureSettings(settings, securityToken);

		/* Now run all specified jobs */
		ExecutionHistory history = new ExecutionHistory();

		TestBatchExecutor testBatchExecuter = createTestBatchExecutor(history);
		exitCode |= runBatchProcess(settings, testBatchExecuter);
		// Failed tests set bit 1 on top of whatever code the batch returned.
		if(history.getFailedTestCount()!=0)exitCode|=1;
		if(INTERACTIVE_MODE){
			// The RQM log name comes from the RQM_OUTOUT environment variable until an interactive
			// command supplies -rqmLogFile.
			rqmLogFilename = System.getenv("RQM_OUTOUT");
			writeRQMLog(testBatchExecuter);
			outputExitCode(exitCode);
			// The scheduler is created only in interactive mode, and scheduleTimeout depends on it
			// being set before the loop starts.
			this.ses = Executors.newScheduledThreadPool(1);
		}
		//stay in interactive mode until a timeout or exit command is received
		while(INTERACTIVE_MODE ){
			//set up a scheduled task to do the timeout
    		scheduleTimeout();
    		//wait for user input
    		String[] inputCommand=waitForStreamInput();
    		
    		//kill the timeout thread if its running
    		if(timeout!=null){timeout.cancel(false);}
						
    		//exit on timeout, read error or an exit command
    		if(inputCommand==null || (inputCommand[0].indexOf(EXIT_INPUT) >-1)){
        		logger.log(Level.DEBUG, "Exiting Interactive Mode > InputCommand:%s",inputCommand);
    			break;
    		}
    		
    		//run a new test based on the new input params
    		settings = generateInteractiveSettings(inputCommand, cla);
    		
    		// need to create a new history for the interactive test
    		history = new ExecutionHistory();
    		// Each interactive run gets a fresh history. The summary and failure check after the
    		// loop reflect only the last batch, while the returned exit code ORs together the
    		// codes of every batch. The previous batch's workspace is closed first, so that its HTTP
    		// server and console listener do not outlive it.
    		testBatchExecuter.closeWorkspace();
    		testBatchExecuter = createTestBatchExecutor(history);
    		
    		//run new test
    		if (settings.length > 0) {
    		    secureSettings(settings, securityToken);
    			int exitCode1 = runBatchProcess(settings, testBatchExecuter);
    			if(history.getFailedTestCount()!=0)exitCode1|=1;
    			writeRQMLog(testBatchExecuter);
    					
    			// Each batch's own code is printed, not the accumulated total.
    			outputExitCode(exitCode1);
    			exitCode |= exitCode1;
    		}
						
		}
		
		// The summary reads "N tests executed" plus a status. One test gives " - " followed by
		// passed or failed. More than one gives the all-passed text, or " - 2 failed" when 2 of
		// them fail. Zero tests give no status.
		testBatchExecuter.closeWorkspace();
		String status="";
		if(history.getTotalTestCount()==1 ){
			status=" - ";
			if(history.getFailedTestCount()==0){
				status+=GHMessages.CmdLineBase_passed;
			}
			else{
				status+=GHMessages.CmdLineBase_failed;
			}				
		}else if (history.getTotalTestCount()>1 ){				
			status = GHMessages.CmdLineBase_allPassed;
			if(history.getFailedTestCount()!=0){
				status=" - "+history.getFailedTestCount()+" "+GHMessages.CmdLineBase_failed;
			}
		}
		if (testBatchExecuter.getWorkspace() != null) {
			testBatchExecuter.getWorkspace().getApplicationConsole().writeln(ConsoleEventFactory.info(history.getTotalTestCount()+ " tests executed"+status));
		}
		
		/* If any failures then return failure exit code */
		if (history.getFailedTestCount() != 0) {
			exitCode |= 1;
		}

		doExecutionTearDownSteps(testBatchExecuter.getWorkspace());
		
		/* Stop communications to the process starter (we have finished) */
        stopCommsToProcessStarter();

        // Only an exit code of exactly 1 (test failures alone) is turned into 0 when
        // SERVER_NO_FAIL is "true". A combined code such as 1|0x20 = 33 is returned unchanged.
        if ("true".equals(System.getenv("SERVER_NO_FAIL"))) {
        	if (exitCode == 1) {
        		exitCode = 0;
        	}
        }

		return exitCode;
	}

	private void writeRQMLog(TestBatchExecutor testBatchExecuter) {
		// Output is reconstituted only when RQM_INVOCATION parses as true, ignoring case.
		if(Boolean.parseBoolean(System.getenv("RQM_INVOCATION"))){
			try {
				ParallelConsoleManager.getInstance().reconstituteOutput(rqmLogFilename);
			} catch (IOException e) {
				testBatchExecuter.getWorkspace().getApplicationConsole().writeln(ConsoleEventFactory.error("Failed producing RQM Parallel ouput.", e));
			}
		}
	}

	/**
	 * Start the comms to the proc starter if it is started for this app!
	 * @param cla 
	 * @throws MessageProcessingException 
	 * @throws IOException 
	 */
	@Override
	public void startCommsToProcessStarter(CommandLineArguments cla) throws IOException, MessageProcessingException {
	}

	/**
	 * Stop the comms to the proc starter if we started it for this app!
	 */
	@Override
	public void stopCommsToProcessStarter() {
	}
	
	
	/**
	 * Logs the command line arguments when running as a spawned engine.
	 * 
	 * @param cla command line arguments to log
	 * @param isRunningAsSpawnedEngine indicate to the subclass it is the spawned engine
	 */
	protected void commandLineArgumentsLogging(CommandLineArguments cla, boolean isRunningAsSpawnedEngine) {
		// Arguments are logged, at DEBUG, only for a spawned engine.
		if (isRunningAsSpawnedEngine) {
		   /* Log the arguments as detected */
	       StringBuilder sb = new StringBuilder();
	       sb.append("Args: ");
	       String args[] = cla.getCommandLineArguments();
	       for (int i = 0; i < args.length; ++i) {
	           sb.append(" ");
	           sb.append(args[i]);
	       }
	       logger.log(Level.DEBUG, sb.toString());            
		}
	}

	/**
	 * Get the specific log file header.
	 * 
	 * @param cla
	 *            command line arguments
	 * @param isRunningAsSpawnedEngine
	 *            indicate to the subclass it is the spawned engine
	 * @return A header can be written to the harness output
	 */
	protected String getLogFileHeader(CommandLineArguments cla,
			boolean isRunningAsSpawnedEngine) {
		// A null default means no header is set unless a subclass overrides this.
		return null;
	}
	
	
	/**
	 * schedule a task to handle the idle timeout of interactive mode
	 */
	private void scheduleTimeout(){
		// Any pending timeout is cancelled first so at most one is outstanding. Each new prompt
		// therefore restarts the full idle period.
		if(timeout!=null){timeout.cancel(false);}
		timeout = ses.schedule(getTimeoutRunnable(), idleTimeout, TimeUnit.SECONDS);
	}
	
	/**
	 * create a runnable to end the interactive session when timeout has been exceeded
	 * 
	 * @return a runnable to end the interactive session
	 */
	private Runnable getTimeoutRunnable(){
		return new Runnable(){
			
			@Override
			public void run() {				
				// This flag is only ever set, never cleared. It is set on the scheduler thread and
				// polled by waitForStreamInput on the main thread.
				exitDueToTimeout=true;				
			}
		};
	}
	
	/**
	 * ouputs the test execution exit code to the console
	 * 
	 * @param exitCode exit code containing flags indicating failures etc
	 */
	private void outputExitCode(int exitCode){
		// This prints, for example, "ExitCode:33" on standard output.
		System.out.println((EXIT_CODE+exitCode));
	}
	
	/**
	 * generates a test execution instance from the original command line arguments along with a group of overriding values
	 * 
	 * @param newArgs a group of flags and parameters
	 * @param originalCLA the original command line arguments
	 * @return an list of ExecutionSettings containing test execution values
	 */
	private ExecutionSettings[] generateInteractiveSettings(String[] newArgs, CommandLineArguments originalCLA){
		// Interactive input is applied on top of the original arguments. A token found in the
		// original list whose option has a value replaces the element after it with the next input
		// token, and that token is consumed. For example, original "-project p.ghp -run A" plus
		// input "-run B" gives "-project p.ghp -run B". Matching uses the first occurrence of the
		// token.
		List<String> resultArgs= new ArrayList<String>(Arrays.asList(originalCLA.getCommandLineArguments()));
		
		
		//loop over the new arguments 
		if(newArgs!=null){
			for(int i=0; i<newArgs.length; i++){
				//find old argument in argument list				
				String arg = newArgs[i];
				int argIndex= resultArgs.indexOf(arg);
				if(argIndex>=0){
					//find old value
					String optionValue = originalCLA.getOption(arg.replaceAll("-",""));
					if(optionValue != null && i+1<newArgs.length){
						//replace value in option list
						resultArgs.set(argIndex+1, newArgs[i+1]);
						i++;
					}
				} else {
					resultArgs.add(arg);
				}
				
			}
		}
		
		//create instance of the original arguments with the modified values
		CommandLineArguments cla = new CommandLineArguments(resultArgs.toArray(new String[0]), 
                this.s_validFlags, this.s_validParameters);
		
				
		//generate settings based on the modified original arguments
		List<ExecutionSettings> tempjobList = new ArrayList<ExecutionSettings>();
		// If the modified arguments fail validation, the result is an empty array, and the loop
		// then runs nothing and prints no exit code.
		int validateCode = validateRequiredArguments(cla);
		if( validateCode == 0 )
        {        	
            generateExecutionJobList(cla, tempjobList);
        }
		// This replaces any log name taken from the RQM_OUTOUT variable with -rqmLogFile. The name
		// becomes null when that option is absent.
		rqmLogFilename = cla.getOption(RQM_LOG_FILE_ARG);
				
		return tempjobList.toArray(new  ExecutionSettings[ tempjobList.size() ]);
		
	}
	
	private void secureSettings(ExecutionSettings[] settings, String securityToken) {
		if (securityToken != null) {
		    for( ExecutionSettings executionSettings : settings )
	        {
		        executionSettings.setSecurityToken(securityToken);
	        }
		}
	}
	
	/**
	 * Polling ready() once per second lets a timeout be noticed between reads; a blocking readLine
	 * would wait indefinitely. The session therefore ends up to about one second after the idle
	 * timeout fires.
	 */
	private String[] waitForStreamInput(){
		
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		
		while(true){
			if(exitDueToTimeout){
				return null;
			}
			try {				
				if(r.ready()){
					String rawInput = r.readLine();
					// Input is trimmed and split on runs of whitespace, so "-run   B" yields the
					// tokens "-run" and "B".
					String[] splitInput = rawInput.trim().split("\\s+");					
					return splitInput;
				}else{
					//delay read retry
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						logger.log(Level.DEBUG, e, "Exception waiting for interactive commands");
					}
				}
			} catch (IOException e) {
				logger.log(Level.DEBUG, e, "Exception reading interactive commands");
				// A read error ends interactive mode in the same way as a timeout or an exit
				// command.
				return null;
			}
		}
	}
	
	/**
	 * The returned code replaces rather than ORs. A Throwable whose cause is a
	 * DatabaseConnectionException gives 512, and any other Throwable gives 65536. Class-loading
	 * errors additionally record a first-failure message.
	 */
	private int runBatchProcess(ExecutionSettings[] settings, TestBatchExecutor testBatchExecuter){
		int exitCode = 0;
		try{
			// run the tests
			exitCode = testBatchExecuter.execute(settings);
		}catch (Throwable t) {
			if(t.getCause()!=null && t.getCause() instanceof DatabaseConnectionException){
				ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(MessageFormat.format(GHMessages.CmdLineBase_databaseConnectionError,t.getCause()));
				exitCode = 512;
			} else{
				logger.log(Level.ERROR, t, "Unable to launch due to unexpected error");
				exitCode = 65536;
				if(t instanceof NoClassDefFoundError || t instanceof ClassNotFoundException){
					ServerExecutionHelper.getInstance().setFirstFailureErrorMessage(MessageFormat.format(GHMessages.CmdLineBase_classLoadingError,t));
				}
			}			
		}		
		return exitCode;
	}
	
    /**
     * The archive is unzipped into a new "ghTmp<millis>" directory under java.io.tmpdir. It must
     * contain META-INF/resource.mf. The first project file listed under ProjectFiles becomes
     * -project, and the manifest's "resource" property becomes -run unless -run was already given.
     * Errors in the archive content give 4, and a missing archive path gives 32.
     */
    private ArrayList<String> handleTestingArchive( String testArchive, CommandLineArguments cla ) throws ErrorCodeException {
        ArrayList<String> additionalArgs = new ArrayList<String>();
        File archive = new File( testArchive );
        if( archive.exists() && archive.isFile() ) {
            String baseTempPath = System.getProperty( "java.io.tmpdir" );
            File tempDir = new File( baseTempPath + File.separator + "ghTmp" + System.currentTimeMillis() );
            tempDir.mkdir();
            tempDir.deleteOnExit();
            try {
                ZipUtils.unzip( new FileInputStream( archive ), tempDir );
            }
            catch( Exception e ) {
                System.err.println( "Error processing test archive: " + e.getMessage() );
                throw new ErrorCodeException( 4 );
            }
            File manifest = new File( tempDir.toString() + File.separator + "META-INF" + File.separator + "resource.mf" );
            if( manifest.exists() && manifest.isFile() ) {
                File[] projectFiles = new File( tempDir.toString() + File.separator + "ProjectFiles" ).listFiles( new FileFilter() {
                    @Override
                    public boolean accept( File paramFile ) {
                        return ProjectDefinition.isProjectFile( paramFile );
                    }
                } );
                additionalArgs.add( "-" + PROJECT_ARG );
                if( projectFiles == null || projectFiles.length == 0 ) {
                    System.err.println( "Unable to locate project file in testing archive" );
                    throw new ErrorCodeException( 4 );
                } else {
                    additionalArgs.add( projectFiles[0].getPath() );
                    if( cla.getOption( RUN_ARG ) == null ) {
                        Properties props = new Properties();
                        try {
                            InputStream is = new FileInputStream( manifest );
                            props.load( is );
                            String resource = props.getProperty( "resource" );
                            additionalArgs.add( "-" + RUN_ARG );
                            additionalArgs.add( resource );
                        }
                        catch( FileNotFoundException ex1 ) {}
                        catch( IOException ex1 ) {
                            System.err.println( "Invalid test archive, unable to process manifest." );
                            printUsageMessage();
                            throw new ErrorCodeException( 4 );
                        }
                    }
                }

            }
            else {
                System.err.println( "Invalid test archive, unable to process manifest." );
                throw new ErrorCodeException( 4 );
            }
        }
        else {
            System.err.println( "Invalid test archive specified '" + archive.getPath() + "'." );
            throw new ErrorCodeException( 32 );
        }
        return additionalArgs;
    }

	/**
	 * Initialise valid parameter list.
	 */
	private void X_initialiseValidParameterList()
	{
		// Subclass parameters are added after the base set. Every flag comes from the subclass,
		// since the base registers none.
		s_validParameters = new HashSet<String>();
		
		s_validParameters.add( PROJECT_ARG );
    	s_validParameters.add( ENVIRONMENT_ARG );
    	s_validParameters.add( SECRETS_ARG );
    	s_validParameters.add( RUN_ARG );
    	s_validParameters.add( INPUT_ARG );
    	s_validParameters.add( OUTPUT_ARG );
    	s_validParameters.add( TESTING_ARCHIVE_ARG );

    	s_validParameters.add( LDAP_USER_ARG );
    	s_validParameters.add( LDAP_PLAIN_PASSWORD_ARG );
    	s_validParameters.add( JUNIT_DIR );

    	s_validParameters.add( PARAMETER_FILE_ARG );
    	
    	s_validParameters.add( HISTORY_ARG );

    	s_validParameters.add( IDLETIMEOUT_ARG );
    	
    	s_validParameters.add( RUN_TYPE );
    	s_validParameters.add( RUN_PATH );
    	
    	s_validParameters.add( EPHEMERAL_PORT_OVERRIDE_RANGE);
    	s_validParameters.add( RQM_LOG_FILE_ARG );
    	    	
		/* Let the subclass add its own parameters */
    	initialiseArgumentList( s_validParameters );
		
		s_validFlags = new HashSet<String>();
		/* Let the subclass add its own flags */
		initialiseFlagList( s_validFlags );
	}
	
		
	
	/**
	 * Parse parameter file.
	 * @param fileName
	 * @param baseCLA
	 * @return int Error flags.
	 */
	private int X_parseParameterFile( String fileName, CommandLineArguments baseCLA )
	{
		int errorFlags = 0;
		// A copy is used so that removing parameterFile here does not change the command-line set.
		// This keeps a parameter file from naming another parameter file.
		Set<String> validParameterFileParameters = new HashSet<String>(s_validParameters);
		validParameterFileParameters.remove(PARAMETER_FILE_ARG);
		// read the file, parse line by line into new CommandLineArguments object and add to the job list (where valid)		
		
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader( new FileReader( fileName ) );
			String line;
			int lineNumber = 0;
			while( (line=reader.readLine()) != null )
			{
				++lineNumber;
				
				// convert to commandlinearguments
				line = line.trim();
				CommandLineArguments cla = new CommandLineArguments( CmdLineUtils.StringParser.getArguments(line), 
						                                             this.s_validFlags, validParameterFileParameters );
				
				// merge in the base command line arguments, excluding the parameter file option
				cla.merge( baseCLA, Collections.singleton( PARAMETER_FILE_ARG ) );
				
				int exitCode = validateRequiredArguments(cla);
				
				// An invalid line is reported with its 1-based number but adds no error flag, and
				// the remaining lines are still processed.
				if( exitCode != 0 ) {
					System.err.println("Invalid configuration on line " + lineNumber + " of " + fileName);
				} else {
					generateExecutionJobList(cla, m_jobList);
				}
			}
		}
		catch( Exception ex )
		{
			// Any exception stops reading the remaining lines. Jobs from earlier lines stay in
			// m_jobList, and 0x20 is set.
			errorFlags = X_processParameterFileException( errorFlags, ex );
		}
		finally
		{
			if( reader != null )
			{
				try
				{
					reader.close();
				}
				catch( IOException ex )
				{
					errorFlags = X_processParameterFileException( errorFlags, ex );
				}
			}
		}
		return errorFlags;
	}
	
	
	/**
	 * Prints the cause and usage, then sets 0x20. It is also used when closing the reader fails.
	 */
	private int X_processParameterFileException( int errorFlags, Exception ex )
	{
        System.err.println();
        System.err.println( "--> Fatal error - cause: " + ex.getMessage() + "." );
        System.err.println(  );
        printUsageMessage();
        errorFlags |= 0x20;
        return errorFlags;
	}

	@Override
	public void printUsageMessage() {
	}

    /* Main args */
	
	protected void addUsageHTTP( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-noHTTP", GHMessages.CmdLineBase_httpPrint);
	}

	protected void addUsageEphemeralPortOverrideRange( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-ephemeralPortOverrideRange", GHMessages.CmdLineBase_ephemeralPortOverrideRangeHelp);
	}


	protected void addUsageEnvironment( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-environment", GHMessages.CmdLineBase_envMsg );
	}

	protected void addUsageSecrets( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-secrets", GHMessages.CmdLineBase_secretsUsage );
	}

	protected void addUsageProject( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-project", GHMessages.CmdLineBase_projectMsg );
	}

	protected void addUsageInput( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-input", GHMessages.CmdLineBase_inputMsg );
	}

	protected void addUsageOutput( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-output", GHMessages.CmdLineBase_outputMsg );
	}

	protected void addUsageEnvironmentTags( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-environmentTags", GHMessages.CmdLineBase_envTagsMsg );
	}

	protected void addUsageRun( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-run", GHMessages.CmdLineBase_runMsg );
	}

    protected void addUsageRunPath(HelpWriter.MaxKeyLengthMap<String> args) {
        args.put("-runPath", GHMessages.CmdLineBase_runPath);
    }

    protected void addUsageRunType(HelpWriter.MaxKeyLengthMap<String> args) {
        args.put("-runType", GHMessages.CmdLineBase_runType);
    }

	protected void addUsageFile( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-parameterFile", GHMessages.CmdLineBase_fileMsg );
	}

    /* Logins */
	protected void addUsageProjectUser( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-projectUser", GHMessages.CmdLineBase_projectUserMsg );
	}

	protected void addUsageProjectPass( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-projectPass", GHMessages.CmdLineBase_projectPassMsg );
	}
	
	protected void addUsageLoginAsAdmin( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-loginAsAdmin", GHMessages.CmdLineBase_loginAdminMsg );
	}

	protected void addUsageOverrideSlowFail( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-overrideSlowFail", GHMessages.CmdLineBase_overrideSlowMsg );
	}
	
	protected void addUsageJUnitDirectory( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-" + JUNIT_DIR, GHMessages.CmdLineBase_JUnitDirMsg );
	}
	
	protected void addUsageJUnitLegacy( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-" + JUNIT_LEGACY, GHMessages.CmdLineBase_JUnitLegMsg );
	}
	
	protected void addUsageJUnitReportFailuresOnly( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-" + JUNIT_REPORT_FAILURES_ONLY, GHMessages.CmdLineBase_JUnitReportFailMsg );
	}
	
	protected void addUsageNoDB( HelpWriter.MaxKeyLengthMap<String> args ){
		args.put("-noDb", GHMessages.CmdLineBase_noDBMsg );
	}
	
    protected void addUsageSecurityToken( HelpWriter.MaxKeyLengthMap<String> args ){
        args.put("-" + SECURITY_TOKEN_ARG, GHMessages.CmdLineBase_securityMsg );
    }

    protected void addUsageInteractive( HelpWriter.MaxKeyLengthMap<String> args ){
        args.put("-" + INTERACTIVE_ARG, GHMessages.CmdLineBase_interactiveMsg);
    }
    
    protected void addUsageInteractiveTimout( HelpWriter.MaxKeyLengthMap<String> args ){
        args.put("-timeout", GHMessages.CmdLineBase_intTimeoutMsg );
    }
    
    public void doExecutionTearDownSteps(ProjectWorkspace workspace) {
    }
    
    /**
     * Carries the exit code that execute returns directly when the testing archive cannot be used.
     */
    private static class ErrorCodeException extends Exception {
        private final int code;
        private ErrorCodeException(int code) {
            super();
            this.code = code;
        }
    }
}
