package com.talnoro.ghTester.commandline.api;

import org.eclipse.equinox.app.IApplication;

/**
 * A command-line command, created from the "class" attribute of a command extension element and
 * run with its leftover arguments.
 */
public interface Command   {

    /** Return this value to indicate success */
    public static final Object EXIT_OK = IApplication.EXIT_OK;

    /**
     * Run the command.
     * @param services access to common services such as options
     * @param commandIdentifier the identifier of the command being run
     * @param args the runtime arguments passed on the command line and not recognised as options.
     * @throws Exception if the command does not complete successfully.
     */
	Object invoke(Services services, String commandIdentifier, String[] args) throws Exception ;
	
}
