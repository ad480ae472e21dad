package com.talnoro.ghtester.rqm.execution.adapter.internal;

import java.util.AbstractMap;
import java.util.Objects;

/**
 * The run tests interactive service that keeps a single run tests helper cached against a project name.
 *
 * The only current methods to look up, retrieve or deregister a helper are based purely on the project name. This
 * means that a project can only be associated with one helper.
 *
 */
public class InteractiveRunTestsService {

    /** idle time (ms) after which interactive process for connection will be closed by runTestsMain */
    private final int processTimeout;
    /**
     * Holds at most one project-to-helper pair. Registering another project stops the old helper,
     * but neither deregister method stops anything; they only drop the entry.
     */
    private AbstractMap.SimpleEntry<String,RunTestsHelper> cachedHelper = null;


    /**
     * @param processTimeout idle time (ms) after which interactive process for connection will be closed by runTestsMain
     */
    public InteractiveRunTestsService(int processTimeout) {
        this.processTimeout = processTimeout;
    }


    /**
     * get the interactive run tests helper for the given project
     * returns null if the helper is not yet registered
     *
     * @param projectName project to look up helper for
     * @return interactive helper for RunTestsMain.exe or null
     */
    public RunTestsHelper getRunTestsHelperForProject(String projectName) {
        // Only an exact name match returns the helper. Any other name gives null and leaves the
        // cache untouched.
        if(cachedHelper != null && cachedHelper.getKey().equals(projectName)) {
            return cachedHelper.getValue();
        } else {
            return null;
        }
    }


    /**
     * register the helper against the project. Any helper cached for another project is stopped.
     *
     * @param name the project name
     * @param helper the helper to register
     * @return true if registered successfully, false if the project already has a helper
     */
    public boolean registerRunTestsHelper(String name, RunTestsHelper helper) {

        // Registering the same name again returns false, and the existing helper stays cached and
        // running.
        if (cachedHelper != null) {
            // helper exists - should have been registered
            if(Objects.equals(cachedHelper.getKey(), name)) {
                // should not be registering the same again
                return false;
            }

            // close the old
            RunTestsHelper currentHelper = cachedHelper.getValue();
            if (currentHelper != null) {
                // If stop is interrupted, terminate is used instead. Either way the new helper is
                // cached afterwards.
                try {
                    // should do the cleanup
                    currentHelper.stop();
                } catch (InterruptedException e) {
                    // to brutal (this should have been stopped earlier to stop
                    // this, will destroy the process
                    currentHelper.terminate();
                }
            }
        }

        // associate the project with the helper
        cachedHelper = new AbstractMap.SimpleEntry<String,RunTestsHelper>(name, helper);

        return true;
    }

    /**
     * Deregister with the helper (i.e. remove from cache)
     *
     * @param name project to deregister
     */
    public void deregisterRunTestsHelper(String name) {
        // as a result the helper can be closed and cleaned up (i.e. now it is free)
        cachedHelper = null;
    }

    /**
     * Deregister with the helper (i.e. remove from cache)
     *
     * @param helper to deregister
     */
    public void deregisterRunTestsHelper(RunTestsHelper helper) {
        // clears the cached entry whichever helper is given
        deregisterRunTestsHelper("");
    }


    /**
     * @return the pre-propagated testProcessTimeout setting
     */
    public int getProcessTimeout() {
        // This value is only stored and returned here.
        return processTimeout;
    }
}
