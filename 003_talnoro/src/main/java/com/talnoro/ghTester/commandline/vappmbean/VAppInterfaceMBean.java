/*
 * Management interface for VAppInterface, in which every operation is keyed by a stub id within
 * the registered vApp.
 */
package com.talnoro.ghTester.commandline.vappmbean;

public interface VAppInterfaceMBean {
	long getMinResponseTime(String stubId);
	long getMaxResponseTime(String stubId);
	int getReponseDistribution(String stubId);
	boolean changeResponseTimes(String stubId, long min, long max, int distType);
	int getExecutedCount(String stubId);
	int getHttpPort(String stubId);
}
