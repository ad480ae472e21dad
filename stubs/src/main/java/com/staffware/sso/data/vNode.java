/*
 * Stand-in for the TIBCO iProcess (Staffware) Server Objects client (com.staffware.sso, shipped
 * only with iProcess, not served by any registry): part of a plain in-memory iProcess stand-in
 * (com.staffware.sso.standin.IProcessStandIn).
 */
package com.staffware.sso.data;

/** An iProcess node (a Process Objects server). */
public class vNode {
	private String name;
	private String computerName;
	private String IPAddress;
	private int TCPPort;
	private boolean director;

	public vNode() {
	}

	public vNode(String name, String computerName, String IPAddress, int TCPPort, boolean director) {
		this.name = name;
		this.computerName = computerName;
		this.IPAddress = IPAddress;
		this.TCPPort = TCPPort;
		this.director = director;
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

	public boolean isDirector() {
		return director;
	}

	public void setDirector(boolean director) {
		this.director = director;
	}
}
