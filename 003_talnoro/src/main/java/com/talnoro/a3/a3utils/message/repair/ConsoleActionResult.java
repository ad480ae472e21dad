package com.talnoro.a3.a3utils.message.repair;

/**
 * The outcome of a repair that a console action runs; the same outcomes and summaries as
 * {@link RepairResult}, which holds them.
 */
public final class ConsoleActionResult extends RepairResult {

	ConsoleActionResult(final String name) {
		super(name);
	}
}
