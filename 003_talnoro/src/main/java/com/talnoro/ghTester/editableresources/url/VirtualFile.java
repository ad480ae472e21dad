package com.talnoro.ghTester.editableresources.url;

import java.io.InputStream;

public interface VirtualFile {

  /**
   * Returns the path to locate the content, relative to the 'ght://virtual/' URL authority.
   *
   * @return The path of the virtual file.
   */
  String getPath();

  /**
   * Returns an inputstream that is used to read the virtual file content. The inputstream should be
   * closed after the reading process.
   *
   * @return The inputstream for reading the virtual file content.
   */
  InputStream getInputStream();
}
