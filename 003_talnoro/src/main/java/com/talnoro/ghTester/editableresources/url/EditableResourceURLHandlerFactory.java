package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.gui.EditableResource;

/**
 * Factory for {@link EditableResource} URL handler.
 *
 * @param <T>
 *            The type of {@link EditableResource}.
 */
public interface EditableResourceURLHandlerFactory<T extends EditableResource> {

  /**
   * Create a URL handler for the specified resource type.
   *
   * @param resource
   *            {@link EditableResource}
   * @param resourcePath
   *            Path that specified the wanted resource
   * @return An instance of {@link EditableResourceURLHandler}.
   */
  EditableResourceURLHandler<T> createURLHandlerInstance(T resource, String resourcePath);

}
