/*
 * Holds the editable resource a bean represents, fixed at construction, and takes the bean's ID
 * from that resource.
 */
package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.ghTester.gui.EditableResource;

public abstract class AbstractBean<T extends EditableResource> implements Bean {
  private final T resource;

  public AbstractBean(T resource) {
    this.resource = resource;
  }

  @Override
  public T getEditableResource() {
    return resource;
  }

  @Override
  public String getID() {
    return getEditableResource().getID();
  }
}
