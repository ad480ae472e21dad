/*
 * Performs the startup registration shared by every entry point. Each constructor reaches the
 * boolean one, which sets POI's inflate ratio and then registers, in order: two field actions with
 * their component factories, perspective extensions, three permission types, and finally an editor
 * provider. In GUI mode it also installs the cell editor factory and registers view extensions on
 * the event dispatch thread. The no-argument and strategy constructors set WorkspacePreferences
 * storage only after all of this, so registration runs before any storage strategy is installed
 * here.
 */
package com.talnoro.ghTester;

import com.talnoro.eclipse.ui.IEditorPart;
import com.talnoro.eclipse.ui.internal.registry.EditorRegistry;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.gui.CellEditorFactory;
import com.talnoro.fieldactions.validate.AssertAction;
import com.talnoro.fieldactions.value.FunctionAction;
import com.talnoro.ghTester.fieldaction.GHTesterCellEditorFactory;
import com.talnoro.ghTester.fieldaction.modify.function.FunctionActionComponent;
import com.talnoro.ghTester.fieldaction.modify.function.FunctionActionImpl;
import com.talnoro.ghTester.fieldaction.validate.function.AssertActionComponent;
import com.talnoro.ghTester.fieldaction.validate.function.AssertActionImpl;
import com.talnoro.ghTester.gui.resourceviewer.ResourceEditorPart;
import com.talnoro.ghTester.gui.workspace.preferences.GHTesterWorkspacePreferencesStorageStrategy;
import com.talnoro.ghTester.permission.type.DataMaskPermissionType;
import com.talnoro.ghTester.permission.type.EnvironmentPermissionType;
import com.talnoro.ghTester.permission.type.ResourcePermissionType;
import com.talnoro.ghTester.perspectives.PerspectiveLoader;
import com.talnoro.ghTester.views.ViewLoader;
import com.talnoro.lang.Provider;
import com.talnoro.permission.api.impl.PermissionTypeRegistry;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.preferences.WorkspacePreferencesStorageStrategy;
import com.talnoro.utils.GeneralUtils;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.poi.openxml4j.util.ZipSecureFile;

/**
 * GHTester/ITester common methods
 *
 */
public class GHTesterCore {

	/**
	 * Create GHTesterCore without gui plugins
	 */
	public GHTesterCore() {
		// Delegates with false, so no GUI plugins are loaded before the storage strategy is set.
		this(false);

		WorkspacePreferences.getInstance().setStorage(new GHTesterWorkspacePreferencesStorageStrategy());
	}

	/**
	 * Create GHTesterCore with gui plugins using the given WorkspacePreferencesStorageStrategy
	 */
	public GHTesterCore(WorkspacePreferencesStorageStrategy workspaceStrategy) {
		// Loads GUI plugins first and only then installs the caller's strategy.
		this(true);

		/* Set the given WorkspacePreferencesStorageStrategy */
		WorkspacePreferences.getInstance().setStorage(workspaceStrategy);
	}

	/**
	 * Create GHTesterCore
	 * @param guiPlugins
	 *            Create GHTesterCore with gui plugins
	 */
	public GHTesterCore(boolean guiPlugins) {
		setGlobalProperties();
		loadPlugins(guiPlugins);
	}

	private void setGlobalProperties() {
		// Disables POI's minimum inflate ratio check.
		ZipSecureFile.setMinInflateRatio(0);


	}

	/**
	 * Load all plugins
	 * @param guiPlugins
	 *            true to load gui plugins
	 */
	private void loadPlugins(boolean guiPlugins) {
		// Register the field actions
		loadFieldActions();

		// Runs in both modes, whatever the value of guiPlugins.
		PerspectiveLoader.registerExtensions();
		PermissionTypeRegistry.getInstance().register(new ResourcePermissionType());
		PermissionTypeRegistry.getInstance().register(new EnvironmentPermissionType());
		PermissionTypeRegistry.getInstance().register(new DataMaskPermissionType());


		if(guiPlugins) {
			// A static assignment that replaces any factory set earlier, for the whole JVM.
			CellEditorFactory.s_cellEditor = new GHTesterCellEditorFactory();

			Runnable doRun = new Runnable() {
				@Override
				public void run() {
					ViewLoader.registerExtensions();
				}
			};

			// Calls the task directly when already on the event dispatch thread, because
			// invokeAndWait throws an Error if called from that thread.
			if(SwingUtilities.isEventDispatchThread()) {
				doRun.run();
			} else {
				try {
					SwingUtilities.invokeAndWait(doRun);
				} catch (InterruptedException e) {
					// we can handle this gracefully by restoring the interrupt status and continuing normally
					Thread.currentThread().interrupt();
				} catch (InvocationTargetException e) {
					// Wraps a failure thrown inside registerExtensions, which is thrown out of the
					// constructor.
					throw GeneralUtils.rethrow(e);
				}
			}
		}

		// Set in both modes; each call to get creates a new ResourceEditorPart.
		EditorRegistry.provider = new Provider<IEditorPart>() {
			@Override
			public IEditorPart get() {
				return new ResourceEditorPart();
			}
		};
	}

	/**
	 * Load all field actions
	 */
	private void loadFieldActions() {
		// Special field actions
		FieldActionRegistry.register(0, Integer.toString(8), FunctionAction.class, FunctionActionImpl.class, FunctionAction.NAME);
		MessageFieldActionFactory.registerComponentFactory(FunctionAction.class, FunctionActionComponent.getFactory());

		FieldActionRegistry.register(1, Integer.toString(12), AssertAction.class, AssertActionImpl.class, AssertAction.NAME);
		MessageFieldActionFactory.registerComponentFactory(AssertAction.class, AssertActionComponent.getFactory());
	}

}
