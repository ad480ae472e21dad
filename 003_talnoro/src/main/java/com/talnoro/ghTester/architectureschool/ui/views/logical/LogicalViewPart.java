/*
 * Hosts one of two interchangeable renderings of the component model, a tree or a diagram, and
 * forwards selection, state saving and restoring, and disposal to whichever View is current. init
 * reads the workspace, the unfiltered tree model and the UI state model from the page input's
 * adapters before createPartControl builds the view. configureUi then creates the View for
 * currentViewType and fills the toolbar. The rendering starts from a stored workspace preference,
 * defaulting to diagram, except when isHCL() holds: then it is fixed to tree and no switch button
 * is added. The switch action tears down the view and the whole toolbar, flips the type, stores
 * it, and rebuilds both.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.eclipse.jface.action.Action;
import com.talnoro.eclipse.jface.action.IToolBarManager;
import com.talnoro.eclipse.jface.resource.ImageDescriptor;
import com.talnoro.eclipse.ui.IViewSite;
import com.talnoro.eclipse.ui.part.ViewPart;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.ui.ApplicationModelUIStateModel;
import com.talnoro.ghTester.applicationmodel.ui.WorkbenchWindowContext;
import com.talnoro.ghTester.architectureschool.ui.actions.CreateSynchronizationSourceAction;
import com.talnoro.ghTester.architectureschool.ui.actions.ToolbarAction;
import com.talnoro.ghTester.architectureschool.ui.views.ApplicationItemSelector;
import com.talnoro.ghTester.architectureschool.ui.views.MenuUtils;
import com.talnoro.ghTester.architectureschool.ui.views.logical.diagram.DiagramView;
import com.talnoro.ghTester.architectureschool.ui.views.logical.tree.TreeView;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.licence.Product;
import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.utils.EclipseUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;

public class LogicalViewPart extends ViewPart implements ApplicationItemSelector {

    private static final String VIEW_PREFERENCE = " com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart.VIEW_TYPE"; //$NON-NLS-1$

    private enum ViewType {
        TREE,
        DIAGRAM
    }
    /**
     * Set once in the constructor and changed only by the switch action; configureUi reads it to
     * decide which View class to build.
     */
    private ViewType currentViewType;

    /**
     * Null until createPartControl runs, so every method that delegates to it (selection, state,
     * dispose, workbench context) must not be called before that.
     */
    private View view;
    /**
     * Kept so the switch action can empty this same panel and build the new view inside it.
     */
    private JPanel parent;

    public static final String ID = "architectureschool_logical_diagram_view"; //$NON-NLS-1$
    public static final String PATH = "com/talnoro/ghTester/images/rubixcube.png"; //$NON-NLS-1$
    private GHTesterWorkspace workspace;
    private ComponentTreeModel unfilteredTreeModel;
    private ApplicationModelUIStateModel stateModel;

    /**
     * Picks the starting rendering before any UI exists; under isHCL() the preference is neither
     * read nor written.
     */
    public LogicalViewPart() {
        // HCL product defaults to tree view and does not store preferences for persisting the view type used
        if(Product.getProduct().isHCL()) {
            currentViewType = ViewType.TREE;
        } else {
            // Returns the stored enum value, or DIAGRAM when none has been stored yet.
            currentViewType = WorkspacePreferences.getInstance().getPreference(VIEW_PREFERENCE, ViewType.DIAGRAM);
        }
    }

    public GHTesterWorkspace getWorkspace() {
        return workspace;
    }

    public ComponentTreeModel getUnfilteredTreeModel() {
        return unfilteredTreeModel;
    }

    public ApplicationModelUIStateModel getStateModel() {
        return stateModel;
    }

    @Override
    public void init( IViewSite site ) {
        IAdaptable input = site.getPage().getInput();
        workspace = GHTesterWorkspace.class.cast(input.getAdapter(GHTesterWorkspace.class));
        unfilteredTreeModel = ComponentTreeModel.class.cast(input.getAdapter(ComponentTreeModel.class));
        stateModel = ApplicationModelUIStateModel.class.cast(input.getAdapter(ApplicationModelUIStateModel.class));
        super.init( site );
    }

    @Override
    public void selectApplicationItem( IApplicationItem item ) {
        this.view.selectApplicationItem(item);
    }

    /**
     * Create contents of the editor part.
     * @param parent
     */
    public void createPartControl(JPanel parent) {
        this.parent = parent;
        configureUi();
    }

    /**
     * The view must exist before buildToolBar, because the common toolbar asks the view for its
     * workbench window context and the view adds its own items last.
     */
    private void configureUi() {
        view =  (currentViewType == ViewType.TREE) ? new TreeView(this) : new DiagramView(this);
        view.createPartControl(parent);
        buildToolBar();
    }

    public View getView() {
        return view;
    }

    @Override
    public void saveState(Config config) {
        view.saveState(config);
    }

    @Override
    public void restoreState(Config config) {
        view.restoreState(config);
    }

    @Override
    public void dispose() {
        view.dispose();
        super.dispose();
    }

    /**
     * Differs from saveState(Config): it asks the view to persist its own state instead of writing
     * into a supplied config.
     */
    public void saveState() throws CoreException {
        view.persistViewState();
    }

    public WorkbenchWindowContext getWorkbenchWindowContext() {
        return view.getWorkbenchWindowContext();
    }

    /**
     * Builds the items shared by both renderings: tagged menus for the logical descriptor, then
     * each contributed toolbar extension, then the synchronization-source action.
     */
    private void buildCommonToolbar(IToolBarManager toolBarManager) {

        MenuUtils.buildTaggedMenus(getViewSite().getPage().getWorkbenchWindow(), workspace, getViewSite(), getWorkbenchWindowContext(),
                toolBarManager, "logical.descriptor");
        toolBarManager.addSeparator();

        IConfigurationElement[] extensions = EclipseUtils.getConfigurationElementsFor("com.talnoro.ghTester.architectureSchoolToolbarItem");
        for (IConfigurationElement element : extensions) {
            try {
            // Each extension is instantiated from its "toolbarActionImpl" attribute; any failure
            // is printed and that extension skipped so the remaining ones still load.
            ToolbarAction ta = (ToolbarAction) element.createExecutableExtension("toolbarActionImpl");
            ta.setWorkbenchWindow(getViewSite().getPage().getWorkbenchWindow());
            ta.setWorkspace(workspace);
            toolBarManager.add(ta);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Depends on how many extensions are registered, not how many loaded, so the separator
        // appears even if every contribution failed.
        if (extensions.length > 0 ) {
            toolBarManager.addSeparator();
        }

        CreateSynchronizationSourceAction resourceAction = new CreateSynchronizationSourceAction(
        		getWorkspace(), getViewSite().getPage().getWorkbenchWindow(), getViewSite(), "logical.descriptor");
        resourceAction.setText(null);
        toolBarManager.add(resourceAction);
    }

    /**
     * Order on the toolbar: common items, then the switch button (unless isHCL()), then the
     * current view's own items.
     */
    private void buildToolBar() {
        IToolBarManager toolBarManager = getViewSite().getActionBars().getToolBarManager();
        buildCommonToolbar(toolBarManager);
        // HCL product does not switch view. Only the tree view will be rendered
        if (!Product.getProduct().isHCL()) {
            toolBarManager.addSeparator();
            addSwitchViewAction(toolBarManager);
        }
        view.buildViewToolbarItems(toolBarManager);
    }

    /**
     * The initializer shows the icon and tooltip of the other rendering, so a DIAGRAM view offers
     * "tree" and vice versa; because the switch rebuilds the toolbar, a fresh action with the
     * opposite icon is created after each switch.
     */
    private void addSwitchViewAction(final IToolBarManager toolBarManager) {
        toolBarManager.add(new Action() {
            {
                String png;
                if (currentViewType == ViewType.DIAGRAM) {
                    png = "16x16_tree.png"; //$NON-NLS-1$
                    setToolTipText(Messages.LogicalViewPart_switchToTreeView);
                } else {
                    png = "16x16_diagram.png"; //$NON-NLS-1$
                    setToolTipText(Messages.LogicalViewPart_switchToDiagramView);
                }
                setStyle(AS_PUSH_BUTTON);
                setImageDescriptor(ImageDescriptor.createFromImage(GeneralGUIUtils.getIcon("com/talnoro/ghTester/images/" + png).getImage()));
                setEnabled(true);
            }

            @Override
            public void run() {
                // The old view is disposed and all toolbar items and Swing children removed first,
                // because configureUi re-adds the common items too and would otherwise duplicate
                // them.
                view.dispose();
                toolBarManager.removeAll();
                parent.removeAll();
                if (currentViewType == ViewType.TREE) {
                    currentViewType = ViewType.DIAGRAM;
                } else {
                    currentViewType  = ViewType.TREE;
                }
                // Stored so a view part constructed later opens in the rendering chosen here.
                WorkspacePreferences.getInstance().setPreference(VIEW_PREFERENCE, currentViewType);
                configureUi();
                toolBarManager.update(true);
                // An empty SimpleXMLConfig is restored, so the new rendering starts from its
                // default state rather than carrying over state from the old one.
                view.restoreState(new SimpleXMLConfig());
                // Needed so Swing lays out the components that configureUi added to the
                // already-shown panel.
                parent.revalidate();
            }

            @Override
            public void runWithEvent(ActionEvent event) {
                run();
            }
        });

    }
}
