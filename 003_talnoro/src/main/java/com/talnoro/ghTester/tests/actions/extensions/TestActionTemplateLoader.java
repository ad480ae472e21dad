/*
 * Registers each test action template plug-in found under the template extension point, making its
 * action template available both as an action definition factory and as an editable resource type.
 * The single static method walks every service reference, registers with the action registry first
 * and the resource manager second, and isolates failures per plug-in so one bad extension is
 * logged and skipped without stopping the rest.
 */
package com.talnoro.ghTester.tests.actions.extensions;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.gui.ActionDefinitionTypeDescriptor;
import com.talnoro.ghTester.tests.actions.model.ActionDefinitionRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for loading the test action template extensions
 *
 */
public class TestActionTemplateLoader {

	public final static void registerExtensions() {
		for (ServiceReference<TestActionTemplatePlugin> reference : ServiceRegistry.getServiceReferences(TestActionTemplatePlugin.EXTENSION_POINT_ID)) {
			try {
				TestActionTemplatePlugin plugin = reference.getService();

				// Both registrations use the same template; the descriptor is keyed by the
				// template's type, and if the first registration throws, the second is not
				// attempted for that plug-in.
				ActionDefinitionRegistry.getInstance().registerActionDefinitionFactory(plugin.getActionTemplate());
				EditableResourceManager.getInstance().registerEditableResourceDescriptor(plugin.getActionTemplate().getType(), new ActionDefinitionTypeDescriptor(plugin.getActionTemplate()));
			} catch (NoClassDefFoundError e) {
				// NoClassDefFoundError is an Error, not an Exception, so it needs its own catch;
				// otherwise a plug-in with absent classes would escape the loop.
				Logger.getLogger(TestActionTemplateLoader.class.getName()).log(Level.INFO, "Plug-in unable to load External Resource extension for " + reference.getUniqueIdentifier() + " as missing JARs");
			} catch (Exception e) {
				// Any other exception is logged with its message and the loop continues with the
				// next reference.
				Logger.getLogger(TestActionTemplateLoader.class.getName()).log(Level.INFO, "Unable to load the " + reference.getUniqueIdentifier() + " extension: " + e.getMessage());
			}
		}

	}

}
