/*
 * Publishes stubs selected in a component tree. The user is first authenticated or re-validated,
 * then the subclass checks the selection and dirty editors are saved. After that, a publish dialog
 * and a background PublishStubsJob run in a loop until the user cancels or a publish succeeds.
 * Subclasses supply the selection rule, dialog texts, banner, initial parameters, and where the
 * chosen parameters are persisted. The job gets the stub hierarchy above the first selected node,
 * filtered to the stub IDs found for the selection. It may ask the user to accept a raised minor
 * version when a stub would be overwritten.
 */
package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.ui.utils.WorkbenchUtils;
import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.auth.AuthUtils;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.stub.publish.PublishStubFilter;
import com.talnoro.ghTester.stub.publish.PublishStubsJob;
import com.talnoro.ghTester.stub.publish.PublishStubsJob.PublishParameters;
import com.talnoro.ghTester.stub.publish.StubsToPublishFinder;
import com.talnoro.progressmonitor.JobInfo;
import com.talnoro.progressmonitor.ProgressDialog;
import com.talnoro.progressmonitor.ProgressDialogBuilder;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.greenhat.vie.comms.deployment1.Component;
import com.greenhat.vie.comms.deployment1.ProjectMetadata;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.apache.commons.lang.WordUtils;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredSelection;

public abstract class ResourcePublishAction extends Action {
	/**
	 * Base parameters that take the environment and project domain from the project; subclasses
	 * supply the remaining values.
	 */
	protected static abstract class ProjectEnvironmentPublishParameters implements PublishParameters {
		private final Project m_project;

		protected ProjectEnvironmentPublishParameters(Project project) {
			m_project = project;
		}

		@Override
		public final Set<Environment> getEnvironments() {
			// Always exactly one environment: the registry's current environment.
			return Collections.singleton(m_project.getEnvironmentRegistry().getEnvironment());
		}

		@Override
		public String getProjectDomain() {
			return m_project.getProjectDefinition().getDomain();
		}
	}

	private final ComponentTree componentTree;

	protected ResourcePublishAction(ComponentTree componentTree) {
		this.componentTree = componentTree;
	}

    @Override
	public void run() {
    	runWithEvent(null); // The ActionEvent not really used.
    }

	@Override
	public void runWithEvent(ActionEvent event) {
		Window frame = GeneralGUIUtils.getWindowForParent(componentTree);
		Project project = componentTree.getProject();
		boolean isValidUser = AuthUtils.isValidUser(project);
		// If the user is not currently valid, one re-validation attempt decides whether to
		// continue; a failure reports the user as unauthorized instead.
		boolean continueWithAction = isValidUser;

		if (!isValidUser) {
			continueWithAction = AuthUtils.revalidateUser(frame, project);
		}
		if (continueWithAction) {
			@SuppressWarnings("unchecked")
			final IStructuredSelection selection	= (IStructuredSelection) componentTree.getSelectionProvider().getSelection();
			String invalidSelectionText				= validateSelection(selection);

			// A non-null text from validateSelection is a reason to reject the selection.
			// Otherwise publishing only starts if saving dirty editors returns true, and the
			// dialog is then reshown for as long as showDialogAndPublish returns true.
			if (invalidSelectionText != null) {
				GeneralGUIUtils.showWarningWithOption(invalidSelectionText, GHMessages.ResourcePublishAction_invalidSelection, frame);
			} else if (WorkbenchUtils.saveDirtyEditors(getSaveDirtyEditorText(), GHMessages.ResourcePublishAction_saveAndPublish, frame)) {
	    		while(showDialogAndPublish(selection));
			}
		} else {
			AuthUtils.reportUnauthorized(frame, project, GHMessages.ResourcePublishAction_saveAndPublish);
		}
    }

