package com.talnoro.ghTester.editableresources.url;

import com.talnoro.utils.EclipseUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for {@link EditableResourceURLHandlerFactory factory}.  Factory must be
 * registered using eclipse extension point {@code com.talnoro.ghTester.editableResourceURLHandlerFactories}.
 *
 * <pre>
 * {@code
 * <extension point="com.talnoro.ghTester.editableResourceURLHandlerFactories">
 *   <factory type="my.editable.resource" factoryClass="my.url.handler.Factory" />
 * </extension>
 * }*</pre>
 *
 * The registry is used when a handler for an editable resource URL is requested (see {@link GhtUrlStreamHandlerService}).
 */
public class EditableResourceURLHandlerFactoryRegistry {

  private static final ArrayList<URLHandlerExtensionItem> s_URLHandlerExtensionItems;

  static {
    s_URLHandlerExtensionItems = new ArrayList<>();

    // Extensions are read once, when this class is first loaded. The list is not rebuilt
    // afterwards.
    final IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.editableResourceURLHandlerFactories");

    for (final IConfigurationElement element : extensions) {
      // Each element is wrapped separately. A malformed contribution, such as one with a blank
      // factoryClass, is printed and skipped without stopping the others from registering.
      try {
        final URLHandlerExtensionItem extension = new URLHandlerExtensionItem(element);
        s_URLHandlerExtensionItems.add(extension);
      } catch (Throwable exception) {
        exception.printStackTrace();
      }
    }
  }

  /**
   * Returns the live list in extension order. Callers must not modify it.
   */
  static List<URLHandlerExtensionItem> getExtensions() {
    return s_URLHandlerExtensionItems;
  }
}
