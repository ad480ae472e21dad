package com.talnoro.ghTester.architectureschool.role.model;

/**
 * A role that a host machine plays, such as "ssh": the port the service listens on and the
 * identity used to connect to it.
 */
public class Role {

	private String name;
	private int port;
	private String identity;
	private final boolean modifiableName;

	/**
	 * @param name the role's name
	 * @param port the port of the role's service
	 * @param identity the id of the identity resource to connect with, or null
	 * @param modifiableName whether the user may rename the role
	 */
	public Role(final String name, final int port, final String identity, final boolean modifiableName) {
		this.name = name;
		this.port = port;
		this.identity = identity;
		this.modifiableName = modifiableName;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public int getPort() {
		return port;
	}

	public void setPort(final int port) {
		this.port = port;
	}

	/**
	 * @return the id of the identity resource, or null when none is chosen
	 */
	public String getIdentity() {
		return identity;
	}

	public void setIdentity(final String identity) {
		this.identity = identity;
	}

	public boolean isModifiableName() {
		return modifiableName;
	}
}
