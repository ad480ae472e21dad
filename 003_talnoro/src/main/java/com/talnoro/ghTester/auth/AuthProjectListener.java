/*
 * Keeps an RTCP token fresh for a project whose permissions come from RTCP. A logon change, or a
 * settings change on the same server URL, restarts a daemon thread. That thread sleeps for the
 * refresh interval, calls the RTCP refresh, and repeats until it is interrupted. Each restart
 * interrupts the thread started before it, which ends that loop. When the server rejects the
 * client, the loop ends and the project's logon is replaced by one with an empty password, which
 * AuthUtils.isValidUser treats as invalid.
 */
package com.talnoro.ghTester.auth;

import com.talnoro.ghTester.performance.TimeUnit;
import com.talnoro.ghTester.project.GHTesterProject;
import com.talnoro.ghTester.project.PermissionsSettings;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ProjectEvent;
import com.talnoro.ghTester.project.core.ProjectListener;
import com.talnoro.ghTester.project.core.ProjectLogon;
import com.talnoro.ghTester.project.core.ProjectLogonParameters;
import com.ibm.rational.rit.rtcpclient.auth.UnauthorizedClientException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens to project change events and periodically re-acquires the current user's RTCP token.
 */
public class AuthProjectListener  implements ProjectListener {

    private static final Logger LOGGER = Logger.getLogger(AuthProjectListener.class.getName());

    /**
     * the interval in milliseconds between re-acquiring the token.
     */
    private static final String TOKEN_REFRESH_INTERVAL_PROPERTY_NAME = "com.talnoro.ghTester.auth.token.refresh.interval";

    private static final long DEFAULT_TOKEN_REFRESH_INTERVAL_MS = TimeUnit.MINUTES.toMilliseconds(10);

    private final Project proj;
    /**
     * Server URL captured at the last tokenRefresh. It starts empty, so a settings change before
     * any logon change never matches it.
     */
    private  String serverURL = "";

    /**
     * Thread started by the last tokenRefresh, or null before the first one.
     */
    private Thread authThread = null;

    /**
     * Sleep time between refreshes in milliseconds. The constructor replaces it with the system
     * property when that property parses as an int.
     */
    private long heartBeatInterval =DEFAULT_TOKEN_REFRESH_INTERVAL_MS;


    public AuthProjectListener(GHTesterProject proj) {
        // When the property is unset, hbVal is null and Integer.parseInt throws
        // NumberFormatException, so the default is kept. The same happens for a value like "10m".
        // A value of "60000" gives a one-minute interval.
        String hbVal = System.getProperty(TOKEN_REFRESH_INTERVAL_PROPERTY_NAME);
        try {
            heartBeatInterval = Integer.parseInt(hbVal);
        }catch(NumberFormatException e) {
            LOGGER.finest(TOKEN_REFRESH_INTERVAL_PROPERTY_NAME+ "value incorrect : "+hbVal );
        }
        this.proj = proj;
    }


    /**
     * Interrupting the old thread ends its loop through InterruptedException. The new thread is
     * started only when the server URL and logon parameters are present; otherwise refreshing
     * simply stops.
     */
    public void tokenRefresh(){

        if(authThread!= null) {
            authThread.interrupt();
        }

        ProjectDefinition projDef  = proj.getProjectDefinition();
        ProjectLogonParameters plp = proj.getProjectLogon().getProjectLogonParameters();
        serverURL=projDef.getGHServerURL();


        if (serverURL != null && projDef != null && plp != null) {
            authThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        startTokenRefresh(projDef,plp);
                    } catch (Throwable t) {
                        LOGGER.log(Level.SEVERE, null, t);
                        System.exit(-5);
                    }
                }
            });
            // Daemon status lets the JVM exit while this thread is still sleeping.
            authThread.setDaemon(true);
            authThread.start();
        }
    }

    /**
     * The first refresh happens one full interval after the thread starts, not at once.
     */
    private void startTokenRefresh(ProjectDefinition projDef, ProjectLogonParameters plp)  {

        try {
            while (true) {
                Thread.sleep(heartBeatInterval);
                LOGGER.fine("re-acquire token for " + plp.getUsername()+ " on "+ projDef.getGHServerURL());
                ProjectLogon.performRTCPRefresh(projDef, plp);
            }
        }catch(InterruptedException e) {
            LOGGER.finest("heatbeat thread closing for " + plp.getUsername()+ " on "+ projDef.getGHServerURL());
        }catch (UnauthorizedClientException e) {
            LOGGER.finest("heatbeat thread closing for " + plp.getUsername() + " on " + projDef.getGHServerURL());

            // Reads the parameters afresh from the project rather than using plp, so the username
            // and admin flag kept are those of the project's current logon.
            ProjectLogonParameters logonParameters = proj.getProjectLogon().getProjectLogonParameters();

            //Replace the logon parameters with ones holding an empty password.
            proj.getProjectLogon().setProjectLogonParameters(new ProjectLogonParameters(logonParameters.isProjectAdminLogon() ,logonParameters.getUsername(), new char[0]));
        }
    }

    @Override
    public void projectEvent(ProjectEvent event) {
        //Check if permissioned first
        PermissionsSettings settings = proj.getProjectDefinition().getPermissionsSettings();
        // Events are ignored entirely unless the project's permissions come from RTCP.
        if(settings!= null && settings.isPermissionedByRTCP() ) {
            LOGGER.fine("Event ="+event.getType());

            // A logon change always restarts the refresh. A settings change restarts it only when
            // the event's project points at the same server URL that the last restart captured.
            if (event.getType() == ProjectEvent.Type.LOGON_CHANGE) {
                tokenRefresh();
            } else if (event.getType() == ProjectEvent.Type.SETTINGS_CHANGED && serverURL.equals(event.getProject().getProjectDefinition().getGHServerURL())) {
                tokenRefresh();
            }
        }
    }

}
