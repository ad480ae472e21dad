/*
 * Extends XMLObject with no members of its own; AbstractNoTimetamp implements it.
 */
package com.talnoro.ghTester.filemonitor.config.missing;

import com.talnoro.config.XMLObject;

public interface NoTimestamp extends XMLObject { }
