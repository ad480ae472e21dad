/*
 * Implements the connection parameters by calling delegate() inside every getter, so a subclass
 * overrides only the values it changes and the rest pass through unchanged.
 */
package com.talnoro.ssh;

/**
 * Connection parameters that pass every call on to others; subclasses override what they change.
 */
public abstract class ForwardingSSHConnectionParameters implements SSHConnectionParameters {

	/**
	 * Called on each getter call rather than once, so every value is read from whatever object it
	 * returns at that moment.
	 */
	protected abstract SSHConnectionParameters delegate();

	@Override
	public String getHost() {
		return delegate().getHost();
	}

	@Override
	public int getPort() {
		return delegate().getPort();
	}

	@Override
	public String getUser() {
		return delegate().getUser();
	}

	@Override
	public String getPassword() {
		return delegate().getPassword();
	}

	@Override
	public String getPassphrase() {
		return delegate().getPassphrase();
	}

	@Override
	public byte[] getPrivateKey() {
		return delegate().getPrivateKey();
	}

	@Override
	public String getPrivateKeyName() {
		return delegate().getPrivateKeyName();
	}
}
