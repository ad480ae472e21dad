package com.talnoro.ghviewer.api.unit;

/**
 * The units of counters.
 */
public interface UnitConstants {

	String UNIT_MILLISECONDS = "ms";

	String UNIT_HOST = "host";
}
