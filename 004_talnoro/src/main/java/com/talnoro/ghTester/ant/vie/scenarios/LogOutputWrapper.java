package com.talnoro.ghTester.ant.vie.scenarios;

/**
 * This interface is used for logging the progress of scenarios.
 */
public interface LogOutputWrapper {
      /**
       * Called once for each progress message; the implementation decides where the text goes.
       */
      void logMessage(String message);
}
