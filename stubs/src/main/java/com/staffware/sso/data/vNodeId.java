/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** Identifies an iProcess node: its name, host and port. */
public class vNodeId {
	private String name;
	private String computerName;
	private String IPAddress;
	private int TCPPort;

	public vNodeId() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComputerName() {
		return computerName;
	}

	public void setComputerName(String computerName) {
		this.computerName = computerName;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String IPAddress) {
		this.IPAddress = IPAddress;
	}

	public int getTCPPort() {
		return TCPPort;
	}

	public void setTCPPort(int TCPPort) {
		this.TCPPort = TCPPort;
	}
}
