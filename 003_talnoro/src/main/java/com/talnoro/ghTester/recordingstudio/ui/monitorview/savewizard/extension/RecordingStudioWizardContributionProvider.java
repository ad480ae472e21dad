/*
 * Picks the wizard extension factory for a transport type. The map is built once in the static
 * initializer from plugin contributions, then fixed entries are added. Any lookup that finds
 * nothing uses the entry under the null key.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.EclipseUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class RecordingStudioWizardContributionProvider {
	/**
	 * A HashMap is used because it accepts the null key under which the default factory is stored.
	 */
	private static final Map<String, RecordingStudioWizardExtensionFactory> FACTORIES;
	static {
	    Map<String, RecordingStudioWizardExtensionFactory> temp = new HashMap<>();

		IConfigurationElement[] configurationElementsFor = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.recordingStudioWizardContributions");
		// A contribution that fails to instantiate is logged and skipped, and the loop continues
		// with the rest.
		for (IConfigurationElement cfg : configurationElementsFor) {
			try {
				RecordingStudioWizardExtensionFactory factory = (RecordingStudioWizardExtensionFactory) cfg.createExecutableExtension("implClass");
				// A later contribution with the same transportType replaces an earlier one.
				temp.put(cfg.getAttribute("transportType"), factory);
			} catch (CoreException e) {
				Logger.getLogger(RecordingStudioWizardContributionProvider.class.getName()).log(Level.SEVERE, e.toString(), e);
			}
		}

		// add the DB specific extension factory
		temp.put("database_connection_resource", new DBRecordingStudioWizardExtensionFactory());

		// add in the default that will be used when no transport ID has been specified
		temp.put(null, new RecordingStudioWizardExtensionFactory());

		// The database and default entries are put after the contributions, so they replace any
		// contribution registered under the same keys.
		FACTORIES = Collections.unmodifiableMap(temp);
	}

	public static RecordingStudioWizardExtensionFactory getFactoryForTransportType(String transportType) {
		RecordingStudioWizardExtensionFactory factory = FACTORIES.get(transportType);
		// Any unknown or null type gets the default factory. The result cannot be null, because
		// the null key is always set.
		if (factory == null) {
			factory = FACTORIES.get(null);
		}
		return factory;
	}

	public static RecordingStudioWizardExtensionFactory getFactoryForMonitor(Project project, Recordable thisMonitor) {
		// A source that resolves to no monitor gets the default factory.
		if (thisMonitor == null) {
			return getFactoryForTransportType(null);
		}
		// Only the first test endpoint's transport is used. Its logical ID is mapped to the
		// project's physical type before the lookup.
		String transportID = thisMonitor.getProperties().getTestEndpointGetter(0).getTransportID();
		String transportType = EditableResourceManagerUtils.getPhysicalTypeUsingLogicalID(project, transportID);

		return getFactoryForTransportType(transportType);
	}

}
