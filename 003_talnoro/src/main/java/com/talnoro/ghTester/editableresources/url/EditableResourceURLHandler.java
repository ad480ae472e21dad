package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides handler for URL of {@link EditableResource}.
 * <p>
 * To register the handler with the URL handling framework, extension point
 * {@code com.talnoro.ghTester.editableResourceURLHandlerFactories} is to be used.  For example:
 *
 * <pre>
 * {@code
 * <extension point="com.talnoro.ghTester.editableResourceURLHandlerFactories">
 *   <factory type="my.editable.resource" factoryClass="my.url.handler.Factory" />
 * </extension>
 * }*</pre>
 *
 * @param <T>
 *            The type of {@link EditableResource}.
 */
public abstract class EditableResourceURLHandler<T extends EditableResource> implements URLHandler {

  /**
   * Both fields are final and set only in the constructor, so a handler stays bound to one
   * resource and one path for its whole life.
   */
  private final T m_resource;
  private final String m_resourcePath;

  /**
   * Constructor.
   *
   * @param resource
   *            {@link EditableResource}
   * @param resourcePath
   *            Path that specified the wanted resource
   */
  public EditableResourceURLHandler(final T resource, final String resourcePath) {
    m_resource = resource;
    // The path is normalised once here through GeneralUtils.formatURIString, so subclasses calling
    // getResourcePath() get the formatted form, not the raw argument.
    m_resourcePath = GeneralUtils.formatURIString(resourcePath);
  }

  /**
   * Get the {@link EditableResource}.
   *
   * @return An instance of {@link EditableResource}.
   */
  protected final T getResource() {
    return m_resource;
  }

  /**
   * Get the path of the wanted resource.
   *
   * @return The path of the wanted resource.
   */
  protected final String getResourcePath() {
    return m_resourcePath;
  }

  @Override
  public abstract void connect() throws IOException;

  @Override
  public abstract InputStream getInputStream() throws IOException;

}
