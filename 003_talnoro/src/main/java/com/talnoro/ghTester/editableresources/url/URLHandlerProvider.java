package com.talnoro.ghTester.editableresources.url;

import java.io.IOException;
import java.net.URL;

/**
 * Implemented by VirtualFileURLHandlerProvider. GhtUrlStreamHandlerService declares its own nested
 * equivalent.
 */
public interface URLHandlerProvider {

  /**
   * Returns a handler for the specified {@link URL}.
   *
   * @param url
   * @return null if no handlers are registered
   * @throws IOException
   */
  URLHandler getURLHandler(URL url) throws IOException;
}
