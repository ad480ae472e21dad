package com.talnoro.ghTester.applicationmodel.extensions;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.EnumSet;

/**
 * ApplicationModelListeners that are intended to be added to the ApplicationModel
 * created through the Application Model Transformers Extension point should implement
 * this interface.
 */
public interface IApplicationModelListenerFactory {
    
    /**
     * May return null; the registry then adds no listener and records nothing under the factory's
     * id.
     */
    IApplicationModelListener newInstance(IApplicationModel applicationModel, Project project);
	/**
	 * Passed with supportedEvents to addListener when the listener is registered on the model.
	 */
	Collection<String> supportedItems();	
	EnumSet<ApplicationModelEvent.ApplicationModelEventType> supportedEvents();
}
