/*
 * Runs the agent as an Equinox application: start() brings up the integrated database under the
 * platform instance location, then passes the platform's application arguments to Agent.main. A
 * database start failure is only logged as a warning, so the agent still runs without it. Agent
 * failures end the JVM. stop() shuts the database down and logs any failure at INFO.
 */
package com.talnoro.ghtester.agent.application;

import com.talnoro.common.agent.FatalAgentException;
import com.talnoro.common.app.nls.GHMessages;
import com.talnoro.jdbc.IntegratedDBServer;
import com.greenhat.agent.Agent;

import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

    private static final Logger LOGGER = Logger.getLogger(Application.class.getName());

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    @Override
	public Object start(IApplicationContext context) throws Exception {

        try {
            // The agent keeps the integrated database up while it runs; stop() shuts it down.
            IntegratedDBServer.start(new File(Platform.getInstanceLocation().getURL().getFile()));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, GHMessages.Application_failedToStartIDS, ex);
        }

        try {
            Agent.main(Platform.getApplicationArgs());
        }
        catch (FatalAgentException ex) {
            // Only the message is logged at SEVERE; the stack trace goes out at FINEST.
            LOGGER.log(Level.SEVERE, ex.getMessage());
            LOGGER.log(Level.FINEST, "", ex); //$NON-NLS-1$
            // The process exit status comes from the exception.
            System.exit(ex.getExitCode());
        }
        catch (Exception ex) {
            // The same exception fills both format arguments.
            LOGGER.log(Level.SEVERE, MessageFormat.format(GHMessages.Application_failedToStart, ex, ex));
            // Any other failure exits with -1.
            System.exit(-1);
        }

        // Reached only once Agent.main returns normally.
        return EXIT_OK;
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    @Override
	public void stop() {

        try {
            IntegratedDBServer.stop();
        } catch (Exception e) {
            LOGGER.log(Level.INFO,GHMessages.Application_failedToStopIDS, e);
        }
    }
}
