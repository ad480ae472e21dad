package com.talnoro.ghTester.applicationmodel.impl;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.gui.EditableResource;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Listener registry for an application model. addListener takes the event types and data types a
 * listener is registered for. fireEvent reports a change with the changed item and its editable
 * resource. dispose drops every listener.
 */
public interface IApplicationModelEventSupport {

  /**
   * Tells all listeners of this application model that there has been a change
   * event
   * 
   * @param model
   *          the source model in which the change occurred
   * @param type
   *          the type of change that occurred
   */
  public void fireEvent(IApplicationModel model, ApplicationModelEvent.ApplicationModelEventType type, IApplicationItem source, EditableResource resource);

  /**
   * Adds the specified listener to this application model.
   * 
   * @param listener
   *          the listener to add.
   */
  public void addListener(IApplicationModelListener listener, EnumSet<ApplicationModelEvent.ApplicationModelEventType> types, Collection<String> forDataType);

  /**
   * Removes the specified listener from this application model.
   * 
   * @param listener
   *          the listener to remove.
   */
  public void removeListener(IApplicationModelListener listener);

  /**
   * Removes all listeners from this application model.
   */
  public void dispose();

}
