/*
 * Opens the editor for a new ad-hoc monitor resource and, when the builder returns a resource,
 * registers it with the project's application model and then adds its ID to the monitor state
 * model. runWithEvent and perform build the editor the same way, with the window frame as owner
 * and half the screen for each dimension. perform also passes in the guide model when it is given
 * a guide context. If adding the resource to the application model fails, an error dialog is shown
 * and the monitor state model is left unchanged.
 */
package com.talnoro.ghTester.recordingstudio.adhocmonitor;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.eclipse.ui.actions.WorkbenchAction;
import com.talnoro.ghTester.applicationmodel.ApplicationModelException;
import com.talnoro.ghTester.domainmodel.utils.DomainModelUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.model.monitor.MonitorStateModel;
import com.talnoro.interactiveguides.GuideContext;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ScreenProportion;

import java.awt.event.ActionEvent;

public class AddAdhocMonitorAction extends WorkbenchAction {

	private final MonitorStateModel m_model;
	private final Project m_project;

	public AddAdhocMonitorAction(final IWorkbenchWindow window, final MonitorStateModel model, final Project project) {
		super(window);
		m_project = project;
		m_model = model;
		// Uses the same icon path as AdhocMonitorResourceDescriptor.ICON_PATH, so the button
		// matches the resource type's icon.
		setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/subsmall.gif").getImage()));
		setText(GHMessages.AddAdhocMonitorAction_adHocMonitor1);
		setToolTipText(GHMessages.AddAdhocMonitorAction_adHocMonitor2);
		setEnabled(true);
		setStyle(AS_PUSH_BUTTON);
		setGuideAccessibleName("addadhocmonitor");
	}

	@Override
	public void run() {
		// The event argument is not read by runWithEvent, so passing null is enough.
		runWithEvent(null);
	}

	@Override
	public void runWithEvent(ActionEvent event) {
		EditableResource r = ResourceViewerUtils.createResource(m_project,
				AdhocMonitorResource.TEMPLATE_TYPE, "default.descriptor")
				.withOwner(getWorkbenchWindow().getFrame())
				.withDimensions(ScreenProportion.HALF, ScreenProportion.HALF).build();
		
		// A null result from build means there is no resource to add, and nothing else happens.
		if(r != null) {
			try {
				// The resource goes into the application model first; if that throws, addAdhoc is
				// skipped, so the state model never holds an ID that the application model
				// rejected.
				DomainModelUtils.addPhysicalResource(m_project.getApplicationModel(), r);
				m_model.addAdhoc(r.getID());
			} catch (ApplicationModelException e) {
				GeneralGUIUtils.showErrorWithTitle(e, GHMessages.AddAdhocMonitorAction_errAdding, getWorkbenchWindow().getFrame());
			}
		}
	}
	
	@Override
	public void perform(GuideContext guideContext) {
		ResourceViewerUtils.EditableResourceBuilder builder = ResourceViewerUtils.createResource(m_project,
				AdhocMonitorResource.TEMPLATE_TYPE, "default.descriptor")
				.withOwner(getWorkbenchWindow().getFrame())
				.withDimensions(ScreenProportion.HALF, ScreenProportion.HALF);
		
		// The guide context is optional; without it the editor is built exactly as in
		// runWithEvent.
		if (guideContext != null) {
			builder.withGuideModel(guideContext.getGuideModel());
		}
		
		EditableResource r = builder.build();
		
		if(r != null) {
			try {
				DomainModelUtils.addPhysicalResource(m_project.getApplicationModel(), r);
				m_model.addAdhoc(r.getID());
			} catch (ApplicationModelException e) {
				GeneralGUIUtils.showErrorWithTitle(e, GHMessages.AddAdhocMonitorAction_errAdding, getWorkbenchWindow().getFrame());
			}
		}
	}
}
