package com.greenhat.comms.catalog.beans;

/** The outcome of an engine's attempt to run a resource. */
public enum EngineResponseCode {
	OK, ERROR, LAUCNH_ERROR
}
