/*
 * Adds a new editable resource of one factory's type to the project's application model. Running
 * the action resolves a guide context and calls the static addNewEditableResourceOfType. That
 * method hands any type that supports a wizard to the wizard launcher. Otherwise it takes a
 * logical path when the context type is "logical.descriptor" and a physical path for anything
 * else. Logical creation splits into bound infrastructure types, types that need configuration,
 * and plain types built by the factory, and each places the new item under a parent found by
 * walking up from the current selection. Failures are shown in dialogs rather than rethrown, and
 * null is returned when the user cancels or creation fails.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.PlatformUI;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.applicationmodel.ApplicationModelManager;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.extensions.ApplicationModelTypeExtensionRegistry;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.architectureschool.ui.wizard.EditableResourceWizardLauncher;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.editableresources.model.EditableResourceUtils;
import com.talnoro.ghTester.environment.editableresource.EnvironmentEditableResource;
import com.talnoro.ghTester.environment.model.EnvironmentConstants;
import com.talnoro.ghTester.gui.DatabaseConnectionPoolResource;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.preferences.GeneralPreferencesAccessor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.NewItemDialog;
import com.talnoro.utils.genericGUI.exception.GHExceptionDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class AddNewEditableResourceOfTypeAction extends Action {
	/**
	 * Body text for the banner of the name prompt shown by X_requestNameFromUser.
	 */
	private static final String MSG_TEXT = GHMessages.AddNewEditableResourceOfTypeAction_enterTheName;

	private final GHTesterWorkspace m_workspace;
	private final IWorkbenchWindow m_workbenchWindow;
	private final EditableResourceTypeDescriptor m_descriptor;
	private final EditableResourceFactory m_editableResourceFactory;
	private final String m_contextType;
	private final WorkbenchWindowContext m_context;
	private final IWorkbenchPartSite m_site;

	public AddNewEditableResourceOfTypeAction(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow, IWorkbenchPartSite site, String contextType, EditableResourceTypeDescriptor descriptor, EditableResourceFactory resourceFactory, WorkbenchWindowContext context) {
		m_workspace = workspace;
		m_workbenchWindow = workbenchWindow;
		m_site = site;
		m_contextType = contextType;
		m_descriptor = descriptor;
		m_editableResourceFactory = resourceFactory;
		m_context = context;

		// The id is the factory type with "action" appended, so a type "X" gives the id "Xaction".
		setId(resourceFactory.getType() + "action");
		setGuideAccessibleName(resourceFactory.getType());
		// The label is the descriptor's display type, struck out when the descriptor marks the
		// type as deprecated.
		setText(EditableResourceUtils.strikeoutDisplayTypeIfDeprecated(descriptor));
		final ImageIcon icon = GeneralGUIUtils.getIcon(descriptor.getIconURL());
		// The icon is optional; when it cannot be loaded, the action has no image but is still
		// created.
		if (icon != null) {
			setImageDescriptor(ImageDescriptor.createFromImage(icon.getImage()));
		}
		setStyle(AS_PUSH_BUTTON);
		setEnabled(true);
	}

	@Override
	public void run() {
		// Both run entry points funnel into perform(null), so guide resolution and error handling
		// live in one place.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(final ActionEvent event) {
		perform(null);
	}

	@Override
	public void perform(GuideContext context) {
		// The incoming context is replaced by the one resolved for this action and its accessible
		// name, so the null passed from runWithEvent still goes through resolution.
		context = GuideComponent.resolveGuideContext(context,this,getGuideAccessibleName());
		// Any Throwable, including Errors, that escapes creation is shown in a dialog parented to
		// the active workbench window's frame, instead of propagating out of the action.
		try {
			addNewEditableResourceOfType(m_workspace, m_workbenchWindow, m_site, m_contextType, m_descriptor, m_editableResourceFactory, m_context,context);
		} catch (Throwable t) {
			final GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(t);
			b.parent(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
			b.title(GHMessages.AddNewEditableResourceOfTypeAction_unableToCreateRequested);
			GHExceptionDialog.showDialog(b);
		}
	}

	/**
	 * Public and static, so callers can create a resource without building the action; it returns
	 * the new item, or null on cancel or failure.
	 */
	public static IApplicationItem addNewEditableResourceOfType(GHTesterWorkspace workspace, IWorkbenchWindow workbenchWindow, IWorkbenchPartSite site, String contextType, EditableResourceTypeDescriptor descriptor, EditableResourceFactory factory, WorkbenchWindowContext context, GuideContext guide) {
		String type = factory.getType();
		// Wizard support is checked before the context type, so a wizard-capable type always goes
		// to the wizard, even in a logical context.
		if (EditableResourceManager.getInstance().isTypeSupportingWizard(type)) {
			return EditableResourceWizardLauncher.createNewExternalResource(workspace, workbenchWindow, site, contextType, type, null, guide);
		} else {
			Project project = workspace.getProject();
			try {
				// The constant is on the left of equals, so a null contextType simply selects the
				// physical path.
				if ("logical.descriptor".equals(contextType)) {
					return X_addLogicalResource(project, workbenchWindow, descriptor , factory, context);
				} else {
					return X_addPhysicalResource(type, project, context, guide);
				}
			} catch(Throwable t) {
				// Failures on the non-wizard paths are reported here and turned into null, so
				// perform's own catch only sees failures from the wizard launch or from this
				// reporting code.
				final GHExceptionDialog.Builder b = new GHExceptionDialog.Builder(t);
				b.title(GHMessages.AddNewEditableResourceOfTypeAction_resourceCreationErr);
				b.parent(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getFrame());
				GHExceptionDialog.showDialog(b);
				return null;
			}
		}
	}

	/**
	 * The order of checks matters: a bound type that also requires configuration takes the bound
	 * path.
	 */
	private static IApplicationItem X_addLogicalResource(Project project, IWorkbenchWindow workbenchWindow, EditableResourceTypeDescriptor descriptor, EditableResourceFactory resourceFactory, WorkbenchWindowContext context) {
		String type = resourceFactory.getType();
		if (X_isBoundLogicalType(type)) {
			return X_addBoundLogicalResource(project, workbenchWindow, descriptor, context, type);
		} else if (EditableResourceManager.getInstance().isConfigRequired(type)) {
			return X_addConfigurableLogicalResource(project, context, type);
		} else {
			return X_addStaticLogicalResource(project, workbenchWindow, descriptor, resourceFactory, context, type);
		}
	}

	/**
	 * Prompts for a name and wraps the physical type in an InfrastructureComponentDefinition. It
	 * adds that as a logical item, then may create and bind a matching physical resource.
	 */
	private static IApplicationItem X_addBoundLogicalResource(Project project, IWorkbenchWindow workbenchWindow, EditableResourceTypeDescriptor descriptor, WorkbenchWindowContext context, String type) {
		String name = X_requestNameFromUser(type, descriptor, workbenchWindow.getFrame());
		if (name != null) {
			final InfrastructureComponentDefinition ret = new InfrastructureComponentDefinition(project);
			ret.setPhysicalInfrastructureType(type);

			final String parentID = X_locateParentId(project.getApplicationModel(), context, type, ret);
			IApplicationItem logicalItem = X_createItem(project.getApplicationModel(), context, name, ret, parentID);
			
			// Automatic physical creation needs a selected environment, because the binding is
			// written into the current environment's resource.
			if(!project.getEnvironmentRegistry().getEnvironmentDisplayName().equals(EnvironmentConstants.NO_ENVIRONMENT_SELECTED)) {
				// A physical resource is made when the model holds no items of this type yet, or
				// when the general preference asks for one with every new logical item.
				if (project.getApplicationModel().getItemsOfType(type).isEmpty() || 
						GeneralPreferencesAccessor.isCreatePhysicalResourceWithNewLogical()) {
					X_addPhysicalResourceAutomatically(type, project, context, logicalItem);
				}
			}
			return logicalItem;
		}
		return null;
	}

	/**
	 * No name is prompted for; the resource is built with the "logical.descriptor" descriptor, and
	 * a null build result ends creation with null.
	 */
	private static IApplicationItem X_addConfigurableLogicalResource(Project project, WorkbenchWindowContext context, String type) {
		EditableResource ret = ResourceViewerUtils.createResource(
				project, type, "logical.descriptor")
				.build();
		if ( ret != null) {
			// The item name comes from the built resource's display description.
			String name = EditableResourceUtils.getDisplayDescription(ret);
			String parentID = X_locateParentId(project.getApplicationModel(), context, type, ret);
			return X_createItem(project.getApplicationModel(), context, name, ret, parentID);
		}
		return null;
	}

	/**
	 * Prompts for a name and creates the resource directly from the factory, with no further
	 * configuration.
	 */
	private static IApplicationItem X_addStaticLogicalResource(Project project, IWorkbenchWindow workbenchWindow, EditableResourceTypeDescriptor descriptor, EditableResourceFactory resourceFactory, WorkbenchWindowContext context, String type) {
		String name = X_requestNameFromUser(type, descriptor, workbenchWindow.getFrame());
		if (name != null) {
			EditableResource ret = resourceFactory.create(project);

			String parentID = X_locateParentId(project.getApplicationModel(), context, type, ret);
			return X_createItem(project.getApplicationModel(), context, name, ret, parentID);
		}
		return null;
	}

	/**
	 * Adds the resource under parentID and makes the new item the selection when a context is
	 * given. An ApplicationModelException becomes an error message and a null result.
	 */
	private static IApplicationItem X_createItem(IApplicationModel model, WorkbenchWindowContext context, String name, EditableResource resource, final String parentID) {
		try {
			final IApplicationItem ret = model.addItem(parentID, name, resource);
			if (context != null) {
				context.setSelectedItem(ret);
			}
			return ret;
		} catch (ApplicationModelException e) {
			GeneralGUIUtils.showError(e.getMessage(), null);
			return null;
		}
	}

	/**
	 * A type is bound only if it is a physical type whose logical binding type is
	 * "infrastructure_component_resource"; every non-physical type returns false.
	 */
	private static boolean X_isBoundLogicalType(String type) {
		DomainModelManager instance = DomainModelManager.getInstance();
		if (instance.isPhysicalType(type)) {
			String bindingType = instance.getLogicalBindingType(type);
			return "infrastructure_component_resource".equals(bindingType);
		}
		return false;
	}

	/**
	 * The default root is looked up from the resource's own type, while container matching uses
	 * the type argument. Starting at the first selected item, the walk goes up the parent chain
	 * until it reaches the root ID. The first item that is a container accepting the type, other
	 * than an "operation_resource", is returned; otherwise the root ID is returned. Example: the
	 * selection is a leaf inside folder F under the root; the leaf does not match, F does, so F's
	 * ID is returned.
	 */
	private static String X_locateParentId(IApplicationModel model, WorkbenchWindowContext context, String type, EditableResource resource) {
		ApplicationModelManager amdManager = ApplicationModelManager.getInstance();
		ApplicationModelRoot defaultRoot = amdManager.getDefaultApplicationRootForType(resource.getType());
		final String ret= defaultRoot.getRootID();
		
		// Only the first selected item is considered; an empty, null or null-first selection falls
		// straight through to the default root.
		final IApplicationItem[] selectedItems = context.getSelectedItems();
		if (selectedItems != null && selectedItems.length > 0 && selectedItems[0] != null) {
			String possParentID = selectedItems[0].getID();
			while (!possParentID.equals(ret)) {
				final IApplicationItem possibleParentContainer = model.getItem(possParentID);
				ApplicationModelTypeExtensionRegistry reg = ApplicationModelTypeExtensionRegistry.getInstance();
				String parentType = possibleParentContainer.getType();
				
				if (reg.isContainer(parentType) && reg.isChildToParentBehaviourMatch(type, parentType)) {
					// Matching operation resources are passed over, and the walk continues to
					// their parent.
					if (!parentType.equals("operation_resource")) {
						return possParentID;
					}
				}
				possParentID = possibleParentContainer.getParent().getID();
			}
		}
		return ret;
	}
	
	/**
	 * Builds a new-item dialog with a banner showing the type's display name, the prompt text and
	 * the type's default icon. It returns null if the dialog reports cancellation, otherwise the
	 * entered node name.
	 */
	private static String X_requestNameFromUser(String type, EditableResourceTypeDescriptor descriptor, Component parent) {
		BannerPanel.BannerBuilder bb = new BannerPanel.BannerBuilder();
		bb.title(EditableResourceUtils.strikeoutDisplayTypeIfDeprecated(descriptor));
		bb.text(MSG_TEXT);
		bb.iconPath(EditableResourceManagerUtils.getDefaultIconURL(type));
		String title = descriptor.getNewItemText();
		NewItemDialog.NewItemDialogBuilder b = new NewItemDialog.NewItemDialogBuilder(title);
		b.bannerBuilder(bb);
		b.parent(parent);
		NewItemDialog dlg = b.build();
		dlg.setVisible(true);
		if (dlg.wasCancelled()) {
			return null;
		}
		return dlg.getNodeName();
	}

	/**
	 * Builds the resource with the "default.descriptor" descriptor, passing the guide model only
	 * when a guide context exists. It then adds the resource through DomainModelUtils and selects
	 * it when a context is given.
	 */
	private static IApplicationItem X_addPhysicalResource(String type, Project project, WorkbenchWindowContext context, GuideContext guideContext) {
		EditableResource r = ResourceViewerUtils.createResource(
				project, type, "default.descriptor")
				.withGuideModel(guideContext!=null?guideContext.getGuideModel():null)
				.build();
		if (r != null) {
			try {
				IApplicationItem ret = DomainModelUtils.addPhysicalResource(project.getApplicationModel(), r);
				if (context != null) {
					context.setSelectedItem(ret);
				}
				return ret;
			} catch (ApplicationModelException e) {
				GeneralGUIUtils.showError(e.getMessage(), null);
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Creates the physical resource from the factory registered for the type and adds it to the
	 * model. It then binds the logical item's ID to the new physical item's ID in the current
	 * environment and saves that environment resource.
	 */
	private static IApplicationItem X_addPhysicalResourceAutomatically(String type, Project project, WorkbenchWindowContext context, IApplicationItem logicalItem){
		EditableResource physicalResource = EditableResourceManager.getInstance().getFactory(type).create(project);
		
		// instanceof is false for null, so naming is skipped safely before the null check below;
		// transports and connection pools take the logical item's name.
		if(physicalResource instanceof TransportDefinition){
			((TransportDefinition)physicalResource).setName(logicalItem.getName());
		}else if(physicalResource instanceof DatabaseConnectionPoolResource){
			((DatabaseConnectionPoolResource)physicalResource).setName(logicalItem.getName());
		}
		
		if (physicalResource != null) {
			try {
				IApplicationItem physicalItem = DomainModelUtils.addPhysicalResource(project.getApplicationModel(), physicalResource);
				if (context != null){
					context.setSelectedItem(physicalItem);
				}
				
				// The current environment's editable resource is fetched by the registry's
				// environment ID and cast to EnvironmentEditableResource.
				EnvironmentEditableResource editableResource = (EnvironmentEditableResource)project.getApplicationModel().getEditableResource(project.getEnvironmentRegistry().getEnvironmentID());
				String logicalItemID = logicalItem.getID();
				editableResource.getEnvironment().addBinding(logicalItemID, physicalItem.getID());
				
				// After the binding is added, the changed environment resource is saved back
				// through the model under its own ID.
				project.getApplicationModel().saveEditableResource(editableResource.getID(), editableResource);
				
				return physicalItem;
			}catch (ApplicationModelException e) {
				GeneralGUIUtils.showError(e.getMessage(), null);
				return null;
			}
		}
		return null;
	}
}
