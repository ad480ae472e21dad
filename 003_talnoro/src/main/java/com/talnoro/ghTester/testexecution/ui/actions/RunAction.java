package com.talnoro.ghTester.testexecution.ui.actions;

import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IWorkbenchPage;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.testexecution.model.DefaultExecuteResourceModifiersFactory;
import com.talnoro.ghTester.testexecution.model.ExecuteResourceModifiersFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.MessageFormat;
import java.util.List;

/**
 * The default action to run the resources supplied by its
 * {@link RunnableIdProvider}.
 */
public class RunAction extends AbstractRunAction {

    /** The 'Run' label, commonly used by the menu and descriptions */
    public static final String       RUN_LABEL = GHMessages.RunAction_run;

    public static final String       ICON_PATH = "com/talnoro/ghTester/images/run.png"; //$NON-NLS-1$

    private final ExecuteResourceModifiersFactory m_executeResourceModifiersFactory;

    /**
     * Creates a RunAction that uses the default resource modifiers
     *
     * @param page
     *            The page containing this action
     * @param resourceType
     *            The resource type that identifies the resources which can be executed by this action
     * @param strategy
     *            The provider of the runnable IDs
     */
    public RunAction(IWorkbenchPage page, String resourceType, RunnableIdProvider strategy) {
        // The constructors that take a resource type set the text, tooltip and icon from that
        // type's defaults. The protected and id-taking constructors leave branding to the caller.
        this(page, strategy, "com.talnoro.ghtester.testexecution.runall"); //$NON-NLS-1$
        // Branding must follow this(...), because Java requires the constructor call to come
        // first.
        X_applyBrand(resourceType);
    }

    /**
     * Creates a RunAction that is constructed with a specific modifiers factory
     *
     * @param page
     *            The page containing this action
     * @param resourcePackageId
     *            The resource type that identifies the resources which can be executed by this action
     * @param strategy
     *            The provider of the runnable IDs
     * @param executeResourceModifiersFactory
     *            The factory that is used to create the modifiers for the
     *            execution job
     */
    public RunAction(final IWorkbenchPage page, final String resourcePackageId,
            final RunnableIdProvider strategy, final ExecuteResourceModifiersFactory executeResourceModifiersFactory) {
        this(page, strategy, "com.talnoro.ghtester.testexecution.runall", executeResourceModifiersFactory); //$NON-NLS-1$
        X_applyBrand(resourcePackageId);
    }

    protected RunAction(IWorkbenchPage page, RunnableIdProvider strategy, String id) {
        this(page, strategy, id, new DefaultExecuteResourceModifiersFactory());
    }

    /**
     * Creates a RunAction that is constructed with a specific modifiers factory
     *
     * @param page
     *            The page containing this action
     * @param strategy
     *            The provider of the runnable IDs
     * @param id
     *            The id of the action
     * @param executeResourceModifiersFactory
     *            The factory that is used to create the modifiers for the
     *            execution job
     */
    public RunAction(final IWorkbenchPage page, final RunnableIdProvider strategy, String id, final ExecuteResourceModifiersFactory executeResourceModifiersFactory) {
        super(strategy, page);
        this.m_executeResourceModifiersFactory = executeResourceModifiersFactory;
        setId(id);
        // Starts enabled, but isEnabled still reports false when the strategy is null.
        setEnabled(true);
    }

    public int getStyle() {
        return 1;
    }

    @Override
    protected ExecutionJobDetails createExecutionJobDetails(List<IApplicationItem> items) {
        // The environment ID is left null, and the project is passed as the security context. Each
        // run gets fresh modifiers from the factory.
        return new ExecutionJobDetails(RUN_LABEL, null, m_executeResourceModifiersFactory.create(), items, getWorkspace().getProject());
    }

    private final void X_applyBrand(String resourcePackageId) {
        String displayType = EditableResourceManagerUtils.getDefaultDisplayType(resourcePackageId);
        setText(displayType);
        setToolTipText(MessageFormat.format(GHMessages.RunAction_runAllTypes, displayType));
        // The icon comes from the default icon URL registered for the resource type.
        setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon(EditableResourceManagerUtils.getDefaultIconURL(resourcePackageId)).getImage()));
    }
}
