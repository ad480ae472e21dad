/*
 * Wraps one extension configuration element. Construction fails for an element without a
 * factoryClass, and later calls read the type and create the factory from the element.
 */
package com.talnoro.ghTester.editableresources.url;

import com.talnoro.ghTester.gui.EditableResource;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

class URLHandlerExtensionItem {

  private final IConfigurationElement element;

  private static final String FACTORY_CLASS_ATTRIBUTE = "factoryClass";

  private static final String TYPE = "type";

  URLHandlerExtensionItem(final IConfigurationElement element) {
    this.element = element;

    // isBlank covers null, empty and whitespace-only values. The registry catches this exception
    // and skips the element.
    if(StringUtils.isBlank(element.getAttribute(FACTORY_CLASS_ATTRIBUTE))) {
      throw new IllegalArgumentException("EditableResourceURLHandlerFactory Class is required.");
    }
  }

  EditableResourceURLHandlerFactory<EditableResource> getFactoryClassInstance() throws CoreException {
    // Each call creates a new factory object, and the cast is unchecked.
    return (EditableResourceURLHandlerFactory<EditableResource>)element.createExecutableExtension(FACTORY_CLASS_ATTRIBUTE);
  }

  String getType() {
   return element.getAttribute(TYPE);
  }
}
