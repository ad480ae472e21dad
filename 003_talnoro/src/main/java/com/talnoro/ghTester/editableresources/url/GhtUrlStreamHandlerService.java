package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.osgi.service.url.AbstractURLStreamHandlerService;

/**
 * This class provides handler for URL of <code>ght</code> scheme.
 * <p>
 * The handler currently supports two types of resources:
 *
 * <ul>
 * <li>{@link EditableResourceURLHandler EditableResource}</li>
 * <li>{@link VirtualFileURLHandlerProvider Virtual file}</li>
 * </ul>
 * For information about the EditableResource URL handler, see {@link EditableResourceURLHandler}.
 */
public class GhtUrlStreamHandlerService extends AbstractURLStreamHandlerService {

  private static final String UTF_8 = "UTF-8";
  private static final String COLON_SLASH_SLASH = "://";

  private IApplicationModel applicationModel;

  /** The singleton instance */
  public static final GhtUrlStreamHandlerService INSTANCE = new GhtUrlStreamHandlerService();

  /** The only scheme supported by this handler. */
  public static final String PROTOCOL = "ght";

  /** The logger instance */
  static final Logger logger = Logger.getLogger(GhtUrlStreamHandlerService.class.getName());

  /** A provider for virtual '/virtual' files in a 'ght:' URL; map to URL.getPath() */
  private final VirtualFileURLHandlerProvider virtualFileProvider = new VirtualFileURLHandlerProvider();

  /** A provider for files in a 'ght:' URL of which is resource URL handler registered for it */
  private final EditableResourceURLHandlerProvider editableResourceProvider = new EditableResourceURLHandlerProvider();
  
  /**
   * Private constructor.
   */
  private GhtUrlStreamHandlerService() {
    // Do nothing
  }

  /**
   * Dispatch is by URL authority. "virtual" goes to the fixed set of virtual files, and any other
   * authority is treated as an encoded editable resource ID. Returns null when no
   * editable-resource handler is found, but an unknown virtual path throws FileNotFoundException.
   */
  @Override
  public URLConnection openConnection(final URL u) throws IOException {
    final String authority = u.getAuthority();

    URLHandler handler;
    if (VirtualFileURLHandlerProvider.URL_AUTHORITY.equals(authority)) {
      handler = virtualFileProvider.getURLHandler(u);
    } else {
      handler = editableResourceProvider.getURLHandler(u);
    }

    if (handler != null) {
      return asURLConnection(handler, u);
    }

    return null;
  }

  /**
   * Only connect and getInputStream are forwarded to the handler. Other URLConnection methods keep
   * their default behaviour.
   */
  private static URLConnection asURLConnection(final URLHandler handler, final URL url) {

    return new URLConnection(url) {

      @Override
      public void connect() throws IOException {
        handler.connect();
      }

      @Override
      public InputStream getInputStream() throws IOException {
        return handler.getInputStream();
      }
    };
  }

  /**
   * Retrieve the GHT application ID from the URL.
   *
   * @param url
   *            The URL containing the application ID
   *
   * @return The GHT application ID. If decoding fails, an empty string is returned.
   */
  public static String getApplicationID(final URL url) {
    // The host is URL-decoded because createUrlString URL-encodes the ID into the authority.
    return decode(url.getHost());
  }

  /**
   * Returns an empty string instead of throwing if the UTF-8 encoding fails.
   */
  private static String encode(final String s) {
    try {
      return URLEncoder.encode(s, UTF_8);
    } catch (final UnsupportedEncodingException e) {
      logger.log(Level.INFO, "Failed to encode URL");
      return "";
    }
  }

  /**
   * Returns an empty string instead of throwing if the UTF-8 decoding fails.
   */
  private static String decode(final String s) {
    try {
      return URLDecoder.decode(s, UTF_8);
    } catch (final UnsupportedEncodingException e) {
      logger.log(Level.INFO, "Failed to decode URL");
      return "";
    }
  }

  /**
   * Create a URL string without validation. The GHT application ID is URL-encoded.
   *
   * @param applicationID
   *            The GHT application ID.
   * @param path
   *            The path to the resource.
   *
   * @return A URL string of the <code>ght</code> scheme.
   */
  public static String createUrlString(final String applicationID, final String path) {
    return PROTOCOL + COLON_SLASH_SLASH + encode(applicationID) + GeneralUtils.encodeURIString(path);
  }

  /**
   * Must be set before an editable resource URL is opened, because the provider looks resources up
   * through this model.
   */
  public void setApplicationModel(final IApplicationModel applicationModel) {
    this.applicationModel = applicationModel;
  }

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

  /**
   * Non-static so it reads the service's current application model.
   */
  public class EditableResourceURLHandlerProvider implements URLHandlerProvider {

    @Override
    public URLHandler getURLHandler(final URL url) throws IOException {

      final EditableResource resource = getResource(url);
      if (resource == null) {
        return null;
      }

      final List<URLHandlerExtensionItem> extensions = EditableResourceURLHandlerFactoryRegistry.getExtensions();
      for (final URLHandlerExtensionItem extension : extensions) {

        // The first factory whose type equals the resource type and which instantiates without a
        // CoreException is used. A failing factory is logged and the search continues.
        if (extension.getType().equals(resource.getType())) {

          try {
            return extension.getFactoryClassInstance().createURLHandlerInstance(resource, getResourcePath(url));
          } catch (final CoreException e) {
            logger.log(Level.WARNING, null, e);
          }
        }
      }
      return null;
    }

    private EditableResource getResource(final URL url) {
      // The authority is decoded to undo the encoding applied by createUrlString.
      return applicationModel.getEditableResource(decode(url.getAuthority()));
    }

    private String getResourcePath(final URL url) throws MalformedURLException {
      return url.getFile().substring(1); // First character is "/" which needs to be removed for URI creation
    }
  }
}
