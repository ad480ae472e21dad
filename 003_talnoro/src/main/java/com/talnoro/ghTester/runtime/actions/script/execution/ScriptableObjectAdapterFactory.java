/*
 * Wraps application model, product, project, library and plugin data in Rhino ScriptableObject
 * adapters so that JavaScript running in a Rhino Context can read it as read-only properties. Each
 * static factory method builds one adapter. The adapters nest: a ProjectAdapter holds an
 * ApplicationModelApapter under "resources" and a ProjectSettingsAdapter under "settings", and the
 * latter holds a ServerSettingsAdapter under "server". Property values are read once, in the
 * constructors, so scripts see the state from when the adapter was built; getByType is the one
 * member that queries the model on every call.
 */
package com.talnoro.ghTester.runtime.actions.script.execution;

import com.talnoro.a3.a3utils.configurator.LibraryConfig;
import com.talnoro.a3.a3utils.configurator.Plugin;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.core.ProjectDefinition;
import com.talnoro.ghTester.project.core.ServerSettings;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

@SuppressWarnings("serial")
public class ScriptableObjectAdapterFactory {

	/**
	 * Only the static factory methods are meant to be used, so instances of the factory itself
	 * cannot be created.
	 */
	private ScriptableObjectAdapterFactory() {
		// disallow construction
	}

	public static ApplicationModelApapter createApplicationModelAdapter(final IApplicationModel model) {
		return new ApplicationModelApapter(model);
	}
	
	public static ProductAdapter createProductAdapter() {
		return new ProductAdapter();
	}
	
	public static ProjectAdapter createProjectAdapter(final Project project) {
		return new ProjectAdapter(project);
	}
	
	public static LibraryManagerAdapter createLibraryManagerAdapter(final LibraryConfig libraryConfig) {
		return new LibraryManagerAdapter(libraryConfig);
	}
	
	public static PluginAdapter createPluginAdapter(final Plugin plugin) {
		return new PluginAdapter(plugin);
	}
	
	public static ProjectSettingsAdapter createProjectSettingsAdapter(final Project project) {
		// Builds the same kind of object that ProjectAdapter exposes as "settings", but on its
		// own, from the project's definition.
		return new ProjectSettingsAdapter(project.getProjectDefinition());
	}

	/**
	 * An adapter to expose certain pieces of the application model to the
	 * JavaScript context.
	 */
	static class ApplicationModelApapter extends ScriptableObject {
		private final IApplicationModel model;

		private static final String GET_BY_TYPE = "getByType";

		public ApplicationModelApapter(final IApplicationModel model) {
			this.model = model;

			// defineFunctionProperties looks up a public static method with this exact name and
			// Rhino's (Context, Scriptable, Object[], Function) signature, then binds it as a
			// read-only function, so the string and the method name must stay in step.
			final String list[] = { GET_BY_TYPE };
			defineFunctionProperties( list, getClass(),
					ScriptableObject.READONLY);
		}

		@Override
		public String getClassName() {
			return (getClass().getName());
		}

		public static Collection<String> getByType(final Context cx, final Scriptable thisObj,
				final Object[] args, final Function funObj) {

			if (args != null && args.length != 0) {
				// thisObj is the object the script called the function on, so the cast holds only
				// when the function is invoked through this adapter.
				final ApplicationModelApapter that = (ApplicationModelApapter) thisObj;
				// Only the first argument is used, and String.valueOf turns any script value into
				// text, so passing the number 3 queries type "3".
				final String type = String.valueOf(args[0]);
				final Collection<IApplicationItem> itemsOfType = that.model.getItemsOfType(type);
				// Guava's transform returns a lazy view, so each item's ID is read while the
				// script iterates rather than being copied here.
				final Collection<String> ids = Collections2.transform(itemsOfType, new com.google.common.base.Function<IApplicationItem, String>() {
					@Override
					public String apply(final IApplicationItem item) {
						return item.getID();
					}
				});
				return ids;
			}
			
			// A call with no arguments yields an empty collection instead of raising an error.
			return Collections.emptyList();
		}
	}

	/**
	 * An adapter to expose certain pieces of the product to the JavaScript
	 * context.
	 */
	public static class ProductAdapter extends ScriptableObject {
		private static final String IS_FULL_EDITION = "isFullEdition";

		public ProductAdapter() {
			// Unconditionally reports true; no product data is consulted.
			defineProperty(this, IS_FULL_EDITION, Boolean.valueOf(true), READONLY);
		}

		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}
	
	/**
	 * An adapter to expose certain pieces of the project to the JavaScript
	 * context.
	 */
	public static class ProjectAdapter extends ScriptableObject {
		private static final String RESOURCES = "resources";
		private static final String SETTINGS = "settings";

		public ProjectAdapter(final Project project) {
			defineProperty(this, RESOURCES, new ApplicationModelApapter(project.getApplicationModel()), READONLY);
			defineProperty(this, SETTINGS, new ProjectSettingsAdapter(project.getProjectDefinition()), READONLY);
		}
		
		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}

	/**
	 * An adapter to expose certain pieces of the library manager configuration to the JavaScript
	 * context.
	 */
	public static class LibraryManagerAdapter extends ScriptableObject {
		private static final String PLUGINS = "plugins";
		/**
		 * Keyed by plugin ID, so if two plugins share an ID, the one that comes later in
		 * getPlugins() replaces the earlier one.
		 */
		private final Map<String, PluginAdapter> pluginMap = new HashMap<String, PluginAdapter>();
		
		public LibraryManagerAdapter(final LibraryConfig libraryConfig) {
			for (Plugin plugin : libraryConfig.getPlugins()) {
				pluginMap.put(plugin.getId(), new PluginAdapter(plugin));
			}
			
			// The Java HashMap itself becomes the property value; it is not wrapped as a
			// scriptable object.
			defineProperty(this, PLUGINS, pluginMap, READONLY);
		}

		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}
	
	static class PluginAdapter extends ScriptableObject {
		private static final String IS_ENABLED = "isEnabled";

		public PluginAdapter(final Plugin plugin) {
			// Captures plugin.isPresent() once, so later changes to the plugin are not seen.
			defineProperty(this, IS_ENABLED, Boolean.valueOf(plugin.isPresent()), READONLY);
		}
		
		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}

	static class ProjectSettingsAdapter extends ScriptableObject {
		private static final String SERVER = "server";

		public ProjectSettingsAdapter(final ProjectDefinition projectDefinition) {
			defineProperty(this, SERVER, new ServerSettingsAdapter(projectDefinition.getServerSettings()), READONLY);
		}
		
		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}

	static class ServerSettingsAdapter extends ScriptableObject {
		private static final String RTCP_URL = "rtcpUrl";
		private static final String DATABASE_URL = "databaseUrl";

		public ServerSettingsAdapter(final ServerSettings serverSettings) {
			// The database URL comes from the connection pool parameters, not directly from the
			// server settings.
			defineProperty(this, DATABASE_URL, serverSettings.getDbConnectionPoolParameters().getURL(), READONLY);
			defineProperty(this, RTCP_URL, serverSettings.getGhServerUrl(), READONLY);
		}
		
		@Override
		public String getClassName() {
			return getClass().getName();
		}
	}

}
