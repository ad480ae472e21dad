package com.talnoro.tags;

/** The value stored into a data model tag to end the current repeating element instead of writing one. */
public final class RepeatFinished {

	public static final RepeatFinished INSTANCE = new RepeatFinished();

	private RepeatFinished() {
	}

	@Override
	public String toString() {
		return "<repeat finished>"; //$NON-NLS-1$
	}
}