	private boolean showDialogAndPublish(IStructuredSelection selection) {
		Project project = componentTree.getProject();
		// Stub IDs are computed once per dialog round and used both by the dialog and by the
		// filter in getComponentTree.
		StubFinder stubFinder = StubFinder.create(selection, project);
		Set<String> stubIdsToInclude = stubFinder.findAll();
		final VIEStubPublishDialog d = new VIEStubPublishDialog(GeneralGUIUtils.getWindowForParent(componentTree),
                														createPublishDialogTitle(selection), createPublishDialogBannerPanel(),
                														getInitialPublishDialogParameters(project, selection),
                														project, stubIdsToInclude );
		d.setVisible(true);

		// Cancelling ends the loop in runWithEvent without publishing or persisting anything.
		if (d.wasCancelled()) {
			return false;
		}
		// The dialog serves as the PublishParameters, so the user's choices are saved before the
		// job runs and are kept even if publishing fails.
		persistPublishParameters(project, selection, d);

		JobInfo jobInfo = new JobInfo(GHMessages.ResourcePublishAction_publishingStubs,
				GHMessages.ResourcePublishAction_publishingStubsToRTCP, null);

		ProgressDialog progressDialog = new ProgressDialogBuilder(jobInfo)
			.parent(d).disableButton().delays(250, 1000).build();

		// The job reads its parameters from the dialog and publishes the component list built from
		// the selection.
		final Job job = new PublishStubsJob(project, d, getComponentTree(project, selection, stubIdsToInclude)) {
			@Override
			protected boolean handleAuthenticationError() {
				// An authentication error during the job triggers the same re-validation prompt as
				// at the start.
				return AuthUtils.revalidateUser(GeneralGUIUtils.getWindowForParent(componentTree), project);
			}

			@Override
			protected boolean handleStubOverwritePrompt(final String errorMessage) {
				// The override starts from the dialog's minor version plus one and grows by one on
				// each further prompt. For example, with dialog version 2.3, the first prompt
				// offers 2.4 and the second offers 2.5.
				if (minorVersionOverride == -1) {
					minorVersionOverride = publishParams.getMinorVersion() + 1;
				} else {
					minorVersionOverride = minorVersionOverride + 1;
				}

				final String newVersion = "" + publishParams.getMajorVersion() + "." + minorVersionOverride;
				final String promptMessage = MessageFormat.format(GHMessages.ResourcePublishAction_promptNewVersionText, WordUtils.wrap(errorMessage, 75), newVersion);
				final int dialogOption = JOptionPane.showConfirmDialog(GeneralGUIUtils.getWindowForParent(componentTree),
						promptMessage,
						GHMessages.ResourcePublishAction_stubVersionErrorTitle,
						JOptionPane.YES_NO_OPTION);

				// Only a Yes answer persists the generated version, using the dialog values with
				// the minor version replaced; the return value tells the job whether to retry with
				// it.
				boolean useGeneratedVersionNumber = dialogOption == JOptionPane.YES_OPTION;
				if (useGeneratedVersionNumber) {
					persistPublishParameters(project, selection, createDelegatedPublishParameters(d, minorVersionOverride));
				}
				return useGeneratedVersionNumber;
			}
		};

		progressDialog.invokeAndWait(job);
		if (job.getResult().isOK()){
			JOptionPane.showMessageDialog(GeneralGUIUtils.getWindowForParent(componentTree),
					MessageFormat.format(GHMessages.ResourcePublishAction_publishedResource, d.getGHServerURL()),
					GHMessages.ResourcePublishAction_publishSuccessful,
					JOptionPane.INFORMATION_MESSAGE);
		}
		// A failed job returns true, so runWithEvent reopens the dialog; success or cancellation
		// ends the loop.
		return !job.getResult().isOK();
	}

	/**
	 * Wraps the given parameters and replaces only the minor version; every other getter passes
	 * through to publishParms.
	 */
	private PublishParameters createDelegatedPublishParameters(final PublishParameters publishParms, final int minorVersionOverride) {
		return new PublishParameters(){

			@Override
			public String getProjectDomain() {return publishParms.getProjectDomain();}
			@Override
			public int getMinorVersion() {return minorVersionOverride;}
			@Override
			public int getMajorVersion() {return publishParms.getMajorVersion();}
			@Override
			public String getGHServerURL() {return publishParms.getGHServerURL();}
			@Override
			public Collection<Environment> getEnvironments() {return publishParms.getEnvironments();}
			@Override
			public String getDomain() {return publishParms.getDomain();}

		};
	}

	/**
	 * Only the first selected node is used, and an empty selection throws IllegalStateException.
	 */
	private List<Component> getComponentTree(Project project, IStructuredSelection selection, Set<String> stubIdsToInclude) {
		Iterator<IComponentNode> nodeIt = selection.iterator();
		if (!nodeIt.hasNext()){
			throw new IllegalStateException("Nothing selected");
		}
		IComponentNode node = nodeIt.next();
			// Walks up until it reaches a node with no parent or the logical model root, so
			// publishing covers the hierarchy above the selection rather than just the selected
			// node.
			while(node.getParent() != null && !ApplicationModelRoot.LOGICAL.getRootID().equals(node.getID())){
				node = node.getParent();
			}

		// A single filter limits the hierarchy to the stub IDs found for the selection.
		Collection<PublishStubFilter> stubIDsFilter = Collections.singleton(StubsToPublishFinder.createFilterForStubIDs(stubIdsToInclude));
		StubsToPublishFinder builder = StubsToPublishFinder.create(project, node, stubIDsFilter);
		return builder.getStubHierarchy();
	}

	/**
	 * @param selection
	 *            The current selection within the component tree.
	 * @return Null if valid, otherwise a message to display indicating why the
	 *         selection is invalid.
	 */
	protected abstract String validateSelection(IStructuredSelection selection);

	/**
	 * Message shown when asking to save dirty editors before publishing.
	 */
	protected abstract String getSaveDirtyEditorText();

	protected abstract String createPublishDialogTitle(IStructuredSelection selection);

	protected abstract BannerPanel createPublishDialogBannerPanel();

	/**
	 * Values used to fill the dialog when it opens.
	 */
	protected abstract PublishParameters getInitialPublishDialogParameters(Project project, IStructuredSelection selection);

	/**
	 * Called with the dialog after confirmation, and with overridden parameters when a new minor
	 * version is accepted.
	 */
	protected abstract void persistPublishParameters(Project project, IStructuredSelection selection,
			PublishParameters parameters);

	/**
	 * Hook for subclasses to adjust project metadata; the base implementation does nothing.
	 */
	@SuppressWarnings("unused")
	protected void decorateModel(ProjectMetadata projectMetaData, Project project, IStructuredSelection selection, PublishParameters dialog) throws IOException {
		//Do nothing here
	}
}
