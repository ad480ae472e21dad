package com.talnoro.ghTester.filemonitor.config;

import com.talnoro.ghTester.gui.EditableResource;

/*
 * The internal representation of an editable resource.
 */
public interface Bean {
  /**
   * Expected to equal the ID of getEditableResource(), as AbstractBean implements it.
   */
  String getID();

  EditableResource getEditableResource();
}
