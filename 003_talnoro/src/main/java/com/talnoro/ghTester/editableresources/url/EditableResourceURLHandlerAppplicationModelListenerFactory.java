package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.extensions.IApplicationModelListenerFactory;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Sets the application model on the GhtUrlStreamHandlerService via
 * {@link GhtUrlStreamHandlerService#setApplicationModel(IApplicationModel)} so that it can find the
 * editable resource for a given URL. No listener is created.
 */
public class EditableResourceURLHandlerAppplicationModelListenerFactory implements IApplicationModelListenerFactory {
  @Override
  public IApplicationModelListener newInstance(IApplicationModel applicationModel, Project project) {
    // Called only for this side effect: the singleton service needs the model to look up editable
    // resources by URL authority. Returning null means no listener is registered.
    GhtUrlStreamHandlerService.INSTANCE.setApplicationModel(applicationModel);
    return null;
  }

  @Override
  public EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents() {
    // Throws on any call, because no listener is created whose events or items could be described.
    throw new IllegalStateException();
  }

  @Override
  public Collection<String> supportedItems() {
    throw new IllegalStateException();
  }
}
