/*
 * Holds a performance test's state in a PerformanceTestModel that is created empty on first access
 * or replaced on restore. Saving writes the model into a new "performanceTest" child config, and
 * then the superclass saves its own part. Restoring reads that child, when present, into a fresh
 * model before the superclass restores. The editor returned as resource viewer works on the same
 * model instance that gets saved.
 */
package com.talnoro.ghTester.gui;

import com.talnoro.config.Config;
import com.talnoro.ghTester.gui.resourceviewer.ResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.performancetest.PerformanceTestEditor;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.performance.model.PerformanceTestModel;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.AbstractPublishableResource;
import com.talnoro.ghTester.run.dependencies.MultiOperationReferenceContributorFactory;

/**
 * Editable performance test resource: the load profile, the distributed tests run on the engines
 * and the probes, held in its {@link PerformanceTestModel} and saved to and restored from its
 * Config.
 */
public class PerformanceTestResource extends AbstractPublishableResource {

	/** The type to use in the resource's config */
	public static final String TEMPLATE_TYPE = "performance_test_resource"; //$NON-NLS-1$

	/**
	 * These labels and hints are read from the message bundle once, when the class is initialised.
	 */
	public static final String NEW_ACTION_LABEL = GHMessages.PerformanceTestResource_CreateTooltip;
	public static final String RENAME_ACTION_LABEL = GHMessages.PerformanceTestResource_RenameTooltip;
	public static final String NEW_NAME_HINT = GHMessages.PerformanceTestResource_NewNameHint;
	public static final String CHANGE_NAME_HINT = GHMessages.PerformanceTestResource_ChangeNameHint;

	private static final String MODEL_CHILD = "performanceTest"; //$NON-NLS-1$

	/**
	 * Null until getModel, setModel or a restore sets it, so readers should use getModel.
	 */
	private PerformanceTestModel m_model;

	public PerformanceTestResource(Project project) {
		super(project);
	}

	/**
	 * @return the model; an empty one is created on first use
	 */
	public PerformanceTestModel getModel() {
		if (m_model == null) {
			// The new model gets the project's default MultiOperationReferenceContributorFactory,
			// the same one that restore uses.
			m_model = new PerformanceTestModel(MultiOperationReferenceContributorFactory.getDefault(getProject()));
		}
		return m_model;
	}

	public void setModel(PerformanceTestModel model) {
		m_model = model;
	}

	@Override
	public String getType() {
		return TEMPLATE_TYPE;
	}

	@Override
	public EditableResource create(Project project) {
		return new PerformanceTestResource(project);
	}

	@Override
	public String getVersion() {
		return "1.0"; //$NON-NLS-1$
	}

	@Override
	public void restoreResourceState(Config config, ResourceDeserialisationContext context) {
		Config modelConfig = config.getChild(MODEL_CHILD);
		// Without a model child the current model is kept. For a new resource, getModel then
		// creates an empty one.
		if (modelConfig != null) {
			PerformanceTestModel model = new PerformanceTestModel(MultiOperationReferenceContributorFactory.getDefault(getProject()));
			model.restoreState(modelConfig);
			// The field is replaced only after restoreState returns, so an exception there leaves
			// the previous model in place.
			m_model = model;
		}
		super.restoreResourceState(config, context);
	}

	@Override
	public void saveResourceState(Config config) {
		Config modelConfig = config.createNew(MODEL_CHILD);
		getModel().saveState(modelConfig);
		config.addChild(modelConfig);
		super.saveResourceState(config);
	}

	@Override
	public ResourceViewer<PerformanceTestResource> getResourceViewer() {
		// Each call builds a new editor, but every editor shares the one model held here.
		return new PerformanceTestEditor(this, getModel());
	}

	@Override
	public boolean hasResourceViewer() {
		return true;
	}
}
