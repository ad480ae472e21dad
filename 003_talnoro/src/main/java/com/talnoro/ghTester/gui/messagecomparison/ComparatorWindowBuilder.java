/*
 * Collects the inputs a comparison window needs (data source provider, workbench window,
 * workspace, deep link and field update context) and builds a ComparatorWindow, which reads them
 * back through the getters. The constructor rejects any null input and creates a default repair
 * command factory, which setRepairCommandFactory may replace. The project and tag store are not
 * stored; they are derived from the workspace and context on each call.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

public class ComparatorWindowBuilder implements ComparatorBuilder<ComparatorWindow> {
	private final ComparatorDataSourceProvider<? extends ActionDefinition> dataSourceProvider;
	private final IWorkbenchWindow workbenchWindow;
	private final GHTesterWorkspace workspace;
	private final DeepLink link;
	private final FieldUpdateContext context;

	/**
	 * Not final, because setRepairCommandFactory can swap it.
	 */
	private ComparatorRepairCommandFactory commandFactory;
	
	public ComparatorWindowBuilder(final ComparatorDataSourceProvider<? extends ActionDefinition> dataSourceProvider,
									 final IWorkbenchWindow workbenchWindow,
									 final GHTesterWorkspace workspace,
									 final DeepLink link,
									 final FieldUpdateContext context ) {
		if (dataSourceProvider == null || workbenchWindow == null || workspace == null || link == null || context == null) {
			throw new IllegalArgumentException(GHMessages.ComparatorWindowBuilder_datasourceProvider);
		}
		else {
			this.dataSourceProvider = dataSourceProvider;
			this.workbenchWindow = workbenchWindow;
			this.workspace = workspace;
			this.link = link;
			this.context = context;
			// The workspace must already be assigned at this point, since getProject reads it to
			// get the default field action.
			this.commandFactory = new ComparatorRepairCommandFactory(workspace, workbenchWindow, dataSourceProvider, context.getDefaultFieldAction(getProject()));
		}
	}

	@Override
    public IWorkbenchWindow getWbWindow() {
		return workbenchWindow;
	}

	@Override
	public GHTesterWorkspace getGhWorkspace() {
		return workspace;
	}

	@Override
    public Project getProject() {
		return getGhWorkspace().getProject();
	}

	@Override
    public TagDataStore getTagDataStore() {
		return getFieldUpdateContext().getTagDataStore(getProject());
	}

	@Override
    public DeepLink getDeepLink() {
		return link;
	}

	@Override
    public FieldUpdateContext getFieldUpdateContext() {
		return context;
	}

	@Override
    public ComparatorRepairCommandFactory getRepairCommandFactory() {
		return commandFactory;
	}

	/**
	 * The replacement is rebound to this builder's data source provider, and the builder is
	 * returned for chaining. The factory must be non-null.
	 */
	public ComparatorWindowBuilder setRepairCommandFactory( final ComparatorRepairCommandFactory commandFactory ) {
		this.commandFactory = commandFactory;
		this.commandFactory.setDataSourceProvider( dataSourceProvider );

		return this;
	}

	public ComparatorDataSourceProvider<? extends ActionDefinition> getDataSourceProvider() {
		return dataSourceProvider;
	}

	@Override
	public ComparatorComponentModel getComparatorComponentModel() {
		// Always returns null, so callers get no component model from this builder.
		return null;
	}

	@Override
	public MutableFieldUpdateContext getMutableFieldUpdateContext() {
		// Always returns null. No mutable context is available through this builder.
		return null;
	}

	@Override
	public ComparatorWindow build() {
		// Each call makes a new window that shares this builder's inputs and repair command
		// factory.
		return new ComparatorWindow(this);
	}
}
