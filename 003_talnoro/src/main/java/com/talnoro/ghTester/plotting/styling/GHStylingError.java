package com.talnoro.ghTester.plotting.styling;

import com.talnoro.utils.throwable.GHException;

public class GHStylingError extends GHException {
  public GHStylingError(String message) {
    super(message);
  }
  
  /**
   * Creates the error with the exception that caused it.
   * @param message
   * @param parent
   */
  public GHStylingError(String message, Exception parent) {
    // Keeps the causing exception as the cause.
    super(message, parent);
  }
}
