/*
 * Connection details for a BPM node: host, node name, port and credentials, all held as strings
 * that can be read and set.
 */
package com.talnoro.ghTester.bpm.model;

public interface BPMNodeInfo {

	public String getComputerName();
	public String getNode();
	public String getPassword();
	public String getPort();
	public String getUsername();
	
	public void setComputerName(String computerName);
	public void setNode(String node);
	public void setPassword(String password);
	public void setUsername(String username);
	public void setPort(String serverPort);
}
