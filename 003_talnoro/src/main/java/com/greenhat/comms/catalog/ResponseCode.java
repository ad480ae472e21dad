package com.greenhat.comms.catalog;

/** The outcome of a request to an engine. */
public enum ResponseCode {
	OK, EXCEPTION, NO_SUCH_TASK, INVALID_PARAMETERS, INVALID_TAG_VALUES, INVALID_TAG_NAMES, COMPILE_FAILED,
	RESOURCE_NOT_FOUND, ENVIRONMENT_NOT_FOUND
}
