package com.talnoro.ghTester.editableresources.url;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * To access the content of a virtual file, open the URL 'ght://virtual/my/path/to/file.xsl'.
 * The virtual file itself does not need to be an xml file.
 *
 * See the {@link PlugableActionsXSLTVirtualFile} as example.
 */
public class VirtualFileURLHandlerProvider implements URLHandlerProvider {

  /** Host name of virtual files urls */
  public static final String URL_AUTHORITY = "virtual";

  private static final Map<String, VirtualFile> VIRTUAL_FILES;
  static {
    // Keys are each file's getPath(). The map is made unmodifiable, so a new virtual file must be
    // added here.
    final Map<String, VirtualFile> temp = new HashMap<>();
    temp.put(PlugableActionsXSLTVirtualFile.INSTANCE.getPath(), PlugableActionsXSLTVirtualFile.INSTANCE);

    VIRTUAL_FILES = Collections.unmodifiableMap(temp);
  }

  @Override
  public URLHandler getURLHandler(final URL url) throws IOException {
    final String path = url.getPath();
    // The lookup is an exact match, so a trailing slash or a different case finds nothing.
    final VirtualFile virtualFile = VIRTUAL_FILES.get(path);
    if (virtualFile == null) {
      // Unlike the editable-resource provider, an unknown path throws here instead of returning
      // null.
      throw new FileNotFoundException("File not found: " + path);
    }
    return new URLHandler() {
      @Override
      public InputStream getInputStream() throws IOException {
        return virtualFile.getInputStream();
      }

      @Override
      public void connect() throws IOException {
        // There is nothing to connect to
      }
    };
  }
}
