package com.greenhat.vie.comms.proxy.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Thrown when rules held back in batch mode are sent: it carries what each failed rule threw. */
public class FlushRuleBaseControllerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<Throwable> exceptions;

	public FlushRuleBaseControllerException(final List<Throwable> exceptions) {
		super(exceptions.isEmpty() ? null : exceptions.get(0).getMessage(), exceptions.isEmpty() ? null : exceptions.get(0));
		this.exceptions = Collections.unmodifiableList(new ArrayList<>(exceptions));
	}

	public List<Throwable> getExceptions() {
		return exceptions;
	}
}
