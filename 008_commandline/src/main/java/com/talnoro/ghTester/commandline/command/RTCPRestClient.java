package com.talnoro.ghTester.commandline.command;

import com.talnoro.ghTester.commandline.api.Services;

/**
 * Each call starts or stops one managed stub chosen by command-line options and returns an integer
 * code.
 */
public interface RTCPRestClient {

	
	/*
	 * It starts the managed stub from command-line which is available under the provided domain-name and environment
	 * @param services command line inputs
	 * @return specific return code
	 */
	public int startStub(Services services, String stubId);
	
	
	/*
	 * It stops the managed stub from command-line which is available under the provided domain-name and environment
	 * @param services command line inputs
	 * @return specific return code
	 */
	public int stopStub(Services services, String stubId);
}
