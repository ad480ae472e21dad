/*
 * Saves recorded transactions into a stub that already exists by opening that stub in its editor
 * and using the editor's model as the target. create reads the project from the wizard context,
 * opens the editor, stores the stub resource type and the detected data storage type in the
 * context, and then calls the parent factory's create. getStubToAddTo returns the model stored by
 * create, so create must run first. The storage type is worked out from the stub's own content.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.resourcefactories;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewerUtils;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ArtifactProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DataStorageType;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.ResourceType;
import com.talnoro.ghTester.runtime.actions.TestDataLookupAction;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.wizard.WizardContext;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A factory that opens an existing stub in its editor and saves the given transactions
 * into that stub.
 *
 */
public class ExistingStubFactory extends StubFactory {

	/**
	 * Set by create and returned by getStubToAddTo; stays null until create runs.
	 */
	private StubEditorV2Model model = null;

	private final boolean open;
	private final String resourceId;

	public ExistingStubFactory(String resourceId) {
		this.open = true;
		this.resourceId = resourceId;
	}

	@Override
	protected ResourceFactory.Hint getHintForCreatingNewResources(
			WizardContext context, ArtifactProvider.Artifact artifact) {
		// Returns null for every artifact, so no hint is offered for creating new resources.
		return null;
	}

	@Override
	public List<String> create(WizardContext context, ProblemsModel problems,
			IProgressMonitor monitor) {
		Project project = (Project) context.getAttribute("project");
		this.model = createModel(project);
		// If no stub editor could be opened, nothing is saved and an empty list is returned.
		if (this.model == null) {
			return Collections.emptyList();
		}

		context.setAttribute("resource.type", ResourceType.STUB);
		// Both attributes are set before super.create, so they are in the context while it runs.
		context.setAttribute("data.storage", getDataStorageType(context, this.model));

		super.create(context, problems, monitor);

		// The returned list is empty in every case.
		return Collections.emptyList();
	}

	protected StubEditorV2Model createModel(Project project) {
		StubEditorV2 editor = openEditor(project);
		return editor != null ? editor.getModel() : null;
	}

	protected StubEditorV2 openEditor(Project project) {
		return openEditor(project, resourceId);
	}

	@Override
	protected StubEditorV2Model getStubToAddTo(Project project) {
		return this.model;
	}

	@Override
	protected DataStorageType getDataStorageType(WizardContext context,
			StubEditorV2Model model) {
		return getDataStorageType(model);
	}

	/**
	 * Chooses the storage type in priority order. A set data model gives DATA_MODEL. Otherwise,
	 * the first event handler whose input action has a TestDataLookupAction as its first child
	 * gives DATASET. If neither applies, the result is HARD_CODED. For example, a stub without a
	 * data model whose second handler starts with a lookup gives DATASET.
	 */
	public static DataStorageType getDataStorageType(StubEditorV2Model model) {
		if (model.getResource().isDataModelSet()) {
			return DataStorageType.DATA_MODEL;
		}

		for (EventHandler t : model.getTransitions()) {
			ActionDefinition inputAction = t.getInputAction();
			if (inputAction != null) {
				if (inputAction.getRoot().getChildCount() > 0) {
					if (inputAction.getRoot().getChild(0).getResource() instanceof TestDataLookupAction) {
						return DataStorageType.DATASET;
					}
				}
			}
		}

		return DataStorageType.HARD_CODED;
	}

	private static StubDefinition getResource(Project project, String resourceId) {
		return (StubDefinition) project.getApplicationModel().getEditableResource(resourceId);
	}

	private static StubEditorV2 openEditor(Project project, String resourceId) {
		// Opens the resource's viewer with ChangePerspective.FORCE; a missing viewer, or any
		// viewer that is not a StubEditorV2, gives null.
		ResourceViewer<?> editor = ResourceViewerUtils.getResourceViewer(
				project, resourceId, ResourceViewerUtils.ChangePerspective.FORCE);

		return editor instanceof StubEditorV2 ? (StubEditorV2) editor : null;
	}

}
