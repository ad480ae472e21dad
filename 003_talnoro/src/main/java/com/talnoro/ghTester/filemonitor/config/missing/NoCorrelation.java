/*
 * Extends XMLObject with no members of its own; AbstractNoCorrelation implements it.
 */
package com.talnoro.ghTester.filemonitor.config.missing;

import com.talnoro.config.XMLObject;

public interface NoCorrelation extends XMLObject { }
