package com.talnoro.ghTester.commandline;

import com.talnoro.utils.CommandLineArguments;
import com.greenhat.comms.api.MessageProcessingException;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Acts as the interface to the command line layer for the GHTester api and is responsible for
 * carrying out the correct actions as though the commands were typed into the command line tool.
 */
public interface ICmdLine {

	/**
	 * Initialise the set of arguments that will be used in this version.
	 * Used to parse these arguments in the cmd line parser.
	 * This supports the use of different command line structures depending on what
	 * lead to the command line being called.
	 * @param argumentNames
	 */
	void initialiseArgumentList(Set<String> argumentNames);

	/**
	 * Initialise the set of flags that will be used in this version.
	 * Used to parse these flags in the cmd line parser.
	 * This supports the use of different command line structures depending on what
	 * lead to the command line being called.
	 * @param flagNames
	 */
	void initialiseFlagList(Set<String> flagNames);

	/**
	 * Executes the command line with the given command line arguments
	 * @param args - the arguments for this version of ghtester start up
	 * @return
	 */
	int execute(String[] args);

	/**
	 * Generate a list of tests that need to be executed by ghTester (core function of GHTester).
	 * Information for tests may be provided in input props from a remote server in which case
	 * we set the connection infrastructure in preparation for communication to the server.
	 * A reference to these settings and this list object is kept by the command line
	 * class so that they may be used later for starting recordings.
	 *
	 * @param args - command line arguments to use for execution
	 * @param jobList - output variable to store the settings for each job
	 */
	void generateExecutionJobList(CommandLineArguments args, List<ExecutionSettings> jobList);

	/**
	 * Start up communication from process starter to the server and setup the Ghtester
	 * test executor if communication has started correctly
	 * @param args
	 * @throws MessageProcessingException
	 */
	void startCommsToProcessStarter(CommandLineArguments args) throws IOException, MessageProcessingException;

	/**
	 * Stop communication to process starter. Performed after all tests have completed
	 */
	void stopCommsToProcessStarter();

	/**
	 * Validate that the minimum command line arguments required have been given
	 * for this execution instance of command line.
	 *
	 * Any errors here will be fatal so the command line should not continue firing any tests.
	 *
	 * @param args the arguments supplied as part of the command line call
	 * @return 0 if successful, 1 if problems were found
	 */
	int validateRequiredArguments(CommandLineArguments args);

	/**
	 * print out the usage message. This is the correct output to give if the command line
	 * is called with a bad combination of arguments.
	 */
	void printUsageMessage();

	/**
	 * Create an executor with the correct swing/nogui tester and test/chain functionality required
	 * for this version of the command line.
	 * @param history History associated with this test batch; mostly likely created on the server within the context of history/topology execution
	 * @return an executor to fire the required commands from the command line.  
	 */
	TestBatchExecutor createTestBatchExecutor(ExecutionHistory history);
}
