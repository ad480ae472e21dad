/*
 * Keeps a map from resource type strings to component node types, filled once at class load from
 * every service registered under the ComponentTreeModelPlugin extension point. The single INSTANCE
 * owns the map, and the static block fills it through registerComponentType. Lookups through
 * getComponentNodeType fall back to SimpleItem when no plugin registered the type.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.ghTester.component.extensions.ComponentTreeModelPlugin;
import com.talnoro.ghTester.component.ui.ComponentNodeType;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class will read the plugin extension points and load up all plugins that
 * have been registered as extension points.
 */
public enum ComponentTreeModelManager
{
	INSTANCE;

	public static ComponentTreeModelManager getInstance()
	{
		return INSTANCE;
	}

	private final Map<String, ComponentNodeType> m_appToComp;

	/**
	 * Java builds enum constants before running the rest of the static initializer, so INSTANCE
	 * and its map already exist when this block runs.
	 */
	static
	{
		ComponentTreeModelManager instance = getInstance();

		for(ServiceReference<ComponentTreeModelPlugin> extensionReference : ServiceRegistry.getServiceReferences(
				ComponentTreeModelPlugin.EXTENSION_POINT_ID))
		{
			try
			{
				ComponentTreeModelPlugin extension = extensionReference.getService();
				instance.registerComponentType(extension.getResourceType(), extension
						.getComponentNodeType());
			}
			catch(NoClassDefFoundError e)
			{
				// Only this plugin is skipped when its classes cannot be linked, and the loop goes
				// on with the other registered extensions.
				Logger.getLogger(ComponentTreeModelManager.class.getName()).log(Level.INFO, "Plug-in unable to load Component Tree extension for "
						+ extensionReference.getUniqueIdentifier() + " as missing JARs");
			}
			catch(Exception ex)
			{
				Logger.getLogger(ComponentTreeModelManager.class.getName()).log(Level.INFO, "Unable to load the "
						+ extensionReference.getUniqueIdentifier() + " extension: " + ex.getMessage());
			}
		}
	}

	private ComponentTreeModelManager()
	{
		m_appToComp = new HashMap<String, ComponentNodeType>();
	}

	public void registerComponentType(String type, ComponentNodeType componentNodeType)
	{
		// A later registration for the same type replaces the earlier one, so with two plugins the
		// one registered last wins.
		m_appToComp.put(type, componentNodeType);
	}

	/**
	 * @param applicationItemType the {@link com.talnoro.ghTester.applicationmodel.IApplicationItem} type
	 * 		for which we need the {@link ComponentNodeType}
	 *
	 * @return the ComponentType for the Application Item type
	 */
	public ComponentNodeType getComponentNodeType(String applicationItemType)
	{
		ComponentNodeType componentNodeType = m_appToComp.get(applicationItemType);
		// An unregistered type, or one registered with a null value, falls back to SimpleItem, so
		// this method never returns null.
		if(componentNodeType == null)
		{
			componentNodeType = ComponentNodeType.SimpleItem;
		}

		return componentNodeType;

	}
}
