/*
 * Toolbar action that opens the editable resource wizard for a context type without preselecting a
 * resource type. Whether it is enabled is decided once, in the constructor, from
 * DomainModelManager's wizard support for that context. run and runWithEvent both lead to perform,
 * which resolves the guide context and launches the wizard.
 */
package com.talnoro.ghTester.architectureschool.ui.actions;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPartSite;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.architectureschool.ui.wizard.EditableResourceWizardLauncher;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.interactiveguides.ui.GuideComponent;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

public class CreateSynchronizationSourceAction extends Action {
	
	/**
	 * Fixed id, label, icon path and description shared by every instance; the description also
	 * serves as the tooltip.
	 */
	public static final String ID = "architecture.school.add.general";
	public static final String LABEL = GHMessages.CreateSynchronizationSourceAction_newLogicalItem;
	public static final String PATH = "common/16x16_create_sync_source.png";
	public static final String DESCRIPTION = GHMessages.CreateSynchronizationSourceAction_addANewItem;
	
	private final GHTesterWorkspace testerWorkspace;
	private final IWorkbenchWindow workbenchWindow;
	private final String contextType;
	private final IWorkbenchPartSite site;

	public CreateSynchronizationSourceAction(GHTesterWorkspace testerWorkspace, IWorkbenchWindow workbenchWindow, IWorkbenchPartSite site, String contextType) {
		this.testerWorkspace = testerWorkspace;
		this.workbenchWindow = workbenchWindow;
		this.site = site;
		this.contextType = contextType;

		setId(ID);
		setText(LABEL);
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(PATH).getImage()));
		setDescription(DESCRIPTION);
		// Enablement is computed only at construction and is not refreshed later.
		setEnabled( DomainModelManager.isWizardSupportedInContext(contextType) );
	
		setStyle(AS_PUSH_BUTTON);
		setToolTipText(DESCRIPTION);
		// The accessible name is also the key used to resolve the guide context in perform.
		setGuideAccessibleName("neweditableresource");
	}
	
	@Override
	public void run() {
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		perform(null);
	}
	
	@Override
	public void perform(GuideContext context) {
		context = GuideComponent.resolveGuideContext(context,this,getGuideAccessibleName());
		// Null is passed for the resource type and the following argument, so the wizard starts
		// without a preset type; its returned item is ignored.
		EditableResourceWizardLauncher.createNewExternalResource(testerWorkspace, workbenchWindow, site, contextType, null, null, context);
	}
}
