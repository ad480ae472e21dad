/*
 * Loads every extension registered under the "tester.editableresource" A3 extension point and
 * registers each as an editable resource type. Each extension is created by its unique identifier
 * and cast to EditableResourcePlugin. Its file type association, if any, goes to FileTypeRegistry,
 * and its type, template, descriptors and flags go to EditableResourceManager.
 */
package com.talnoro.ghTester.editableresources.extensions;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.a3core.A3Extension;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.FileTypeRegistry;
import com.talnoro.utils.GeneralUtils;

import java.util.Iterator;

public class EditableResourcePluginLoader {
	/**
	 * Registers all installed editable resources found from the relevant A3 extension point.
	 */
	public static final void registerExtensions() {
		Iterator<A3Extension> i = A3Core.getExtensions("tester.editableresource").iterator(); //$NON-NLS-1$
		
		while (i.hasNext()) {
			A3Extension a3extension = i.next();
			// Each extension is handled in its own try, so one that fails is reported and the loop
			// moves on to the next. NoClassDefFoundError is an Error, not an Exception, so it
			// needs its own catch. A class that is not an EditableResourcePlugin fails the cast
			// and lands in the Exception branch.
			try {
				EditableResourcePlugin extension = (EditableResourcePlugin) A3Core.getInstance(a3extension.getUniqueIdentifier());
				// FileTypeRegistry keeps the first association per extension, so a later plugin
				// using the same extension does not replace it.
				if (extension.getAssociation() != null) {
					FileTypeRegistry.getInstance().addFileType(extension.getAssociation());
				}
				EditableResourceManager.getInstance().registerEditableResource(extension.getResourceType(), 
																				extension.getResourceTemplate(), 
																				extension.getDescriptorContexts(),
																				extension.getDescriptors(), 
																				extension.isWizardCreationSupported(), 
																				extension.getRecognition(), 
																				extension.getAssociation(), 
																				extension.getEditStrategy(),
																				extension.isConfigRequired(),
																				extension.isSelfBinding());
			} catch (NoClassDefFoundError e) {
				GeneralUtils.handleException("Plugin unable to load EditableResourceTemplate extension for " + a3extension.getUniqueIdentifier() + " as missing JARs", e); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				GeneralUtils.handleException("Unable to load the " + a3extension.getUniqueIdentifier() + " extension: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
	}
}
