package com.talnoro.ghTester.editableresources.url;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implemented per resource. GhtUrlStreamHandlerService exposes each handler as a URLConnection
 * that forwards connect and getInputStream to it.
 */
public interface URLHandler {

  /**
   * Returns an input stream to read the input stream content from a linked resource. A new InputStream object must be
   * returned each time this method is called, and the caller is responsible for closing the returned Inputstream.
   *
   * @return The input stream for reading the file content.
   *
   * @exception IOException
   *                If the file cannot be accessed.
   */
  InputStream getInputStream() throws IOException;

  /**
   * Connects with the handler.
   *
   * @exception IOException
   *                If the connection fails or cannot be established.
   */
  void connect() throws IOException;
}
