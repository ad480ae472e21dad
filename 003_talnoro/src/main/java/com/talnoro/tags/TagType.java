package com.talnoro.tags;

/** Where a tag comes from: set by the user, given by the system, or read from the environment. */
public enum TagType {
	USER, SYSTEM, ENVIRONMENT
}
