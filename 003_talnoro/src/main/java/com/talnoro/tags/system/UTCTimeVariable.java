package com.talnoro.tags.system;

/** The current time in milliseconds since 1970-01-01 UTC. */
public class UTCTimeVariable extends SystemVariable {

	public UTCTimeVariable() {
		super("SYSTEM/UTC_CURRENT_TIME", "The current time in milliseconds since 1970-01-01 UTC"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getValue() {
		return Long.toString(System.currentTimeMillis());
	}
}
