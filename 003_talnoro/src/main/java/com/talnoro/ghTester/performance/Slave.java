/*
 * Starts a slave test engine from command-line arguments. The constructor parses the options,
 * prints the OS process ID and creates the core. It then opens a SlaveInitialProjectWorkspace and
 * parks its own thread. The static block installs the HTTP schema provider factory when the class
 * loads, ahead of any task. If opening the workspace throws, the error is sent to the event URL
 * and to the master URL cut from it, and the JVM exits with status 4.
 */
package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.GHTesterCore;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.api.http.MasterAPI;
import com.talnoro.ghTester.project.automationserver.AutomationServerClients;
import com.talnoro.ghTester.runtime.ConsoleEventFactory;
import com.talnoro.ghTester.system.GHTester;
import com.talnoro.ghTester.utils.SecretValuesMasker;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.GeneralUtils;
import com.greenhat.agent.processes.OSProcessIDFinder;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class sets up slave agents.
 */
public class Slave {

    static {
        // must be set before send an runtask.
        StaticSchemaProvider.setSchemaProviderFactory(new HTTPSchemaProviderFactory());
    }

    private static Logger LOGGER = Logger.getLogger(Slave.class.getName());

    /**
     * Runs the whole engine lifetime in the constructor: it either blocks in wait or ends the JVM
     * through System.exit.
     */
    private Slave(String[] args) {
    	LOGGER.fine("Slave: ");
    	for(int i=0;i<args.length; i++)
    		LOGGER.fine("  " + i + ": " + SecretValuesMasker.getInstance().apply(args[i]));
    	
        int processId = -1;
        String eventURL = null;
        String agentURL = null;
        int maxTaskPoolThreads = -1;
        // Options are flag and value pairs, and each match advances i past its value. A flag given
        // last with no value is ignored, and unknown arguments are skipped.
        for (int i = 0; i < args.length; i++) {
            if ("-httpPort".equals(args[i])) {
                if (i+1 < args.length) {
                    // An unparsable port leaves -1, which is still passed to setHttpServerPort.
                    int port = -1;
                    try {
                        port = Integer.parseInt(args[i+1]);
                    } catch(Exception ex) {
                        // do nothing
                    }
                    GHTester.setHttpServerPort(port);
                    i++;
                }
            } else
            if ("-httpBindAddress".equals(args[i])) {
                if (i+1 < args.length) {
                    System.setProperty("greenhat.net.httpbind", args[i + 1]);
                    i++;
                }
            } else
            if ("-agentURL".equals(args[i])) {
                if (i+1 < args.length) {
                    agentURL = args[i + 1];
                    i++;
                }
            } else
            if ("-processId".equals(args[i])) {
                if (i+1 < args.length) {
                	// Unlike -httpPort, a non-numeric value here, or for -maxTaskPoolThreads,
                	// throws NumberFormatException out of the constructor.
                	processId = Integer.parseInt(args[i + 1]);
                    i++;
                }
            } else
            if ("-eventURL".equals(args[i])) {
                if (i+1 < args.length) {
                    eventURL = args[i + 1];
                    i++;
                }
            } else
            if ("-maxTaskPoolThreads".equals(args[i])) {
            	if (i+1 < args.length) {
            		maxTaskPoolThreads = Integer.parseInt(args[i+1]);
            		i++;
            	}
            }
        }
        // -agentURL is the one option that must be present; without it the JVM exits with status
        // 616 before anything else is set up.
        if (agentURL == null) {
        	System.exit(616);
        }

        LOGGER.log(Level.INFO, "TestEngine " + processId);

        // The guard means the joined argument string is built only when FINEST is enabled, and it
        // is masked like the per-argument FINE lines.
        if(LOGGER.isLoggable(Level.FINEST)) {
        	StringBuilder sb = new StringBuilder();
        	sb.append("Args: ");
        	for(int i=0;i<args.length;i++) {
        		sb.append(" ");
        		sb.append(args[i]);
        	}
        	LOGGER.log(Level.FINEST, SecretValuesMasker.getInstance().apply(sb.toString()));
        }

        // Output the OSPID.
        String osPID = OSProcessIDFinder.getPID();
        if (osPID != null) {
            System.out.println(MessageFormat.format(GHMessages.CmdLineBase_engineOSPID, osPID));
            LOGGER.log(Level.INFO, MessageFormat.format(GHMessages.CmdLineBase_appOSPID, osPID));
        } else {
            System.out.println(GHMessages.CmdLineBase_unableToGetEngineOSPID);
            LOGGER.log(Level.INFO, GHMessages.CmdLineBase_unableToGetAppOSPID);
        }

        GeneralUtils.COMMAND_LINE_FLAG = true;

        int exitCode = 0;

        new GHTesterCore();
        AutomationServerClients.preferNonUserProfileTokens();

        try {
            new SlaveInitialProjectWorkspace(processId, eventURL, agentURL, maxTaskPoolThreads).open();

            // main thread must not exit or java will exit.
            synchronized(this) {
                // Nothing in this class calls notify on this monitor, so the thread stays parked
                // while the workspace runs elsewhere.
                wait();
            }
        } catch (Throwable ex) {
        	// With a null eventURL this returns null and no message is sent, but the exit code is
        	// still set to 4.
        	String masterUrl = getMasterUrlString(eventURL );
        	if(masterUrl != null) {
	        	// display in this console
	            new MasterAPI(eventURL).sendMessage(ConsoleEventFactory.error(ex));
	            // and that of the master
	            new MasterAPI(masterUrl).sendMessage(ConsoleEventFactory.error(ex));
            }
            exitCode = 4;
        }
        LOGGER.info("Exiting");
        System.exit(exitCode);
	}

    /**
     * An API based way of invoking the application
     */
    public static void invoke(String[] args) {
        new Slave(args);
    }

    /**
     * @return eventURL cut after its last '/'. eg http://host.example:1234/node1/eventhandler becomes
     * 		http://host.example:1234/node1/, or null if eventURL is null or has no '/'
     */
    static String getMasterUrlString(String eventURL) {
    	if (eventURL == null) {
    		return null;
    	}
    	// The greedy first group takes everything up to the last '/'. A URL with no '/' does not
    	// match and gives null, and a URL ending in '/' is returned whole, e.g. a/b/ gives a/b/.
    	Pattern p=Pattern.compile("(.*/)(.*)");
    	Matcher m=p.matcher(eventURL);    	
    	if(m.matches() && m.groupCount() > 0) {    		
    		return eventURL.substring(m.start(1), m.end(1));
    	}
    	return null;
    }
}
