package com.talnoro.ghTester.network.model;

import com.talnoro.ghTester.gui.EditableResource;

/**
 * This is value object that provides the host value of a physical resource.
 */
public interface EditableResourcePhysicalHostTranslator {

  /**
   * @param resource
   *          The physical resource whose host (i.e. IP) is required.
   * @return The IP address of the resource (e.g. '127.0.0.1').
   */
  String getHost(EditableResource resource);
}
