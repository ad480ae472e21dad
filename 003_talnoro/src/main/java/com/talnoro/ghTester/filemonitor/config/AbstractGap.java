/*
 * Gives gaps a no-op persistence: saveState adds nothing and returns the given config, and
 * restoreState reads nothing.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigException;

public abstract class AbstractGap implements Gap {

  @Override
  public Config saveState(Config toConfig) {

    return toConfig;
  }

  @Override
  public void restoreState(Config fromConfig) throws ConfigException {}
}
