/*
 * Stand-in for the WebSphere admin client's configuration Session (not served by any registry):
 * names one workspace of changes to the configuration.
 */
package com.ibm.websphere.management;

import java.util.concurrent.atomic.AtomicLong;

public class Session {
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());
	private final long id = NEXT.incrementAndGet();

	public Session() {
	}

	public long getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Session && ((Session) o).id == id;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		return "Session " + id;
	}
}
