/*
 * Base for NoCorrelation choices that carry no settings: saveState returns the given Config
 * unchanged and restoreState reads nothing.
 */
package com.talnoro.ghTester.filemonitor.config.missing;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;

public abstract class AbstractNoCorrelation implements NoCorrelation
{
    @Override public Config saveState(Config c) { return c; }
    @Override public void restoreState(Config c) throws ConfigException { }
}
