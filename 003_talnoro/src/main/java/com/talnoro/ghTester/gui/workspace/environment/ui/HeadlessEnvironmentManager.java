/*
 * Creates environment resources for a project and registers them in the project's application
 * model, with no user interface involved. cloneEnvironment first calls newEnvironment, which
 * rejects a name already used by an environment item, ignoring case. It then stamps the creation
 * and update time and the current user, and parents the resource on a base environment newly built
 * from the project definition's default properties. If a template is given, newEnvironment also
 * copies the template's saved state while keeping the new resource's ID. addEnvironment then files
 * the result under the default application-model root for its type. The only state held is the
 * project.
 */
package com.talnoro.ghTester.gui.workspace.environment.ui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.DefaultPropertiesEnvironment;
import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceDeserialisationContext;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.permission.api.CurrentUser;

import java.util.Collection;

public class HeadlessEnvironmentManager {
	private final Project project;

	/**
	 * Thrown by newEnvironment when isEnvironmentDefined finds that the requested name is already
	 * in use.
	 */
	public static class EnvironmentNameClashException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	public HeadlessEnvironmentManager(Project project) {
		this.project = project;
	}

	public EnvironmentEditableResource cloneEnvironment(
			String newEnvName, EditableResource template) throws ApplicationModelException, EnvironmentNameClashException {

		// The resource is added to the model only after it has been built and has passed the name
		// check, so if newEnvironment throws, nothing is added.
		EnvironmentEditableResource ret = newEnvironment(newEnvName, template);
		addEnvironment(newEnvName, ret);

		return ret;
	}

	@SuppressWarnings("unchecked")
	EnvironmentEditableResource newEnvironment(String name, EditableResource resourceTemplate) throws EnvironmentNameClashException {
		// This factory key is the same type string that isEnvironmentDefined queries, so the clash
		// check covers the kind of item created here.
		EditableResourceFactory fact = EditableResourceManager.getInstance().getFactory("environment_resource");

		EnvironmentEditableResource res = (EnvironmentEditableResource) fact.create(project);
		// The comparison ignores case, so a request for "Dev" clashes with an existing "dev".
		if ( isEnvironmentDefined(name) ) {
			throw new EnvironmentNameClashException();
		}

		// A single reading of the clock feeds both fields, so a new environment's created and
		// updated times are equal.
		long now = System.currentTimeMillis();
		res.setCreatedTimestamp(now);
		res.setUpdatedTimestamp(now);

		String username = CurrentUser.getInstance().getUserName();
		res.setCreatedUser(username);
		res.setUpdatedUser(username);
		// Each call builds a separate base environment, so no parent object is shared between new
		// environments.
		res.setParentEnvironment(getParentEnvironment() );

		if ( resourceTemplate != null ) {
			// The template's state is saved into a fresh config, and any id it carries is replaced
			// by this resource's generated ID before restoring, so the copy keeps its own
			// identity.
			String id = res.getID();

			SimpleXMLConfig config = new SimpleXMLConfig();
			resourceTemplate.saveState(config);
			config.set("id", id);

			res.restoreState(config, ResourceDeserialisationContext.createDefaultContext());

		}

		return res;
	}

	/**
	 * Calls {@link #createBaseEnvironment()} to create the base environment
	 * and returns its environment.
	 */
	DefaultPropertiesEnvironment getParentEnvironment() {
		return createBaseEnvironment().getEnvironment();
	}

	boolean isEnvironmentDefined(String name) {
		// A null name never matches here, because equalsIgnoreCase returns false for null.
		Collection<IApplicationItem> items = project.getApplicationModel().getItemsOfType("environment_resource");

		for (IApplicationItem iApplicationItem : items) {
			if ( iApplicationItem.getName().equalsIgnoreCase(name) ) {
				return true;
			}
		}

		return false;
	}

	public void addEnvironment(String newName, EditableResource newEnv)
	throws ApplicationModelException {
		IApplicationModel model = project.getApplicationModel();
		// The root is chosen from the resource's own type, so the item lands under the default
		// root for that type.
		ApplicationModelRoot root = ApplicationModelManager.getInstance().getDefaultApplicationRootForType(newEnv.getType());
		model.addItem(root.getRootID(), newName, newEnv);
	}

	/**
	 * This method creates the base environment. The base environment will have
	 * the default environment properties as in the project definition.
	 *
	 * @return The base environment.
	 */
	EnvironmentEditableResource createBaseEnvironment() {
		EnvironmentEditableResource baseEnv = new EnvironmentEditableResource(project);

		SimpleXMLConfig envConfig = new SimpleXMLConfig();
		// The defaults are carried across by saving them to a config and restoring from it, so the
		// base environment is filled into its own object instead of referring to the project
		// definition's environment.
		project.getProjectDefinition().getDefaultPropertiesEnvironment().saveState(envConfig);

		baseEnv.getEnvironment().restoreState(envConfig);
		// The name is set after the restore, so the restored state cannot overwrite it.
		baseEnv.getEnvironment().setName(EnvironmentConstants.BASE_ENVIRONMENT_NAME);

		return baseEnv;
	}
}
