package com.talnoro.fieldactions;

import java.util.Collection;

/** The results that field actions report while they process message fields. */
public interface ActionResultCollection {

	/** How a result counts: a pass, a warning (a failed check), a fatal error, or a compile error. */
	enum ResultLevel {
		PASS, WARNING, FATAL, COMPILE
	}

	/** Whether results of this level are kept; an action makes no result of a level that is not. */
	boolean isStatusSupportted(ResultLevel level);

	/** Turns keeping results of the level on or off. */
	void setStatusFlag(ResultLevel level, boolean supported);

	/** The number of results of the level. */
	int getStatusCount(ResultLevel level);

	void add(ActionResult result);

	Collection<ActionResult> asCollection();
}
