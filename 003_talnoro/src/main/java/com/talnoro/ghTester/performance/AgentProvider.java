package com.talnoro.ghTester.performance;

import com.talnoro.ghTester.system.console.Console;

/**
 *
 * defines interface to provide (and initialise) agent definitions.
 */
public interface AgentProvider
{
  /* initialise and return false if initialisation was interrupted.
   *
   * @param master
   * @param console
   * @return true if initialisation completed successfully, false otherwise.
   */
  boolean initialise(MasterController master, Console console);

  /**
   * Returns the agent definitions this provider supplies, as prepared by initialise.
   */
  SlaveAgentDefinition[] getSlaves();

  /*
   * Dispose
   */
  void dispose();

}
