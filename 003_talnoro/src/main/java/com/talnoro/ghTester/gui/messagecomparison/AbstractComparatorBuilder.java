/*
 * Forwards each ComparatorBuilder accessor it implements to a wrapped delegate builder, so a
 * subclass built for its own type T reuses the delegate's window, workspace, project, tag store,
 * deep link, field update contexts, repair factory and component model. A subclass only adds what
 * is specific to T. The delegate is fixed at construction and never changes.
 */
package com.talnoro.ghTester.gui.messagecomparison;

import com.talnoro.eclipse.ui.IWorkbenchWindow;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.gui.workspace.ui.actions.MutableFieldUpdateContext;
import com.talnoro.ghTester.link.DeepLink;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.runtime.FieldUpdateContext;
import com.talnoro.tags.TagDataStore;

public abstract class AbstractComparatorBuilder<T> implements ComparatorBuilder<T> {

	private final ComparatorBuilder<?> delegate;
	
	/**
	 * Rejects a null delegate at construction, so every later accessor call has a builder to
	 * forward to.
	 */
	protected AbstractComparatorBuilder(ComparatorBuilder<?> delegate) {
		if(delegate == null) {
			throw new IllegalArgumentException("delegate cannot be null");
		}
		this.delegate = delegate;
	}
	
	@Override
	public IWorkbenchWindow getWbWindow() {
		return delegate.getWbWindow();
	}

	@Override
	public GHTesterWorkspace getGhWorkspace() {
		return delegate.getGhWorkspace();
	}

	@Override
	public Project getProject() {
		return delegate.getProject();
	}

	@Override
	public TagDataStore getTagDataStore() {
		return delegate.getTagDataStore();
	}

	@Override
	public DeepLink getDeepLink() {
		return delegate.getDeepLink();
	}

	@Override
	public FieldUpdateContext getFieldUpdateContext() {
		return delegate.getFieldUpdateContext();
	}

    /**
     * This accessor is final, unlike the others here, so subclasses always get the delegate's
     * repair command factory.
     */
    @Override
    public final ComparatorRepairCommandFactory getRepairCommandFactory() {
        return delegate.getRepairCommandFactory();
    }

	@Override
	public ComparatorComponentModel getComparatorComponentModel() {
		return delegate.getComparatorComponentModel();
	}

	@Override
	public MutableFieldUpdateContext getMutableFieldUpdateContext() {
		return delegate.getMutableFieldUpdateContext();
	}
}
